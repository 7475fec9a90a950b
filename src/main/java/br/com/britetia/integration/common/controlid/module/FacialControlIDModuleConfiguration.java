/*
 * Spring configuration that applies only under the "facial" profile and scans the shared, facial
 * and idbox controlid module packages, so their components are registered; it logs once when the
 * container creates it.
 */
package br.com.britetia.integration.common.controlid.module;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Profile("facial")
@ComponentScan(basePackages ={"br.com.britetia.integration.common.controlid.module",
                    "br.com.britetia.integration.facial.controlid.module",
                    "br.com.britetia.integration.idbox.controlid.module",
})
@Configuration
public class FacialControlIDModuleConfiguration {
    private static final Logger log = LoggerFactory.getLogger(FacialControlIDModuleConfiguration.class);

    // The log line shows that the facial profile was active at startup.
    public FacialControlIDModuleConfiguration() {
        log.info("Configuring facial controlid module");
    }

   
}
