package br.com.britetia.integration.fingerprint.controlid.module.event;

import org.springframework.context.ApplicationEvent;

import lombok.Data;

/**
 * Read from the MQTT JSON of the save-identifier topic: the card to save and the person it belongs to.
 */
@Data
public class ControlIDSaveIdentifierEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	private String keyaccessId;
	private String identifier;

	public ControlIDSaveIdentifierEvent() {
		// A null source would throw. This placeholder lets JSON reading create the event first.
		super(new Object());
	}

}
