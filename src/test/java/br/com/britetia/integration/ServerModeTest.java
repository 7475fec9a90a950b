/*
 * Runs the module in server mode, where persons are stored in the injected idKit instead of on the
 * controller, and the module matches fingerprint images posted to new_biometric_image.fcgi.
 * save(...) publishes a person with a photo and a template from image(...), and idsOf(...) looks
 * up idKit user ids by keyAccessId. The tests compare those ids around update and delete, and send
 * matching, unknown and unreadable images to see how each is answered.
 */
package br.com.britetia.integration;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.IOException;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.TestPropertySource;

import com.bribetra.idkit.IDKit;
import com.bribetra.idkit.IDKitException;
import com.bribetra.idkit.UserCollection;

/**
 * Server mode: the module keeps persons in IDKit and identifies fingerprints itself; the DOOR
 * stand-in only sends the images.
 */
@ActiveProfiles("fingerprint")
@TestPropertySource(properties = "application.controlid.module-mode=server")
class ServerModeTest extends DoorControllerTest {

    @Autowired
    IDKit idKit;

    /**
     * Looks users up by the keyAccessId with the fixed suffix person(...) uses. The array is empty
     * when no user matches.
     */
    int[] idsOf(String id) throws IDKitException {
        UserCollection users = new UserCollection();
        idKit.getUserIDsByQuery(users, "SELECT USERID FROM TAG_CACHE WHERE KEYACCESSID = '" + id + "@2024-01-01T00:00:00Z'");
        return users.getIDs();
    }

    /**
     * The template is the base64 of "fingerprint-" plus the finger. Posting those raw bytes later
     * is what makes an image match that person.
     */
    static String image(String finger) {
        return Base64.getEncoder().encodeToString(("fingerprint-" + finger).getBytes());
    }

    void save(String txId, String id, String name, String finger) throws MqttException {
        // Inserts a photo whose bytes are "photo-" plus the id, so userPhotoComesFromIdKit can
        // compare them.
        publish("controlid/fingerprint/person-save", "{\"txId\":\"" + txId + "\",\"payload\":["
                + FingerprintTest.person(id, name, image(finger), "")
                        .replace("\"identifier\"", "\"photo\":\"" + Base64.getEncoder().encodeToString(("photo-" + id).getBytes()) + "\",\"identifier\"")
                + "]}");
        assertThat(await("controlid/fingerprint/person-save-response", p -> p.contains(txId))).contains("\"status\":0");
    }

    @Test
    void personsAreKeptInIdKitAndUpdateAndDeleteTouchOnlyTheirOwnIds() throws Exception {
        configure();
        save("tx-s1", "901", "Olga", "OOOO");
        save("tx-s2", "902", "Paulo", "PPPP");
        assertThat(idKit.getUser(idsOf("901")[0]).getTags().get("name")).isEqualTo("Olga");
        // Server mode writes no users to the controller.
        assertThat(controller.rows("users")).isEmpty();

        publish("controlid/fingerprint/person-update", "{\"txId\":\"tx-s3\",\"payload\":["
                + FingerprintTest.person("901", "Olga Reis", image("QQQQ"), "") + "]}");
        assertThat(await("controlid/fingerprint/person-update-response", p -> p.contains("tx-s3"))).contains("\"status\":0");
        // Update keeps exactly one id for the person, with the new name, and leaves the other
        // person alone.
        assertThat(idsOf("901")).hasSize(1);
        assertThat(idKit.getUser(idsOf("901")[0]).getTags().get("name")).isEqualTo("Olga Reis");
        assertThat(idsOf("902")).hasSize(1);

        publish("controlid/fingerprint/person-delete", "{\"txId\":\"tx-s4\",\"payload\":[{\"keyAccessId\":\"901@2024-01-01T00:00:00Z\","
                + "\"controllersInfo\":[{\"pendencyId\":8,\"controllerIp\":\"" + IP + "\"}]}]}");
        assertThat(await("controlid/fingerprint/person-delete-response", p -> p.contains("tx-s4"))).contains("\"status\":0");
        // Delete removes only 901, and 902 keeps its single id.
        assertThat(idsOf("901")).isEmpty();
        assertThat(idsOf("902")).hasSize(1);
    }

    @Test
    void aKnownFingerprintIsDecidedByTheAccessServer() throws Exception {
        configure();
        save("tx-r1", "903", "Rita", "RRRR");

        CompletableFuture<HttpResponse> answer = CompletableFuture.supplyAsync(() -> {
            try {
                // These raw bytes equal the template saved for 903, and the width and height
                // describe the image as 4x4.
                return call(IP, "POST", "/new_biometric_image.fcgi?width=4&height=4&identifier_id=1651076864&portal_id=1",
                        "fingerprint-RRRR".getBytes());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        await("controlid/fingerprint/system-callback", p -> p.contains("903@"));
        publish("controlid/fingerprint/system-callback-response/" + IP + "/903", "{\"accessCodeType\":0,\"displayText\":\"Entre\"}");

        // The allow decision must carry the name stored in idKit.
        assertThat(answer.get().text()).contains("\"event\":7").contains("\"user_name\":\"Rita\"").contains("door=1");
    }

    @Test
    void anUnknownFingerprintIsNotIdentified() throws Exception {
        configure();

        String decision = call(IP, "POST", "/new_biometric_image.fcgi?width=4&height=4&identifier_id=1651076864&portal_id=1",
                "fingerprint-ZZZZ".getBytes()).text();

        assertThat(decision).contains("\"event\":3").contains("Digital Inv");
        // Even an unmatched image produces a system callback, with the keyAccessId 0@0.
        assertThat(await("controlid/fingerprint/system-callback", p -> true)).contains("\"keyAccessId\":\"0@0\"");

        // "fingerprint-XXXX" is 16 bytes, matching width 4 × height 4, while "too-short" is 9
        // bytes. It must get the same invalid-fingerprint answer.
        String unreadable = call(IP, "POST", "/new_biometric_image.fcgi?width=4&height=4&identifier_id=1651076864&portal_id=1",
                "too-short".getBytes()).text();
        assertThat(unreadable).contains("\"event\":3").contains("Digital Inv");
    }

    @Test
    void aKnownFingerprintWithoutAnAnswerIsAnIdentificationError() throws Exception {
        configure();
        save("tx-r2", "905", "Tiago", "TTTT");

        // No callback response is published, so the module answers without the access server's
        // decision.
        String decision = call(IP, "POST", "/new_biometric_image.fcgi?width=4&height=4&identifier_id=1651076864&portal_id=1",
                "fingerprint-TTTT".getBytes()).text();

        assertThat(decision).contains("\"event\":6").contains("ERRO DE IDENTIFICA");
    }

    @Test
    void aRejectedFingerprintFailsTheSave() throws Exception {
        configure();

        publish("controlid/fingerprint/person-save", "{\"txId\":\"tx-s5\",\"payload\":["
                + FingerprintTest.person("906", "Ulisses", Base64.getEncoder().encodeToString("too-short".getBytes()), "") + "]}");

        // A 9-byte template must make the save fail, with any status but 0, and leave nothing in
        // idKit.
        assertThat(await("controlid/fingerprint/person-save-response", p -> p.contains("tx-s5"))).doesNotContain("\"status\":0");
        assertThat(idsOf("906")).isEmpty();
    }

    @Test
    void userPhotoComesFromIdKit() throws Exception {
        configure();
        save("tx-f1", "904", "Saulo", "SSSS");

        // user_id is the idKit id, not a controller row id.
        byte[] photo = call(IP, "GET", "/user_get_image.fcgi?user_id=" + idsOf("904")[0], null).body();

        assertThat(Arrays.equals(photo, "photo-904".getBytes())).isTrue();
        // An id with no idKit user gives 404.
        assertThat(call(IP, "GET", "/user_get_image.fcgi?user_id=9999", null).status()).isEqualTo(404);
    }
}
