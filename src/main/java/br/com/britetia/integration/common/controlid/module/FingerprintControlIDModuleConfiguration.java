/*
 * Spring configuration that applies only under the "fingerprint" profile and scans the shared,
 * fingerprint and idbox controlid module packages. The shared and idbox packages are the same ones
 * the facial profile scans, so only the device-specific package differs.
 */
package br.com.britetia.integration.common.controlid.module;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Profile("fingerprint")
@ComponentScan(basePackages ={"br.com.britetia.integration.common.controlid.module",
                                    "br.com.britetia.integration.fingerprint.controlid.module",
                                    "br.com.britetia.integration.idbox.controlid.module",
                            })
@Configuration
public class FingerprintControlIDModuleConfiguration {
    private static final Logger log = LoggerFactory.getLogger(FingerprintControlIDModuleConfiguration.class);

    // The log line shows that the fingerprint profile was active at startup.
    public FingerprintControlIDModuleConfiguration() {
        log.info("Configuring fingerprint controlid module");
    }
}
