/*
 * Asks a device for the state of one GPIO by POSTing the GPIO number to the configured gpio
 * endpoint on the device's IP and port. The call goes through the controlidSessionRestTemplate
 * bean. The reply is mapped straight into a GPIODTO, and any failure is logged and yields null
 * instead of an exception.
 */
package br.com.britetia.integration.common.controlid.module.service.client.impl;

import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.service.client.GPIOService;
import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.GPIODTO;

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
public class GPIOServiceImpl implements GPIOService {

    private static final Logger log = LoggerFactory.getLogger(GPIOServiceImpl.class);
    private final RestTemplate restTemplate;
    private final ApplicationProperties applicationProperties;

    public GPIOServiceImpl(@Qualifier("controlidSessionRestTemplate") RestTemplate restTemplate,
                           ApplicationProperties applicationProperties) {
        this.restTemplate = restTemplate;
        this.applicationProperties = applicationProperties;
    }

    @Override
    public ResponseEntity<GPIODTO> getGPIOState(ControladoraDTO controladoraDTO, Integer gpio) {
        String url = "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort()
            + applicationProperties.getControlid().getEndpoint().getGpio();
        log.debug("get gpio state on {}", url);

        ResponseEntity<GPIODTO> responseEntity = null;
        // The Integer is the entire body, so the device gets a bare number such as 3, not an
        // object; a null gpio makes an entity with no body.
        HttpEntity<Integer> httpEntity = new HttpEntity<>(gpio);

        try {
            // Because the reply is mapped into GPIODTO, a body that does not fit that type throws
            // inside this try. It is then logged as a general failure and null is returned.
            responseEntity = this.restTemplate.postForEntity(url, httpEntity, GPIODTO.class);
            log.debug("GPIO state request Code Return: {}", responseEntity.getStatusCode());
        } catch (HttpClientErrorException ex) {
            log.error("GPIO state request failed: {}", ex.getStatusCode());
        } catch (Exception ex) {
            log.error("GPIO state request failed: {}", ex.getMessage());
        }

        // Only 200 passes; any other status is still returned, with whatever GPIODTO body it
        // carries, after this warning.
        if (responseEntity == null || responseEntity.getStatusCode() != HttpStatus.OK) {
            log.warn("GPIO state response problem : statusCode={}, ip={}, port={}",
                responseEntity == null ? null : responseEntity.getStatusCode(),
                controladoraDTO.getIp(),
                controladoraDTO.getPort());
        }

        return responseEntity;
    }
}
