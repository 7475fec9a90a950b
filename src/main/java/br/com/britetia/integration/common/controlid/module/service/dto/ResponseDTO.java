/*
 * Result bean with a success flag, a list of PayloadResponseDTO entries and the keyAccessId.
 * Lombok's @Builder allows fluent construction alongside the setters and constructors.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class ResponseDTO {

    private boolean success;
    private List<PayloadResponseDTO> payload;
    private String keyAccessId;

}
