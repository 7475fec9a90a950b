/*
 * Implements the template operations under the "mock" profile, where @Primary makes it the
 * preferred TemplateService, without sending anything to the controller. After a random delay
 * bounded by the mock properties, getTemplate returns an OK entity with quality 1 and 4096 random
 * bytes, and both match methods return true. The catch blocks keep a client's shape: an
 * HttpClientErrorException whose body contains "Template exists" counts as a match, while any
 * other failure is logged and yields a null entity or false.
 */
package br.com.britetia.integration.common.controlid.module.service.client.impl.mock;

import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.service.client.TemplateService;
import br.com.britetia.integration.common.controlid.module.service.dto.BiometryDto;
import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.ExtractedTemplateDTO;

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

@Service
@Primary
@Profile("mock")
public class TemplateServiceMockImpl implements TemplateService {

	private static final Logger log = LoggerFactory.getLogger(TemplateServiceMockImpl.class);
	private final ApplicationProperties applicationProperties;

	public TemplateServiceMockImpl(ApplicationProperties applicationProperties) {
		this.applicationProperties = applicationProperties;
	}

	@Override
	public ResponseEntity<ExtractedTemplateDTO> getTemplate(ControladoraDTO controladoraDTO, BiometryDto biometry, String keyAccessId) {
		// The endpoint is only logged.
		log.info("get template on : keyAccessId={}, url=http://{}:{}{}", keyAccessId, controladoraDTO.getIp(), controladoraDTO.getPort(), applicationProperties.getControlid().getEndpoint().getGetTemplate());
		ResponseEntity<ExtractedTemplateDTO> responseEntity = null;
		try {
			Thread.sleep(
					RandomUtils.nextInt(applicationProperties.getMock().getMinDelay(),
							applicationProperties.getMock().getMaxDelay()));
			// The template is fresh random data on each call, so two extractions for the same
			// biometry never hold the same bytes by design.
			responseEntity = ResponseEntity.ok(
					ExtractedTemplateDTO.builder()
							.quality(1)
							.template(RandomUtils.nextBytes(4096))
							.build()
			);
			log.debug("get template request Code Return: {}", responseEntity.getStatusCode());
		} catch (HttpClientErrorException e) {
			log.error("get template request failed: {} {}", e.getStatusCode(), e.getResponseBodyAsString());
		} catch (Exception e) {
			log.error("get template request failed: {}", e.getMessage());
		}
		// On failure the warning is logged and null is returned, not an exception.
		if (responseEntity == null || responseEntity.getStatusCode() != HttpStatus.OK){
			log.warn("get template response problem :  ip={}, port={}",
					controladoraDTO.getIp(), controladoraDTO.getPort());
		}
		return responseEntity;
	}

	@Override
	public Boolean matchTemplate(ControladoraDTO controladoraDTO, byte[] template, String keyAccessId) {
		log.info("match template on : keyAccessId={}, url=http://{}:{}{}", keyAccessId, controladoraDTO.getIp(), controladoraDTO.getPort(), applicationProperties.getControlid().getEndpoint().getMatchTemplate());
		// responseEntity stays null in this method, so reaching the check below always logs the
		// warning before false is returned.
		ResponseEntity<String> responseEntity = null;
		try {
			Thread.sleep(
					RandomUtils.nextInt(applicationProperties.getMock().getMinDelay(),
							applicationProperties.getMock().getMaxDelay()));
			// A completed delay counts as a match, whatever the template holds.
			return true;
		} catch (HttpClientErrorException e) {
			log.error("match template request failed: {} {}", e.getStatusCode(), e.getResponseBodyAsString());
			// A client error whose body contains "Template exists" is treated as a match; other
			// client errors fall through to false.
			if (e.getResponseBodyAsString().contains("Template exists")){
				return true;
			}
		} catch (Exception e) {
			// An interrupted sleep or invalid delay bounds end here and give false.
			log.error("match template request failed: {}", e.getMessage());
		}
		if (responseEntity == null || responseEntity.getStatusCode() != HttpStatus.OK){
			log.warn("match template response problem : ip={}, port={}",
					controladoraDTO.getIp(), controladoraDTO.getPort());
		}
		return false;
	}

	@Override
	public Boolean matchTemplates(ControladoraDTO controladoraDTO, byte[] template, byte[] template2, String keyAccessId) {
		log.info("match templates on : keyAccessId={}, url=http://{}:{}{}", keyAccessId, controladoraDTO.getIp(), controladoraDTO.getPort(), applicationProperties.getControlid().getEndpoint().getMatchTemplate());
		// Joins template then template2: 3 and 5 bytes give 8, with template at 0 to 2 and
		// template2 at 3 to 7; a null array throws NullPointerException here, outside the try, so
		// it reaches the caller.
		byte[] templates = new byte[template.length + template2.length];
		System.arraycopy(template, 0, templates, 0, template.length);
		System.arraycopy(template2, 0, templates, template.length, template2.length);
		ResponseEntity<String> responseEntity = null;
		// Monta a requisição da chamada
		HttpEntity<byte[]> httpEntity = new HttpEntity<>(templates);
		try {
			Thread.sleep(
					RandomUtils.nextInt(applicationProperties.getMock().getMinDelay(),
							applicationProperties.getMock().getMaxDelay()));
			return true;
		} catch (HttpClientErrorException e) {
			// This log prints the request entity holding the joined bytes, not the response body.
			log.error("match templates request failed: {} {}", e.getStatusCode(), httpEntity);
			if (e.getResponseBodyAsString().contains("Template exists")){
				return true;
			}
		} catch (Exception e) {
			log.error("match templates request failed: {}", e.getMessage());
		}
		if (responseEntity == null || responseEntity.getStatusCode() != HttpStatus.OK){
			log.warn("match templates response problem :  ip={}, port={}",
					controladoraDTO.getIp(), controladoraDTO.getPort());
		}
		// Reached only after a caught exception that the "Template exists" rule did not answer.
		return false;
	}
}
