/*
 * Spring application event with no payload, so listeners act on its type and source alone.
 */
package br.com.britetia.integration.fingerprint.controlid.module.event;

import org.springframework.context.ApplicationEvent;

public class RestartLoginAuthCheckEvent extends ApplicationEvent {

    private static final long serialVersionUID = 1L;

    public RestartLoginAuthCheckEvent(Object source) {
        super(source);
    }

}
