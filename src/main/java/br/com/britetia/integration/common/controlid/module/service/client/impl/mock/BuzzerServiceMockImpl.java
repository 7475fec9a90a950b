/*
 * Simulates the device buzzer call when the mock profile is active. buzzerAction logs the target
 * URL, built from the controller's IP and port plus the configured endpoint path. It then sleeps a
 * random delay within the mock bounds and answers 200 OK with a fixed BuzzerDTO whose duty cycle,
 * frequency and timeout are all 1. Being @Primary under that profile, this bean is preferred over
 * other BuzzerService beans. Any exception during the delay is logged and the method returns null
 * instead of a response.
 */
package br.com.britetia.integration.common.controlid.module.service.client.impl.mock;

import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.service.client.BuzzerService;
import br.com.britetia.integration.common.controlid.module.service.dto.BuzzerDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;

import org.apache.commons.lang3.RandomUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Profile;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Mock for control id {@link BuzzerService}
 */
@Service
@Primary
@Profile("mock")
public class BuzzerServiceMockImpl implements BuzzerService {

    private static final Logger log = LoggerFactory.getLogger(BuzzerServiceMockImpl.class);

    /**
     * Read on every call, both for the endpoint path shown in the log and for the mock delay
     * bounds.
     */
    private final ApplicationProperties applicationProperties;

    /**
     * Constructor
     * @param applicationProperties properties
     */
    public BuzzerServiceMockImpl(ApplicationProperties applicationProperties) {
        this.applicationProperties = applicationProperties;
    }

    @Override
    public ResponseEntity<?> buzzerAction(ControladoraDTO controladoraDTO, BuzzerDTO buzzerDTO) {
        log.debug("service to buzzer on http://{}:{}{}", controladoraDTO.getIp(), controladoraDTO.getPort(), applicationProperties.getControlid().getEndpoint().getBuzzerAction());

        ResponseEntity<?> result = null;
        try {

            // RandomUtils.nextInt(min, max) picks from min inclusive to max exclusive, so bounds
            // 100 and 500 give a pause of 100 to 499 ms. A min above max, or a negative min,
            // throws IllegalArgumentException, which the generic catch logs, leaving result null.
            Thread.sleep(RandomUtils.nextInt(applicationProperties.getMock().getMinDelay(), applicationProperties.getMock().getMaxDelay()));

            result = ResponseEntity.ok(BuzzerDTO.builder().duty_cycle(1).frequency(1).timeout(1).build());

            log.debug("Buzzer action request Code Return: {}", result.getStatusCode());
        } catch (HttpClientErrorException e) {
            log.error("Buzzer action request failed: {}", e.getStatusCode());
        } catch (Exception e) {
            log.error("Buzzer action request failed: {}", e.getMessage());
        }

        // The response built above is always 200, so only the null case from a failed delay
        // reaches this warning, which then logs a null status.
        if (result == null || result.getStatusCode() != HttpStatus.OK) {
            log.warn("Buzzer action response problem : statusCode={}, ip={}, port={}", result != null ? result.getStatusCode() : null, controladoraDTO.getIp(), controladoraDTO.getPort());
        }

        return result;
    }
}
