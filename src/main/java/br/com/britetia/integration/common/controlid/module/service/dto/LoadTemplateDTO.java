package br.com.britetia.integration.common.controlid.module.service.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Getter;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class LoadTemplateDTO extends ObjectDTO {

	@Getter
	private WhereTemplateDTO where;
	
	public LoadTemplateDTO() {
		super();
		setObject("templates");
	}
	
	/**
	 * Replaces any earlier filter rather than adding to it.
	 */
	public void setWhere(Long userId) {
		WhereTemplateDTO whereDTO = new WhereTemplateDTO();
		whereDTO.setUserId(userId);
		this.where = whereDTO;
	}
	
	@Override
	public String toString() {
		return "LoadTemplateDTO(where=" + getWhere() + ")";
	}
	
}
