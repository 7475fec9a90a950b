/*
 * Checks that, under the fingerprint profile, the first keep-alive published on
 * controlid/fingerprint/keep-alive names that profile and version 1.0.0.
 */
package br.com.britetia.integration;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.ActiveProfiles;

@ActiveProfiles("fingerprint")
class StartTest extends ModuleTest {

    @Test
    void connectsToTheBrokerAndPublishesKeepAlive() {
        String keepAlive = await("controlid/fingerprint/keep-alive", payload -> true);

        assertThat(keepAlive).contains("\"profiles\":[\"fingerprint\"]").contains("\"version\":\"1.0.0\"");
    }
}
