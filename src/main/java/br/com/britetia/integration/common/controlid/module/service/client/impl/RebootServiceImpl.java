/*
 * Triggers a reboot or a reboot into recovery on a controller by posting an empty body to an
 * endpoint path from ApplicationProperties at the controller's IP and port. Both methods discard
 * any Location header the post returns and answer 200 with no body on success. Any failure becomes
 * an IntegrationException with status 400, so callers never receive null.
 */
package br.com.britetia.integration.common.controlid.module.service.client.impl;

import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.exception.IntegrationException;
import br.com.britetia.integration.common.controlid.module.service.client.RebootService;
import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

@Service
public class RebootServiceImpl implements RebootService {

    private static final Logger log = LoggerFactory.getLogger(RebootServiceImpl.class);

    private final RestTemplate restTemplate;
    private final ApplicationProperties applicationProperties;
    /**
     * Passed as the entity name of every IntegrationException thrown here.
     */
    private static final String entityName = "RebootServiceImpl";

    public RebootServiceImpl(@Qualifier("controlidSessionRestTemplate") RestTemplate restTemplate,
            ApplicationProperties applicationProperties) {
        this.restTemplate = restTemplate;
        this.applicationProperties = applicationProperties;
    }

    @Override
    public ResponseEntity<?> rebootRecovery(ControladoraDTO controladoraDTO) {
        // Builds the same URL as the post below, used only for this debug line.
        log.debug("reboot recovery on {}", "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort()
                + applicationProperties.getControlid().getEndpoint().getRebootRecovery());

        try {
            // new URI itself throws for a malformed IP or path; that checked exception lands in
            // the generic catch and so also becomes an IntegrationException.
            restTemplate.postForLocation(new URI("http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort()
                    + applicationProperties.getControlid().getEndpoint().getRebootRecovery()), null);

        } catch (HttpClientErrorException e) {
            // The thrown exception is built from fixed text, so the status is visible only in this
            // log line.
            log.error("reboot recovery request failed: {}", e.getStatusCode());
            throw new IntegrationException("error on reboot recovery", entityName, HttpStatus.BAD_REQUEST.value());
        } catch (Exception e) {
            log.error("reboot recovery request failed: {}", e.getMessage());
            // Any other failure, including a bad URI or no connection, is mapped to the same 400
            // error.
            throw new IntegrationException("error on reboot recovery", entityName, HttpStatus.BAD_REQUEST.value());
        }
        // Reached only when the post returned without throwing.
        return ResponseEntity.ok().build();
    }

    @Override
    public ResponseEntity<?> reboot(ControladoraDTO controladoraDTO) {
        log.debug("reboot on {}", "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort()
                + applicationProperties.getControlid().getEndpoint().getReboot());
        try {
            // Same steps as rebootRecovery, using the reboot path instead.
            restTemplate.postForLocation(new URI("http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort()
                    + applicationProperties.getControlid().getEndpoint().getReboot()), null);

        } catch (HttpClientErrorException e) {
            log.error("reboot request failed: {}", e.getStatusCode());
            // The message differs from rebootRecovery, which is the only way the two failures can
            // be told apart.
            throw new IntegrationException("error on reboot", entityName, HttpStatus.BAD_REQUEST.value());
        } catch (Exception e) {
            log.error("reboot request failed: {}", e.getMessage());
            throw new IntegrationException("error on reboot", entityName, HttpStatus.BAD_REQUEST.value());
        }
        // An empty 200 means only that the post did not throw.
        return ResponseEntity.ok().build();
    }

}
