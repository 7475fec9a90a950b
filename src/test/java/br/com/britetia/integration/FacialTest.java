package br.com.britetia.integration;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.node.ObjectNode;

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

    /**
     * CONFIG uses the facial key names (ip, port1, name) rather than the fingerprint ones. The
     * first test expects debounceInMillis 3000 and rele01.time 4000 to appear on the controller as
     * face_id.max_identified_duration and the sec box relay_timeout.
     */
    static final String CONFIG = "[{\"channelId\":2,\"ip\":\"" + IP + "\",\"port1\":80,\"name\":\"Face 1\","
            + "\"active\":true,\"login\":\"admin\",\"password\":\"admin\",\"serverType\":\"CONTROLID_IDFACE\","
            + "\"debounceInMillis\":3000,\"maskDetection\":false,\"modeDetection\":0,\"lightThresholdLedActivation\":40,"
            + "\"limitIdentificationToDisplayRegion\":0,\"livenessMode\":0,\"masterDevice\":true,\"rele01\":{\"time\":4000}}]";

    /** Configures the stand-in (job 4) unless it is already registered. */
    static void configure() throws MqttException {
        configure(controller, "controlid/facial/config", CONFIG);
    }

    @Test
    void configRegistersTheModuleOnTheIdFaceAndPublishesItsStatus() throws MqttException {
        publish("controlid/facial/config", CONFIG);
        // Publishing returns before the module acts, so the test first waits until the controller
        // has recorded a login change.
        awaitState(() -> !controller.loginChanges().isEmpty());

        // The status topic is awaited until a payload reports online, then checked for the
        // configured name and server type.
        String status = await("controlid/facial/status", payload -> payload.contains("\"online\":true"));
        assertThat(status).contains("\"name\":\"Face 1\"").contains("CONTROLID_IDFACE");
        // A session on the controller shows the module logged in.
        assertThat(controller.sessions()).isNotEmpty();
        // Exactly one devices row must exist, and its ip must be the module's own callback URL on
        // modulePort.
        assertThat(controller.rows("devices")).singleElement()
                .satisfies(device -> assertThat(device.get("ip").asText()).isEqualTo("http://127.0.0.1:" + modulePort));
        // The configuration value is compared as text, not as a number.
        assertThat(controller.configuration().path("face_id").path("max_identified_duration").asText()).isEqualTo("3000");
        assertThat(controller.rows("sec_boxs").get(0).get("relay_timeout").asInt()).isEqualTo(4000);
    }

    /**
     * Builds an 8x8 RGB JPEG whose top-left pixel takes the given shade and returns it
     * base64-encoded. Each test passes its own shade to get its own face image, and reusing a
     * shade's string reuses the same image.
     */
    static String jpeg(int shade) {
        try {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
            image.setRGB(0, 0, shade);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "jpg", out);
            return java.util.Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (IOException e) {
            // The IOException is rethrown unchecked so callers can use the result inline while
            // building JSON strings.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds one person entry whose single controllersInfo entry targets this IP. For example,
     * person("701", "Fabi", p) gives keyAccessId "701@2024-01-01T00:00:00Z".
     */
    static String person(String id, String name, String photo) {
        return "{\"keyAccessId\":\"" + id + "@2024-01-01T00:00:00Z\",\"name\":\"" + name + "\",\"photos\":[\"" + photo + "\"],"
                + "\"controllersInfo\":[{\"pendencyId\":9,\"controllerIp\":\"" + IP + "\"}]}";
    }

    /**
     * Matches registrations that start with id plus @, so users("70") does not pick up "701@...",
     * because "701@" does not start with "70@".
     */
    static List<ObjectNode> users(String id) {
        return controller.rows("users").stream()
                .filter(u -> u.get("registration").asText().startsWith(id + "@")).collect(Collectors.toList());
    }

    @Test
    void personSaveWritesTheUserAndItsFaceWithTheKeyAccessTimestamp() throws MqttException {
        configure();
        String photo = jpeg(0x102030);

        // The txId filter picks this request's answer, since other tests publish to the same
        // response topic.
        publish("controlid/facial/person-save", "{\"txId\":\"tx-fs\",\"payload\":[" + person("701", "Fabi", photo) + "]}");

        assertThat(await("controlid/facial/person-save-response", p -> p.contains("tx-fs"))).contains("\"status\":0");
        // get(0) needs the save to have produced a row for 701.
        long userId = users("701").get(0).get("id").asLong();
        // The stored image must be exactly the decoded photo bytes, and its timestamp must be the
        // keyAccessId time after the @ converted to epoch seconds.
        assertThat(controller.userImages().get(userId)).isEqualTo(java.util.Base64.getDecoder().decode(photo));
        assertThat(controller.userImageTimestamps().get(userId)).isEqualTo(java.time.Instant.parse("2024-01-01T00:00:00Z").getEpochSecond());
    }

    @Test
    void personUpdateReplacesNameAndFace() throws MqttException {
        configure();
        // The save is awaited before the update is sent, so the user exists when the update
        // arrives.
        publish("controlid/facial/person-save", "{\"txId\":\"tx-fu1\",\"payload\":[" + person("702", "Gil", jpeg(0x203040)) + "]}");
        await("controlid/facial/person-save-response", p -> p.contains("tx-fu1"));
        String newPhoto = jpeg(0x304050);

        // The update reuses keyAccessId 702 with a new name and photo. The first 702 row must then
        // show the new name, and its image must be the new photo bytes.
        publish("controlid/facial/person-update", "{\"txId\":\"tx-fu2\",\"payload\":[" + person("702", "Gil Souza", newPhoto) + "]}");

        assertThat(await("controlid/facial/person-update-response", p -> p.contains("tx-fu2"))).contains("\"status\":0");
        ObjectNode user = users("702").get(0);
        assertThat(user.get("name").asText()).isEqualTo("Gil Souza");
        assertThat(controller.userImages().get(user.get("id").asLong())).isEqualTo(java.util.Base64.getDecoder().decode(newPhoto));
    }

    @Test
    void personDeleteRemovesUserAndFace() throws MqttException {
        configure();
        publish("controlid/facial/person-save", "{\"txId\":\"tx-fd1\",\"payload\":[" + person("703", "Hugo", jpeg(0x405060)) + "]}");
        await("controlid/facial/person-save-response", p -> p.contains("tx-fd1"));
        // The user id is read before the delete, because the row is gone afterwards and the image
        // check still needs the id.
        long userId = users("703").get(0).get("id").asLong();

        // A delete needs only keyAccessId and controllersInfo; no name or photo is sent.
        publish("controlid/facial/person-delete", "{\"txId\":\"tx-fd2\",\"payload\":[{\"keyAccessId\":\"703@2024-01-01T00:00:00Z\","
                + "\"controllersInfo\":[{\"pendencyId\":9,\"controllerIp\":\"" + IP + "\"}]}]}");

        assertThat(await("controlid/facial/person-delete-response", p -> p.contains("tx-fd2"))).contains("\"status\":0");
        assertThat(users("703")).isEmpty();
        assertThat(controller.userImages()).doesNotContainKey(userId);
    }

    @Test
    void photoCheckAcceptsANewFaceAndReportsAFaceStoredForAnotherUser() throws MqttException {
        configure();
        String stored = jpeg(0x506070);
        publish("controlid/facial/person-save", "{\"txId\":\"tx-fp\",\"payload\":[" + person("704", "Iara", stored) + "]}");
        await("controlid/facial/person-save-response", p -> p.contains("tx-fp"));

        // A face not stored for anyone gets status 0, and the answer goes to a topic ending in the
        // full keyAccessId.
        publish("controlid/facial/photo-check", "{\"keyAccessId\":\"705@2024-01-01T00:00:00Z\",\"photos\":[\"" + jpeg(0x607080) + "\"],\"useRRS\":false}");
        assertThat(await("controlid/facial/photo-check-response/705@2024-01-01T00:00:00Z", p -> true)).contains("\"status\":0");

        // Sending the face already saved for 704 under another id gets status 3.
        publish("controlid/facial/photo-check", "{\"keyAccessId\":\"706@2024-01-01T00:00:00Z\",\"photos\":[\"" + stored + "\"],\"useRRS\":false}");
        assertThat(await("controlid/facial/photo-check-response/706@2024-01-01T00:00:00Z", p -> true)).contains("\"status\":3");

        // Saving the same face for 710 leaves two users sharing it.
        publish("controlid/facial/person-save", "{\"txId\":\"tx-fp2\",\"payload\":[" + person("710", "Ines", stored) + "]}");
        await("controlid/facial/person-save-response", p -> p.contains("tx-fp2"));
        // The face is stored for both: for each of them the other one is a clash, whatever the order of the matches.
        for (String id : List.of("704", "710")) {
            // These keyAccessIds carry no @ timestamp, so the response topic ends in the bare id.
            publish("controlid/facial/photo-check", "{\"keyAccessId\":\"" + id + "\",\"photos\":[\"" + stored + "\"],\"useRRS\":false}");
            assertThat(await("controlid/facial/photo-check-response/" + id, p -> true)).contains("\"status\":3");
        }

        // An empty photo list must still be answered on its response topic; the content of that
        // answer is not checked.
        publish("controlid/facial/photo-check", "{\"keyAccessId\":\"711@2024-01-01T00:00:00Z\",\"photos\":[],\"useRRS\":false}");
        await("controlid/facial/photo-check-response/711@2024-01-01T00:00:00Z", p -> true);
    }

    @Test
    void screenListsTheActiveFacialControllers() throws MqttException {
        configure();

        // Page 0 with size 10 covers the single configured controller.
        publish("controlid/facial/screen", "{\"page\":0,\"size\":10}");

        // screenToken must be the controller IP and cameraName the name from CONFIG.
        assertThat(await("controlid/facial/screen-response", p -> true))
                .contains("\"success\":true").contains("\"screenToken\":\"" + IP + "\"").contains("\"cameraName\":\"Face 1\"");
    }

    @Test
    void setRelayOpensTheSecBox() throws MqttException {
        configure();
        // Clearing the recorded actions first leaves only the action from this relay command to
        // check, not those from earlier tests.
        controller.actions().clear();

        publish("controlid/facial/set-relay", "{\"controllerIp\":\"" + IP + "\"}");

        awaitState(() -> !controller.actions().isEmpty());
        // The single action must be a sec_box call with id=65793 and reason=1.
        assertThat(controller.actions()).singleElement()
                .satisfies(a -> assertThat(a.get("action").asText() + " " + a.get("parameters").asText()).isEqualTo("sec_box id=65793, reason=1"));
    }

    @Test
    void eraseUsersIsRefusedWhileTheRestCallIsDisabled() throws MqttException {
        configure();
        publish("controlid/facial/person-save", "{\"txId\":\"tx-fe\",\"payload\":[" + person("707", "Juca", jpeg(0x708090)) + "]}");
        await("controlid/facial/person-save-response", p -> p.contains("tx-fe"));

        // The erase gets status 40401, and the user saved just before must still be on the
        // controller, so no rows were removed.
        publish("controlid/facial/erase-users", "{\"txId\":\"tx-fe2\",\"controllerIp\":\"" + IP + "\",\"controllerId\":2}");

        assertThat(await("controlid/facial/erase-users/response/tx-fe2", p -> true)).contains("\"status\":40401");
        assertThat(users("707")).isNotEmpty();
    }

    @Test
    void accessRequestFromTheIdFaceGoesThroughTheFacialTopics() throws Exception {
        configure();
        publish("controlid/facial/person-save", "{\"txId\":\"tx-fa\",\"payload\":[" + person("708", "Kika", jpeg(0x8090A0)) + "]}");
        await("controlid/facial/person-save-response", p -> p.contains("tx-fa"));
        long userId = users("708").get(0).get("id").asLong();

        // The call is not answered until the reply published below reaches the module, so it runs
        // on another thread; calling it inline would wait for a reply the test has not yet sent.
        java.util.concurrent.CompletableFuture<HttpResponse> answer = java.util.concurrent.CompletableFuture.supplyAsync(() -> {
            try {
                return call(IP, "POST", "/new_user_identified.fcgi?user_id=" + userId + "&card_value=0&identifier_id=1717658368&portal_id=1&user_has_image=1", null);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        // Waiting for a system-callback that contains 708@ shows the module resolved user_id to
        // this person before the reply is published.
        await("controlid/facial/system-callback", p -> p.contains("708@"));
        // The reply topic ends in the controller IP and the bare id 708.
        publish("controlid/facial/system-callback-response/" + IP + "/708", "{\"accessCodeType\":0,\"displayText\":\"Ola\"}");

        // The controller's answer must be an event 7 with a sec_box action and the user's name.
        assertThat(answer.get().text()).contains("\"event\":7").contains("sec_box").contains("\"user_name\":\"Kika\"");
    }
}
