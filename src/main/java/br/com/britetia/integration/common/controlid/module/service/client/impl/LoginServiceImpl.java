package br.com.britetia.integration.common.controlid.module.service.client.impl;

import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.exception.IntegrationException;
import br.com.britetia.integration.common.controlid.module.service.client.LoginService;
import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.HashPasswordDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.LoginRequestDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.LoginResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.MasterCodeDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.ValidateResponseDTO;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * Service Implementation for managing {@link br.com.britetia.integration.common.controlid.module.service.client.LoginService}.
 */
@Service
public class LoginServiceImpl implements LoginService {

    private final static Logger log = LoggerFactory.getLogger(LoginServiceImpl.class);

    private final RestTemplate restSessionTemplate;
    private final RestTemplate restSessionlessTemplate;

    private final ApplicationProperties applicationProperties;

    /**
     * Passed to each IntegrationException as its entity name, marking this class as the source of
     * the error.
     */
    private final static String entityName = "LoginServiceImpl";

    /**
     * The parameter named restTemplate is stored in restSessionTemplate and the second one in
     * restSessionlessTemplate, so swapping the qualifiers would swap the client used by every
     * method.
     */
    public LoginServiceImpl(
        @Qualifier("controlidSessionRestTemplate") RestTemplate restTemplate,
        @Qualifier("vanillaRestTemplate") RestTemplate restSessionlessTemplate,
        ApplicationProperties applicationProperties) {

        this.restSessionlessTemplate = restSessionlessTemplate;
        this.restSessionTemplate = restTemplate;
        this.applicationProperties = applicationProperties;
    }

    /**
     * login on the device
     *
     * @param controladoraDTO (connectin data with device)
     * @param loginRequestDTO (login data)
     * @return
     */
    @Override
    public ResponseEntity<?> login(ControladoraDTO controladoraDTO, LoginRequestDTO loginRequestDTO) {
        // Sends loginRequestDTO as the request body and maps the reply onto LoginResponseDTO.
        log.debug("login on {}",
            "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort() + applicationProperties.getControlid().getEndpoint().getLogin());
        // Declared outside the try so the status check below can read it; it is assigned only when
        // the POST returns.
        ResponseEntity<LoginResponseDTO> responseEntity = null;
        HttpEntity<LoginRequestDTO> httpEntity = new HttpEntity<>(loginRequestDTO);
        try {
            responseEntity = restSessionlessTemplate.postForEntity(
                "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort() + applicationProperties.getControlid().getEndpoint().getLogin(),
                httpEntity,
                LoginResponseDTO.class
            );
            log.debug("Login request Code Return: {}", responseEntity.getStatusCode());
        } catch (HttpClientErrorException e) {
            // Both catch blocks log and then rethrow, so a failed request reaches the caller as
            // the original exception, not as IntegrationException.
            log.error("Login request failed: {}", e.getStatusCode());
            throw e;
        }catch (Exception e){
            log.error("Login request failed: {}", e.getMessage());
            throw e;
        }

        // A reply other than 200 is not passed through as is: the caller gets an empty body
        // carrying the device's status, so a 201 becomes a bodiless 201, and a null entity would
        // map to 503.
        if(responseEntity == null || responseEntity.getStatusCode() != HttpStatus.OK){
            log.warn("Login response problem : ip={}, port={}", controladoraDTO.getIp(), controladoraDTO.getPort());
            return ResponseEntity.status(responseEntity != null ? responseEntity.getStatusCode() : HttpStatus.SERVICE_UNAVAILABLE).build();
        }
        
        // Only an exact 200 returns the entity together with its LoginResponseDTO body.
        return responseEntity;
    }

    /**
     * logout from the device
     *
     * @param controladoraDTO (connection data with device)
     * @return
     */
    @Override
    public ResponseEntity<?> logout(ControladoraDTO controladoraDTO) {
        // Posts with no body and discards the Location URI that postForLocation returns; success
        // is shown only by the absence of an exception.
        log.debug("logout on {}",
            "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort() + applicationProperties.getControlid().getEndpoint().getLogout());
        // new URI can throw a checked URISyntaxException for a malformed ip or path, and the
        // general catch turns that into IntegrationException too.
        try {
            this.restSessionTemplate.postForLocation(new URI(
                "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort() + applicationProperties.getControlid().getEndpoint().getLogout()),
                null);
        } catch (HttpClientErrorException e) {
            log.error("Logout request failed: {}", e.getStatusCode());
            // Every failure is reported as 400 with the message error on logout, whatever status
            // the device sent.
            throw new IntegrationException("error on logout", entityName, HttpStatus.BAD_REQUEST.value());
        } catch (Exception e) {
            log.error("Logout request failed: {}", e.getMessage());
            throw new IntegrationException("error on logout", entityName, HttpStatus.BAD_REQUEST.value());
        }

        // Reached only when the POST completed, and then always with an empty 200.
        return ResponseEntity.ok().build();
    }

    /**
     * validate session.
     *
     * @param controladoraDTO (connection data with device)
     * @return
     */
    @Override
    public ResponseEntity<ValidateResponseDTO> validateSession(ControladoraDTO controladoraDTO) {
        // Posts an empty body and reads the reply as ValidateResponseDTO.
        log.debug("validate session on {}",
            "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort() + applicationProperties.getControlid().getEndpoint().getValidateSession());

        ResponseEntity<ValidateResponseDTO> responseEntity = null;
        try {
            responseEntity = this.restSessionTemplate.postForEntity(
                "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort() + applicationProperties.getControlid().getEndpoint().getValidateSession(),
                HttpEntity.EMPTY,
                ValidateResponseDTO.class
            );
            // Logs the whole entity, not just its status, so the validation body also appears at
            // debug level.
            log.debug("Validate session request Code Return: {}", responseEntity);
        } catch (HttpClientErrorException e) {
            // Exceptions propagate unchanged to the caller, as in login.
            log.error("Validate session request failed: {}", e.getStatusCode());
            throw e;
        }catch (Exception e){
            log.error("Validate session request failed: {}", e.getMessage());
            throw e;
        }

        // Unlike login, a non-200 reply only causes a warning and is returned as it came.
        if(responseEntity == null || responseEntity.getStatusCode() != HttpStatus.OK){
            log.warn("Validate session response problem : ip={}, port={}", controladoraDTO.getIp(), controladoraDTO.getPort());
        }

        return responseEntity;
    }

    /**
     * change login/password.
     *
     * @param controladoraDTO (connection data with device)
     * @param loginRequestDTO (login data)
     * @return
     */
    @Override
    public ResponseEntity<?> changeLogin(ControladoraDTO controladoraDTO, LoginRequestDTO loginRequestDTO) {
        // Sends loginRequestDTO as the body through the session template and discards the Location
        // result.
        log.debug("change login on {}",
            "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort() + applicationProperties.getControlid().getEndpoint().getChangeLogin());
        try {
            HttpEntity<LoginRequestDTO> httpEntity = new HttpEntity<>(loginRequestDTO);
            this.restSessionTemplate.postForLocation(new URI(
                "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort() + applicationProperties.getControlid().getEndpoint().getChangeLogin()),
                httpEntity);
        } catch (HttpClientErrorException e) {
            log.error("Change login request failed: {}", e.getStatusCode());
            // Failures map to a 400 IntegrationException, as in logout.
            throw new IntegrationException("error on change login/password", entityName, HttpStatus.BAD_REQUEST.value());
        }  catch (Exception e) {
        log.error("Change login request failed: {}", e.getMessage());
        throw new IntegrationException("error on change login/password", entityName, HttpStatus.BAD_REQUEST.value());
    } 

        return ResponseEntity.ok().build();
    }

    /**
     * get generated hash password.
     *
     * @param controladoraDTO (connection data with device)
     * @param password (user password)
     * @return
     */
    @Override
    public ResponseEntity<HashPasswordDTO> getHashPassword(ControladoraDTO controladoraDTO, String password) {

        // Sends the password String itself as the request body through the vanillaRestTemplate
        // bean and reads the reply as HashPasswordDTO.
        log.debug("get hash on {}",
            "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort() + applicationProperties.getControlid().getEndpoint().getGetHashPassword());

        ResponseEntity<HashPasswordDTO> responseEntity = null;

        HttpEntity<String> httpEntity = new HttpEntity<>(password);

        try {
            responseEntity = this.restSessionlessTemplate.postForEntity(
                "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort() + applicationProperties.getControlid().getEndpoint().getGetHashPassword(),
                httpEntity,
                HashPasswordDTO.class
            );
            log.debug("Get HashPWD request Code Return: {}", responseEntity.getStatusCode());
        } catch (HttpClientErrorException e) {
            // Errors are logged and swallowed, so callers receive null after an exception.
            log.error("Get HashPWD request failed: {}", e.getStatusCode());
        }catch (Exception e){
            log.error("Get HashPWD failed: {}", e.getMessage());
        }

        // A non-200 reply only causes a warning and is still returned to the caller.
        if(responseEntity == null || responseEntity.getStatusCode() != HttpStatus.OK){
            log.warn("Get HashPWD response problem : statusCode={}, ip={}, port={}", responseEntity != null ? responseEntity.getStatusCode() : null, controladoraDTO.getIp(), controladoraDTO.getPort());
        }

        return responseEntity;
    }

    /**
     * delete all admnis of a device.
     *
     * @param controladoraDTO (connection data with device)
     * @return
     */
    @Override
    public ResponseEntity<?> deleteAdmins(ControladoraDTO controladoraDTO) {
        // Empty POST on the session template; the reply is discarded and any failure becomes a 400
        // IntegrationException.
        log.debug("delete admins on {}",
            "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort() + applicationProperties.getControlid().getEndpoint().getDeleteAdmins());
        try {
            this.restSessionTemplate.postForLocation(new URI(
                "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort() + applicationProperties.getControlid().getEndpoint().getDeleteAdmins()),
                null);
        } catch (HttpClientErrorException e) {
            log.error("Delete admins request failed: {}", e.getStatusCode());
            throw new IntegrationException("error on delete admins", entityName, HttpStatus.BAD_REQUEST.value());
        }  catch (Exception e) {
            log.error("Delete admins request failed: {}", e.getMessage());
            throw new IntegrationException("error on delete admins", entityName, HttpStatus.BAD_REQUEST.value());
        } 

        return ResponseEntity.ok().build();
    }

    /**
     * Wraps masterCode as the password field of a new MasterCodeDTO, posts it through the session
     * template and reads the reply back as MasterCodeDTO. Unlike the other methods, it logs the
     * target URL at info level rather than debug.
     */
    @Override
    public ResponseEntity<?> changeMasterCode(ControladoraDTO controladoraDTO, String masterCode) {
        log.info("change master code {}",
        "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort() + applicationProperties.getControlid().getEndpoint().getChangeMasterCode());

        ResponseEntity<?> responseEntity = null;

        MasterCodeDTO masterCodeDTO = new MasterCodeDTO();

        masterCodeDTO.setPassword(masterCode);

        HttpEntity<MasterCodeDTO> httpEntity = new HttpEntity<>(masterCodeDTO);

        try {
            responseEntity = this.restSessionTemplate.postForEntity(
                "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort() + applicationProperties.getControlid().getEndpoint().getChangeMasterCode(),
                httpEntity,
                MasterCodeDTO.class);
            log.debug("Change Master Code Return: {}", responseEntity.getStatusCode());
        } catch (HttpClientErrorException e) {
            // Failures are logged and swallowed, so the result is null after an exception, as in
            // getHashPassword.
            log.error("Change Master Code  request failed: {}", e.getStatusCode());
        }catch (Exception e){
            log.error("Change Master Code  failed: {}", e.getMessage());
        }

        if(responseEntity == null || responseEntity.getStatusCode() != HttpStatus.OK){
            // A non-200 reply only causes a warning and is returned as received.
            log.warn("Change Master Code  response problem : statusCode={}, ip={}, port={}", responseEntity != null ? responseEntity.getStatusCode() : null, controladoraDTO.getIp(), controladoraDTO.getPort());
        }

        return responseEntity;
    }
}
