/*
 * Logs into each configured controller, keeps its session in the shared ChannelMap and reports the
 * outcome of each controller. login() runs over every stored entry, and a ForceLoginEvent re-runs
 * it. Fingerprint and facial config request events run on another thread with their own set of
 * entries and config class. login(Set, Class) holds a lock so batches never overlap, logs into
 * each entry through the private login(ConfigRequest), drops map entries that are not in the set,
 * and posts a ConfigResponseEvent with the combined result. For a remote controller, the private
 * method writes the entry back into the map in its finally block, whether the login worked or not.
 */
package br.com.britetia.integration.common.controlid.module.service.impl;

import br.com.britetia.integration.common.controlid.module.channel.ChannelMap;
import br.com.britetia.integration.common.controlid.module.config.Constants;
import br.com.britetia.integration.common.controlid.module.enumerator.SourceEnum;
import br.com.britetia.integration.common.controlid.module.service.client.LoginService;
import br.com.britetia.integration.common.controlid.module.service.client.SystemInfoService;
import br.com.britetia.integration.common.controlid.module.service.config.ConfigRequest;
import br.com.britetia.integration.common.controlid.module.service.config.FacialConfigRequest;
import br.com.britetia.integration.common.controlid.module.service.config.FingerprintConfigRequest;
import br.com.britetia.integration.common.controlid.module.service.dto.ConfigPayloadResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.ConfigResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.LoginRequestDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.LoginResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SystemInfoDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.ValidateResponseDTO;
import br.com.britetia.integration.facial.controlid.module.event.FacialConfigRequestEvent;
import br.com.britetia.integration.fingerprint.controlid.module.event.ConfigRequestEvent;
import br.com.britetia.integration.fingerprint.controlid.module.event.ConfigResponseEvent;
import br.com.britetia.integration.fingerprint.controlid.module.event.ForceLoginEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.event.EventListener;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Serivço de autlenticação recebe todas as controladoras configuradas.
 * Cria uma sessão para cada delas e a garda em memória para serem usadas
 * por todas outras interfaces.
 */
@Service(value = "loginModuleService")
public class LoginModuleService {
	
    private final static Logger log = LoggerFactory.getLogger(LoginModuleService.class);
    
    /**
     * Used only to post the ConfigResponseEvent that ends each batch login.
     */
    private final EventPublisher eventPublisher;
    
    /**
     * Shared registry of controller entries keyed by controller IP; other services read sessions
     * and device types from it.
     */
    private ChannelMap channelMap;
    
    private final LoginService loginService;
    private final SystemInfoService systemInfoService;
    
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * Credentials tried when a controller refuses the configured ones; none unless
     * application.controlid.fallback-login is set.
     */
    @Value("${application.controlid.fallback-login:}")
    private String fallbackLogin;

    /**
     * Used only when fallbackLogin is non-empty; its empty default is then sent as is.
     */
    @Value("${application.controlid.fallback-password:}")
    private String fallbackPassword;
        
    public LoginModuleService(EventPublisher eventPublisher, 
    							LoginService loginService, 
    							ChannelMap channelMap, 
    							SystemInfoService systemInfoService) {
		this.eventPublisher = eventPublisher;
		this.loginService = loginService;
		this.channelMap = channelMap;
		this.systemInfoService = systemInfoService;
	}

	/**
     * Login da aplicação, percorre a lista de controles, recupera o sessionId e o
     * salva em memória. 
     */
	public void login() {
		// Re-validates every entry already in the map, passing a null class on to removeIfNotIn.
		this.login(channelMap.getAllChannelMap().values().stream().collect(Collectors.toSet()), null);
	}
    
    @EventListener
    public void handler(ForceLoginEvent event) {
    	log.warn("Force login event triggered");
    	login();
    }
	
	@Async
    @EventListener
	public void handler(ConfigRequestEvent event) {	
		// Runs on an async executor, so the caller does not wait; the lock still makes it queue
		// behind any batch in progress.
		login(event.getConfs(), FingerprintConfigRequest.class);
    }

    @Async
    @EventListener
	public void handler(FacialConfigRequestEvent event) {	
		login(event.getConfs(), FacialConfigRequest.class);
    }
    
    public ConfigResponseDTO login(Set<ConfigRequest> configDTO, Class<?> clazz) {
    	ConfigResponseDTO configResponseDTO;
    	// Taken before the try so the finally block only unlocks a lock this thread holds, even
    	// when a login step throws.
    	lock.lock();
    	try {
	    	List<ConfigPayloadResponseDTO> listConfigPayloadResponse = Collections.synchronizedList(new ArrayList<ConfigPayloadResponseDTO>());
	    	configDTO.stream().forEach(config -> {
	    		// One result is added per config, so the payload has as many entries as the input
	    		// set.
	    		ConfigPayloadResponseDTO response = login(config);
	    		listConfigPayloadResponse.add(response);
	    	});
	    	
	    	// remove inativas
	    	this.channelMap.removeIfNotIn(configDTO, clazz);
	    	// Se é vazio então houve um erro de configuração
	    	if(	listConfigPayloadResponse.isEmpty()
	    	   || listConfigPayloadResponse.stream().anyMatch(x-> x==null||!x.getStatus().equals(Constants.OK)) ) {
	    		// The batch fails if the set was empty or any entry is null or not OK; for
	    		// example, three controllers with one LOGIN_ERROR give success false, and all
	    		// three results are still in the payload.
	    		configResponseDTO = ConfigResponseDTO.builder()
	    						.success(false)
	    						.payload(listConfigPayloadResponse)
	    						.build();
	    	} else {
	    		configResponseDTO = ConfigResponseDTO.builder()
			    		.success(true)
			    		.payload(listConfigPayloadResponse)
			    		.build();
	    	}
			// Posted while the lock is still held, before the result is returned to a direct
			// caller.
			eventPublisher.postAsync(new ConfigResponseEvent(this, configResponseDTO));
			
            return configResponseDTO;
    	} finally {
    		lock.unlock();
    	}
    }
        
    
    private ConfigPayloadResponseDTO login(final ConfigRequest configDTO) {
    	// An inactive entry makes no network call: its inactive flag is copied onto the stored
    	// entry when there is one, and it is reported OK with newSession false.
    	if(!configDTO.isActive()) {
    		if(channelMap.getAllChannelMap().size() > 0) {
    	    	ConfigRequest configRequestDTO = channelMap.getAllChannelMap().get(configDTO.getControllerIp());
    	    	if(configRequestDTO != null) {
    	        	configRequestDTO.setActive(configDTO.isActive());
        			channelMap.put(configRequestDTO);
    	    	}
    	
    		}
    		return ConfigPayloadResponseDTO.builder()
					.channelId(configDTO.getChannelId())
					.controllerIp(configDTO.getControllerIp())
					.description(configDTO.getDescription())
					.status(Constants.OK)
					.source(SourceEnum.CONTROLID.name())
					.newSession(false)
					.build();
    	}

		boolean loggedIn = false;
		ConfigPayloadResponseDTO configPayloadResponseDTO = null;
    	// A "localhost" controller skips validation and login and is marked logged in; this branch
    	// does not write it into the channel map.
    	if(configDTO.getControllerIp().equals("localhost")) {
    		configPayloadResponseDTO = ConfigPayloadResponseDTO.builder()
					.controllerIp(configDTO.getControllerIp())
					.channelId(configDTO.getChannelId())
					.description(configDTO.getDescription())
					.status(Constants.OK)
					.source(SourceEnum.CONTROLID.name())
					.newSession(false)
					.build();
			loggedIn = true;
			configDTO.setLoggedIn(loggedIn);
    	} else {
	    	// Built with the configured credentials, but sent only if the current session does not
	    	// validate.
	    	LoginRequestDTO loginRequestDTO = new LoginRequestDTO(configDTO.getLogin(), configDTO.getPassword());
			try {
				// Stays false when an existing session is reused, so the payload shows whether a
				// fresh login happened.
				boolean newSession = false;
				//valida credencial atual
		    	ResponseEntity<ValidateResponseDTO> validateSession = loginService.validateSession(configDTO.getControladoraDTO());
		    	// se configuração correta e sessão válida então credencial atual válida		
		        if(validateSession != null && validateSession.getBody().getSession_is_valid()) {
		        	// A valid session is kept by copying the stored session onto the incoming
		        	// entry; if no stored entry exists, the entry keeps whatever session it
		        	// arrived with.
		        	ConfigRequest configRequestDTO = channelMap.getChannelMap().get(configDTO.getControllerIp());    	
		        	if(configRequestDTO != null) {    		
		        		// mantem credenciais atuais
		        		configDTO.setSession(configRequestDTO.getSession());
		        	}	
		        } else {
		        	//tenta credenciais novas
		        	ResponseEntity<?> responseEntity = loginService.login(configDTO.getControladoraDTO(), loginRequestDTO);
		        	//se sucesso de criar nova sessão
		        	if(responseEntity!=null && responseEntity.getBody() instanceof LoginResponseDTO) {
		    			// Only a LoginResponseDTO body counts as success; any other body or a null
		    			// response falls through to the fallback credentials.
		    			configDTO.setSession(((LoginResponseDTO) responseEntity.getBody()).getSession());
			    		newSession = true; 
		    			log.debug("new login");
		        	} else if(!fallbackLogin.isEmpty()) {
		        		//tenta com as credenciais de reserva configuradas
		            	LoginRequestDTO loginAdminRequestDTO = new LoginRequestDTO(fallbackLogin, fallbackPassword);
			        	// Second attempt with the configured fallback credentials; if this also
			        	// fails, newSession stays false and the exception below is thrown.
			        	responseEntity = loginService.login(configDTO.getControladoraDTO(), loginAdminRequestDTO);

			        	if(responseEntity!=null && responseEntity.getBody() instanceof LoginResponseDTO) {
			    			configDTO.setSession(((LoginResponseDTO) responseEntity.getBody()).getSession());
				    		newSession = true; 
			    			log.debug("new login -> fallback");
			        	}
		        	}	        	
						
					// Logs the status of the last attempt made, which is the fallback attempt when
					// one was tried, or 0 when there was no response.
					log.debug("Credencial request. Status code return: {}", responseEntity!=null? responseEntity.getStatusCode(): 0);					
					// No login gave a session: the entry ends with LOGIN_ERROR in the finally block.
					if(!newSession) {
						throw new IllegalStateException("Login refused by the controller");
					}
		        }

				// Reached after a valid session or a new login; this is the only point where a
				// remote controller gets status OK.
				configPayloadResponseDTO = ConfigPayloadResponseDTO.builder()
											.controllerIp(configDTO.getControllerIp())
											.channelId(configDTO.getChannelId())
											.description(configDTO.getDescription())
											.status(Constants.OK)
											.source(SourceEnum.CONTROLID.name())
											.newSession(newSession)
											.build();
				loggedIn = true;
			} catch (HttpClientErrorException e) {
				// Client HTTP errors log only their status code at error level, or the full stack
				// trace when debug logging is on.
				if(log.isDebugEnabled()) {
					log.debug("Credencial request failed", e);
				} else {
					log.error("Credencial request failed: {}", e.getStatusCode());
				}
			} catch (Exception e) {
				// Any other failure, including the refused-login exception above, is logged here
				// with its message.
				if(log.isDebugEnabled()) {
					log.debug("Credencial request failed", e);
				} else {
					log.error("Credencial request failed: {}", e.getMessage());
				}
			} finally {
				// A null payload means the try block did not finish, so the controller gets
				// LOGIN_ERROR and its session is cleared before it is stored.
				if(configPayloadResponseDTO==null) {
					configPayloadResponseDTO = ConfigPayloadResponseDTO.builder()
							.channelId(configDTO.getChannelId())
							.controllerIp(configDTO.getControllerIp())
							.description(configDTO.getDescription())
							.source(SourceEnum.CONTROLID.name())
							.status(Constants.LOGIN_ERROR)
							.build();

					configDTO.setSession(null);
					loggedIn = false;
				}
				// Set in both outcomes, so the stored entry always matches the status just
				// reported.
				configDTO.setLoggedIn(loggedIn);
				
				log.debug("adding controller {} with config {}", configDTO.getControllerIp(), configDTO);
		    	// The device type is filled in only when a stored entry exists and either type is
		    	// null. The stored type is used first, and system info is queried only when that
		    	// is also null. If the query has no body, the entry's type becomes null.
		    	if(channelMap.getAllChannelMap().size() > 0) {
			    	ConfigRequest configRequestDTO = channelMap.getAllChannelMap().get(configDTO.getControllerIp());
			    	if(configRequestDTO!=null && 
			    			(configRequestDTO.getControlIDType()==null || configDTO.getControlIDType()==null)) {
			    		//recupera do cache o tipo de equipamento, pois pode ser pode ser nullo caso a controladora não tenha sido carregada
			    		SystemInfoDTO.ControlIDType controlIDType = channelMap.getAllChannelMap().get(configDTO.getControllerIp()).getControlIDType();
			    		if(controlIDType==null) {
				    		ResponseEntity<SystemInfoDTO> sysInfo = systemInfoService.getSysInfo(configDTO.getControladoraDTO());
				            if(sysInfo!=null && sysInfo.hasBody()) {
				            	SystemInfoDTO systemInfoDTO = sysInfo.getBody();
				            	controlIDType = systemInfoDTO.getTypeByVersion();
				            }
			    		}
		    			configDTO.setControlIDType(controlIDType);				            
		                log.debug("setControlIDType {}", controlIDType);
			    	}
		    	}
		    	// The facial flag of a logged-in entry is read once the device type is known.
		    	if(loggedIn) {
		    		configPayloadResponseDTO.setFacialConfig(configDTO.isFacial());
		    	}
				// Replaces the stored entry for this IP with the incoming one, including its
				// session, login flag and device type.
				channelMap.put(configDTO);
			}    
    	}
    	return configPayloadResponseDTO;
    }
    
}
