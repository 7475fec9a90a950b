/*
 * Builds a load request for the users object, filtered by either id or registration through the
 * two setWhere overloads. Each call replaces the filter, so the last one wins.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Getter;
import lombok.ToString;

@JsonInclude(JsonInclude.Include.NON_NULL)
@ToString
public class LoadUserDTO extends ObjectDTO {

	@Getter
	private WhereUserDTO where;
	
	public LoadUserDTO() {
		setObject("users");
	}
	
	public void setWhere(Long id) {
		WhereUserDTO whereDTO = new WhereUserDTO();
		whereDTO.setId(id);
		this.where = whereDTO;
	}
	
	/**
	 * The keyaccessid string is stored as the filter's registration, so this lookup matches on
	 * that field rather than on id.
	 */
	public void setWhere(String keyaccessid) {
		WhereUserDTO whereDTO = new WhereUserDTO();
		whereDTO.setRegistration(keyaccessid);
		this.where = whereDTO;
	}
}
