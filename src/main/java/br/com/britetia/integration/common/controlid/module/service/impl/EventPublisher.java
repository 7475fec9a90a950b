/*
 * Gives callers two ways to emit a Spring application event, each logging the event at debug level
 * before handing it on.
 */
package br.com.britetia.integration.common.controlid.module.service.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.event.ApplicationEventMulticaster;
import org.springframework.stereotype.Service;

@Service
public class EventPublisher {

    private static final Logger log = LoggerFactory.getLogger(EventPublisher.class);

    private final ApplicationEventPublisher publisher;
    private final ApplicationEventMulticaster multicaster;

    public EventPublisher(ApplicationEventPublisher publisher, ApplicationEventMulticaster multicaster) {
        this.publisher = publisher;
        this.multicaster = multicaster;
    }

    /**
     * Hands the event straight to the multicaster's registered listeners. Whether they run on
     * other threads depends on how that multicaster is configured, not on this method.
     */
    public void postAsync(ApplicationEvent event) {
        log.debug("init method postAsync(event) -> {}", event);
        multicaster.multicastEvent(event);
    }

    /**
     * Goes through the context's publisher, which delivers to its listeners and, in a context
     * hierarchy, to parent contexts too.
     */
    public void postSync(ApplicationEvent event) {
        log.debug("init method postSync(event) -> {}", event);
        publisher.publishEvent(event);
    }
}
