/*
 * Names the access_rules object as the target of a load request and adds no where filter of its
 * own.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.ToString;

@JsonInclude(JsonInclude.Include.NON_NULL)
@ToString
public class LoadAccessRulesDTO extends ObjectDTO {

	/**
	 * The object name is set in the constructor, so every instance carries it without the caller
	 * setting it.
	 */
	public LoadAccessRulesDTO() {
		setObject("access_rules");
	}
}
