/*
 * Sends create, load, modify and destroy requests for an ObjectDTO to a controller at the IP and
 * port of a ControladoraDTO. Each request posts the DTO as the body to an endpoint path read from
 * ApplicationProperties. Every request method follows the same steps: start a timer, build the URL
 * once for logging and again for the post, send it through the injected RestTemplate with a String
 * response type, log failures instead of rethrowing them, and warn when no 200 reply arrived.
 * Callers get either the raw String response or null, and must handle both.
 */
package br.com.britetia.integration.common.controlid.module.service.client.impl;

import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.service.client.ObjectService;
import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.ObjectDTO;

import java.util.concurrent.ExecutorService;

import org.apache.commons.lang3.StringUtils;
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
public class ObjectServiceImpl implements ObjectService {

    private static final Logger log = LoggerFactory.getLogger(ObjectServiceImpl.class);

    /**
     * Every request method posts through this template; together with the properties it is the
     * only state, and neither is changed after construction.
     */
    private final RestTemplate restTemplate;
    private final ApplicationProperties applicationProperties;

    public ObjectServiceImpl(@Qualifier("controlidSessionRestTemplate") RestTemplate restTemplate,
            ApplicationProperties applicationProperties, ExecutorService executorService) {
        this.restTemplate = restTemplate;
        this.applicationProperties = applicationProperties;
    }

    @Override
    public ResponseEntity<?> createObject(ControladoraDTO controladoraDTO, ObjectDTO objectDTO, Class<?> clazz) {
        // Start time in milliseconds; later log lines report now minus this value, so a reply 120
        // ms later logs time=120ms.
        final long init = System.currentTimeMillis();
        // Stays null when the post throws, and that null is what the method returns.
        ResponseEntity<String> responseEntity = null;

        String url = String.format("http://%s:%s%s", controladoraDTO.getIp(), controladoraDTO.getPort(),
                applicationProperties.getControlid().getEndpoint().getCreateObject());
        log.debug("create object on {}", url);

        // The DTO becomes the request body, with no extra headers.
        HttpEntity<ObjectDTO> httpEntity = new HttpEntity<>(objectDTO);
        try {
            // The reply is read as a plain String, so the body goes back to the caller unparsed.
            responseEntity = this.restTemplate.postForEntity("http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort()
                    + applicationProperties.getControlid().getEndpoint().getCreateObject(),
                    httpEntity, String.class);

            // The whole response entity is logged, status and headers included, not just the body.
            if (log.isDebugEnabled())
                log.debug("create object request Return: url={}, body={}, time={}ms", url, responseEntity,
                        System.currentTimeMillis() - init);

        } catch (HttpClientErrorException e) {
            // A client-error exception carries the controller's reply body, which is logged so the
            // cause is visible; nothing is rethrown.
            log.error("create object request failed: url={}, body={}, time={}ms", url, e.getResponseBodyAsString(),
                    System.currentTimeMillis() - init);
        } catch (Exception e) {
            // Any other failure, such as a refused connection, is logged by message only and also
            // swallowed.
            log.error("create object request failed: url={}, message={}, time={}ms", url, e.getMessage(),
                    System.currentTimeMillis() - init);
        }

        // Reached on every path: warns both when the post failed (null) and when it returned a
        // non-200 status such as 204.
        if (responseEntity == null || responseEntity.getStatusCode() != HttpStatus.OK) {
            log.warn("create object response problem : url={}, time={}ms", url, System.currentTimeMillis() - init);
        }

        // Null after a failure, otherwise the response whatever its status.
        return responseEntity;
    }

    @Override
    public ResponseEntity<?> loadObject(ControladoraDTO controladoraDTO, ObjectDTO objectDTO, Class<?> clazz) {
        // Passes an empty session, which the four-argument overload treats as blank, so nothing is
        // appended to the URL.
        return loadObject(controladoraDTO, objectDTO, StringUtils.EMPTY, clazz);
    }

    @Override
    public ResponseEntity<?> loadObject(ControladoraDTO controladoraDTO, ObjectDTO objectDTO, String session,
            Class<?> clazz) {
        final long init = System.currentTimeMillis();
        ResponseEntity<String> responseEntity = null;

        // A session that is not blank (null, empty or whitespace only) is appended verbatim after
        // the load path with no separator, so with path /p and session abc the URL ends /pabc; it
        // must already hold any syntax the controller expects.
        String url = String.format("http://%s:%s%s%s", controladoraDTO.getIp(), controladoraDTO.getPort(),
                applicationProperties.getControlid().getEndpoint().getLoadObject(),
                StringUtils.isBlank(session) ? StringUtils.EMPTY : session);
        // The DTO is logged through its toString.
        log.debug("load objects {} on {}", objectDTO, url);

        HttpEntity<ObjectDTO> httpEntity = new HttpEntity<>(objectDTO);

        try {
            // Same URL as the logging string above, rebuilt by concatenation, including the same
            // session rule.
            responseEntity = this.restTemplate.postForEntity("http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort()
                    + applicationProperties.getControlid().getEndpoint().getLoadObject()
                    + (StringUtils.isBlank(session) ? StringUtils.EMPTY : session), httpEntity, String.class);
            // Only the start of the body is logged: a body over 256 characters is cut to its first
            // 255, so a 300-character body logs 255 characters while one of exactly 256 logs in
            // full.
            if (log.isDebugEnabled())
                log.debug("load objects request Return: url={}, body={}, time={}ms", url,
                        responseEntity.getBody().length() > 256 ? responseEntity.getBody().substring(0, 255) : responseEntity.getBody(),
                        System.currentTimeMillis() - init);

        } catch (HttpClientErrorException e) {
            // Unlike createObject, the HTTP status is logged along with the reply body.
            log.error("load objects request failed: url={}, status={}, body={}, time={}ms", url,
                    e.getStatusCode(), e.getResponseBodyAsString(),
                    System.currentTimeMillis() - init);
        } catch (Exception e) {
            log.error("load objects request failed: url={}, message={}, time={}ms", url, e.getMessage(),
                    System.currentTimeMillis() - init);
        }

        // Same warning rule as createObject: null or any status other than 200.
        if (responseEntity == null || responseEntity.getStatusCode() != HttpStatus.OK) {
            log.warn("load objects response problem : url={}, time={}ms", url, System.currentTimeMillis() - init);
        }

        return responseEntity;
    }

    @Override
    public ResponseEntity<?> modifyObject(ControladoraDTO controladoraDTO, ObjectDTO objectDTO) {
        final long init = System.currentTimeMillis();
        ResponseEntity<String> responseEntity = null;

        // Same URL pattern as createObject, with the modify path.
        String url = String.format("http://%s:%s%s", controladoraDTO.getIp(), controladoraDTO.getPort(),
                applicationProperties.getControlid().getEndpoint().getModifyObject());
        log.debug("modify object on {}", url);

        HttpEntity<ObjectDTO> httpEntity = new HttpEntity<>(objectDTO);
        try {
            responseEntity = this.restTemplate.postForEntity("http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort()
                    + applicationProperties.getControlid().getEndpoint().getModifyObject(), httpEntity,
                    String.class);

            if (log.isDebugEnabled())
                log.debug("modify object request Return: url={}, body={}, time={}ms", url, responseEntity,
                        System.currentTimeMillis() - init);

        } catch (HttpClientErrorException e) {
            // Only the status is logged here, not the reply body.
            log.error("modify object request failed: url={}, status={}, time={}ms", url, e.getStatusCode(),
                    System.currentTimeMillis() - init);
        } catch (Exception e) {
            log.error("modify object request failed: url={}, message={}, time={}ms", url, e.getMessage(),
                    System.currentTimeMillis() - init);
        }

        // Warns on null or any non-200 status; the response is still returned as is.
        if (responseEntity == null || responseEntity.getStatusCode() != HttpStatus.OK) {
            log.warn("modify object response problem : url={}, time={}ms", url, System.currentTimeMillis() - init);
        }

        return responseEntity;
    }

    @Override
    public ResponseEntity<?> destroyObject(ControladoraDTO controladoraDTO, ObjectDTO objectDTO) {
        final long init = System.currentTimeMillis();
        ResponseEntity<String> responseEntity = null;

        // Same URL pattern as createObject, with the destroy path.
        String url = String.format("http://%s:%s%s", controladoraDTO.getIp(), controladoraDTO.getPort(),
                applicationProperties.getControlid().getEndpoint().getDestroyObject());
        log.debug("destroy object on {}", url);

        HttpEntity<ObjectDTO> httpEntity = new HttpEntity<>(objectDTO);
        try {
            responseEntity = this.restTemplate.postForEntity("http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort()
                    + applicationProperties.getControlid().getEndpoint().getDestroyObject(), httpEntity,
                    String.class);
            if (log.isDebugEnabled()) {
                log.debug("destroy object request Return: url={}, body={}, time={}ms", url, responseEntity,
                        System.currentTimeMillis() - init);
            }

        } catch (HttpClientErrorException e) {
            // The controller's reply body is logged so the reason for the client error is visible.
            log.error("destroy object request failed: url={}, body={}, time={}ms", url,
                    e.getResponseBodyAsString(), System.currentTimeMillis() - init);

        } catch (Exception e) {
            log.error("destroy object request failed: url={}, message={}, time={}ms", url, e.getMessage(),
                    System.currentTimeMillis() - init);
        }

        // Warns on null or any non-200 status before returning.
        if (responseEntity == null || responseEntity.getStatusCode() != HttpStatus.OK) {
            log.warn("destroy object response problem : url={}, time={}ms", url, System.currentTimeMillis() - init);
        }

        return responseEntity;
    }

}
