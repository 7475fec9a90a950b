/*
 * Holds one session_is_valid flag; as a Boolean rather than a boolean it stays null when no value
 * was set.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@AllArgsConstructor
@Builder
@Setter
@Getter
@ToString
public class ValidateResponseDTO {
    private Boolean session_is_valid;
}
