/*
 * Simulates sending a remote action to a device under the "mock" profile. It logs the configured
 * endpoint and the request as JSON, waits a random configured delay, and reports the outcome as a
 * boolean inside a 200 OK entity; the action body only reaches the log.
 */
package br.com.britetia.integration.common.controlid.module.service.client.impl.mock;

import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.service.client.RemoteActionService;
import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.RemoteActionDTO;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.commons.lang3.RandomUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Profile;
import org.springframework.http.HttpEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;

@Service
@Primary
@Profile("mock")
public class RemoteActionServiceMockImpl implements RemoteActionService {

	private static final Logger LOG = LoggerFactory.getLogger(RemoteActionServiceMockImpl.class);

	private final ApplicationProperties applicationProperties;
	private final ObjectMapper objectMapper;

	public RemoteActionServiceMockImpl(ApplicationProperties applicationProperties, ObjectMapper objectMapper) {
		this.applicationProperties = applicationProperties;
		this.objectMapper = objectMapper;
	}

	@Override
	public ResponseEntity<Boolean> sendRemoteAction(ControladoraDTO destination, RemoteActionDTO body) {
		LOG.debug("remote action on http://{}:{}{}", destination.getIp(), destination.getPort(), applicationProperties.getControlid().getEndpoint().getRemoteAction());
		// The body is wrapped in an HttpEntity here only so it can be serialized for the debug
		// log.
		HttpEntity<RemoteActionDTO> httpEntity = new HttpEntity<>(body);

		try {
			final String jsonString = objectMapper.writeValueAsString(httpEntity);
			LOG.debug(jsonString);
		} catch (JsonProcessingException e1) {
			// A serialization failure only prints a stack trace; the call goes on to the delay and
			// can still return true.
			e1.printStackTrace();
		}

		try {
			// Equal bounds wait exactly min. If min is above max or a bound is negative, nextInt
			// throws IllegalArgumentException, which the generic catch turns into false.
			Thread.sleep(RandomUtils.nextInt(applicationProperties.getMock().getMinDelay(), applicationProperties.getMock().getMaxDelay()));

		} catch (HttpClientErrorException httpClientErrorException) {
			LOG.error("remote action request failed: {}", httpClientErrorException.getStatusCode());

			return ResponseEntity.ok(false);
		} catch (Exception e) {
			LOG.error("remote action request failed: {}", e.getMessage());

			return ResponseEntity.ok(false);
		}

		return ResponseEntity.ok(true);
	}

}
