/*
 * Specializes ControlIDResponseDTO with UpdatePersonControlIDDataResponseDTO as its data type and
 * adds no members; toString includes the superclass fields.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString(callSuper = true)
public class UpdatePersonControlIDResponseDTO extends ControlIDResponseDTO<UpdatePersonControlIDDataResponseDTO> {

}
