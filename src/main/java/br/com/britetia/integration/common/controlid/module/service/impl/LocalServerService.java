package br.com.britetia.integration.common.controlid.module.service.impl;

import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.service.config.ConfigRequest;
import br.com.britetia.integration.fingerprint.controlid.module.event.ConfigRequestEvent;

import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.springframework.context.event.EventListener;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Service;

@Service
public class LocalServerService {

    /**
     * Empty until the first ConfigRequestEvent has been handled; after that it holds the last
     * event's first controller id.
     */
    private AtomicReference<Optional<Integer>> id = new AtomicReference<>(Optional.empty());

    private final ApplicationProperties applicationProperties;

    public LocalServerService(ApplicationProperties applicationProperties) {
        this.applicationProperties = applicationProperties;
    }

    public Optional<Integer> getCurrentId() {
        return id.get();
    }

    /**
     * Runs on the publishing thread and before the other listeners, so the asynchronous login
     * reads the ports and server address only after they are set.
     */
    @Order(Ordered.HIGHEST_PRECEDENCE)
    @EventListener
    public void handler(ConfigRequestEvent event) {

        Set<ConfigRequest> config = event.getConfs();

        Integer controllerPort = applicationProperties.getControlid().getControllerPort();
        String serverIp = applicationProperties.getControlid().getServerIp();
        Integer serverPort = applicationProperties.getControlid().getServerPort();

        // With a Set, "first" follows the iteration order of that set, which may not be fixed. An
        // empty set, or a first config without controller id, resets this to empty.
        this.id.set(config.stream().findFirst().map(x -> x.getControllerId()));

        // The configs in the event are changed in place and in parallel; each element is touched
        // by one task only. Ports that are already set are kept, but the server IP and port are
        // always overwritten from the properties.
        config.parallelStream().forEach(c -> {
            if (c.getControllerPort() == null) {
                c.setControllerPort(controllerPort);
            }
            c.setServerIp(serverIp);
            c.setServerPort(serverPort);
        });

    }
}
