/*
 * Sends buzzer settings to a device over HTTP through the RestTemplate bean named
 * controlidSessionRestTemplate. The URL joins the device's IP and port with the buzzer path from
 * ApplicationProperties. Failures are logged, not thrown, so callers get the device's response or
 * null.
 */
package br.com.britetia.integration.common.controlid.module.service.client.impl;

import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.service.client.BuzzerService;
import br.com.britetia.integration.common.controlid.module.service.dto.BuzzerDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;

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
public class BuzzerServiceImpl implements BuzzerService {

    private static final Logger log = LoggerFactory.getLogger(BuzzerServiceImpl.class);
    private final RestTemplate restTemplate;
    private final ApplicationProperties applicationProperties;

    public BuzzerServiceImpl(@Qualifier("controlidSessionRestTemplate") RestTemplate restTemplate,
                             ApplicationProperties applicationProperties) {
        this.restTemplate = restTemplate;
        this.applicationProperties = applicationProperties;
    }

    @Override
    public ResponseEntity<?> buzzerAction(ControladoraDTO controladoraDTO, BuzzerDTO buzzerDTO) {
        String url = "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort()
            + applicationProperties.getControlid().getEndpoint().getBuzzerAction();
        log.debug("service to buzzer on {}", url);

        ResponseEntity<?> responseEntity = null;
        // The buzzer settings are the body, and the response is read as a BuzzerDTO too.
        HttpEntity<?> httpEntity = new HttpEntity<>(buzzerDTO);

        try {
            responseEntity = this.restTemplate.postForEntity(url, httpEntity, BuzzerDTO.class);
            log.debug("Buzzer action request Code Return: {}", responseEntity.getStatusCode());
        } catch (HttpClientErrorException ex) {
            log.error("Buzzer action request failed: {}", ex.getStatusCode());
        } catch (Exception ex) {
            log.error("Buzzer action request failed: {}", ex.getMessage());
        }

        // Only status 200 passes; any other status is warned about but the response is still
        // returned unchanged.
        if (responseEntity == null || responseEntity.getStatusCode() != HttpStatus.OK) {
            log.warn("Buzzer action response problem : statusCode={}, ip={}, port={}",
                responseEntity == null ? null : responseEntity.getStatusCode(),
                controladoraDTO.getIp(),
                controladoraDTO.getPort());
        }

        // Null when the request threw, so callers must null-check before reading the status or
        // body.
        return responseEntity;
    }
}
