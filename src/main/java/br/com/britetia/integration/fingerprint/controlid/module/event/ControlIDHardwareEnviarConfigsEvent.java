/*
 * Application event naming a controller by IP and id. exceptionMode can only be filled through the
 * Lombok-generated setter.
 */
package br.com.britetia.integration.fingerprint.controlid.module.event;

import org.springframework.context.ApplicationEvent;

import lombok.Data;

@Data
public class ControlIDHardwareEnviarConfigsEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	private String controllerIp;

	private Integer controllerId;

	private String exceptionMode;

	/**
	 * A fresh Object stands as source because ApplicationEvent rejects a null source; the fields
	 * are then filled through setters.
	 */
	public ControlIDHardwareEnviarConfigsEvent() {
		super(new Object());
	}

	public ControlIDHardwareEnviarConfigsEvent(Object source, String controllerIp, Integer controllerId) {
		super(source);
		this.controllerIp = controllerIp;
		this.controllerId = controllerId;
	}

}
