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
 * Facial jobs against a stand-in IDFACE controller on 127.0.0.3:80.
 */
@ActiveProfiles("facial")
class FacialTest extends ModuleTest {

    static final String IP = "127.0.0.3";
    static ControllerStandIn controller;

    @BeforeAll
    static void startController() throws IOException {
        controller = new ControllerStandIn(IP, 80, "IDFACE").start();
    }

    @AfterAll
    static void stopController() {
        controller.stop();
    }

    /** Configures the stand-in (job 4) unless it is already registered. */
    static void configure() throws MqttException {
        if (controller.times().isEmpty()) {
            publish("controlid/facial/config", "[{\"channelId\":2,\"ip\":\"" + IP + "\",\"port1\":80,\"name\":\"Face 1\","
                    + "\"active\":true,\"login\":\"admin\",\"password\":\"admin\",\"serverType\":\"CONTROLID_IDFACE\","
                    + "\"debounceInMillis\":3000,\"maskDetection\":false,\"modeDetection\":0,\"lightThresholdLedActivation\":40,"
                    + "\"limitIdentificationToDisplayRegion\":0,\"livenessMode\":0,\"masterDevice\":true,\"rele01\":{\"time\":4000}}]");
            FingerprintTest.awaitState(() -> !controller.times().isEmpty());
        }
    }

    @Test
    void configRegistersTheModuleOnTheIdFaceAndPublishesItsStatus() throws MqttException {
        configure();

        String status = await("controlid/facial/status", payload -> payload.contains("\"online\":true"));
        assertThat(status).contains("\"name\":\"Face 1\"").contains("CONTROLID_IDFACE");
        assertThat(controller.sessions()).isNotEmpty();
        assertThat(controller.rows("devices")).singleElement()
                .satisfies(device -> assertThat(device.get("ip").asText()).isEqualTo("http://127.0.0.1:" + modulePort));
        assertThat(controller.configuration().path("face_id").path("max_identified_duration").asText()).isEqualTo("3000");
        assertThat(controller.rows("sec_boxs").get(0).get("relay_timeout").asInt()).isEqualTo(4000);
    }
}
