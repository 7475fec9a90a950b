/*
 * Builds a load request for the templates object, optionally filtered by user id. The constructor
 * sets the object name, and each setWhere call installs a new filter.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Getter;
import lombok.ToString;

@JsonInclude(JsonInclude.Include.NON_NULL)
@ToString
public class LoadTemplateDTO extends ObjectDTO {

	@Getter
	private WhereTemplateDTO where;
	
	public LoadTemplateDTO() {
		setObject("templates");
	}
	
	public void setWhere(Long userId) {
		WhereTemplateDTO whereDTO = new WhereTemplateDTO();
		whereDTO.setUserId(userId);
		this.where = whereDTO;
	}
}
