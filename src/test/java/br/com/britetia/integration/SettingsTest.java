/*
 * Integration tests that run in a fixed order under the fingerprint profile, with the login check
 * set to 1000 ms. They drive the module through MQTT and read what the controller recorded: the
 * first drops every session and waits for a new one, and the second sends master codes on
 * controlid/receiver-settings and checks which of them arrive.
 */
package br.com.britetia.integration;

import static org.assertj.core.api.Assertions.assertThat;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.TestPropertySource;

/**
 * Module settings and session upkeep.
 */
@ActiveProfiles("fingerprint")
@TestPropertySource(properties = "application.task.login-auth-check-in-millis=1000")
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SettingsTest extends DoorControllerTest {

    static String settings(int port, String masterCode) {
        return "{\"setting\":{\"moduleHost\":\"127.0.0.1\",\"modulePort\":" + port + ",\"controllerMasterCode\":\"" + masterCode + "\"}}";
    }

    @Test
    @Order(1)
    void anInvalidSessionIsRenewedByTheLoginCheck() throws MqttException {
        configure();
        controller.sessions().clear();

        awaitState(() -> !controller.sessions().isEmpty());
    }

    @Test
    @Order(2)
    void aNewMasterCodeReachesTheControllers() throws MqttException {
        configure();
        publish("controlid/receiver-settings", settings(modulePort, "111111"));
        publish("controlid/receiver-settings", "");
        sleep(java.time.Duration.ofSeconds(1));
        // After one second neither code has arrived: the first was followed by an empty payload,
        // and the second has not been sent yet.
        assertThat(controller.masterPasswords()).doesNotContain("111111", "222222");

        publish("controlid/receiver-settings", settings(modulePort, "222222"));

        awaitState(() -> controller.masterPasswords().contains("222222"));
    }
}
