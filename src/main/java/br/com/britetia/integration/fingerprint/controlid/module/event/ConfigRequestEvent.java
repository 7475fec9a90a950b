/*
 * Application event carrying a set of ConfigRequest entries to listeners. The set is stored as
 * given, and Lombok @Data generates its getter, equals, hashCode and toString.
 */
package br.com.britetia.integration.fingerprint.controlid.module.event;

import br.com.britetia.integration.common.controlid.module.service.config.ConfigRequest;

import java.util.Set;

import org.springframework.context.ApplicationEvent;

import lombok.Data;

@Data
public class ConfigRequestEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	private final Set<ConfigRequest> confs;

	public ConfigRequestEvent(Object source, Set<ConfigRequest> confs) {
		super(source);
		this.confs = confs;
	}

}
