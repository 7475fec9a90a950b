package br.com.britetia.integration;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.IOException;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.test.context.ActiveProfiles;

import standin.ControllerStandIn;

/**
 * Fingerprint jobs against a stand-in DOOR controller on 127.0.0.2:80.
 */
@ActiveProfiles("fingerprint")
class FingerprintTest extends ModuleTest {

    static final String IP = "127.0.0.2";
    static ControllerStandIn controller;

    @BeforeAll
    static void startController() throws IOException {
        controller = new ControllerStandIn(IP, 80, "DOOR").start();
    }

    @AfterAll
    static void stopController() {
        controller.stop();
    }

    /** Configures the stand-in (job 3) unless it is already registered. */
    static void configure() throws MqttException {
        if (controller.rows("devices").isEmpty()) {
            publish("controlid/fingerprint/config", "[{\"channelId\":1,\"controllerId\":1,\"controllerIp\":\"" + IP + "\",\"controllerPort\":80,"
                    + "\"login\":\"admin\",\"password\":\"admin\",\"active\":true,\"description\":\"Door 1\"}]");
            awaitState(() -> !controller.masterPasswords().isEmpty() || !controller.times().isEmpty());
        }
    }

    static void awaitState(java.util.function.BooleanSupplier state) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!state.getAsBoolean()) {
            assertThat(System.currentTimeMillis()).as("stand-in state reached in time").isLessThan(deadline);
            sleep(java.time.Duration.ofMillis(100));
        }
    }

    @Test
    void configRegistersTheModuleOnTheControllerAndPublishesItsStatus() throws MqttException {
        configure();

        String status = await("controlid/fingerprint/status", payload -> payload.contains(IP));
        assertThat(status).contains("\"online\":true").contains("\"description\":\"Door 1\"");
        assertThat(controller.sessions()).isNotEmpty();
        assertThat(controller.rows("devices")).singleElement()
                .satisfies(device -> assertThat(device.get("ip").asText()).isEqualTo("http://127.0.0.1:" + modulePort));
        assertThat(controller.configuration().path("online_client").path("server_id").asText())
                .isEqualTo(controller.rows("devices").get(0).get("id").asText());
        assertThat(controller.configuration().path("general").path("local_identification").asText()).isEqualTo("1");
    }
}
