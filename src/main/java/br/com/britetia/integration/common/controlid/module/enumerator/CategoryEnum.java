/*
 * Person categories that Jackson writes as their lowercase name through @JsonValue, each also
 * carrying a numeric code.
 */
package br.com.britetia.integration.common.controlid.module.enumerator;

import com.fasterxml.jackson.annotation.JsonValue;

public enum CategoryEnum {

	EMPLOYEE(0, "employee"),
	VISITOR(1, "visitor");
	
	private final Integer code;
	private final String message;
	
	
	
	
	@JsonValue
	public String getName() {
		return message;
	}
	
	public Integer getCode() {
		return code;
	}
	
	CategoryEnum(Integer code, String message) {
		this.code = code;
		this.message = message;
	}
	
	/**
	 * Only 1 returns EMPLOYEE and any other value returns VISITOR; a null argument throws
	 * NullPointerException when it is unboxed for the switch.
	 */
	public static CategoryEnum getByKeyAccessCategory(Integer category) {
		switch (category) {
		case 1: return EMPLOYEE;
		default:
			return VISITOR;
		}
	}
}
