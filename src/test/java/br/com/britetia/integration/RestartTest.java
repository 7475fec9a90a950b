/*
 * Starts the module with SpringApplication on one port, reusing ModuleTest's broker and message
 * recorder through static imports. It then publishes receiver settings with a new module port and
 * checks that the module's context is replaced. The old context must be closed and its port must
 * refuse connections. The new web server must answer, and the new context must keep publishing
 * keep-alives and reply to a config on the broker.
 */
package br.com.britetia.integration;

import static br.com.britetia.integration.ModuleTest.BROKER_PORT;
import static br.com.britetia.integration.ModuleTest.MESSAGES;
import static br.com.britetia.integration.ModuleTest.await;
import static br.com.britetia.integration.ModuleTest.call;
import static br.com.britetia.integration.ModuleTest.freePort;
import static br.com.britetia.integration.ModuleTest.publish;
import static org.assertj.core.api.Assertions.assertThat;

import java.io.IOException;
import java.net.Socket;

import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.test.util.ReflectionTestUtils;

import br.com.britetia.integration.common.controlid.module.ControlIDModuleApp;
import br.com.britetia.integration.common.controlid.module.config.CustomContainerConfiguration;

/**
 * Job 2's restart replaces the module's whole context, so the module is started here as java -jar
 * starts it, outside the test framework's context cache.
 */
class RestartTest {

    @Test
    void anotherPortRestartsTheWebServerThereAndTheModuleStaysOnTheBroker() throws Exception {
        // Both ports come from freePort. Referencing ModuleTest's statics also starts its broker
        // and recording client.
        int oldPort = freePort();
        int newPort = freePort();
        ConfigurableApplicationContext first = new SpringApplication(ControlIDModuleApp.class).run("--spring.profiles.active=fingerprint",
                "--server.port=" + oldPort, "--application.broker.port=" + BROKER_PORT, "--application.task.module-keep-alive-publish-in-millis=500");
        // The container configuration bean holds the live application context in a private field,
        // which the test polls below.
        CustomContainerConfiguration container = first.getBean(CustomContainerConfiguration.class);
        // A keep-alive carrying this context's startup date shows the first module is connected to
        // the broker.
        await("controlid/fingerprint/keep-alive", p -> p.contains("\"startupDate\":" + first.getStartupDate()));
        MESSAGES.clear();

        // Receiver settings with a different modulePort are what trigger the restart.
        publish("controlid/receiver-settings", "{\"setting\":{\"moduleHost\":\"127.0.0.1\",\"modulePort\":" + newPort + ",\"controllerMasterCode\":\"333333\"}}");

        // Waits until the bean's private applicationContext field refers to a context other than
        // the first one.
        ModuleTest.awaitState(() -> ReflectionTestUtils.getField(container, "applicationContext") != first);
        ConfigurableApplicationContext restarted = (ConfigurableApplicationContext) ReflectionTestUtils.getField(container, "applicationContext");
        try {
            assertThat(first.isActive()).isFalse();
            assertThat(canConnect(oldPort)).isFalse();
            // Points call(...) at the new port.
            ModuleTest.modulePort = newPort;
            // A 404 for an unconfigured address shows the new web server is up and handling
            // requests.
            assertThat(call("127.0.0.9", "POST", "/device_is_alive.fcgi?device_id=1", null).status()).isEqualTo(404);
            // The keep-alive must carry the restarted context's own startup date, so an old
            // keep-alive cannot satisfy it.
            await("controlid/fingerprint/keep-alive", p -> p.contains("\"startupDate\":" + restarted.getStartupDate()));
            MESSAGES.clear();
            publish("controlid/fingerprint/config", "[]");
            // An empty config list must come back as an empty status list.
            await("controlid/fingerprint/status", p -> p.equals("[]"));
        } finally {
            // Only the restarted context is closed here, since the first one was already asserted
            // inactive.
            restarted.close();
        }
    }

    /**
     * Reports whether anything accepts TCP connections on the port, with any IOException counted
     * as no.
     */
    static boolean canConnect(int port) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
