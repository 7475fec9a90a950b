package br.com.britetia.integration;

import br.com.britetia.integration.common.controlid.module.ControlIDModuleApp;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Starts the module for real on a mosquitto broker of its own, and plays the access server on it:
 * every message the broker carries is recorded, and tests publish as the access server would.
 */
@SpringBootTest(classes = ControlIDModuleApp.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
@DirtiesContext
public abstract class ModuleTest {

    protected static final int BROKER_PORT = freePort();
    private static final Process BROKER = startBroker();
    protected static final List<String[]> MESSAGES = new CopyOnWriteArrayList<>();
    private static final MqttClient ACCESS_SERVER = connectAccessServer();

    protected static int modulePort;

    @DynamicPropertySource
    static void moduleProperties(DynamicPropertyRegistry registry) {
        int port = freePort();
        modulePort = port;
        registry.add("server.port", () -> port);
        registry.add("application.broker.port", () -> BROKER_PORT);
        registry.add("application.task.module-keep-alive-publish-in-millis", () -> 500);
    }

    @BeforeEach
    void forgetMessages() {
        MESSAGES.clear();
    }

    protected static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Process startBroker() {
        try {
            Process broker = new ProcessBuilder("mosquitto", "-p", String.valueOf(BROKER_PORT)).inheritIO().start();
            Runtime.getRuntime().addShutdownHook(new Thread(broker::destroy));
            return broker;
        } catch (IOException e) {
            throw new IllegalStateException("mosquitto must be installed", e);
        }
    }

    private static MqttClient connectAccessServer() {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            try {
                MqttClient client = new MqttClient("tcp://localhost:" + BROKER_PORT, "access-server", new MemoryPersistence());
                client.connect();
                client.subscribe("#", (topic, message) ->
                        MESSAGES.add(new String[] {topic, new String(message.getPayload(), StandardCharsets.UTF_8)}));
                return client;
            } catch (MqttException e) {
                if (System.currentTimeMillis() > deadline || !BROKER.isAlive()) {
                    throw new IllegalStateException("broker did not start", e);
                }
                sleep(Duration.ofMillis(100));
            }
        }
    }

    protected static void publish(String topic, String json) throws MqttException {
        ACCESS_SERVER.publish(topic, json.getBytes(StandardCharsets.UTF_8), 1, false);
    }

    /** The payload of the first message on the topic that satisfies the check, waiting up to 20 s. */
    protected static String await(String topic, Predicate<String> check) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < deadline) {
            for (String[] message : MESSAGES) {
                if (message[0].equals(topic) && check.test(message[1])) {
                    return message[1];
                }
            }
            sleep(Duration.ofMillis(100));
        }
        throw new AssertionError("No matching message on " + topic + "; seen: " + MESSAGES.stream()
                .filter(m -> !m[0].endsWith("keep-alive")).map(m -> m[0] + " " + m[1]).toList());
    }

    protected static void sleep(Duration duration) {
        try {
            Thread.sleep(duration.toMillis());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
