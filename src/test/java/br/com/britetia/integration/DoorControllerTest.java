package br.com.britetia.integration;

import java.io.IOException;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import standin.ControllerStandIn;

/**
 * Runs the module's tests against a stand-in DOOR controller on 127.0.0.2:80.
 */
abstract class DoorControllerTest extends ModuleTest {

    static final String IP = "127.0.0.2";
    /**
     * CONFIG is a JSON array with one active controller whose controllerIp equals IP, so the
     * module logs in to the server started below on port 80.
     */
    static final String CONFIG = "[{\"channelId\":1,\"controllerId\":1,\"controllerIp\":\"" + IP + "\",\"controllerPort\":80,"
            + "\"login\":\"admin\",\"password\":\"admin\",\"active\":true,\"description\":\"Door 1\"}]";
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
        configure(controller, "controlid/fingerprint/config", CONFIG);
    }
}
