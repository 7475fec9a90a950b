/*
 * Narrows the generic ControlIDResponseDTO so that its payload is a list of subject data entries.
 * It adds no fields, and its toString includes the parent's output.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString(callSuper = true)
public class GetSubjectListControlIDResponseDTO extends ControlIDResponseDTO<List<GetSubjectListControlIDDataResponseDTO>> {

	
}
