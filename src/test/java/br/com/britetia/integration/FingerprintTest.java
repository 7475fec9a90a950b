/*
 * Integration tests that drive the running module over MQTT and HTTP, then check what it wrote to
 * the inherited `controller` object. Each test publishes on a controlid/fingerprint topic as the
 * access server would. It then either waits for the module's reply topic or polls the controller's
 * recorded rows, sessions and actions until the expected state holds. Most tests call configure()
 * first, so the module has registered with the controller at IP. person(...) builds the shared
 * person payload, users(...) finds the rows that payload produced, and call(...) reaches the
 * module's .fcgi endpoints from a chosen controller address.
 */
package br.com.britetia.integration;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.junit.jupiter.api.Test;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.TestPropertySource;

/**
 * Fingerprint jobs against a stand-in DOOR controller on 127.0.0.2:80.
 */
@ActiveProfiles("fingerprint")
@TestPropertySource(properties = "application.erase-users.rest-call-enabled=true")
class FingerprintTest extends DoorControllerTest {

    @Test
    void configRegistersTheModuleOnTheControllerAndPublishesItsStatus() throws MqttException {
        // The rest of the test reads state that registration leaves on the controller, so it waits
        // until a login change has been recorded.
        publish("controlid/fingerprint/config", CONFIG);
        awaitState(() -> !controller.loginChanges().isEmpty());

        // Status messages may arrive before the controller is listed, so only one that mentions IP
        // is accepted.
        String status = await("controlid/fingerprint/status", payload -> payload.contains(IP));
        assertThat(status).contains("\"online\":true").contains("\"description\":\"Door 1\"");
        assertThat(controller.sessions()).isNotEmpty();
        // Registration must leave exactly one device row, and its address must be the module's own
        // URL on modulePort.
        assertThat(controller.rows("devices")).singleElement()
                .satisfies(device -> assertThat(device.get("ip").asText()).isEqualTo("http://127.0.0.1:" + modulePort));
        // The controller's online server must point at that same device row, compared by id as
        // text.
        assertThat(controller.configuration().path("online_client").path("server_id").asText())
                .isEqualTo(controller.rows("devices").get(0).get("id").asText());
        assertThat(controller.configuration().path("general").path("local_identification").asText()).isEqualTo("1");
    }

    @Test
    void statusListsAControllerWithoutDescription() throws MqttException {
        configure();

        // Inserts a second controller entry just before the closing }] of the config array. The
        // entry has no description, and the status must still list it next to IP.
        publish("controlid/fingerprint/config", CONFIG.replace("}]", "},{\"channelId\":3,\"controllerId\":3,\"controllerIp\":\"127.0.0.4\","
                + "\"controllerPort\":80,\"login\":\"admin\",\"password\":\"admin\",\"active\":true}]"));

        assertThat(await("controlid/fingerprint/status", payload -> payload.contains("127.0.0.4"))).contains(IP);
        // Publishing CONFIG again drops the extra controller, so later tests sharing this module
        // context are not affected by it.
        publish("controlid/fingerprint/config", CONFIG);
    }

    /**
     * Builds one person JSON. keyAccessId is the id plus a fixed @-suffix, which users(...) and
     * the delete payloads match on. The fingerprint is one 4x4 biometry, and pendencyId 7 is what
     * save responses are expected to echo. Values are concatenated without escaping, so they must
     * not contain quotes.
     */
    static String person(String id, String name, String image, String card) {
        return "{\"keyAccessId\":\"" + id + "@2024-01-01T00:00:00Z\",\"name\":\"" + name + "\",\"identifier\":\"" + card + "\","
                + "\"biometrys\":[{\"template\":\"" + image + "\",\"width\":4,\"height\":4,\"order\":\"1\"}],"
                + "\"controllersInfo\":[{\"pendencyId\":7,\"controllerIp\":\"" + IP + "\"}]}";
    }

    /**
     * Two different base64 templates. Saving IMAGE_A under a second person is how the
     * duplicate-fingerprint case is produced.
     */
    static final String IMAGE_A = java.util.Base64.getEncoder().encodeToString("fingerprint-AAAA".getBytes());
    static final String IMAGE_B = java.util.Base64.getEncoder().encodeToString("fingerprint-BBBB".getBytes());

    /**
     * The prefix includes the @, so id "101" never matches a registration such as "1010@...". The
     * result is an empty list when the person was never stored.
     */
    static List<ObjectNode> users(String id) {
        return controller.rows("users").stream()
                .filter(u -> u.get("registration").asText().startsWith(id + "@")).collect(Collectors.toList());
    }

    @Test
    void personSaveWritesUserTemplateCardAndRuleAndRefusesADuplicateFingerprint() throws MqttException {
        configure();

        publish("controlid/fingerprint/person-save", "{\"txId\":\"tx-save\",\"payload\":[" + person("101", "Ana", IMAGE_A, "5551") + "]}");

        // The save must succeed (status 0) and carry back the pendency id from the payload.
        assertThat(await("controlid/fingerprint/person-save-response", p -> p.contains("tx-save")))
                .contains("\"status\":0").contains("\"pendencyId\":7");
        // get(0) throws if no user row was written, which fails the test before the table checks.
        long userId = users("101").get(0).get("id").asLong();
        assertThat(controller.rows("templates")).anyMatch(t -> t.get("user_id").asLong() == userId);
        assertThat(controller.rows("cards")).anyMatch(c -> c.get("user_id").asLong() == userId && c.get("value").asText().equals("5551"));
        assertThat(controller.rows("user_access_rules")).anyMatch(r -> r.get("user_id").asLong() == userId);

        // Same template as the first person but a new id: the module must refuse it with status 13
        // and write no user for 102.
        publish("controlid/fingerprint/person-save", "{\"txId\":\"tx-dup\",\"payload\":[" + person("102", "Bia", IMAGE_A, "5552") + "]}");

        assertThat(await("controlid/fingerprint/person-save-response", p -> p.contains("tx-dup"))).contains("\"status\":13");
        assertThat(users("102")).isEmpty();
    }

    @Test
    void personUpdateReplacesTheUserOnTheController() throws MqttException {
        configure();
        publish("controlid/fingerprint/person-save", "{\"txId\":\"tx-u1\",\"payload\":[" + person("201", "Caio", IMAGE_B, "6661") + "]}");
        await("controlid/fingerprint/person-save-response", p -> p.contains("tx-u1"));

        // Same keyAccessId as the save, with a new name and card value, so this targets the
        // existing user.
        publish("controlid/fingerprint/person-update", "{\"txId\":\"tx-u2\",\"payload\":[" + person("201", "Caio Lima", IMAGE_B, "6662") + "]}");

        assertThat(await("controlid/fingerprint/person-update-response", p -> p.contains("tx-u2"))).contains("\"status\":0");
        // singleElement proves the update replaced the user instead of adding a second one, and
        // the old card value must be gone.
        assertThat(users("201")).singleElement().satisfies(u -> assertThat(u.get("name").asText()).isEqualTo("Caio Lima"));
        assertThat(controller.rows("cards")).anyMatch(c -> c.get("value").asText().equals("6662"))
                .noneMatch(c -> c.get("value").asText().equals("6661"));
    }

    @Test
    void personDeleteRemovesTheUser() throws MqttException {
        configure();
        // A template distinct from IMAGE_A and IMAGE_B keeps this save from being refused as a
        // duplicate of a person stored by another test in the same module.
        String image = java.util.Base64.getEncoder().encodeToString("fingerprint-DDDD".getBytes());
        publish("controlid/fingerprint/person-save", "{\"txId\":\"tx-d1\",\"payload\":[" + person("301", "Duda", image, "7771") + "]}");
        await("controlid/fingerprint/person-save-response", p -> p.contains("tx-d1"));

        // A delete payload carries only the keyAccessId and the controller to act on, not the
        // person's data.
        publish("controlid/fingerprint/person-delete", "{\"txId\":\"tx-d2\",\"payload\":[{\"keyAccessId\":\"301@2024-01-01T00:00:00Z\","
                + "\"controllersInfo\":[{\"pendencyId\":8,\"controllerIp\":\"" + IP + "\"}]}]}");

        assertThat(await("controlid/fingerprint/person-delete-response", p -> p.contains("tx-d2"))).contains("\"status\":0");
        assertThat(users("301")).isEmpty();
        assertThat(controller.rows("cards")).noneMatch(c -> c.get("value").asText().equals("7771"));
    }

    @Test
    void photoCheckIsAnsweredOnTheKeyAccessIdTopic() throws MqttException {
        // No configure() here: photo-check is answered on a topic suffixed with the keyAccessId,
        // and any payload on that topic is accepted.
        publish("controlid/fingerprint/photo-check", "{\"keyAccessId\":\"401@2024-01-01T00:00:00Z\",\"photos\":[]}");

        assertThat(await("controlid/fingerprint/photo-check-response/401@2024-01-01T00:00:00Z", p -> true))
                .contains("\"success\":true");
    }

    @Test
    void aMalformedMessageDoesNotStopTheFollowingOnes() throws MqttException {
        // An unparseable payload goes first. The test passes only if the module still answers the
        // valid message published right after it.
        publish("controlid/fingerprint/photo-check", "{not json");
        publish("controlid/fingerprint/photo-check", "{\"keyAccessId\":\"402@2024-01-01T00:00:00Z\",\"photos\":[]}");

        await("controlid/fingerprint/photo-check-response/402@2024-01-01T00:00:00Z", p -> true);
    }

    @Test
    void setRelayOpensBothDoorsOfADoorController() throws MqttException {
        configure();
        // Clears actions recorded while configuring, so the size check counts only what set-relay
        // causes.
        controller.actions().clear();

        publish("controlid/fingerprint/set-relay", "{\"controllerIp\":\"" + IP + "\",\"reader\":0}");

        // Waiting for exactly two actions, then checking their order, requires door 1 to be opened
        // before door 2.
        awaitState(() -> controller.actions().size() == 2);
        assertThat(controller.actions()).extracting(a -> a.get("action").asText() + " " + a.get("parameters").asText())
                .containsExactly("door door=1", "door door=2");
    }

    @Test
    void eraseUsersDestroysEveryUserAndReplies() throws MqttException {
        configure();
        // A user is saved first so the erase has something to remove.
        publish("controlid/fingerprint/person-save", "{\"txId\":\"tx-e1\",\"payload\":[" + person("501", "Edu",
                java.util.Base64.getEncoder().encodeToString("fingerprint-EEEE".getBytes()), "8881") + "]}");
        await("controlid/fingerprint/person-save-response", p -> p.contains("tx-e1"));

        publish("controlid/fingerprint/erase-users", "{\"txId\":\"tx-e2\",\"controllerIp\":\"" + IP + "\",\"controllerId\":1}");

        // The reply topic is built from the txId. Afterwards the whole users table must be empty,
        // not only this person's rows.
        assertThat(await("controlid/fingerprint/erase-users/response/tx-e2", p -> true)).contains("\"success\":true");
        assertThat(controller.rows("users")).isEmpty();
    }

    @Test
    void enviarConfigsRegistersTheControllerAgainWithTheExceptionMode() throws MqttException {
        configure();
        // daylight saving in a half-hour zone: -35 tenths of an hour is UTC-3:30
        publish("controlid/fingerprint/config", CONFIG.replace("\"active\":true", "\"active\":true,"
                + "\"daylightSaving\":{\"start\":\"2026-10-01T00:00:00\",\"end\":\"2027-02-01T00:00:00\",\"offset\":-35}"));
        // Waits until the daylight-saving config has been applied before asking for the configs to
        // be sent again.
        await("controlid/fingerprint/status", payload -> payload.contains(IP));

        // enviar-configs carries the exception mode that must end up in the controller's general
        // configuration.
        publish("controlid/fingerprint/enviar-configs", "{\"controllerIp\":\"" + IP + "\",\"controllerId\":1,\"exceptionMode\":\"emergency\"}");

        awaitState(() -> controller.configuration().path("general").path("exception_mode").asText().equals("emergency"));
        // The start wall time is read at offset -03:30, so the expected epoch second is 12600 s
        // (3.5 h) later than the same wall time read as UTC.
        assertThat(controller.configuration().path("general").path("daylight_savings_time_start").asLong())
                .isEqualTo(java.time.OffsetDateTime.parse("2026-10-01T00:00:00-03:30").toEpochSecond());
    }

    @Test
    void saveAndDeleteIdentifierWriteAndRemoveTheCard() throws MqttException {
        configure();
        // An empty card value means the only card this user gets comes from save-identifier.
        publish("controlid/fingerprint/person-save", "{\"txId\":\"tx-i1\",\"payload\":[" + person("601", "Ivo",
                java.util.Base64.getEncoder().encodeToString("fingerprint-IIII".getBytes()), "") + "]}");
        await("controlid/fingerprint/person-save-response", p -> p.contains("tx-i1"));
        long userId = users("601").get(0).get("id").asLong();

        publish("controlid/fingerprint/save-identifier", "{\"keyaccessId\":\"601@2024-01-01T00:00:00Z\",\"identifier\":\"9991\"}");
        // The card must be bound to this user's id, not just present.
        awaitState(() -> controller.rows("cards").stream().anyMatch(c -> c.get("value").asText().equals("9991")
                && c.get("user_id").asLong() == userId));

        // Deletion is by card value alone, with no person key.
        publish("controlid/fingerprint/delete-identifier", "{\"identifier\":\"9991\"}");
        awaitState(() -> controller.rows("cards").stream().noneMatch(c -> c.get("value").asText().equals("9991")));
    }

    @Test
    void accessRequestIsDecidedByTheAccessServerAndOpensTheDoors() throws Exception {
        configure();
        publish("controlid/fingerprint/person-save", "{\"txId\":\"tx-a1\",\"payload\":[" + person("801", "Lia",
                java.util.Base64.getEncoder().encodeToString("fingerprint-LLLL".getBytes()), "") + "]}");
        await("controlid/fingerprint/person-save-response", p -> p.contains("tx-a1"));
        long userId = users("801").get(0).get("id").asLong();

        // The module's answer depends on an MQTT reply that this test must publish, so the HTTP
        // call runs on another thread while the test answers.
        java.util.concurrent.CompletableFuture<HttpResponse> answer = java.util.concurrent.CompletableFuture.supplyAsync(() -> {
            try {
                return call(IP, "POST", "/new_user_identified.fcgi?user_id=" + userId + "&card_value=0&identifier_id=1651076864&portal_id=1&user_has_image=0&event=7", null);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        // The callback to the access server carries the person's keyAccessId and the controller's
        // IP.
        assertThat(await("controlid/fingerprint/system-callback", p -> p.contains("801@"))).contains("\"controllerIp\":\"" + IP + "\"");
        // The answer topic is keyed by controller IP and person id.
        publish("controlid/fingerprint/system-callback-response/" + IP + "/801", "{\"accessCodeType\":0,\"displayText\":\"Bem-vinda\"}");

        String decision = answer.get().text();
        // The decision must allow access (event 7), open both doors and show the access server's
        // display text.
        assertThat(decision).contains("\"event\":7").contains("door=1").contains("door=2").contains("Bem-vinda");
    }

    @Test
    void accessRequestWithoutAnAnswerIsNotIdentified() throws Exception {
        configure();
        publish("controlid/fingerprint/person-save", "{\"txId\":\"tx-a2\",\"payload\":[" + person("802", "Mel",
                java.util.Base64.getEncoder().encodeToString("fingerprint-MMMM".getBytes()), "") + "]}");
        await("controlid/fingerprint/person-save-response", p -> p.contains("tx-a2"));
        long userId = users("802").get(0).get("id").asLong();

        // Made synchronously because no callback response is ever published, so the test relies on
        // the module answering on its own.
        String decision = call(IP, "POST", "/new_user_identified.fcgi?user_id=" + userId + "&card_value=0&identifier_id=1651076864&portal_id=1&user_has_image=0", null).text();

        assertThat(decision).contains("\"event\":6").contains("\"actions\":null").contains("ERRO DE IDENTIFICA");
    }

    @Test
    void accessRequestFromAnUnconfiguredControllerIsAnsweredAsDisabled() throws Exception {
        configure();

        String decision = call("127.0.0.9", "POST", "/new_user_identified.fcgi?user_id=5&card_value=0&identifier_id=1651076864&portal_id=1&user_has_image=0", null).text();

        assertThat(decision).contains("CONTROLADORA DESABILITADA");
    }

    @Test
    void heartbeatIsAcceptedOnlyFromAConfiguredController() throws Exception {
        configure();

        // A heartbeat from the configured address is accepted, and the same call from an unknown
        // address gets 404.
        assertThat(call(IP, "POST", "/device_is_alive.fcgi?device_id=1", null).status()).isEqualTo(200);
        assertThat(call("127.0.0.9", "POST", "/device_is_alive.fcgi?device_id=1", null).status()).isEqualTo(404);
    }

    @Test
    void userPhotoIsServedFromTheController() throws Exception {
        configure();
        byte[] photo = "photo-of-nina".getBytes();
        // Adds a base64 photo field by inserting it before the "identifier" key in the person
        // JSON.
        publish("controlid/fingerprint/person-save", "{\"txId\":\"tx-p\",\"payload\":[" + person("803", "Nina",
                java.util.Base64.getEncoder().encodeToString("fingerprint-NNNN".getBytes()), "")
                .replace("\"identifier\"", "\"photo\":\"" + java.util.Base64.getEncoder().encodeToString(photo) + "\",\"identifier\"") + "]}");
        await("controlid/fingerprint/person-save-response", p -> p.contains("tx-p"));
        long userId = users("803").get(0).get("id").asLong();

        // The bytes served must equal the photo's original bytes.
        assertThat(call(IP, "GET", "/user_get_image.fcgi?user_id=" + userId, null).body()).isEqualTo(photo);
    }

    @Test
    void enrolmentCallbacksAreAcknowledged() throws Exception {
        // No configure() is needed. Each enrolment callback, posted with a session parameter and a
        // JSON body, must get 200, and the path labels any failure.
        for (String path : List.of("/template_create.fcgi", "/fingerprint_create.fcgi", "/card_create.fcgi")) {
            assertThat(call(IP, "POST", path + "?session=s", "{}".getBytes()).status()).as(path).isEqualTo(200);
        }
    }

    @Test
    void aControllerRefusingTheSessionForcesANewLogin() throws MqttException {
        configure();
        // Once its sessions are cleared, the controller no longer knows the module's session. The
        // relay command therefore only succeeds after a new login, which shows up as a new
        // session.
        controller.sessions().clear();

        publish("controlid/fingerprint/set-relay", "{\"controllerIp\":\"" + IP + "\",\"reader\":0}");

        awaitState(() -> !controller.sessions().isEmpty());
    }
}
