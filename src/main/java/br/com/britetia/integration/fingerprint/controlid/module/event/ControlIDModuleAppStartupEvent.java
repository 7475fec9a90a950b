/*
 * Startup notice carrying one restarted flag, which the no-arg constructor leaves false. It
 * implements Event instead of extending ApplicationEvent.
 */
package br.com.britetia.integration.fingerprint.controlid.module.event;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter
@ToString(callSuper = true)
@NoArgsConstructor
public class ControlIDModuleAppStartupEvent implements Event {
	private boolean restarted;

	public ControlIDModuleAppStartupEvent(boolean restarted) {
		this.restarted = restarted;
	}
}
