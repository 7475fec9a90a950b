/*
 * Spring application event that carries a set of configuration requests to its listeners. Lombok
 * @Data generates the getter, equals, hashCode and toString, and no setter for the final field.
 */
package br.com.britetia.integration.facial.controlid.module.event;

import br.com.britetia.integration.common.controlid.module.service.config.ConfigRequest;

import java.util.Set;

import lombok.Data;

import org.springframework.context.ApplicationEvent;

@Data
public class FacialConfigRequestEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Held by reference as given; the set is not copied.
	 */
	private final Set<ConfigRequest> confs;

	public FacialConfigRequestEvent(Object source, Set<ConfigRequest> confs) {
		super(source);
		this.confs = confs;
	}

}
