/*
 * Starts the Spring Boot module with configuration properties, scheduling and async execution
 * turned on. Once the context is running, it logs a startup banner built from the environment and
 * from the setting that SettingService holds. The banner is logged only after run returns, when
 * the context and its beans exist.
 */
package br.com.britetia.integration.common.controlid.module;

import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.service.SettingService;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * The start of the module; the fingerprint or facial profile chooses which family's beans load.
 */
@SpringBootApplication
@EnableConfigurationProperties(ApplicationProperties.class)
@EnableScheduling
@EnableAsync
public class ControlIDModuleApp {

    private static final Logger log = LoggerFactory.getLogger(ControlIDModuleApp.class);

    public static void main(String[] args) {
        SpringApplication app = new SpringApplication(ControlIDModuleApp.class);
        // run must return first, because the environment, the web application type and the
        // SettingService bean are all read from the started context.
        ConfigurableApplicationContext context = app.run(args);
        logApplicationStartup(context.getEnvironment(), app.getWebApplicationType(), context.getBean(SettingService.class));
    }

    /**
     * Logs where the module serves HTTP, its profiles and the module settings it holds.
     */
    public static void logApplicationStartup(ConfigurableEnvironment env, WebApplicationType webApplicationType, SettingService settingService) {
        // Only the exact string "true" selects https; an absent property or any other value, even
        // "TRUE", gives http.
        String protocol = "true".equals(env.getProperty("server.ssl.enabled")) ? "https" : "http";
        log.info("\n----------------------------------------------------------\n\t"
                        + "Application '{}' is running ({})! Access URL: {}://localhost:{}{}\n\t"
                        + "Profile(s): {}\n\t"
                        + "Module mode: {}, settings: {}\n"
                        + "----------------------------------------------------------",
                env.getProperty("spring.application.name"),
                webApplicationType,
                protocol,
                env.getProperty("server.port", "8080"),
                env.getProperty("server.servlet.context-path", ""),
                Arrays.toString(env.getActiveProfiles()),
                env.getProperty("application.controlid.module-mode"),
                settingService.findOne().orElse(null));
    }
}
