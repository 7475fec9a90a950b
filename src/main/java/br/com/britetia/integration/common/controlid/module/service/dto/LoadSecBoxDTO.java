/*
 * Builds a load request for the sec_boxs object, optionally filtered by id through setWhere, which
 * replaces any earlier filter.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Getter;
import lombok.ToString;

@JsonInclude(JsonInclude.Include.NON_NULL)
@ToString
public class LoadSecBoxDTO extends ObjectDTO {

	@Getter
	private WhereSecBoxDTO where;
	
	public LoadSecBoxDTO() {
		setObject("sec_boxs");
	}
	
	public void setWhere(Long id) {
		WhereSecBoxDTO whereDTO = new WhereSecBoxDTO();
		whereDTO.setId(id);
		this.where = whereDTO;
	}
}
