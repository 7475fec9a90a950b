/*
 * Spring application event with no payload beyond its source, so listeners react to its type
 * alone.
 */
package br.com.britetia.integration.fingerprint.controlid.module.event;

import org.springframework.context.ApplicationEvent;

public class ForceLoginEvent extends ApplicationEvent {

    private static final long serialVersionUID = 1L;

    public ForceLoginEvent(Object source) {
        super(source);
    }

}
