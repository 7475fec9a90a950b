/*
 * Holds one entry of a subject list reply: an id, a name, a password, a card number and a
 * keyaccessId, all filled through setters.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class GetSubjectListControlIDDataResponseDTO {

	private String password;

	private String cardnumber;
	
	/**
	 * Id is a Long wrapper, so an entry with no id reads as null rather than zero.
	 */
	private Long id;
	
	private String keyaccessId;
	
	private String name;
	
}
