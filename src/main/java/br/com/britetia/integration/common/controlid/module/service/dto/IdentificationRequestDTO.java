/*
 * Holds the fields of an identification request: session, device and portal ids, image size and
 * bytes, a template, card and password data, user details and a numeric event code. The event code
 * is stored as an Integer but is read back through getEvent as a ControlIDEventType, matched
 * against each constant's code.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import br.com.britetia.integration.common.controlid.module.enumerator.ControlIDEventType;

import java.util.stream.Stream;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class IdentificationRequestDTO {

	private String session;
	
	private Long device_id;
	
	private Integer height;
	
	private Long identifier_id;
	
	private Long portal_id;
	
	private Long time;
	
	private String uuid;
	
	private Integer variance;
	
	private Integer width;
	
	/**
	 * Image and template are raw byte arrays, and Lombok's toString prints their full contents, so
	 * logging this object can produce long output.
	 */
	private byte[] image;
	
	private byte[] template;
	
	private Long card_value;
	
	private Long block_read_error;
	
	private String block_read_data;
	
	private Long user_id;
	
	private String password;
	
	private Integer event;
	
	private Integer duress;
	
	private String user_name;
	
	private Integer user_has_image;
	
	// Unknown event codes are treated as access denied
	public ControlIDEventType getEvent() {
		// Because this method exists, Lombok does not generate a getter for event. Callers
		// therefore get the enum, while setEvent still takes the raw Integer.
		return Stream.of(ControlIDEventType.values())
				.filter(e -> e.getCode() == this.event)
				.findAny()
				.orElse(ControlIDEventType.ACESSO_NEGADO);
	}

	
}
