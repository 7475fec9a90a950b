/*
 * Application event asking for users to be erased on a controller. txId and responseTopic are not
 * set by either constructor and must come through setters.
 */
package br.com.britetia.integration.fingerprint.controlid.module.event;

import org.springframework.context.ApplicationEvent;

import lombok.Data;

@Data
public class ControlIDHardwareEraseUsersEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	private String controllerIp;
	private Integer controllerId;
	private String txId;
	private String responseTopic;

	/**
	 * ApplicationEvent rejects a null source, so a new Object is supplied and every field is left
	 * for the setters.
	 */
	public ControlIDHardwareEraseUsersEvent() {
		super(new Object());
	}

	public ControlIDHardwareEraseUsersEvent(Object source, String controllerIp, Integer controllerId) {
		super(source);
		this.controllerIp = controllerIp;
		this.controllerId = controllerId;
	}


}
