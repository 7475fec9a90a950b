/*
 * Supplies the fingerprint-specific parts of the recognition flow in AbstractRecognationService
 * and is created only in equipment mode. The constructor passes the channel map, server response
 * service, mapper, executor, MQTT client and object client to the base class. This class adds the
 * device-type filter, the two fingerprint callback topic names read from ApplicationProperties,
 * and a customize hook that leaves the recognition builder as it is.
 */
package br.com.britetia.integration.fingerprint.controlid.module.service.impl;

import br.com.britetia.integration.common.controlid.module.channel.ChannelMap;
import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.service.AbstractRecognationService;
import br.com.britetia.integration.common.controlid.module.service.RecognitionService;
import br.com.britetia.integration.common.controlid.module.service.ServerResponseService;
import br.com.britetia.integration.common.controlid.module.service.client.ObjectService;
import br.com.britetia.integration.common.controlid.module.service.config.ConfigRequest;
import br.com.britetia.integration.common.controlid.module.service.dto.ControlIDRecognitionDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.IdentificationRequestDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SystemInfoDTO;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.concurrent.ExecutorService;

import org.eclipse.paho.client.mqttv3.IMqttClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.stereotype.Service;

@Service
@ConditionalOnExpression("'${application.controlid.module-mode}'.equals('equipment')")
public class BiometryRecognitionService extends AbstractRecognationService implements RecognitionService {

	private static final Logger log = LoggerFactory.getLogger(BiometryRecognitionService.class);

	/**
	 * Kept only so that the topic getters can read the fingerprint topic settings; none of the
	 * other constructor arguments are stored here.
	 */
	private final ApplicationProperties applicationProperties;

	public BiometryRecognitionService(ObjectMapper objectMapper,
			ApplicationProperties applicationProperties,
			ExecutorService executor,
			ObjectService objectService,
			ChannelMap channelMap,
			ServerResponseService serverResponseService,
			IMqttClient mqttClient) {
		// The base constructor takes its arguments in a different order from this constructor: the
		// channel map comes first, and the MQTT client comes before the object client.
		super(channelMap, serverResponseService, objectMapper, executor, mqttClient,objectService);
		this.applicationProperties = applicationProperties;
        log.info("Configuring fingerprint recognition service");
	}

	@Override
	public boolean shouldRun(SystemInfoDTO.ControlIDType controlIDType) {
		// Accepts the same three device types as the fingerprint ControlIDService. Null or any
		// other type yields false.
		return SystemInfoDTO.ControlIDType.CATRA.equals(controlIDType) ||
			   SystemInfoDTO.ControlIDType.DOOR.equals(controlIDType) ||
			   SystemInfoDTO.ControlIDType.SECBOX.equals(controlIDType);
	}

	@Override
	public String getSystemCallbackTopic() {
		// Read from the fingerprint group of the topic settings on each call. The response topic
		// below comes from the same group.
		return applicationProperties.getTopic().getFingerprint().getSystemCallback();
	}

	@Override
	public String getSystemCallbackResponseTopic() {
		return applicationProperties.getTopic().getFingerprint().getSystemCallbackResponse();
	}

	/**
	 * Empty body: for fingerprint devices the builder gets no extra fields from the identification
	 * request or the configuration.
	 */
	@Override
	public void customize(ControlIDRecognitionDTO.ControlIDRecognitionDTOBuilder builder, IdentificationRequestDTO identificationRequestDTO, ConfigRequest configRequest) {

	}
}
