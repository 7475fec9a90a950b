package br.com.britetia.integration.common.controlid.module.config;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.EventObject;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;

/**
 * The module's two mappers; both read java.time types and ignore unknown fields.
 */
@Configuration
public class JacksonConfiguration {

    /**
     * Events read from MQTT JSON extend EventObject, whose "source" field Java 17 keeps closed to
     * reflection; it never comes from JSON, so it is left out.
     */
    @JsonIgnoreProperties("source")
    abstract static class EventObjectMixIn {
    }

    /**
     * Primary, so injection points without a qualifier get this mapper and not the root-unwrapping
     * one.
     */
    @Bean(name = "objectMapper")
    @Primary
    ObjectMapper objectMapper(Jackson2ObjectMapperBuilder builder) {
        // The mix-in puts @JsonIgnoreProperties("source") on EventObject and on every event class
        // that extends it.
        return builder.mixIn(EventObject.class, EventObjectMixIn.class).build();
    }

    /**
     * Reads payloads wrapped in their root name, such as {"setting":{...}}.
     */
    @Bean(name = "objectMapperUnwraper")
    ObjectMapper objectMapperUnwraper(Jackson2ObjectMapperBuilder builder) {
        // With root unwrapping on, JSON must wrap the object in its root name. A payload without
        // that key fails to read.
        return builder.featuresToEnable(DeserializationFeature.UNWRAP_ROOT_VALUE).build();
    }
}
