/*
 * Application event wrapping one ControlIDHardwareSetRelayDTO. The field is final, so @Data gives
 * a getter but no setter and the DTO is fixed at construction.
 */
package br.com.britetia.integration.fingerprint.controlid.module.event;

import br.com.britetia.integration.common.controlid.module.service.dto.ControlIDHardwareSetRelayDTO;

import org.springframework.context.ApplicationEvent;

import lombok.Data;

@Data
public class ControlIDHardwareSetRelayEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	private final ControlIDHardwareSetRelayDTO controlIDHardwareSetRelay;

	public ControlIDHardwareSetRelayEvent(Object source, ControlIDHardwareSetRelayDTO controlIDHardwareSetRelay) {
		super(source);
		this.controlIDHardwareSetRelay = controlIDHardwareSetRelay;
	}
}
