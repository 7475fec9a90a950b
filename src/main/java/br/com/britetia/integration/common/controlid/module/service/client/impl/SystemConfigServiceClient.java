/*
 * Pushes a fixed set of settings to access-control controllers and registers this module as their
 * online callback server, in response to Spring events. A ConfigResponseEvent selects controllers
 * flagged for a new session or facial setup, runs registerSystemConfig for each on a private
 * thread pool, and waits for all of them to finish. A resend event forces the same routine for one
 * controller, and a settings event pushes the master code to every channel. registerSystemConfig
 * finds or creates the callback device record, sends three configuration requests shaped by the
 * controller type read from system info, then sets time, login and master code. The shared
 * ChannelMap holds each controller's ConfigRequest, and its sent flag makes later non-forced runs
 * skip that controller.
 */
package br.com.britetia.integration.common.controlid.module.service.client.impl;

import br.com.britetia.integration.common.controlid.module.channel.ChannelMap;
import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.config.Constants;
import br.com.britetia.integration.common.controlid.module.service.SettingService;
import br.com.britetia.integration.common.controlid.module.service.client.ConfigurationService;
import br.com.britetia.integration.common.controlid.module.service.client.LoginService;
import br.com.britetia.integration.common.controlid.module.service.client.ObjectService;
import br.com.britetia.integration.common.controlid.module.service.client.SystemInfoService;
import br.com.britetia.integration.common.controlid.module.service.client.TimeService;
import br.com.britetia.integration.common.controlid.module.service.client.impl.mock.LoginServiceMockImpl;
import br.com.britetia.integration.common.controlid.module.service.config.ConfigRequest;
import br.com.britetia.integration.common.controlid.module.service.dto.AlarmDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.BioIdDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.CardReaderConfigurationDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.CardReaderDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.ConfigResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.DeviceDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.DevicesDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.FaceIdDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.FaceModuleDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.FacialConfigRequestDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.GeneralDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.GeneralDTO.GeneralDTOBuilder;
import br.com.britetia.integration.common.controlid.module.service.dto.GetConfigurationCardReaderDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.IdentifierDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.LoadSecBoxDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.LoadedSecBoxDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.LoginRequestDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.MiFareDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.ObjectDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.OnlineClientDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SaveSecBoxDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SecBoxValuesDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SetConfigurationDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SetConfigurationDTO.SetConfigurationDTOBuilder;
import br.com.britetia.integration.common.controlid.module.service.dto.SystemInfoDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SystemInfoDTO.ControlIDType;
import br.com.britetia.integration.common.controlid.module.service.dto.TimeDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.ValuesDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.WhereSecBoxDTO;
import br.com.britetia.integration.fingerprint.controlid.module.event.ConfigResponseEvent;
import br.com.britetia.integration.fingerprint.controlid.module.event.ControlIDHardwareEnviarConfigsEvent;
import br.com.britetia.integration.fingerprint.controlid.module.event.SettingsEvent;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.io.IOException;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.PreDestroy;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.event.EventListener;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

/**
 * Spring builds one instance with all collaborators injected; its thread pool lives until shutdown
 * runs at context close.
 */
@Service
public class SystemConfigServiceClient {

	private static final Logger log = LoggerFactory.getLogger(SystemConfigServiceClient.class);

	/**
	 * Registry of ConfigRequest per controller IP, read by all three handlers and written back
	 * after a successful registration that got system info.
	 */
	private final ChannelMap channelMap;

	private final ApplicationProperties appProperties;

    private final ObjectService objectService;

    private final ObjectMapper objectMapper;

    private final ConfigurationService configurationService;

    private final LoginService loginService;

    private final TimeService timeService;

    private final SystemInfoService systemInfoService;
    
    private final SettingService settingService;

	/**
	 * Fixed pool sized by registerSystemConfigCoreSize that runs the per-controller registrations
	 * started by the ConfigResponseEvent handler.
	 */
	private final ExecutorService executor;

	/**
	 * Query body for the controller's devices table; the object name is set only by the no-arg
	 * constructor, and the Lombok all-args constructor takes just where, so use the no-arg one.
	 */
	@Getter
	@ToString
	@AllArgsConstructor
	@FieldDefaults(level = AccessLevel.PRIVATE)
	private class LoadDeviceDTO extends ObjectDTO {
		WhereDTO where;

		public LoadDeviceDTO() {
			super.setObject("devices");
		}

		/**
		 * Wraps the value as where.devices.ip; registerSystemConfig passes the whole callback URL
		 * here, not a bare IP.
		 */
		public void setWhere(String ip) {
			WhereDTO whereDTO = new WhereDTO();
			whereDTO.setDevices(ip);
			where = whereDTO;
		}

		@Getter
		@ToString
		@NoArgsConstructor
		@AllArgsConstructor
		@FieldDefaults(level = AccessLevel.PRIVATE)
		private class WhereDTO {
			DevicesDTO devices;

			public void setDevices(String ip) {
				DevicesDTO devices = new DevicesDTO();
				devices.setIp(ip);
				this.devices = devices;
			}
		}
	}

	/**
	 * Create body for rows in the devices table; as with LoadDeviceDTO, only the no-arg
	 * constructor sets the object name.
	 */
	@Getter
	@Setter
	@ToString
	@AllArgsConstructor
	@FieldDefaults(level = AccessLevel.PRIVATE)
	private class SaveDeviceDTO extends ObjectDTO {
		List<ValuesDTO> values;

		public SaveDeviceDTO() {
			super.setObject("devices");
		}
	}

	/**
	 * Pool threads are named regsyscfg-pool-0, regsyscfg-pool-1 and so on; tasks given to submit
	 * keep their exceptions in the Future, so the debug-level handler sees only what escapes
	 * outside such tasks.
	 */
	public SystemConfigServiceClient(ChannelMap channelMap, ApplicationProperties appProperties, ObjectService objectService, ObjectMapper objectMapper, ConfigurationService configurationService, LoginService loginService, TimeService timeService, SystemInfoService systemInfoService, SettingService settingService) {
		this.channelMap = channelMap;
		this.appProperties = appProperties;
		this.objectService = objectService;
		this.objectMapper = objectMapper;
		this.configurationService = configurationService;
		this.loginService = loginService;
		this.timeService = timeService;
        this.systemInfoService = systemInfoService;
        this.settingService = settingService;
		this.executor = Executors.newFixedThreadPool(appProperties.getTask().getRegisterSystemConfigCoreSize(),
				new ThreadFactoryBuilder().setNameFormat("regsyscfg-pool-%d")
						.setUncaughtExceptionHandler(
								(thread, ex) -> log.debug("Uncaught exception : thread={}", thread, ex))
						.build());
	}

	/**
	 * The pool's threads end with the context, so a closed or restarted context leaves none behind.
	 */
	@PreDestroy
	public void shutdown() {
		executor.shutdownNow();
	}

	  
	/**
	 * Pushes the event's master code to every controller in getAllChannelMap, one call after
	 * another on the publishing thread; if a call throws, the remaining controllers are not
	 * reached.
	 */
	@EventListener
	public void handler(SettingsEvent settingsEvent) {
		log.info("got setting event {}", settingsEvent);
		channelMap.getAllChannelMap().values().stream().forEach( conf -> {
			loginService.changeMasterCode(conf.getControladoraDTO(), settingsEvent.getSetting().getControllerMasterCode());
		});
	}
	
	/**
	 * Sends the configuration again to the controller given in the event, even if it was already sent.
	 * @param event event with the controller IP and the exception mode to apply
	 */
	@EventListener
	public void handler(ControlIDHardwareEnviarConfigsEvent event) {
		// Looks the controller up by IP in getChannelMap; force is true, so the sent flag is
		// ignored and the run happens synchronously on the publishing thread.
		ConfigRequest configRequestDTO = channelMap.getChannelMap().get(event.getControllerIp());
		registerSystemConfig(configRequestDTO, event.getExceptionMode(), true);
	}

	@EventListener
	public void handler(ConfigResponseEvent event) {
		ConfigResponseDTO configResponseDTO = event.getConfig();
		// The payload is scanned again for each channel, so the work grows with channels times
		// payload entries.
		List<Future<?>> futures = channelMap.getChannelMap().values().stream()
			.filter(cm -> (! cm.getControllerIp().equals("localhost"))
				&& configResponseDTO.getPayload().stream().filter(
					c -> 
						Boolean.TRUE.equals(c.getNewSession()) ||
						Boolean.TRUE.equals(c.getFacialConfig())
				)
				.map(c -> c.getControllerIp())
				.anyMatch(x -> x
				.equals(cm.getControllerIp())))
			.map(dto -> {
				if (log.isDebugEnabled()) {
					log.debug("config : {}", dto);
				}
				// Submission happens inside map and collect queues every task before any waiting
				// starts, so registrations run concurrently up to the pool size.
				return executor.submit(() -> registerSystemConfig(dto, null, false));
			}).collect(Collectors.toList());
		// Blocks the publishing thread until every run ends; registerSystemConfig catches
		// Exception itself, so its failures show in its own log rather than here.
		futures.parallelStream().forEach(f -> {
			try {
				f.get();
			} catch (InterruptedException | ExecutionException e) {
				log.error("Future get result error", e);
			}
		});
	}

	/**
	 * Brings one controller to the module's baseline in a fixed order: callback device, base
	 * settings, type-specific settings, language, pause, time, login, master code, then the
	 * channel-map update. Any exception aborts the remaining steps and is only logged, leaving
	 * registerConfigSent false so a later non-forced run tries again. A null or empty
	 * exceptionMode becomes none.
	 */
	public void registerSystemConfig(ConfigRequest dto, String exceptionMode, boolean force) {
		log.debug("Starting system callback register : {}", dto);
		// Evaluated before the try, so when force is false a null dto throws out of this method
		// instead of being logged.
		if (! force && dto.isRegisterConfigSent()) {
			log.info("KeyAccess system callback already was registered : commInfo={}:{}", dto.getControllerIp(),
					dto.getControllerPort());
			return;
		}
		try {
			if (Strings.isNullOrEmpty(exceptionMode))
				exceptionMode = "none";
			
			String serverId = "";
			// Built before the server IP check; with a missing IP the method throws before the URL
			// is used.
			String callbackUrl = appProperties.getControlid().getProtocol() + "://" + appProperties.getControlid().getServerIp() + ":" + appProperties.getControlid().getServerPort();
			if (appProperties.getControlid().getServerIp() == null || appProperties.getControlid().getServerIp().equals("")) {
				throw new Exception("Module IP not defined");
			}
			// Asks for at most one device row matching the callback URL, so an existing
			// registration is reused instead of adding another row.
			LoadDeviceDTO device = new LoadDeviceDTO();
			device.setLimit(1);
			device.setOffset(0);
			device.setWhere(callbackUrl);
			ResponseEntity<?> loadedDevice = objectService.loadObject(dto.getControladoraDTO(), device, DeviceDTO.class);
			DeviceDTO deviceDTO = objectMapper.readValue(loadedDevice.getBody().toString(), DeviceDTO.class);
			log.debug("controlid devices load result : dev={}, filter={}, commInfo={}:{}", deviceDTO, device, dto.getControllerIp(), dto.getControllerPort());
			// With no match the row is created and the first returned id is taken; otherwise the
			// first matching row's id is used. Either way serverId ends up in
			// online_client.server_id.
			if (deviceDTO.getDevices().size() == 0) {
				SaveDeviceDTO saveDeviceDTO = new SaveDeviceDTO();
				saveDeviceDTO.setValues(Arrays.asList(
					new ValuesDTO(appProperties.getControlid().getServerIp(), callbackUrl, null)
				));
				ResponseEntity<?> savedDevice = objectService.createObject(dto.getControladoraDTO(), saveDeviceDTO, DevicesDTO.class);
				DevicesDTO devicesDTO = objectMapper.readValue(savedDevice.getBody().toString(), DevicesDTO.class);
				log.debug("controlid device created : dev={}, commInfo={}:{}", devicesDTO, dto.getControllerIp(), dto.getControllerPort());
				serverId = devicesDTO.getIds().get(0).toString();
			} else {
				serverId = deviceDTO.getDevices().get(0).getId().toString();
				log.debug("controlid device found : dev={}, commInfo={}:{}", deviceDTO, dto.getControllerIp(), dto.getControllerPort());
			}
			// Daylight-saving offset is stored in tenths of an hour, 360 seconds each; for example,
			// -30 becomes UTC-3 and -35 becomes UTC-3:30. The start and end stay null when no
			// daylight-saving data is present, and the general settings then get null for both
			// fields.
			Long start = dto.getDaylightSaving() != null ? dto.getDaylightSaving().getStart().toEpochSecond(ZoneOffset.ofTotalSeconds(dto.getDaylightSaving().getOffset() * 360)) : null;
			Long end = dto.getDaylightSaving() != null ? dto.getDaylightSaving().getEnd().toEpochSecond(ZoneOffset.ofTotalSeconds(dto.getDaylightSaving().getOffset() * 360)) : null;
			// The server module mode gives local_identification 0, and any other mode gives 1.
			final String identificationMode = appProperties.getControlid().getModuleMode().equals(Constants.CONTROLID_MODULE_MODE_SRV_VALUE) ? "0" : "1";
			// System info decides controlIDType; without a body the type stays null and every
			// type-specific block below is skipped.
			ResponseEntity<SystemInfoDTO> sysInfo = systemInfoService.getSysInfo(dto.getControladoraDTO());
			ControlIDType controlIDType = null;
            log.trace("hasBody : {}", sysInfo.hasBody());
            if (sysInfo.hasBody()) {
                controlIDType = sysInfo.getBody().getTypeByVersion();
                log.info("Body TypeByVersion : serial={}, type={}, commInfo={}", sysInfo.getBody().getSerial(), sysInfo.getBody().getTypeByVersion(), dto.getControladoraDTO());
            }
            log.trace("Body TypeByVersion iDBox : {}, {}, {}, {}", ControlIDType.IDBOX, controlIDType, ControlIDType.IDBOX.equals(controlIDType), sysInfo.hasBody() && ControlIDType.IDBOX.equals(controlIDType));
            // MIFARE settings with empty fields go to every identified type except IDBOX; with no
            // body or on IDBOX the value stays null.
            MiFareDTO mifareConfig = null;
            if (sysInfo.hasBody() && !ControlIDType.IDBOX.equals(controlIDType)) {
                mifareConfig =  MiFareDTO.builder()
                        .authentication_key("")
                        .authentication_type("")
                        .byte_order("")
                        .read_block("")
                        .build();
            }
            // First request: alarm, identifier and online-client settings common to all types. The
            // siren is off only on IDBOX, and server_id ties the controller to the callback device
            // found or created above.
            SetConfigurationDTOBuilder builder = SetConfigurationDTO.builder()
					.alarm(AlarmDTO.builder()
						.door_sensor_delay("5")
						.door_sensor_enabled("1")
						.forced_access_enabled("1")
						.siren_enabled(sysInfo.hasBody() && ControlIDType.IDBOX.equals(controlIDType) ? "0" : "1")
						.siren_relay("2")
						.build()
					).identifier(IdentifierDTO.builder()
						.multi_factor_authentication("0")
						.verbose_logging("0")
						.build()
					).mifare(mifareConfig)
					.online_client(OnlineClientDTO.builder()
						.extract_template("0")
						.contingency_enabled("1")
						.max_request_attempts("3")
						.server_id(serverId)
						.alive_interval("6000")
						.request_timeout("5000")
						.build()
					);
            // The biometric threshold goes to every type but IDFACE, including the null type when
            // system info had no body.
            if (!ControlIDType.IDFACE.equals(controlIDType)) {
            	builder.bio_id(BioIdDTO.builder()
    						.similarity_threshold_1ton("12300")
							.build()
					);
            }
            SetConfigurationDTO setConfigurationDTO = builder.build();
			configurationService.setConfiguration(dto.getControladoraDTO(), setConfigurationDTO);
			if (sysInfo.hasBody()) {
                // Type-specific settings are built on a fresh builder, so the first request's
                // fields are not sent again.
                builder = SetConfigurationDTO.builder();
	            // controlIDType is non-null here: getTypeByVersion gives a type for every serial,
	            // DOOR when no rule matches.
	            if (controlIDType.equals(ControlIDType.CATRA)) {
	                // CATRA gets reader 0 in WIN mode plus relay 1 and 2 settings; each relay
	                // timeout is the matching rele time, or 5000 when that rele is null.
	                builder
	                    .card_reader0(CardReaderDTO.builder().mode("WIN").type("").build())
	                    .general(GeneralDTO.builder()
	                                .beep_enabled("1")
	                                .bell_enabled("0")
	                                .bell_relay("2")
	                                .daylight_savings_time_end(end != null ? end.toString() : null)
	                                .daylight_savings_time_start(start != null ? start.toString() : null)
	                                .door1_interlock("")
	                                .door2_interlock("")
	                                .door_sensor1_enabled("0")
	                                .door_sensor1_idle("0")
	                                .door_sensor2_enabled("0")
	                                .door_sensor2_idle("0")
	                                .exception_mode(exceptionMode)
	                                .hide_password_only("1")
	                                .local_identification(identificationMode)
	                                .password_only("0")
	                                .password_only_tip("")
	                                .relay1_auto_close("1")
	                                .relay1_enabled("1")
	                                .relay1_timeout(dto.getRele01() != null ? (dto.getRele01().getTime()+"") : "5000")
	                                .relay2_auto_close("1")
	                                .relay2_enabled("1")
	                                .relay2_timeout(dto.getRele02() != null ? (dto.getRele02().getTime()+"") : "5000")
	                                .online("1")
	                                .build()
	                            );
	            } else if (controlIDType.equals(ControlIDType.SECBOX)) {
	                // SECBOX gets only the general flags, with no relay, door or reader fields.
	                builder
	                    .general(GeneralDTO.builder()
	                                .beep_enabled("1")
	                                .bell_enabled("0")
	                                .daylight_savings_time_end(end != null ? end.toString() : null)
	                                .daylight_savings_time_start(start != null ? start.toString() : null)
	                                .exception_mode(exceptionMode)
	                                .hide_password_only("1")
	                                .local_identification(identificationMode)
	                                .password_only("0")
	                                .password_only_tip("")
	                                .online("1")
	                                .build()
	                            );
	            } else {
	                // The remaining types share one general builder: IDFACE, IDBOX and any other
	                // type, such as DOOR.
	                GeneralDTOBuilder generalBuilder = GeneralDTO.builder();
	                // Only IDBOX reads its current reader modes back so they are resent unchanged;
	                // a null result leaves readers 0 to 3 out of the request.
	                CardReaderConfigurationDTO storedCardReaders = ControlIDType.IDBOX.equals(controlIDType) ? loadStoredCardReaders(dto) : null;
	                if (ControlIDType.IDFACE.equals(controlIDType)) {
	                	generalBuilder
	                        .beep_enabled("1")
	                        .bell_enabled("0")
	                        .bell_relay("2")
	                        .daylight_savings_time_end(end != null ? end.toString() : null)
	                        .daylight_savings_time_start(start != null ? start.toString() : null)
	                        .exception_mode(exceptionMode)
	                        .hide_password_only("1")
	                        .local_identification(identificationMode)
	                        .password_only("0")
	                        .password_only_tip("")
	                        .online("1");
	                	// Facial details apply only when the request is a FacialConfigRequestDTO.
	                	// configureSecBox runs first, and an exception from it aborts the whole
	                	// registration. Mask detection maps null to 0, true to 2 and false to 1.
	                	// The other face fields are converted with toString, so each must be
	                	// non-null or a NullPointerException ends the run.
	                	if (dto instanceof FacialConfigRequestDTO) {
	                		FacialConfigRequestDTO facialConfig = (FacialConfigRequestDTO) dto;
	                		configureSecBox(facialConfig);
	                		builder.face_id(
	                                FaceIdDTO.builder()
	                                    .mask_detection_enabled(
	                                    		facialConfig.getMaskDetection() == null ? "0" : 
	                                    			(Boolean.TRUE.equals(facialConfig.getMaskDetection()) ? "2" : "1")
	                                    	)
	                                    .vehicle_mode(facialConfig.getModeDetection().toString())
	                                    .max_identified_duration(facialConfig.getDebounceInMillis().toString())
	                                    .limit_identification_to_display_region(facialConfig.getLimitIdentificationToDisplayRegion().toString())
	                                    .liveness_mode(facialConfig.getLivenessMode().toString())
	                                    .build())
						                    .face_module(FaceModuleDTO.builder()
						                        .light_threshold_led_activation(facialConfig.getLightThresholdLedActivation().toString())
						                        .build()
	                        );
	                	}
	                } else {
	                	// IDBOX keeps its stored reader 0, and other types get reader 0 in WIN
	                	// mode.
	                	builder.card_reader0(ControlIDType.IDBOX.equals(controlIDType) ?
	                                (storedCardReaders != null ? storedCardReaders.getCard_reader0() : null) :
	                                CardReaderDTO.builder().mode("WIN").type("").build()
	                            );
	                	generalBuilder.beep_enabled("1")
			                .bell_enabled("0")
			                .bell_relay("2")
			                .daylight_savings_time_end(end != null ? end.toString() : null)
			                .daylight_savings_time_start(start != null ? start.toString() : null)
			                .door1_interlock("")
			                .door2_interlock("")
			                .door_sensor1_enabled("0")
			                .door_sensor1_idle("0")
			                .door_sensor2_enabled("0")
			                .door_sensor2_idle("0")
			                .exception_mode(exceptionMode)
			                .hide_password_only("1")
			                .local_identification(identificationMode)
			                .password_only("0")
			                .password_only_tip("")
			                .relay1_auto_close("1")
			                .relay1_enabled("1")
			                .relay1_timeout(dto.getRele01() != null ? (dto.getRele01().getTime()+"") : "5000")
			                .relay2_auto_close("1")
			                .relay2_enabled("1")
			                .relay2_timeout(dto.getRele02() != null ? (dto.getRele02().getTime()+"") : "5000")
			                .online("1");
	                }
	                // IDBOX also gets readers 1 to 3 and doors and relays 3 and 4; relay timeouts
	                // follow the same rele-or-5000 rule.
	                if (ControlIDType.IDBOX.equals(controlIDType)) {
	                    builder
	                        .card_reader1(storedCardReaders != null ? storedCardReaders.getCard_reader1() : null)
	                        .card_reader2(storedCardReaders != null ? storedCardReaders.getCard_reader2() : null)
	                        .card_reader3(storedCardReaders != null ? storedCardReaders.getCard_reader3() : null);
	                    generalBuilder
	                        .door3_interlock("")
	                        .door4_interlock("")
	                        .door_sensor3_enabled("0")
	                        .door_sensor3_idle("0")
	                        .door_sensor4_enabled("0")
	                        .door_sensor4_idle("0")
	                        .relay3_auto_close("1")
	                        .relay3_enabled("1")
	                        .relay3_timeout(dto.getRele03() != null ? (dto.getRele03().getTime()+"") : "5000")
	                        .relay4_auto_close("1")
	                        .relay4_enabled("1")
	                        .relay4_timeout(dto.getRele04() != null ? (dto.getRele04().getTime()+"") : "5000");
	                }
	                // The general block is built only after the IDBOX extras are added, since
	                // build takes the builder's values at that moment.
	                builder.general(generalBuilder.build());
	            }
			}
            // The second request is sent here, followed by a third that carries only
            // general.language from the request's locale.
            setConfigurationDTO = builder.build();
            configurationService.setConfiguration(dto.getControladoraDTO(), setConfigurationDTO);
			builder = SetConfigurationDTO.builder();
            setConfigurationDTO = builder
            		.general(GeneralDTO.builder().language(dto.getLocale()).build())
					.build();
            configurationService.setConfiguration(dto.getControladoraDTO(), setConfigurationDTO);
			// Waits two seconds before setting the time unless the login service is the mock. An
			// interrupt ends the wait early, and the interrupt flag is restored so the pool thread
			// can still see it.
			if (! (loginService instanceof LoginServiceMockImpl)) {
				try {
					TimeUnit.SECONDS.sleep(2);
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
				}
			}
			// A null default offset falls back to -180.
			TimeDTO timeDTO = new TimeDTO(dto.getDefaultOffset() != null ? dto.getDefaultOffset() : -180);
			timeService.setTime(dto.getControladoraDTO(), timeDTO);
			LoginRequestDTO loginRequestDTO = LoginRequestDTO.builder()
					.login(dto.getLogin())
					.password(dto.getPassword())
					.build();
			loginService.changeLogin(dto.getControladoraDTO(), loginRequestDTO);
			// The master code comes from the stored setting, or 987654 when its code is null; with
			// no stored setting no master-code call is made.
			settingService.findOne().ifPresent(st -> {
				String controllerMasterCode = st.getControllerMasterCode() == null ? "987654" : st.getControllerMasterCode();
				loginService.changeMasterCode(dto.getControladoraDTO(), controllerMasterCode);
				});
			
			// Only a run that read system info records the type and puts dto back into the map
			// under its controller IP, replacing any entry for that IP.
			if (sysInfo.hasBody()) {
                dto.setControlIDType(controlIDType);
                Map<String,ConfigRequest> map = channelMap.getChannelMap();
                map.put(dto.getControllerIp(), dto);
                channelMap.setChannelMap(map);
			}
			// Reached only when every step above succeeded; runs with force=false check this flag
			// and return early.
			dto.setRegisterConfigSent(true);
			log.info("KeyAccess system callback registered with success");
		} catch (Exception e) {
			log.error("Cannot register keyaccess system callback : {}", e.getMessage(), e);
		}
	}

	/**
	 * Reads mode and type of readers 0 to 3 from the controller and parses the body into
	 * CardReaderConfigurationDTO. It returns null when the response or body is missing or any step
	 * throws, and callers treat null as leaving the readers out.
	 */
	private CardReaderConfigurationDTO loadStoredCardReaders(ConfigRequest dto) {
        try {
            GetConfigurationCardReaderDTO request = GetConfigurationCardReaderDTO
                .builder()
                .card_reader0(Arrays.asList("mode", "type"))
                .card_reader1(Arrays.asList("mode", "type"))
                .card_reader2(Arrays.asList("mode", "type"))
                .card_reader3(Arrays.asList("mode", "type"))
                .build();
            ResponseEntity<?> response = configurationService.getConfiguration(dto.getControladoraDTO(), request);
            if (response != null && response.getBody() != null) {
                CardReaderConfigurationDTO stored = objectMapper.readValue(response.getBody().toString(), CardReaderConfigurationDTO.class);
                log.debug("Stored card readers loaded from iDBox : stored={}, ctrl={}", stored, dto.getControladoraDTO());
                return stored;
            } else {
                log.warn("Empty card reader configuration response from iDBox : ctrl={}", dto.getControladoraDTO());
            }
        } catch (Exception e) {
            log.warn("Cannot read stored card readers from iDBox, card readers will be omitted : ctrl={}, error={}", dto.getControladoraDTO(), e);
        }
        return null;
    }

	/**
	 * Updates every sec box matching Constants.SEC_BOX_ID by writing the four listed fields. The
	 * relay timeout comes from rele01, or 5000 when it is absent, and the door sensor, idle and
	 * auto-close values are the ones just read, so only the timeout changes. Parse and IO errors
	 * propagate to registerSystemConfig, and a null sec_boxs list means nothing is modified.
	 */
	private void configureSecBox(ConfigRequest config) throws JsonParseException, JsonMappingException, IOException {
		LoadSecBoxDTO loadSecBoxDTO = new LoadSecBoxDTO();
		loadSecBoxDTO.setWhere(Constants.SEC_BOX_ID);
		ResponseEntity<?> loadObject = objectService.loadObject(config.getControladoraDTO(), loadSecBoxDTO, LoadedSecBoxDTO.class);
		LoadedSecBoxDTO secBoxs = objectMapper.readValue((String) loadObject.getBody(), LoadedSecBoxDTO.class);
		log.debug("secBoxs : {}", secBoxs);
		if (secBoxs.getSec_boxs() != null) {
			secBoxs.getSec_boxs().forEach(secBox -> {
				SaveSecBoxDTO saveSecBoxDTO = new SaveSecBoxDTO();
				SecBoxValuesDTO secBoxValuesDTO = new SecBoxValuesDTO();
				secBoxValuesDTO.setRelayTimeout(config.getRele01() != null ? config.getRele01().getTime().intValue() :  5000);
				secBoxValuesDTO.setDoorSensorEnabled(secBox.getDoorSensorEnabled());
				secBoxValuesDTO.setDoorSensorIdle(secBox.getDoorSensorIdle());
				secBoxValuesDTO.setAutoCloseEnabled(secBox.getAutoCloseEnabled());
				saveSecBoxDTO.setValues(secBoxValuesDTO);
				saveSecBoxDTO.setFields(Arrays.asList("relay_timeout", "door_sensor_enabled", "door_sensor_idle", "auto_close_enabled"));
				WhereSecBoxDTO whereSecBoxDTO = new WhereSecBoxDTO();
				whereSecBoxDTO.setId(secBox.getId());
				saveSecBoxDTO.setWhere(whereSecBoxDTO);
				objectService.modifyObject(config.getControladoraDTO(), saveSecBoxDTO);
			});
		}
	}

}
