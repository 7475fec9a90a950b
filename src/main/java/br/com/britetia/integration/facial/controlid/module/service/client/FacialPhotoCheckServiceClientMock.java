/*
 * Under the mock profile this subclass is the preferred FacialPhotoCheckServiceClient bean, so
 * injection points asking for that client get it instead of the parent. Its checkPhotoQuality
 * override does not call the parent and sends nothing to the device. It logs the target address,
 * port, channel and key, then builds a successful response itself, whatever photo is passed.
 */
package br.com.britetia.integration.facial.controlid.module.service.client;

import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.config.Constants;
import br.com.britetia.integration.common.controlid.module.service.client.ObjectService;
import br.com.britetia.integration.common.controlid.module.service.dto.FacialCheckPhotoQualityControlIDResponseDTO;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Primary
@Service
@Profile("mock")
public class FacialPhotoCheckServiceClientMock extends FacialPhotoCheckServiceClient {

	private static final Logger log = LoggerFactory.getLogger(FacialPhotoCheckServiceClientMock.class);

	/**
	 * The dependencies are taken only so the parent constructor can be satisfied; the qualifier
	 * selects the session RestTemplate bean, which the overridden method never uses.
	 */
	public FacialPhotoCheckServiceClientMock(@Qualifier("controlidSessionRestTemplate") RestTemplate restTemplate,
			ApplicationProperties appProperties, ObjectMapper objectMapper, ObjectService objectService) {
		super(restTemplate, appProperties, objectMapper, objectService);
	}

	@Override
	public Optional<FacialCheckPhotoQualityControlIDResponseDTO> checkPhotoQuality(String photo, String ip, Integer port,
			Long channelId, String keyAccessId) {
		// Only the addressing fields are logged; the photo content is left out.
		log.debug("Checking photo quality : ip={}, port={}, channelId={}, keyAccessId={}", ip, port, channelId, keyAccessId);

		FacialCheckPhotoQualityControlIDResponseDTO.FacialPhotoQualityStatusData data = new FacialCheckPhotoQualityControlIDResponseDTO.FacialPhotoQualityStatusData();
		data.setSuccess(true);
		// The result is always present with code Constants.OK and success true, so callers never
		// reach their empty or rejected paths under this profile.
		return Optional.of((FacialCheckPhotoQualityControlIDResponseDTO) new FacialCheckPhotoQualityControlIDResponseDTO().code(Constants.OK).data(data));
	}

}
