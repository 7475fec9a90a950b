/*
 * Typed response whose data part is a SaveSubjectControlIDDataResponseDTO.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import lombok.ToString;

@ToString(callSuper = true)
public class SaveSubjectControlIDResponseDTO extends ControlIDResponseDTO<SaveSubjectControlIDDataResponseDTO> {
}
