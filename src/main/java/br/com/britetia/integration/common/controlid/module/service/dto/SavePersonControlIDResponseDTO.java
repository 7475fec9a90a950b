/*
 * Typed response whose data part is a SavePersonControlIDDataResponseDTO.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import lombok.ToString;

@ToString(callSuper = true)
public class SavePersonControlIDResponseDTO extends ControlIDResponseDTO<SavePersonControlIDDataResponseDTO> {
}
