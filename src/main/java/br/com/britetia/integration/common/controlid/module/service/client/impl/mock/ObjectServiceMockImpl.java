/*
 * Simulates the device object endpoints (create, load, modify, destroy) without any network call,
 * for use when the "mock" Spring profile is active. Each method logs the path it would address,
 * built from the destination's ip and port plus the configured endpoint, then sleeps for a random
 * delay taken from the mock settings. Create and load then pick a reply by the requested class,
 * serialize a DTO holding fixed strings and random ids into a JSON string, and wrap it in a 200 OK
 * entity. Destroy replies "{}" and modify builds no reply. Failures are logged and yield null,
 * except in destroy, which rethrows them.
 */
package br.com.britetia.integration.common.controlid.module.service.client.impl.mock;

import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.service.client.ObjectService;
import br.com.britetia.integration.common.controlid.module.service.dto.AccessRuleValuesDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.DeviceDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.DevicesDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.LoadUserDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.LoadedAccessRulesDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.LoadedTemplateDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.LoadedUserDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.ObjectDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.TemplateValuesDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.UserDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.UserValuesDTO;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Profile;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;

@Service
@Primary
@Profile("mock")
public class ObjectServiceMockImpl implements ObjectService {

	private static final Logger LOG = LoggerFactory.getLogger(ObjectServiceMockImpl.class);

	/**
	 * Supplies the delay bounds for every simulated call and the endpoint paths, which appear only
	 * in debug logs.
	 */
	private final ApplicationProperties applicationProperties;
	/**
	 * Turns the built DTOs into the JSON strings that form each reply body, so callers receive
	 * text rather than typed objects.
	 */
	private final ObjectMapper objectMapper;

	public ObjectServiceMockImpl(ApplicationProperties applicationProperties, ObjectMapper objectMapper) {
		this.applicationProperties = applicationProperties;
		this.objectMapper = objectMapper;
	}

	@Override
	public ResponseEntity<?> createObject(ControladoraDTO destination, ObjectDTO body, Class<?> clazz) {
		LOG.debug("create object on http://{}:{}{}", destination.getIp(), destination.getPort(), applicationProperties.getControlid().getEndpoint().getCreateObject());
		ResponseEntity<String> responseEntity = null;
		try {

			// RandomUtils.nextInt(min, max) picks from min inclusive to max exclusive, so bounds
			// of 100 and 500 give 100 to 499 ms. Equal bounds give exactly min, and min above max
			// or a negative bound throws IllegalArgumentException, which the generic catch turns
			// into a null result.
			Thread.sleep(RandomUtils.nextInt(applicationProperties.getMock().getMinDelay(), applicationProperties.getMock().getMaxDelay()));

			// A null class is treated as a user request. Any class not listed leaves responseEntity null, so
			// the caller receives null and a warning is logged.
			if (clazz == null || UserValuesDTO.class.equals(clazz)) {
				// The user reply carries a random id, fixed text fields and a list of two random
				// longs; the request body is not read.
				responseEntity = ResponseEntity.ok(objectMapper.writeValueAsString(UserValuesDTO.builder().id(RandomUtils.nextLong()).registration("registration").name("name").password("password").salt("salt").ids(Lists.newArrayList(RandomUtils.nextLong(), RandomUtils.nextLong())).build()));
			} else if (DevicesDTO.class.equals(clazz)) {
				// The device reply echoes the destination ip, so callers see the address they
				// targeted.
				responseEntity = ResponseEntity.ok(objectMapper.writeValueAsString(DevicesDTO.builder().id(RandomUtils.nextLong()).ip(destination.getIp()).name("name").ids(Lists.newArrayList(RandomUtils.nextLong(), RandomUtils.nextLong())).build()));
			}

			LOG.debug("create object request Return: {}", responseEntity);
		} catch (HttpClientErrorException httpClientErrorException) {
			LOG.error("create object request failed: {}", httpClientErrorException.getResponseBodyAsString());
		} catch (Exception e) {
			LOG.error("create object request failed: {}", e.getMessage());
		}
		// ResponseEntity.ok always sets status 200, so in practice this warning fires only when
		// responseEntity stayed null.
		if (responseEntity == null || responseEntity.getStatusCode() != HttpStatus.OK) {
			LOG.warn("create object response problem :  ip={}, port={}", destination.getIp(), destination.getPort());
		}

		return responseEntity;
	}

	@Override
	public ResponseEntity<?> loadObject(ControladoraDTO destination, ObjectDTO body, Class<?> clazz) {
		// Delegates with an empty session, which the overload then leaves out of its log line.
		return loadObject(destination, body, "", clazz);
	}

	@Override
	public ResponseEntity<?> loadObject(ControladoraDTO destination, ObjectDTO body, String session, Class<?> clazz) {
		// The session, when not blank, is only appended to the logged path; it plays no part in
		// the reply.
		LOG.debug("load objects {} on http://{}:{}{}{}", body, destination.getIp(), destination.getPort(), applicationProperties.getControlid().getEndpoint().getLoadObject(), StringUtils.isBlank(session) ? "" : session);
		ResponseEntity<String> responseEntity = null;
		try {

			Thread.sleep(RandomUtils.nextInt(applicationProperties.getMock().getMinDelay(), applicationProperties.getMock().getMaxDelay()));

			// A null class and UserValuesDTO produce the same single-user body.
			if (clazz == null) {
				responseEntity = ResponseEntity.ok(objectMapper.writeValueAsString(UserValuesDTO.builder().id(RandomUtils.nextLong()).registration("registration").name("name").password("password").salt("salt").ids(Lists.newArrayList(RandomUtils.nextLong(), RandomUtils.nextLong())).build()));
			} else if (UserValuesDTO.class.equals(clazz)) {
				responseEntity = ResponseEntity.ok(objectMapper.writeValueAsString(UserValuesDTO.builder().id(RandomUtils.nextLong()).registration("registration").name("name").password("password").salt("salt").ids(Lists.newArrayList(RandomUtils.nextLong(), RandomUtils.nextLong())).build()));
			} else if (DevicesDTO.class.equals(clazz)) {
				responseEntity = ResponseEntity.ok(objectMapper.writeValueAsString(DevicesDTO.builder().id(RandomUtils.nextLong()).ip(destination.getIp()).name("name").ids(Lists.newArrayList(RandomUtils.nextLong(), RandomUtils.nextLong())).build()));
			} else if (LoadedUserDTO.class.equals(clazz)) {
				// LoadedUserDTO wraps one user built the same way as a plain UserValuesDTO reply.
				responseEntity = ResponseEntity.ok(objectMapper.writeValueAsString(LoadedUserDTO.builder().users(Lists.newArrayList(UserValuesDTO.builder().id(RandomUtils.nextLong()).registration("registration").name("name").password("password").salt("salt").ids(Lists.newArrayList(RandomUtils.nextLong(), RandomUtils.nextLong())).build())).build()));
			} else if (LoadedTemplateDTO.class.equals(clazz)) {
				// Each template gets finger_position 0 to 9, because the upper bound is exclusive,
				// finger_type fixed at 1, and a random 2048-character alphanumeric template.
				responseEntity = ResponseEntity.ok(objectMapper.writeValueAsString(LoadedTemplateDTO.builder().templates(Lists.newArrayList(TemplateValuesDTO.builder().id(RandomUtils.nextLong()).user_id(RandomUtils.nextLong()).finger_position(RandomUtils.nextInt(0, 10)).finger_type(1).template(RandomStringUtils.randomAlphanumeric(2048)).build())).build()));
			} else if (UserDTO.class.equals(clazz)) {
				String registration = "registration";
				// Only a LoadUserDTO body affects the reply; any other body keeps the literal
				// "registration".
				if (body instanceof LoadUserDTO) {
					// The registration is the requested user id followed by "@1111", so id 42
					// gives "42@1111". A LoadUserDTO whose where, users or id is null throws
					// NullPointerException here, which the generic catch logs before null is
					// returned.
					registration = ((LoadUserDTO)body).getWhere().getUsers().getId().toString()+"@1111";
				} 
				responseEntity = ResponseEntity.ok(objectMapper.writeValueAsString(UserDTO.builder().users(Lists.newArrayList(UserValuesDTO.builder().id(RandomUtils.nextLong()).registration(registration).name("name").password("password").salt("salt").ids(Lists.newArrayList(RandomUtils.nextLong(), RandomUtils.nextLong())).build())).build()));
				
			} else if (LoadedAccessRulesDTO.class.equals(clazz)) {
				// Replies with one access rule that has a random id, priority and type and the
				// fixed name "name".
				responseEntity = ResponseEntity.ok(objectMapper.writeValueAsString(LoadedAccessRulesDTO.builder().access_rules(Lists.newArrayList(AccessRuleValuesDTO.builder().id(RandomUtils.nextLong()).name("name").priority(RandomUtils.nextLong()).type(RandomUtils.nextLong()).build())).build()));
			} else if (DeviceDTO.class.equals(clazz)) {
				// DeviceDTO wraps one device entry that echoes the destination ip, the same shape
				// as the DevicesDTO reply.
				responseEntity = ResponseEntity.ok(objectMapper.writeValueAsString(DeviceDTO.builder().devices(Lists.newArrayList(DevicesDTO.builder().id(RandomUtils.nextLong()).ip(destination.getIp()).name("name").ids(Lists.newArrayList(RandomUtils.nextLong(), RandomUtils.nextLong())).build())).build()));
			}

			// An unlisted class leaves responseEntity null, so this throws NullPointerException; the generic
			// catch logs it and null is returned. Bodies over 256 characters are cut to their
			// first 255 for the log.
			LOG.debug("load objects request Return: {}", responseEntity.getBody().length() > 256 ? responseEntity.getBody().substring(0, 255) : responseEntity.getBody());
		} catch (HttpClientErrorException httpClientErrorException) {
			LOG.error("load objects request failed: {} {}", httpClientErrorException.getStatusCode(), httpClientErrorException.getResponseBodyAsString());
		} catch (Exception e) {
			LOG.error("load objects request failed: {}", e.getMessage());
		}
		// As in createObject, only a null entity can trigger this warning.
		if (responseEntity == null || responseEntity.getStatusCode() != HttpStatus.OK) {
			LOG.warn("load objects response problem : ip={}, port={}", destination.getIp(), destination.getPort());
		}

		return responseEntity;
	}

	@Override
	public ResponseEntity<?> modifyObject(ControladoraDTO destination, ObjectDTO body) {
		LOG.debug("modify object on http://{}:{}{}", destination.getIp(), destination.getPort(), applicationProperties.getControlid().getEndpoint().getModifyObject());
		ResponseEntity<String> responseEntity = null;
		try {
			// No reply is ever built here, so responseEntity stays null, the warning below always fires, and
			// the method always returns null.
			Thread.sleep(RandomUtils.nextInt(applicationProperties.getMock().getMinDelay(), applicationProperties.getMock().getMaxDelay()));

			LOG.debug("modify object request Return: {}", responseEntity);
		} catch (HttpClientErrorException httpClientErrorException) {
			LOG.error("modify object request failed: {}", httpClientErrorException.getStatusCode());
		} catch (Exception e) {
			LOG.error("modify object request failed: {}", e.getMessage());
		}
		if (responseEntity == null || responseEntity.getStatusCode() != HttpStatus.OK) {
			LOG.warn("modify object response problem : ip={}, port={}", destination.getIp(), destination.getPort());
		}

		return responseEntity;
	}

	@Override
	public ResponseEntity<?> destroyObject(ControladoraDTO destination, ObjectDTO body) {
		LOG.debug("destroy object on http://{}:{}{}", destination.getIp(), destination.getPort(), applicationProperties.getControlid().getEndpoint().getDestroyObject());
		ResponseEntity<String> responseEntity = null;
		try {
			Thread.sleep(RandomUtils.nextInt(applicationProperties.getMock().getMinDelay(), applicationProperties.getMock().getMaxDelay()));

			// Success is an empty JSON object whatever the body holds.
			responseEntity = ResponseEntity.ok("{}");
			LOG.debug("destroy object request Return: {}", responseEntity);
		} catch (HttpClientErrorException httpClientErrorException) {
			LOG.error("destroy object request failed: {}", httpClientErrorException.getResponseBodyAsString());
		} catch (Exception e) {
			LOG.error("destroy object request failed: {}", e.getMessage());
			throw new RuntimeException(e.getMessage());
		}
		if (responseEntity == null || responseEntity.getStatusCode() != HttpStatus.OK) {
			LOG.warn("destroy object response problem : ip={}, port={}", destination.getIp(), destination.getPort());
		}

		return responseEntity;
	}

}
