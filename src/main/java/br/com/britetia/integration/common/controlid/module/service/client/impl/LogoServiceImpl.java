package br.com.britetia.integration.common.controlid.module.service.client.impl;

import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.exception.IntegrationException;
import br.com.britetia.integration.common.controlid.module.service.client.LogoService;
import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;

import java.net.URI;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * Service Implementation for managing {@link br.com.britetia.integration.common.controlid.module.service.client.LogoService}.
 */
@Service
public class LogoServiceImpl implements LogoService {

    private final static Logger log = LoggerFactory.getLogger(LogoServiceImpl.class);

    private final RestTemplate restTemplate;

    private final ApplicationProperties applicationProperties;

    /**
     * Passed to every IntegrationException thrown here as its entity name.
     */
    private final static String entityName = "LogoServiceImpl";

    /**
     * The qualifier selects the RestTemplate bean by name, so all three methods share the same
     * client.
     */
    public LogoServiceImpl(
        @Qualifier("controlidSessionRestTemplate") RestTemplate restTemplate,
        ApplicationProperties applicationProperties) {

        this.restTemplate = restTemplate;
        this.applicationProperties = applicationProperties;
    }

    /**
     * get logo (image) from device
     *
     * @param controladoraDTO (connection data with device).
     * @return
     */
    @Override
    public ResponseEntity<byte[]> getLogo(ControladoraDTO controladoraDTO) {
        // Posts an empty body and reads the whole reply body as a byte array.
        log.debug("get logo on {}",
            "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort() + applicationProperties.getControlid().getEndpoint().getGetLogo());
        // A failed call becomes IntegrationException with 400, as in setLogo and destroyLogo.
        ResponseEntity<byte[]> responseEntity = null;
        try {
            responseEntity = restTemplate.postForEntity(
                "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort() + applicationProperties.getControlid().getEndpoint().getGetLogo(),
                HttpEntity.EMPTY,
                byte[].class
            );
            log.debug("get logo request Code Return: {}", responseEntity.getStatusCode());
        } catch (HttpClientErrorException e) {
            log.error("get logo request failed: {}", e.getStatusCode());
            throw new IntegrationException("error on getLogo", entityName, HttpStatus.BAD_REQUEST.value());
        }catch (Exception e){
            log.error("get logo request failed: {}", e.getMessage());
            throw new IntegrationException("error on getLogo", entityName, HttpStatus.BAD_REQUEST.value());
        }

        // Exceptions have already left the method, so in practice this check handles a completed
        // reply whose status is not 200, such as 204; that reply causes a warning and is still
        // returned.
        if(responseEntity == null || responseEntity.getStatusCode() != HttpStatus.OK){
            log.warn("get logo response problem : statusCode={}, ip={}, port={}", responseEntity != null ? responseEntity.getStatusCode() : null, controladoraDTO.getIp(), controladoraDTO.getPort());
        }

        return responseEntity;
    }

    /**
     * set logo (image) to device
     *
     * @param controladoraDTO (connection data with device).
     * @param image (image data)
     * @return
     */
    @Override
    public ResponseEntity<?> setLogo(ControladoraDTO controladoraDTO, Byte[] image) {

        // The image is unboxed before the try, so a null element in image throws
        // NullPointerException from ArrayUtils.toPrimitive directly instead of
        // IntegrationException. A null image yields no body, and an empty array is sent as an
        // empty body.
        log.debug("change logo on {}",
            "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort() + applicationProperties.getControlid().getEndpoint().getChangeLogo());

        // The boxed Byte[] is unboxed, so the image goes as raw bytes, not as a JSON array.
        HttpEntity<byte[]> httpEntity = new HttpEntity<>(ArrayUtils.toPrimitive(image));

        try {
            // The Location URI returned by postForLocation is discarded; success means only that
            // nothing was thrown.
            restTemplate.postForLocation(new URI(
                    "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort() + applicationProperties.getControlid().getEndpoint().getChangeLogo()),
                httpEntity);
        } catch (HttpClientErrorException e) {
            log.error("change logo request failed: {}", e.getStatusCode());
            throw new IntegrationException("error on changeLogo", entityName, HttpStatus.BAD_REQUEST.value());
        } catch (Exception e) {
        log.error("change logo request failed: {}", e.getMessage());
        throw new IntegrationException("error on changeLogo", entityName, HttpStatus.BAD_REQUEST.value());
    } 

        // Always an empty 200 once the POST has returned, with no content from the device.
        return ResponseEntity.ok().build();
    }

    /**
     * remove logo (image) from device
     *
     * @param controladoraDTO (connection data with device).
     * @return
     */
    @Override
    public ResponseEntity<?> destroyLogo(ControladoraDTO controladoraDTO) {
        // Posts with no body to the configured destroy path; as in setLogo, the reply itself is
        // not read.
        log.debug("destroy logo on {}",
            "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort() + applicationProperties.getControlid().getEndpoint().getDestroyLogo());
        try {
            this.restTemplate.postForLocation(new URI(
                    "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort() + applicationProperties.getControlid().getEndpoint().getDestroyLogo()),
                null);
        } catch (HttpClientErrorException e) {
            log.error("destroy logo request failed: {}", e.getStatusCode());
            // The device's status appears only in the log, and the caller always sees 400.
            throw new IntegrationException("error on destroy logo", entityName, HttpStatus.BAD_REQUEST.value());
        } catch (Exception e) {
        log.error("destroy logo request failed: {}", e.getMessage());
        throw new IntegrationException("error on destroy logo", entityName, HttpStatus.BAD_REQUEST.value());
    } 

        return ResponseEntity.ok().build();
    }

}
