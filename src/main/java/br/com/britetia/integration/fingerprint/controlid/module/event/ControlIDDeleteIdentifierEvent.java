package br.com.britetia.integration.fingerprint.controlid.module.event;

import org.springframework.context.ApplicationEvent;

import lombok.Data;

/**
 * Read from the MQTT JSON of the delete-identifier topic: the card to delete.
 */
@Data
public class ControlIDDeleteIdentifierEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	private String identifier;

	public ControlIDDeleteIdentifierEvent() {
		// ApplicationEvent rejects a null source, so a placeholder object lets Jackson build the
		// event with no arguments.
		super(new Object());
	}

}
