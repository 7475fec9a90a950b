package br.com.britetia.integration.common.controlid.module.config;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;

/**
 * The module's two mappers; both read java.time types and ignore unknown fields.
 */
@Configuration
public class JacksonConfiguration {

    @Bean(name = "objectMapper")
    @Primary
    ObjectMapper objectMapper(Jackson2ObjectMapperBuilder builder) {
        return builder.build();
    }

    /**
     * Reads payloads wrapped in their root name, such as {"setting":{...}}.
     */
    @Bean(name = "objectMapperUnwraper")
    ObjectMapper objectMapperUnwraper(Jackson2ObjectMapperBuilder builder) {
        return builder.featuresToEnable(DeserializationFeature.UNWRAP_ROOT_VALUE).build();
    }
}
