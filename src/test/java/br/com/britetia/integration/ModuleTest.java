/*
 * Shared base for the integration tests. It starts one mosquitto broker on a free port and one
 * MQTT client subscribed to every topic, which records each message into MESSAGES. It also
 * provides helpers to publish, wait for messages or state, and make HTTP calls to the module from
 * a chosen source address. Static fields initialise in declaration order: BROKER_PORT before
 * startBroker uses it, and the broker before connectAccessServer retries against it. Spring runs
 * the module on its own free port, recorded in modulePort, and points it at the broker. MESSAGES
 * is cleared before each test.
 */
package br.com.britetia.integration;

import br.com.britetia.integration.common.controlid.module.ControlIDModuleApp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import standin.ControllerStandIn;

/**
 * Starts the module for real on a mosquitto broker of its own, and plays the access server on it:
 * every message the broker carries is recorded, and tests publish as the access server would.
 */
@SpringBootTest(classes = ControlIDModuleApp.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
@DirtiesContext
public abstract class ModuleTest {

    /**
     * Static fields initialise top to bottom, so this port exists before startBroker and
     * connectAccessServer read it.
     */
    protected static final int BROKER_PORT = freePort();
    private static final Process BROKER = startBroker();
    /**
     * Copy-on-write lets the MQTT callback thread add messages while await iterates, without a
     * ConcurrentModificationException.
     */
    protected static final List<String[]> MESSAGES = new CopyOnWriteArrayList<>();
    private static final MqttClient ACCESS_SERVER = connectAccessServer();

    /**
     * Set by moduleProperties and reassigned by RestartTest, and call(...) always targets the
     * current value.
     */
    protected static int modulePort;

    @DynamicPropertySource
    static void moduleProperties(DynamicPropertyRegistry registry) {
        // The port is held in a local variable so the registered supplier and modulePort agree on
        // the same number.
        int port = freePort();
        modulePort = port;
        registry.add("server.port", () -> port);
        registry.add("application.broker.port", () -> BROKER_PORT);
        // Keep-alives every 500 ms let tests that wait on keep-alive messages finish quickly.
        registry.add("application.task.module-keep-alive-publish-in-millis", () -> 500);
    }

    @BeforeEach
    void forgetMessages() {
        MESSAGES.clear();
    }

    /**
     * Binding port 0 makes the OS choose an unused port. The socket closes on return so the caller
     * can bind that port itself.
     */
    protected static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Process startBroker() {
        try {
            // The broker's output goes to the test console, and a shutdown hook destroys the
            // process when the JVM exits.
            Process broker = new ProcessBuilder("mosquitto", "-p", String.valueOf(BROKER_PORT)).inheritIO().start();
            Runtime.getRuntime().addShutdownHook(new Thread(broker::destroy));
            return broker;
        } catch (IOException e) {
            throw new IllegalStateException("mosquitto must be installed", e);
        }
    }

    private static MqttClient connectAccessServer() {
        // Connecting is retried for up to 10 s because the broker process may not be listening
        // yet.
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            try {
                MqttClient client = new MqttClient("tcp://localhost:" + BROKER_PORT, "access-server", new MemoryPersistence());
                client.connect();
                // Subscribing to # records every topic, the module's replies and keep-alives as
                // well as messages this client publishes itself.
                client.subscribe("#", (topic, message) ->
                        MESSAGES.add(new String[] {topic, new String(message.getPayload(), StandardCharsets.UTF_8)}));
                return client;
            } catch (MqttException e) {
                // Retrying stops early if the broker process has already exited.
                if (System.currentTimeMillis() > deadline || !BROKER.isAlive()) {
                    throw new IllegalStateException("broker did not start", e);
                }
                sleep(Duration.ofMillis(100));
            }
        }
    }

    protected static void publish(String topic, String json) throws MqttException {
        // QoS 1, not retained, so a message does not replay to later subscribers.
        ACCESS_SERVER.publish(topic, json.getBytes(StandardCharsets.UTF_8), 1, false);
    }

    /** The payload of the first message on the topic that satisfies the check, waiting up to 20 s. */
    protected static String await(String topic, Predicate<String> check) {
        // Every pass rescans the whole recorded list, so a message that arrived before this call
        // still matches, and the earliest matching one wins.
        long deadline = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < deadline) {
            for (String[] message : MESSAGES) {
                if (message[0].equals(topic) && check.test(message[1])) {
                    return message[1];
                }
            }
            sleep(Duration.ofMillis(100));
        }
        // The failure lists every recorded message except keep-alives, to keep the output
        // readable.
        throw new AssertionError("No matching message on " + topic + "; seen: " + MESSAGES.stream()
                .filter(m -> !m[0].endsWith("keep-alive")).map(m -> m[0] + " " + m[1]).toList());
    }

    /** Calls the module as a controller would: from the controller's own address. */
    protected static HttpResponse call(String fromIp, String method, String pathAndQuery, byte[] body) throws IOException {
        // Binding the local address to fromIp makes the module see the request as coming from that
        // controller address.
        RequestConfig config = RequestConfig.custom().setLocalAddress(InetAddress.getByName(fromIp)).build();
        try (CloseableHttpClient client = HttpClients.custom().setDefaultRequestConfig(config).build()) {
            String url = "http://127.0.0.1:" + modulePort + pathAndQuery;
            HttpUriRequest request;
            if (method.equals("GET")) {
                request = new HttpGet(url);
            } else {
                HttpPost post = new HttpPost(url);
                // The body is sent as JSON only when it starts with '{'; any other body goes as an
                // octet stream, and a null body as an empty one.
                post.setEntity(new ByteArrayEntity(body == null ? new byte[0] : body, body != null && body.length > 0 && body[0] == '{' ? ContentType.APPLICATION_JSON : ContentType.APPLICATION_OCTET_STREAM));
                request = post;
            }
            try (CloseableHttpResponse response = client.execute(request)) {
                // A response without an entity yields an empty body instead of null.
                byte[] content = response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
                return new HttpResponse(response.getStatusLine().getStatusCode(), content);
            }
        }
    }

    protected record HttpResponse(int status, byte[] body) {
        /**
         * Decodes the body as UTF-8 for text assertions.
         */
        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** Waits up to 20 s for the state to hold. */
    protected static void awaitState(java.util.function.BooleanSupplier state) {
        long deadline = System.currentTimeMillis() + 20_000;
        // The state is checked before the deadline, so a state that already holds returns at once
        // without sleeping.
        while (!state.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("state not reached in time");
            }
            sleep(Duration.ofMillis(100));
        }
    }

    /** Sends the controller's config unless the controller is registered already (change_login is its last call). */
    protected static void configure(ControllerStandIn controller, String topic, String config) throws MqttException {
        // Registration is skipped once a login change is recorded, so tests sharing a module
        // context register the controller only once.
        if (controller.loginChanges().isEmpty()) {
            publish(topic, config);
            awaitState(() -> !controller.loginChanges().isEmpty());
        }
    }

    protected static void sleep(Duration duration) {
        try {
            Thread.sleep(duration.toMillis());
        } catch (InterruptedException e) {
            // Restores the interrupt flag, and the sleep simply ends early.
            Thread.currentThread().interrupt();
        }
    }
}
