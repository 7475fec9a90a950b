/*
 * Runs the module under the mock profile, with no controller at IP. An access request from IP must
 * still go through the access-server round trip and come back as an allow decision for the
 * requested portal.
 */
package br.com.britetia.integration;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;

import br.com.britetia.integration.common.controlid.module.channel.ChannelMap;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ActiveProfiles;

/**
 * Profile mock: no controller runs; the module's own simulated clients answer in its place.
 */
@ActiveProfiles({"fingerprint", "mock"})
class MockTest extends ModuleTest {

    static final String IP = "127.0.0.5";

    // The module's channel map, read to see when the simulated controller's type has been learned.
    @Autowired
    ChannelMap channels;

    @Test
    void accessRequestIsAnsweredWithoutAController() throws Exception {
        // The simulated session check answers at random; a second config of a known controller
        // always reads its type, so the config is sent until the type is known.
        for (int attempt = 0; channels.getAllChannelMap().get(IP) == null || channels.getAllChannelMap().get(IP).getControlIDType() == null; attempt++) {
            // Caps the retries at five config rounds.
            assertThat(attempt).isLessThan(5);
            // Clearing first means the await sees a status from this round, not an earlier one.
            MESSAGES.clear();
            publish("controlid/fingerprint/config", "[{\"channelId\":5,\"controllerId\":5,\"controllerIp\":\"" + IP + "\",\"controllerPort\":80,"
                    + "\"login\":\"admin\",\"password\":\"admin\",\"active\":true,\"description\":\"Simulated\"}]");
            await("controlid/fingerprint/status", p -> p.contains(IP) && p.contains("\"online\":true"));
            // Gives the module time to finish its session check before the loop condition reads
            // the type again.
            sleep(java.time.Duration.ofSeconds(3));
        }
        // Leaves only traffic from the access request for the awaits below.
        MESSAGES.clear();

        CompletableFuture<HttpResponse> answer = CompletableFuture.supplyAsync(() -> {
            try {
                // user_id=0 makes the keyAccessId in the callback 0@0, and portal 3 must be echoed
                // in the decision.
                return call(IP, "POST", "/new_user_identified.fcgi?remote_addr=" + IP + "&user_id=0&card_value=0&identifier_id=1651076864&portal_id=3&user_has_image=0", null);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        await("controlid/fingerprint/system-callback", p -> p.contains("0@0"));
        publish("controlid/fingerprint/system-callback-response/" + IP + "/0", "{\"accessCodeType\":0,\"displayText\":\"Simulado\"}");

        // Event 7, the requested portal and the access server's display text must all appear in
        // the module's reply.
        assertThat(answer.get().text()).contains("\"event\":7").contains("\"portal_id\":3").contains("Simulado");
    }
}
