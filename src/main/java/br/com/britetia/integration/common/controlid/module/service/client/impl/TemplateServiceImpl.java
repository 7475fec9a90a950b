/*
 * Sends biometric template requests over HTTP to a controller addressed by the ip and port in
 * ControladoraDTO, with endpoint paths read from ApplicationProperties. getTemplate posts raw
 * image bytes and returns the device's response as an ExtractedTemplateDTO. matchTemplate and
 * matchTemplates post one or two template byte arrays to the match endpoint and reduce the outcome
 * to a Boolean. Each method builds its URL, posts through the shared RestTemplate and logs status
 * and elapsed time under keyAccessId. Each also catches exceptions and logs them instead of
 * rethrowing.
 */
package br.com.britetia.integration.common.controlid.module.service.client.impl;

import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.service.client.TemplateService;
import br.com.britetia.integration.common.controlid.module.service.dto.BiometryDto;
import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.ExtractedTemplateDTO;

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
public class TemplateServiceImpl implements TemplateService {

    private static final Logger log = LoggerFactory.getLogger(TemplateServiceImpl.class);

    /**
     * Injected by qualifier, so every call here goes through the bean named
     * controlidSessionRestTemplate rather than any other RestTemplate in the context.
     */
    private final RestTemplate restTemplate;

    private final ApplicationProperties applicationProperties;

    public TemplateServiceImpl(@Qualifier("controlidSessionRestTemplate") RestTemplate restTemplate, ApplicationProperties applicationProperties) {
        this.restTemplate = restTemplate;
        this.applicationProperties = applicationProperties;
    }

    @Override
    public ResponseEntity<ExtractedTemplateDTO> getTemplate(ControladoraDTO controladoraDTO, BiometryDto biometry, String keyAccessId) {

        // Start time in milliseconds; each log line below subtracts it from the current time to
        // report how long the request took.
        long init = System.currentTimeMillis();

        // This URL is only for logging and omits the width and height query parameters that the
        // actual POST appends.
        String url = String.format("http://%s:%s%s", controladoraDTO.getIp(), controladoraDTO.getPort(),
                applicationProperties.getControlid().getEndpoint().getGetTemplate());
        log.debug("get template on : keyAccessId={}, url={}", keyAccessId, url);

        ResponseEntity<ExtractedTemplateDTO> responseEntity = null;
        // The body is the biometry's raw byte array, while its dimensions travel in the query
        // string, so a width of 256 and a height of 300 append ?width=256&height=300 to the
        // endpoint path.
        HttpEntity<byte[]> httpEntity = new HttpEntity<>(biometry.getTemplate());
        // Both catch branches only log, so any failure leaves responseEntity null and the method
        // returns null instead of throwing; callers have to check for null.
        try {
            responseEntity = restTemplate.postForEntity(
                    "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort() + applicationProperties.getControlid().getEndpoint().getGetTemplate()
                            + "?width=" + biometry.getWidth() + "&height=" + biometry.getHeight(),
                    httpEntity, ExtractedTemplateDTO.class);
            log.debug("get template request Code Return: keyAccessId={}, url={}, status={}, time={}ms", keyAccessId, url, responseEntity.getStatusCode(), System.currentTimeMillis() - init);
        } catch (HttpClientErrorException e) {
            log.error("get template request failed: keyAccessId={}, url={}, status={}, body={}, time={}ms", keyAccessId, url, e.getStatusCode(), e.getResponseBodyAsString(), System.currentTimeMillis() - init);
        } catch (Exception e) {
            log.error("get template request failed: keyAccessId={}, url={}, message={}, time={}ms", keyAccessId, url, e.getMessage(), System.currentTimeMillis() - init);
        }
        // A response that arrived with a status other than 200 is still returned unchanged; this
        // check only adds a warning.
        if (responseEntity == null || responseEntity.getStatusCode() != HttpStatus.OK) {
            log.warn("get template response problem : keyAccessId={}, url={}, time={}ms", keyAccessId, url, System.currentTimeMillis() - init);
        }
        return responseEntity;
    }

    @Override
    public Boolean matchTemplate(ControladoraDTO controladoraDTO, byte[] template, String keyAccessId) {
        long init = System.currentTimeMillis();

        String url = String.format("http://%s:%s%s", controladoraDTO.getIp(), controladoraDTO.getPort(),
                applicationProperties.getControlid().getEndpoint().getMatchTemplate());
        log.debug("match template on : keyAccessId={}, url={}", keyAccessId, url);

        ResponseEntity<String> responseEntity = null;
        HttpEntity<byte[]> httpEntity = new HttpEntity<>(template);
        try {
            // temp_num=1 and size0 describe the body as one template of template.length bytes, so
            // a 400-byte template sends ?temp_num=1&size0=400.
            responseEntity = restTemplate.postForEntity(
                    "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort() + applicationProperties.getControlid().getEndpoint().getMatchTemplate()
                            + "?temp_num=1&size0=" + template.length,
                    httpEntity, String.class);
            log.debug("match template request Code Return: keyAccessId={}, url={}, status={}, time={}ms", keyAccessId, url, responseEntity.getStatusCode(), System.currentTimeMillis() - init);
        } catch (HttpClientErrorException e) {
            log.error("match template request failed: keyAccessId={}, url={}, status={}, body={}, time={}ms", keyAccessId, url, e.getStatusCode(), e.getResponseBodyAsString(), System.currentTimeMillis() - init);
            // The only path that returns true is a client error whose body contains "Template
            // exists"; a 200 response and every other failure fall through to false.
            if (e.getResponseBodyAsString().contains("Template exists")) {
                return true;
            }
        } catch (Exception e) {
            log.error("match template request failed: keyAccessId={}, url={}, message={}, time={}ms", keyAccessId, url, e.getMessage(), System.currentTimeMillis() - init);
        }
        if (responseEntity == null || responseEntity.getStatusCode() != HttpStatus.OK) {
            log.warn("match template response problem : keyAccessId={}, url={}, time={}ms", keyAccessId, url, System.currentTimeMillis() - init);
        }
        // Reached after a successful 200 as well as after logged failures, so the result is false
        // in every case except the "Template exists" branch above.
        return false;
    }

    @Override
    public Boolean matchTemplates(ControladoraDTO controladoraDTO, byte[] template, byte[] template2, String keyAccessId) {
        long init = System.currentTimeMillis();

        String url = String.format("http://%s:%s%s", controladoraDTO.getIp(), controladoraDTO.getPort(),
                applicationProperties.getControlid().getEndpoint().getMatchTemplate());
        log.debug("match templates on : keyAccessId={}, url={}", keyAccessId, url);

        // The two templates are concatenated into one body in argument order. For inputs of 500
        // and 600 bytes, merged is 1100 bytes: the first template fills indexes 0 to 499 and the
        // second fills 500 to 1099. That layout matches size0=500 and size1=600 in the query, so
        // swapping the copies would misalign the sizes.
        byte[] merged = new byte[template.length + template2.length];

        System.arraycopy(template, 0, merged, 0, template.length);
        System.arraycopy(template2, 0, merged, template.length, template2.length);

        ResponseEntity<String> responseEntity = null;
        HttpEntity<byte[]> httpEntity = new HttpEntity<>(merged);
        try {
            responseEntity = restTemplate.postForEntity(
                    "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort() + applicationProperties.getControlid().getEndpoint().getMatchTemplate()
                            + "?temp_num=2&size0=" + template.length + "&size1=" + template2.length,
                    httpEntity, String.class);
            log.debug("match templates request Code Return: keyAccessId={}, url={}, status={}, time={}ms", keyAccessId, url, responseEntity.getStatusCode(), System.currentTimeMillis() - init);
        } catch (HttpClientErrorException e) {
            log.error("match templates request failed: keyAccessId={}, url={}, status={}, body={}, time={}ms", keyAccessId, url, e.getStatusCode(), e.getResponseBodyAsString(), System.currentTimeMillis() - init);
            // As in matchTemplate, the body text "Template exists" on a client error is the only
            // case that yields true.
            if (e.getResponseBodyAsString().contains("Template exists")) {
                return true;
            }
        } catch (Exception e) {
            log.error("match templates request failed: keyAccessId={}, url={}, message={}, time={}ms", keyAccessId, url, e.getMessage(), System.currentTimeMillis() - init);
        }
        if (responseEntity == null || responseEntity.getStatusCode() != HttpStatus.OK) {
            log.warn("match templates response problem : keyAccessId={}, url={}, time={}ms", keyAccessId, url, System.currentTimeMillis() - init);
        }
        // Also reached after a 200 response, so success without that error body still returns
        // false.
        return false;
    }

}
