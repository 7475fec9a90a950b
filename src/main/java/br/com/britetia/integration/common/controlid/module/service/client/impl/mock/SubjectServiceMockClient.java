/*
 * Serves the subject client operations under the "mock" Spring profile, where @Primary makes this
 * bean preferred over other candidates of the same type, and answers each call with locally built
 * DTOs instead of a request to a device. Most methods first sleep for a random delay bounded by
 * the mock min and max properties, then fill a response with Constants.OK, fixed text and random
 * numbers. Each method keeps the same shape: a catch that calls the method again with attempt plus
 * one while attempt is below 3, a catch-all that logs, and, except in recognize, a final check
 * that turns a missing response into an IntegrationException with an operation-specific error
 * code.
 */
package br.com.britetia.integration.common.controlid.module.service.client.impl.mock;

import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.config.Constants;
import br.com.britetia.integration.common.controlid.module.exception.IntegrationException;
import br.com.britetia.integration.common.controlid.module.service.ControlIDService;
import br.com.britetia.integration.common.controlid.module.service.client.impl.SubjectServiceClient;
import br.com.britetia.integration.common.controlid.module.service.config.ConfigRequest;
import br.com.britetia.integration.common.controlid.module.service.dto.BiometryDto;
import br.com.britetia.integration.common.controlid.module.service.dto.DeletePersonControlIDResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.GetSubjectListControlIDDataResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.GetSubjectListControlIDResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.PhotosControlIDResponse;
import br.com.britetia.integration.common.controlid.module.service.dto.RecognizeControlIDResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SaveSubjectControlIDDataResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SaveSubjectControlIDResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SaveSubjectRequestDTO;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.RandomUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Profile;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

@Service
@Primary
@Profile("mock")
public class SubjectServiceMockClient extends SubjectServiceClient {

	private static final Logger log = LoggerFactory.getLogger(SubjectServiceMockClient.class);

	/**
	 * Source of the delay bounds read before each call; the parent receives only the RestTemplate
	 * and ControlIDService.
	 */
	private final ApplicationProperties applicationProperties;

	public SubjectServiceMockClient(@Qualifier("controlidSessionRestTemplate") RestTemplate restTemplate,
			ControlIDService biometryService, ApplicationProperties applicationProperties) {
		// The RestTemplate and ControlIDService are passed to the parent unchanged; the overridden
		// methods in this class use neither.
		super(restTemplate, biometryService);
		this.applicationProperties = applicationProperties;
	}

	@Override
	public Optional<SaveSubjectControlIDResponseDTO> updateSubject(Integer subjectId,
			SaveSubjectRequestDTO saveSubjectRequestDTO, String ip, Integer port, int attempt) {
		SaveSubjectControlIDResponseDTO saveSubjectResponseDTO = null;
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		ResponseEntity<SaveSubjectControlIDResponseDTO> responseEntity = null;
		try {
			// RandomUtils.nextInt(min, max) picks from min inclusive to max exclusive, so minDelay
			// 100 and maxDelay 500 sleep 100 to 499 ms; min greater than max or a negative bound
			// throws IllegalArgumentException, which the catch-all logs, leaving responseEntity
			// null so the call ends in IntegrationException.
			Thread.sleep(
					RandomUtils.nextInt(applicationProperties.getMock().getMinDelay(),
							applicationProperties.getMock().getMaxDelay()));
			SaveSubjectControlIDDataResponseDTO data = new SaveSubjectControlIDDataResponseDTO();
			data.setTitle("title");
			// nextInt() with no bounds yields a value from 0 up to Integer.MAX_VALUE exclusive, so
			// each id is non-negative but unrelated to subjectId or to earlier calls.
			data.setCompany_id(RandomUtils.nextInt());
			data.setDepartment("department");
			data.setDescription("description");
			data.setSubject_type(RandomUtils.nextInt());
			data.setId(RandomUtils.nextInt());
			// The single photo entry gets its own random ids, so its subject_id does not match the
			// id set on data.
			data.setPhotos(Lists.newArrayList(PhotosControlIDResponse.builder()
					.company_id(RandomUtils.nextInt())
					.id(RandomUtils.nextInt())
					.quality(RandomUtils.nextInt())
					.subject_id(RandomUtils.nextInt())
					.url("url")
					.version(RandomUtils.nextInt())
					.build()));
			SaveSubjectControlIDResponseDTO ret = new SaveSubjectControlIDResponseDTO();
			// The body carries Constants.OK whatever saveSubjectRequestDTO holds.
			ret.code(Constants.OK).data(data);
			responseEntity = ResponseEntity.ok(ret);
			saveSubjectResponseDTO = responseEntity.getBody();
			log.debug("save subject request Code Return: {}", responseEntity.getStatusCode());
		} catch (ResourceAccessException | HttpClientErrorException e) {
			// Retries by recursion: when called with attempt 0, up to three further calls (attempt
			// 1, 2 and 3) run before the error is only logged, and each retry sleeps again.
			if (responseEntity == null && attempt < 3) {
				attempt++;
				return updateSubject(subjectId, saveSubjectRequestDTO, ip, port, attempt);
			} else {
				log.error("Check request failed: {}", e.getMessage());
			}
		} catch (Exception e) {
			// An interrupted sleep also lands here, is logged, and leads to the exception below
			// because responseEntity is still null.
			log.error("save subject request failed: {}", e.getMessage());
		}
		// A null entity or any status other than OK becomes an IntegrationException with
		// UPDATE_SUBJECT_ERROR; the log prints -1 when there is no entity.
		if (responseEntity == null || responseEntity.getStatusCode() != HttpStatus.OK){
			log.warn("Update subject response problem : statusCode={}, ip={}, port={}, subjectId={}, dto={}", responseEntity != null ? responseEntity.getStatusCode() : -1, ip, port, subjectId, saveSubjectRequestDTO);
			throw new IntegrationException("Http status not ok", "SubjectServiceClient", Constants.UPDATE_SUBJECT_ERROR);
		}
		return Optional.ofNullable(saveSubjectResponseDTO);
	}

	@Override
	public Optional<SaveSubjectControlIDResponseDTO> getSubjectById(Long subjectId, String ip, Integer port,
			int attempt) {
		ResponseEntity<SaveSubjectControlIDResponseDTO> responseEntity = null;
		try {
			log.debug("Request get subject by id : {}", subjectId);
			Thread.sleep(
					RandomUtils.nextInt(applicationProperties.getMock().getMinDelay(),
							applicationProperties.getMock().getMaxDelay()));
			SaveSubjectControlIDDataResponseDTO data = new SaveSubjectControlIDDataResponseDTO();
			data.setTitle("title");
			data.setCompany_id(RandomUtils.nextInt());
			data.setDepartment("department");
			data.setDescription("description");
			data.setSubject_type(RandomUtils.nextInt());
			data.setId(RandomUtils.nextInt());
			data.setPhotos(Lists.newArrayList(PhotosControlIDResponse.builder()
					.company_id(RandomUtils.nextInt())
					.id(RandomUtils.nextInt())
					.quality(RandomUtils.nextInt())
					.subject_id(RandomUtils.nextInt())
					.url("url")
					.version(RandomUtils.nextInt())
					.build()));
			SaveSubjectControlIDResponseDTO ret = new SaveSubjectControlIDResponseDTO();
			ret.code(Constants.OK).data(data);
			responseEntity = ResponseEntity.ok(ret);
			SaveSubjectControlIDResponseDTO saveSubjectResponseDTO = responseEntity.getBody();
			log.info("get subject request response : {}", saveSubjectResponseDTO);
			// Success returns from inside the try, so the code after the catches runs only when an
			// exception was caught.
			return Optional.ofNullable(saveSubjectResponseDTO);
		} catch (ResourceAccessException | HttpClientErrorException e) {
			if (responseEntity == null && attempt < 3) {
				attempt++;
				return getSubjectById(subjectId, ip, port, attempt);
			} else {
				log.error("Check request failed: {}", e.getMessage());
			}
		} catch (Exception e) {
			log.error("get subject request failed: {}", e.getMessage(), e);
		}
		if (responseEntity == null || responseEntity.getStatusCode() != HttpStatus.OK){
			log.warn("Get subject by id response problem : statusCode={}, ip={}, port={}, subjectId={}", responseEntity != null ? responseEntity.getStatusCode() : -1, ip, port, subjectId);
			throw new IntegrationException("Http status not ok", "SubjectServiceClient", Constants.GET_SUBJECT_BY_ID_ERROR);
		}
		// Reached only when an OK entity had already been built before the exception, which gives
		// an empty Optional instead of an exception.
		return Optional.empty();
	}

	@Override
	public Optional<RecognizeControlIDResponseDTO> recognize(BiometryDto biometry, String ip,
			Integer port, Long channelId, String keyAccessId, ConfigRequest config, int attempt) {
		RecognizeControlIDResponseDTO recognizeControlIDResponseDTO = null;
		try {
			// No delay here: the response is built at once with error 0 and no person, whatever
			// biometry, channel or key is passed.
			recognizeControlIDResponseDTO = RecognizeControlIDResponseDTO.builder()
					.error(0)
					.person(null)
					.build();
			log.debug("Recognize request Code Return: {}", recognizeControlIDResponseDTO.getError());
		} catch (ResourceAccessException | HttpClientErrorException e) {
			if (attempt < 3) {
				attempt++;
				return recognize(biometry, ip, port, channelId, keyAccessId, config, attempt);
			} else {
				log.error("Check request failed: {}", e.getMessage());
			}
		} catch (Exception e) {
			log.error("Recognize request failed: {}", e.getMessage(), e);
		}
		// With no final check, a failure gives an empty Optional instead of an
		// IntegrationException.
		return Optional.ofNullable(recognizeControlIDResponseDTO);
	}

	@Override
	public Optional<GetSubjectListControlIDResponseDTO> getSubjectList(String keyAccessId, ConfigRequest config, int attempt) {
		GetSubjectListControlIDResponseDTO response = null;
		try {
			log.debug("Request get subject list : {}", keyAccessId);
			Thread.sleep(
					RandomUtils.nextInt(applicationProperties.getMock().getMinDelay(),
							applicationProperties.getMock().getMaxDelay()));
			GetSubjectListControlIDDataResponseDTO data = new GetSubjectListControlIDDataResponseDTO();
			// The single list entry echoes keyAccessId, with a random non-negative long id, an
			// empty card number and the fixed name.
			data.setKeyaccessId(keyAccessId);
			data.setId(RandomUtils.nextLong());
			data.setCardnumber("");
			data.setName("name");
			List<GetSubjectListControlIDDataResponseDTO> list = new ArrayList<>();
			list.add(data);
			response = new GetSubjectListControlIDResponseDTO();
			response.setCode(Constants.OK);
			response.setData(list);
			log.info("get subject list response : {}", response);
		} catch (ResourceAccessException | HttpClientErrorException e) {
			if (attempt < 3) {
				attempt++;
				return getSubjectList(keyAccessId, config, attempt);
			} else {
				log.error("Check request failed: {}", e.getMessage());
			}
		} catch (Exception e) {
			log.error("get subject list request failed: {}", e.getMessage());
		}
		// The log reads the controller ip and port from config, so config must be non-null
		// whenever this path is taken.
		if (response == null) {
			log.warn("Get subject list response problem : ip={}, port={}, keyAccessId={}", config.getControllerIp(), config.getControllerPort(), keyAccessId);
			throw new IntegrationException("Http status not ok", "SubjectServiceClient", Constants.GET_SUBJECT_LIST_ERROR);
		}
		// response is non-null at this point, so the Optional is never empty.
		return Optional.ofNullable(response);
	}

	@Override
	public Optional<DeletePersonControlIDResponseDTO> deleteSubject(Integer subjectId, ConfigRequest config, int attempt) {
		DeletePersonControlIDResponseDTO response = null;
		try {
			Thread.sleep(
					RandomUtils.nextInt(applicationProperties.getMock().getMinDelay(),
							applicationProperties.getMock().getMaxDelay()));
			response = new DeletePersonControlIDResponseDTO();
			// Deletion reports Constants.OK regardless of subjectId.
			response.code(Constants.OK);
			 log.debug("Delete subject request Code Return: {}",response.getCode());
		} catch (ResourceAccessException | HttpClientErrorException e) {
			if (attempt < 3) {
				attempt++;
				return deleteSubject(subjectId, config, attempt);
			} else {
				log.error("Check request failed: {}", e.getMessage());
			}
		} catch (Exception e) {
			log.error("Delete subject request failed: {}", e.getMessage());
		}
		// Same failure rule as getSubjectList, with DELETE_SUBJECT_ERROR as the code.
		if (response == null){
			log.warn("Delete subject response problem : subjectId={}, ip={}, port={}", subjectId, config.getControllerIp(), config.getControllerPort());
			throw new IntegrationException("Http status not ok", "SubjectServiceClient", Constants.DELETE_SUBJECT_ERROR);
		}
		return Optional.ofNullable(response);
	}
}
