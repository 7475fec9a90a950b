/*
 * Mocks the device configuration calls when the mock profile is active. Each of the three
 * operations logs its target URL and sleeps a random delay between the configured mock bounds.
 * Only setConfiguration produces a response: it first serializes its request to JSON for a debug
 * log, then returns 200 OK with an empty string body. getConfiguration and resetConfiguration
 * return null after the delay. Interrupts during the delays are kept by setting the thread's
 * interrupt flag again.
 */
package br.com.britetia.integration.common.controlid.module.service.client.impl.mock;

import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.service.client.ConfigurationService;
import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SetConfigurationDTO;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.commons.lang3.RandomUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Profile;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Service offers configuration access mocked implementation
 */
@Service
@Primary
@Profile("mock")
public class ConfigurationServiceMockImpl implements ConfigurationService {

    private static final Logger log = LoggerFactory.getLogger(ConfigurationServiceMockImpl.class);

    private final ApplicationProperties applicationProperties;

    /**
     * Used only to render the set request as JSON for the debug log; its output never reaches the
     * returned response.
     */
    private final ObjectMapper objectMapper;

    /**
     * Constructor
     * @param applicationProperties application config
     * @param objectMapper instance for converting data
     */
    public ConfigurationServiceMockImpl(ApplicationProperties applicationProperties, ObjectMapper objectMapper) {
        this.applicationProperties = applicationProperties;
        this.objectMapper = objectMapper;
    }

    /**
     * Waits the mock delay and always returns null; an interrupt ends the delay and is kept.
     * Callers must handle a null response here.
     */
    @Override
    public ResponseEntity<?> getConfiguration(ControladoraDTO controladoraDTO, Object getconfigurationDTO) {
        log.debug("get config on http://{}:{}{}", controladoraDTO.getIp(), controladoraDTO.getPort(), applicationProperties.getControlid().getEndpoint().getGetConfiguration());
        try {
            // An interrupt ends the delay early and the thread's interrupt flag is restored. Invalid
            // delay bounds are not caught here, so they propagate to the caller.
            Thread.sleep(RandomUtils.nextInt(applicationProperties.getMock().getMinDelay(), applicationProperties.getMock().getMaxDelay()));
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
        }
        return null;
    }

    @Override
    public ResponseEntity<?> setConfiguration(ControladoraDTO controladoraDTO, SetConfigurationDTO setconfigurationDTO) {
        log.debug("set config on http://{}:{}{}", controladoraDTO.getIp(), controladoraDTO.getPort(), applicationProperties.getControlid().getEndpoint().getSetConfiguration());

        ResponseEntity<String> result = null;
        // Wrapping the DTO in an HttpEntity makes the logged JSON describe the whole entity rather
        // than the DTO alone. The serialization exists only for logging.
        HttpEntity<SetConfigurationDTO> request = new HttpEntity<>(setconfigurationDTO);
        try {
            String json = objectMapper.writeValueAsString(request);
            log.debug(json);
        } catch (JsonProcessingException e) {
            log.error("Failed serialization processing : ctrl={}, config={}", controladoraDTO, setconfigurationDTO, e);
        }

        try {

            Thread.sleep(RandomUtils.nextInt(applicationProperties.getMock().getMinDelay(), applicationProperties.getMock().getMaxDelay()));

            result = ResponseEntity.ok("");

            log.debug("Set configuration request Code Return: {}", result.getStatusCode());
        } catch (HttpClientErrorException e) {
            log.error("Set configuration request failed: {}", e.getResponseBodyAsString());
        } catch (Exception e) {
            // InterruptedException falls into this generic branch, so its flag is restored here
            // before logging, and result stays null.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            log.error("Set configuration request failed: {}", e.getMessage());
        }

        // Reached only with a null result, after the delay failed or was interrupted; the caller
        // then receives null.
        if (result == null || result.getStatusCode() != HttpStatus.OK) {
            log.warn("Set configuration response problem :  ip={}, port={}", controladoraDTO.getIp(), controladoraDTO.getPort());
        }
        return result;
    }

    /**
     * Whatever its arguments, this waits the mock delay and returns null. An interrupt restores
     * the flag, while invalid delay bounds propagate to the caller.
     */
    @Override
    public ResponseEntity<?> resetConfiguration(ControladoraDTO controladoraDTO,  Boolean keep_network_info) {
        log.debug("reset config on http://{}:{}{}", controladoraDTO.getIp(), controladoraDTO.getPort(), applicationProperties.getControlid().getEndpoint().getResetConfiguration());
        try {
            Thread.sleep(RandomUtils.nextInt(applicationProperties.getMock().getMinDelay(), applicationProperties.getMock().getMaxDelay()));
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
        }
        return null;
    }
}
