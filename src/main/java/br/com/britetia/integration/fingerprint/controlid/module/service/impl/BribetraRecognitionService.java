package br.com.britetia.integration.fingerprint.controlid.module.service.impl;

import br.com.britetia.integration.common.controlid.module.channel.ChannelMap;
import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.enumerator.ControlIDEventType;
import br.com.britetia.integration.common.controlid.module.enumerator.IdentifierId;
import br.com.britetia.integration.common.controlid.module.service.RecognitionService;
import br.com.britetia.integration.common.controlid.module.service.ServerResponseService;
import br.com.britetia.integration.common.controlid.module.service.config.ConfigRequest;
import br.com.britetia.integration.common.controlid.module.service.dto.ActionDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.ControlIDRecognitionDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.ControlIDResponseData;
import br.com.britetia.integration.common.controlid.module.service.dto.IdentificationRequestDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.RecognitionResultDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.RecognitionResultDetailDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SystemInfoDTO;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.bribetra.commons.img.RawGrayscaleImage;
import com.bribetra.idkit.IDKit;
import com.bribetra.idkit.IDKitException;
import com.bribetra.idkit.User;
import com.sun.jna.Pointer;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.SortedMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.eclipse.paho.client.mqttv3.IMqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.stereotype.Service;

/**
 * Spring only creates this bean when application.controlid.module-mode is exactly "server", so in
 * any other mode the server-side recognition flow does not exist.
 */
@Service
@ConditionalOnExpression("'${application.controlid.module-mode}'.equals('server')")
public class BribetraRecognitionService implements RecognitionService {
	private static final Logger log = LoggerFactory.getLogger(BribetraRecognitionService.class);
	private final IDKit idKit;
	/**
	 * Keys are the real user ids and values are native templates; the sorted order matters because
	 * the SDK returns an index into the array built from values(), and that index is mapped back
	 * through keySet() in the same order.
	 */
	private final SortedMap<Integer, Pointer> pointers;
	private final ObjectMapper objectMapper;
	private final ChannelMap channelMap;
	private final ApplicationProperties applicationProperties;
	private final ExecutorService executor;
	private final ServerResponseService serverResponseService;
	private final IMqttClient mqttClient;

	/**
	 * Bribetra recognition service startup
	 * 
	 * @param idKit
	 * @param pointers
	 * @param objectMapper
	 * @param channelMap
	 * @param applicationProperties
	 * @param executor
	 * @param serverResponseService
	 * @param mqttClient
	 */
	public BribetraRecognitionService(
			final IDKit idKit,
			final SortedMap<Integer, Pointer> pointers,
			final ObjectMapper objectMapper,
			final ChannelMap channelMap,
			final ApplicationProperties applicationProperties,
			final ExecutorService executor,
			final ServerResponseService serverResponseService,
			final IMqttClient mqttClient
	) {
		this.idKit = idKit;
		this.pointers = pointers;
		this.objectMapper = objectMapper;
		this.channelMap = channelMap;
		this.applicationProperties = applicationProperties;
		this.executor = executor;
		this.serverResponseService = serverResponseService;
		this.mqttClient = mqttClient;
		log.info("Configuring ControlID Bribetra recognition service");
	}

	@Override
	public boolean shouldRun(SystemInfoDTO.ControlIDType controlIDType) {
		// Only turnstile, door and secbox controllers use this service; any other type, including
		// null, gets false.
		return
				SystemInfoDTO.ControlIDType.CATRA.equals(controlIDType) ||
				SystemInfoDTO.ControlIDType.DOOR.equals(controlIDType) ||
				SystemInfoDTO.ControlIDType.SECBOX.equals(controlIDType);
	}

	/**
	 * Matches the fingerprint against the SDK, asks the rule engine over MQTT whether to allow
	 * access, and builds the reply for the reader. An unconfigured controller ip gets
	 * EQUIPAMENTO_INVALIDO with no rule-engine round trip.
	 */
	@Override
	public RecognitionResultDTO recognition(final IdentificationRequestDTO identificationRequestDTO, final String ip) {
		String userName = "";
		Long userID = 0L;
		RecognitionResultDetailDTO resultDetailDTO = null;

		log.debug("search template into SDK");
		try {
			User user = new User(idKit);
			RawGrayscaleImage image = new RawGrayscaleImage(identificationRequestDTO.getWidth(), identificationRequestDTO.getHeight(), identificationRequestDTO.getImage());
			user.addFingerprint(IDKit.FingerPosition.UNKNOWN_FINGER, image);

			
			Instant t1 = Instant.now();
			// The database search is timed only for logging; the id actually used comes from the
			// in-memory search below.
			IDKit.SearchResult[] databaseResults = idKit.findUser(user);
			Instant t2 = Instant.now();
			
			// The array is rebuilt on every call, so its positions always follow the current
			// sorted key order of pointers; templates and IDs are taken together, never from a
			// cache being rebuilt.
			Pointer[] templates; // SDK requires an array of pointers wrapping the templates in the RAM
			Object[] ids;
			synchronized (pointers) {
				templates = pointers.values().toArray(new Pointer[pointers.size()]);
				ids = pointers.keySet().toArray();
			}
			
			IDKit.SearchResult[] memoryResults = idKit.findUserInMemory(user, templates);
			Instant t3 = Instant.now();
			Duration durationT1T2 = Duration.between(t1, t2);
			Duration durationT2T3 = Duration.between(t2, t3);
			
			// The controller is looked up by the caller's ip; a null here selects the "not
			// configured" branch.
			ConfigRequest configRequestDTO = channelMap.getAllChannelMap().get(ip);
			
			//id was found
			if (memoryResults.length > 0 && configRequestDTO != null) {
				// memoryResults[0].userID is a position in the pointer array, not a user id.
				// Example: with keys {5, 9, 12}, a position of 2 gives real id 12.
				Integer userId = (Integer)ids[memoryResults[0].userID];
				
				// getNano()/1000 yields microseconds of the fractional second, not milliseconds,
				// and it drops whole seconds.
				log.debug("time of DB {} ms --> id {}", (durationT1T2.getNano()/1000), databaseResults[0].userID);
				log.debug("time of RAM {} ms --> id {}", (durationT2T3.getNano()/1000), userId);
				
				userID = Long.valueOf(userId);
				log.debug("found user id {}", userId);
				
				// Get user name from the record
				User record = idKit.getUser(userId);
				log.debug("found user id/name/card: {}/{}/{}", userID, record.getTags().get("name"), record.getTags().get("cardnumber"));
				userName = record.getTags().get("name");

				// The next lines below are the part where the Rule Engine for validating the users should be called to
				// authorize it or not
				//
				log.debug("receive id from SDK");

				ControlIDRecognitionDTO controlIDRecognitionDTO = ControlIDRecognitionDTO.builder()
						.controllerIp(configRequestDTO.getControllerIp())
						.keyAccessId(record.getTags().get("keyaccessid"))
						.epochSecond(Instant.now().getEpochSecond())
						.build();
				ControlIDResponseData result = null;

				log.debug("send id to KA rule engine {}", applicationProperties.getTopic().getFingerprint().getSystemCallback());

				// The response subscription is created before the publish, so a fast rule-engine
				// reply cannot arrive before anyone is listening.
				Future<ControlIDResponseData> recognitionResult = recognitionResult(configRequestDTO.getControllerIp(), record.getTags().get("keyaccessid").split("@")[0]);

				final MqttMessage message = new MqttMessage();

				try {
					message.setPayload(objectMapper.writeValueAsBytes(controlIDRecognitionDTO));
					mqttClient.publish(applicationProperties.getTopic().getFingerprint().getSystemCallback(), message);
					log.debug("Publish keyaccess system callback : {}", controlIDRecognitionDTO);
				} catch (Exception e) {
					log.error("Cannot publish keyaccess system callback : {}", e.getMessage(), e);
				}


				log.debug("receive confirmation to allow or not");

				try {
					// The future waits up to 3000 ms for the rule engine's answer on the response
					// topic, and gives null when none came.
					result = recognitionResult.get();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// No answer (timeout, interrupt or failure) gives the identification error, as in
				// equipment mode. Only ACESSO_AUTORIZADO gets reader actions; every other access
				// code returns the event and text without actions.
				if (result == null) {
					resultDetailDTO = RecognitionResultDetailDTO.builder()
							.event(serverResponseService.get(ControlIDEventType.TIMEOUT.getCode()).getCode())
							.message("ERRO DE IDENTIFICAÇÃO")
							.portal_id(identificationRequestDTO.getPortal_id())
							.user_id(0L)
							.user_image(false)
							.user_image_hash("")
							.user_name("DESCULPE")
							.build();
				} else if(ControlIDEventType.ACESSO_AUTORIZADO.equals(serverResponseService.get(result.getAccessCodeType()))) {
					log.debug("mount message back to reader {}", result);

					// The reader number comes from the request's identifier id and decides which
					// actions defineAction builds.
					int reader = IdentifierId.fromIdentifierId(identificationRequestDTO.getIdentifier_id()).reader();
					List<ActionDTO> actionList = defineAction(configRequestDTO, result, reader);

					resultDetailDTO = RecognitionResultDetailDTO.builder()
							.actions(actionList)
							.event(serverResponseService.get(result.getAccessCodeType()).getCode())
							.message(result.getDisplayText())
							.portal_id(identificationRequestDTO.getPortal_id())
							.user_id(userID)
							.user_image(true)
							.user_image_hash("")
							.user_name(userName)
							.build();
				} else {
					log.debug("user not found");
					resultDetailDTO = RecognitionResultDetailDTO.builder()
							.event(serverResponseService.get(result.getAccessCodeType()).getCode())
							.message(result.getDisplayText())
							.portal_id(identificationRequestDTO.getPortal_id())
							.user_id(userID)
							.user_image(true)
							.user_image_hash("")
							.user_name(userName)
							.build();
				}

			} else if (configRequestDTO == null) {
				log.debug("Controller not configured");
				resultDetailDTO = RecognitionResultDetailDTO.builder()
						.event(ControlIDEventType.EQUIPAMENTO_INVALIDO.getCode())
						.message("Equipamento desconfigurado.")
						.portal_id(identificationRequestDTO.getPortal_id())
						.user_id(0L)
						.user_image(false)
						.user_image_hash("")
						.user_name("KeyAccess")
						.build();
			} else {
				log.debug("user not found");

				// With no match, the fixed key "0@0" is sent so the rule engine still sees the
				// attempt and can answer on the same response topic.
				ControlIDRecognitionDTO controlIDRecognitionDTO = ControlIDRecognitionDTO.builder()
						.controllerIp(configRequestDTO.getControllerIp())
						.keyAccessId("0@0")
						.epochSecond(Instant.now().getEpochSecond())
						.build();

				log.debug("send id to KA rule engine {}", applicationProperties.getTopic().getFingerprint().getSystemCallback());

				Future<ControlIDResponseData> recognitionResult = recognitionResult(configRequestDTO.getControllerIp(), "0");

				final MqttMessage message = new MqttMessage();

				try {
					message.setPayload(objectMapper.writeValueAsBytes(controlIDRecognitionDTO));
					mqttClient.publish(applicationProperties.getTopic().getFingerprint().getSystemCallback(), message);
					log.debug("Publish keyaccess system callback : {}", controlIDRecognitionDTO);
				} catch (Exception e) {
					log.error("Cannot publish keyaccess system callback : {}", e.getMessage(), e);
				}
				log.debug("receive confirmation to allow or not");

				try {
					// The answer is awaited only to keep the request/response exchange in step;
					// the reply to the reader is always NAO_IDENTIFICADO.
					recognitionResult.get();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				resultDetailDTO = RecognitionResultDetailDTO.builder()
						.event(ControlIDEventType.NAO_IDENTIFICADO.getCode())
						.message("Digital Inválida")
						.portal_id(identificationRequestDTO.getPortal_id())
						.user_id(0L)
						.user_image(false)
						.user_image_hash("")
						.user_name("KeyAccess")
						.build();
				//
				// The above lines are the end of the part where the Rule Engine for validating the users should be called to
				// authorize it or not
			}
		} catch (IDKitException e2) {
			// The SDK could not read the fingerprint, e.g. a bad image: the reader is told it is
			// not identified.
			log.error("Cannot process fingerprint : ip={}", ip, e2);
			resultDetailDTO = RecognitionResultDetailDTO.builder()
					.event(ControlIDEventType.NAO_IDENTIFICADO.getCode())
					.message("Digital Inválida")
					.portal_id(identificationRequestDTO.getPortal_id())
					.user_id(0L)
					.user_image(false)
					.user_image_hash("")
					.user_name("KeyAccess")
					.build();
		}

		RecognitionResultDTO resultDTO = RecognitionResultDTO.builder()
				.result(resultDetailDTO)
				.build();

		try {
			String s = objectMapper.writeValueAsString(resultDTO);
			log.debug(s);
		} catch (JsonProcessingException e1) {
			e1.printStackTrace();
		}

		return resultDTO;
	}

	public Future<ControlIDResponseData> recognitionResult(final String controllerIp, final String personId) {

		// The configured response topic is a format pattern filled with the controller ip and the
		// person id, as RecognitionService fills it, so each person's reply has its own topic.
		final String topic = String.format(applicationProperties.getTopic().getFingerprint().getSystemCallbackResponse(), controllerIp, personId);

		return subscribe(
				mqttClient,
				topic,
				objectMapper,
				executor
		);
	}
}
