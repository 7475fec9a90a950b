/*
 * Reads, writes and resets device configuration over HTTP, each as a POST through the
 * controlidSessionRestTemplate bean. Each URL is the device's IP and port joined with an endpoint
 * path from ApplicationProperties. All three methods build the URL, wrap the argument as the body,
 * post, log failures, and return the response, or null after an exception. Replies are read as
 * String, so callers get unparsed text. Writing also serializes the request for a debug log before
 * sending.
 */
package br.com.britetia.integration.common.controlid.module.service.client.impl;

import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.service.client.ConfigurationService;
import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SetConfigurationDTO;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

@Service
public class ConfigurationServiceImpl implements ConfigurationService {

    private static final Logger log = LoggerFactory.getLogger(ConfigurationServiceImpl.class);
    private final RestTemplate restTemplate;
    private final ApplicationProperties applicationProperties;
    private final ObjectMapper objectMapper;

    /**
     * The ObjectMapper is used only for the debug serialization in setConfiguration; request
     * bodies are written by the RestTemplate itself.
     */
    public ConfigurationServiceImpl(@Qualifier("controlidSessionRestTemplate") RestTemplate restTemplate,
                                    ApplicationProperties applicationProperties,
                                    ObjectMapper objectMapper) {
        this.restTemplate = restTemplate;
        this.applicationProperties = applicationProperties;
        this.objectMapper = objectMapper;
    }

    @Override
    public ResponseEntity<?> getConfiguration(ControladoraDTO controladoraDTO, Object getconfigurationDTO) {
        String url = "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort()
            + applicationProperties.getControlid().getEndpoint().getGetConfiguration();
        log.debug("get config on {}", url);

        ResponseEntity<String> responseEntity = null;
        // The caller's object is sent as given; with no headers set, the RestTemplate's message
        // converters pick the content type from the object's type.
        HttpEntity<Object> httpEntity = new HttpEntity<>(getconfigurationDTO);

        try {
            // Reading into String hands callers the raw reply text; nothing here parses it.
            responseEntity = this.restTemplate.postForEntity(url, httpEntity, String.class);
            log.debug("Get configuration request Code Return: {}", responseEntity.getStatusCode());
        } catch (HttpClientErrorException ex) {
            log.error("Get configuration request failed: {}", ex.getStatusCode());
        } catch (Exception ex) {
            log.error("Get configuration request failed: {}", ex.getMessage());
        }

        // A null response means an exception was caught above, and the warning then shows
        // statusCode=null.
        if (responseEntity == null || responseEntity.getStatusCode() != HttpStatus.OK) {
            log.warn("Get configuration response problem : statusCode={}, ip={}, port={}",
                responseEntity == null ? null : responseEntity.getStatusCode(),
                controladoraDTO.getIp(),
                controladoraDTO.getPort());
        }

        return responseEntity;
    }

    @Override
    public ResponseEntity<?> setConfiguration(ControladoraDTO controladoraDTO, SetConfigurationDTO setconfigurationDTO) {
        String url = "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort()
            + applicationProperties.getControlid().getEndpoint().getSetConfiguration();
        log.debug("set config on {}", url);

        ResponseEntity<String> responseEntity = null;
        HttpEntity<SetConfigurationDTO> httpEntity = new HttpEntity<>(setconfigurationDTO);

        try {
            // The HttpEntity wrapper is serialized, not the DTO alone, so the logged text nests
            // the DTO inside the entity's own properties. It is only logged and does not change
            // what is sent.
            String requestBody = this.objectMapper.writeValueAsString(httpEntity);
            log.debug(requestBody);
        } catch (JsonProcessingException e) {
            // A serialization failure just prints a stack trace; the request below is still sent.
            e.printStackTrace();
        }

        try {
            responseEntity = this.restTemplate.postForEntity(url, httpEntity, String.class);
            log.debug("Set configuration request Code Return: {}", responseEntity.getStatusCode());
        } catch (HttpClientErrorException ex) {
            // Unlike the other methods, a client error here logs the error text the device sent
            // back rather than the status code.
            log.error("Set configuration request failed: {}", ex.getResponseBodyAsString());
        } catch (Exception ex) {
            log.error("Set configuration request failed: {}", ex.getMessage());
        }

        if (responseEntity == null || responseEntity.getStatusCode() != HttpStatus.OK) {
            // This warning omits the status code, so a non-200 reply and a thrown request look
            // alike in the log.
            log.warn("Set configuration response problem :  ip={}, port={}",
                controladoraDTO.getIp(),
                controladoraDTO.getPort());
        }

        return responseEntity;
    }

    @Override
    public ResponseEntity<?> resetConfiguration(ControladoraDTO controladoraDTO, Boolean keep_network_info) {
        String url = "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort()
            + applicationProperties.getControlid().getEndpoint().getResetConfiguration();
        log.debug("reset config on {}", url);

        ResponseEntity<?> responseEntity = null;
        // The Boolean itself is the whole body, so the device receives a bare true or false, not
        // an object with a named field. A null flag makes an entity with no body, so the POST goes
        // out empty.
        HttpEntity<Boolean> httpEntity = new HttpEntity<>(keep_network_info);

        try {
            responseEntity = this.restTemplate.postForEntity(url, httpEntity, String.class);
            log.debug("Reset configuration request Code Return: {}", responseEntity.getStatusCode());
        } catch (HttpClientErrorException ex) {
            log.error("Reset configuration request failed: {}", ex.getStatusCode());
        } catch (Exception ex) {
            log.error("Reset configuration request failed: {}", ex.getMessage());
        }

        if (responseEntity == null || responseEntity.getStatusCode() != HttpStatus.OK) {
            log.warn("Reset configuration response problem : statusCode={}, ip={}, port={}",
                responseEntity == null ? null : responseEntity.getStatusCode(),
                controladoraDTO.getIp(),
                controladoraDTO.getPort());
        }

        return responseEntity;
    }
}
