/*
 * Requests a controller's system information by POSTing an empty entity to the configured
 * system-info path at the ControladoraDTO's ip and port. The device's response is mapped to
 * SystemInfoDTO. Failures are only logged, never thrown. If the post throws, the method returns
 * null, so callers must check for null as well as the status.
 */
package br.com.britetia.integration.common.controlid.module.service.client.impl;

import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.service.client.SystemInfoService;
import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SystemInfoDTO;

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
 * Service responsible for consult system info on controladora.
 */
@Service
public class SystemInfoServiceImpl implements SystemInfoService {

    private static final Logger log = LoggerFactory.getLogger(SystemInfoServiceImpl.class);
    /**
     * The RestTemplate bean qualified as controlidSessionRestTemplate is injected here.
     */
    private final RestTemplate restTemplate;
    private final ApplicationProperties applicationProperties;

    public SystemInfoServiceImpl(@Qualifier("controlidSessionRestTemplate") RestTemplate restTemplate,
                                 ApplicationProperties applicationProperties) {
        this.restTemplate = restTemplate;
        this.applicationProperties = applicationProperties;
    }

    @Override
    public ResponseEntity<SystemInfoDTO> getSysInfo(ControladoraDTO controladoraDTO) {
        log.debug("system info on {}", "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort() + applicationProperties.getControlid().getEndpoint().getSystemInfo());
        // Remains null when the post throws, and that null is what the method returns.
        ResponseEntity<SystemInfoDTO> responseEntity = null;

        try {
            // HttpEntity.EMPTY sends neither a body nor headers. The configured path must begin
            // with a slash to follow the port.
            responseEntity = restTemplate.postForEntity(
                    "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort() + applicationProperties.getControlid().getEndpoint().getSystemInfo(), HttpEntity.EMPTY, SystemInfoDTO.class);
            log.debug("system info request Code Return: {}", responseEntity.getStatusCode());
        } catch (HttpClientErrorException e) {
            // Only the status is logged here. The caught error is swallowed, so the method goes on
            // to the check below.
            log.error("system info request failed: {}", e.getStatusCode());
        } catch (Exception e) {
            log.error("system info request failed: {}", e.getMessage());
        }

        // Logs a warning for a missing response or any status other than 200. A 204 reply, for
        // example, is warned about but still returned to the caller.
        if (responseEntity == null || (responseEntity.getStatusCode() != null && responseEntity.getStatusCode() != HttpStatus.OK)) {
            // The literal text null is logged in place of a status when no response exists.
            log.warn("system info response problem : statusCode={}, ip={}, port={}", responseEntity == null ? "null" : responseEntity.getStatusCode(), controladoraDTO.getIp(), controladoraDTO.getPort());
        }
        // May be null, or may hold a status other than 200.
        return responseEntity;
    }
}
