/*
 * Pairs an action name with its parameter string. With no JsonInclude setting, null fields are
 * serialized as explicit nulls.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@ToString
@Builder
public class ActionDTO {
    private String action;
    private String parameters;
}
