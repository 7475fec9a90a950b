package br.com.britetia.integration.common.controlid.module.service.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Carries no where filter, only the object name set in the constructor.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LoadAccessRulesDTO extends ObjectDTO {

	public LoadAccessRulesDTO() {
		super();
		setObject("access_rules");
	}
	
	@Override
	public String toString() {
		return "LoadAccessRulesDTO()";
	}
	
}
