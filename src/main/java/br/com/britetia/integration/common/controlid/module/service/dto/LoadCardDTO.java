/*
 * Builds a load request for the cards object, with an optional where filter on either a user id or
 * a card value. The constructor fixes the object name, and one of the setWhere overloads then
 * picks the filter.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Getter;
import lombok.ToString;

@JsonInclude(JsonInclude.Include.NON_NULL)
@ToString
public class LoadCardDTO extends ObjectDTO {

	@Getter
	private WhereCardDTO where;
	
	public LoadCardDTO() {
		setObject("cards");
	}
	
	/**
	 * Each overload builds a new WhereCardDTO and replaces the old one, so calling both keeps only
	 * the last filter; the two are never combined. If neither is called, where stays null and
	 * NON_NULL leaves it out.
	 */
	public void setWhere(Long userId) {
		WhereCardDTO whereDTO = new WhereCardDTO();
		whereDTO.setUserId(userId);
		this.where = whereDTO;
	}
	
	/**
	 * The identifier string goes into the filter's value field, and userId stays unset.
	 */
	public void setWhere(String identifier) {
		WhereCardDTO whereDTO = new WhereCardDTO();
		whereDTO.setValue(identifier);
		this.where = whereDTO;
	}
}
