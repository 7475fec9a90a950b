/*
 * Answers system-info requests under the "mock" profile, where @Primary makes it the preferred
 * SystemInfoService, by building a SystemInfoDTO locally after a random delay instead of
 * contacting the controller. Most fields are random integers or five-character random strings,
 * while the serial number comes from serialFor, keyed on the ControlIDType set in the mock
 * properties. No exception leaves getSysInfo: failures are logged and the method returns null, so
 * callers must handle a null entity.
 */
package br.com.britetia.integration.common.controlid.module.service.client.impl.mock;

import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.service.client.SystemInfoService;
import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.NetworkDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SystemInfoDTO;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.RandomUtils;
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
public class SystemInfoServiceMockImpl implements SystemInfoService {

	private static final Logger log = LoggerFactory.getLogger(SystemInfoServiceMockImpl.class);
	private final ApplicationProperties applicationProperties;

	public SystemInfoServiceMockImpl(ApplicationProperties applicationProperties) {
		this.applicationProperties = applicationProperties;
	}

	@Override
	public ResponseEntity<SystemInfoDTO> getSysInfo(ControladoraDTO controladoraDTO) {
		// The URL is assembled only for this debug line; nothing is sent to it.
		log.debug("system info on http://{}:{}{}", controladoraDTO.getIp(), controladoraDTO.getPort(), applicationProperties.getControlid().getEndpoint().getSystemInfo());
		ResponseEntity<SystemInfoDTO> responseEntity = null;
		try {
			// The delay runs from min inclusive to max exclusive; invalid bounds or an interrupted
			// sleep go to the catch-all and leave responseEntity null.
			Thread.sleep(
					RandomUtils.nextInt(applicationProperties.getMock().getMinDelay(),
							applicationProperties.getMock().getMaxDelay()));
			// The configured type picks the serial returned below, so one property decides which
			// kind of device the response describes.
			SystemInfoDTO.ControlIDType controlIdType = applicationProperties.getMock().getControlIdType();
			// RandomStringUtils.random(5) draws five characters from the whole character range, so
			// these strings may hold non-printable characters.
			SystemInfoDTO ret = new SystemInfoDTO(
					new SystemInfoDTO.UptimeDTO(RandomUtils.nextInt(), RandomUtils.nextInt(), RandomUtils.nextInt(), RandomUtils.nextInt()),
					RandomUtils.nextInt(),
					new SystemInfoDTO.MemoryDTO(
							new SystemInfoDTO.MemoryDTO.DiskDTO(RandomUtils.nextInt(), RandomUtils.nextInt()),
							new SystemInfoDTO.MemoryDTO.RAMDTO(RandomUtils.nextInt(), RandomUtils.nextInt())
					),
					new SystemInfoDTO.LicenseDTO(RandomUtils.nextInt(), RandomUtils.nextInt(), RandomStringUtils.random(5)),
					null,
					new NetworkDTO(RandomStringUtils.random(5), RandomStringUtils.random(5), RandomStringUtils.random(5),
							RandomStringUtils.random(5), RandomStringUtils.random(5)),
					serialFor(controlIdType),
					RandomStringUtils.random(5),
					RandomStringUtils.random(5),
					RandomStringUtils.random(5),
                    true
			);
			responseEntity = ResponseEntity.ok(ret);
			log.debug("system info request Code Return: {}", responseEntity.getStatusCode());
		} catch (HttpClientErrorException e) {
			log.error("system info request failed: {}", e.getStatusCode());
		} catch (Exception e) {
			log.error("system info request failed: {}", e.getMessage());
		}
		// Only logs; a null entity is still returned as null to the caller.
		if (responseEntity == null || (responseEntity.getStatusCode() != null && responseEntity.getStatusCode() != HttpStatus.OK)){
			log.warn("system info response problem : statusCode={}, ip={}, port={}",
					responseEntity == null ? "null" : responseEntity.getStatusCode(), controladoraDTO.getIp(), controladoraDTO.getPort());
		}
		return responseEntity;
	}

	/**
	 * Maps each listed type to its fixed serial; IDBOX.equals(null) is false, so a null or
	 * unlisted type falls through to the final serial.
	 */
	private String serialFor(SystemInfoDTO.ControlIDType controlIdType){
		if (SystemInfoDTO.ControlIDType.IDBOX.equals(controlIdType)){
			return "0L0100/MOCK";
		} else if (SystemInfoDTO.ControlIDType.IDFACE.equals(controlIdType)){
			return "0M00000000000";
		} else if (SystemInfoDTO.ControlIDType.CATRA.equals(controlIdType)){
			return "0K00000000000";
		} else if (SystemInfoDTO.ControlIDType.SECBOX.equals(controlIdType)){
			return "0S00000000000";
		} else {
			return "0I00000000000";
		}
	}
}
