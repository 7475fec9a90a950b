/*
 * Stands in for the device login API when the mock profile is active. Every operation logs its
 * target URL, built from the controller's IP, port and configured endpoint path, then sleeps a
 * random delay between the mock bounds. The calls that return data build fixed or random payloads;
 * if the delay fails they log it and return null. logout, changeLogin and deleteAdmins instead
 * turn any failure of the delay into an IntegrationException with status 400. No session state is
 * kept between calls, so validateSession's answer is unrelated to any earlier login.
 */
package br.com.britetia.integration.common.controlid.module.service.client.impl.mock;

import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.exception.IntegrationException;
import br.com.britetia.integration.common.controlid.module.service.client.LoginService;
import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.HashPasswordDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.LoginRequestDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.LoginResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.MasterCodeDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.ValidateResponseDTO;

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

/**
 * Mock for control id {@link LoginService}
 */
@Service
@Primary
@Profile("mock")
public class LoginServiceMockImpl implements LoginService {

    private static final Logger log = LoggerFactory.getLogger(LoginServiceMockImpl.class);

    private final ApplicationProperties applicationProperties;
    /**
     * Entity name attached to each IntegrationException this class throws.
     */
    private static final String entityName = "LoginServiceImpl";

    /**
     * Constructor
     * @param applicationProperties properties
     */
    public LoginServiceMockImpl(ApplicationProperties applicationProperties) {
        this.applicationProperties = applicationProperties;
    }

    @Override
    public ResponseEntity<?> login(ControladoraDTO controladoraDTO, LoginRequestDTO loginRequestDTO) {
        log.debug("login on http://{}:{}{}", controladoraDTO.getIp(), controladoraDTO.getPort(), applicationProperties.getControlid().getEndpoint().getLogin());

        ResponseEntity<LoginResponseDTO> result = null;
        try {

            // A failure here, such as a min delay above the max making nextInt throw
            // IllegalArgumentException, lands in the generic catch, and the method returns null
            // rather than an error response.
            Thread.sleep(RandomUtils.nextInt(applicationProperties.getMock().getMinDelay(), applicationProperties.getMock().getMaxDelay()));

            // RandomStringUtils.random(20) draws 20 characters from the whole character range, not
            // only letters and digits. The session can therefore hold unprintable or non-ASCII
            // characters, and each call yields a new one.
            result = ResponseEntity.ok(LoginResponseDTO.builder().session(RandomStringUtils.random(20)).build());

            log.debug("Login request Code Return: {}", result.getStatusCode());
        } catch (HttpClientErrorException e) {
            log.error("Login request failed: {}", e.getStatusCode());
            // Returns a body-less response carrying the exception's status rather than null; this
            // is the only catch in the class that builds a response.
            return ResponseEntity.status(e.getStatusCode()).build();
        } catch (Exception e) {
            log.error("Login request failed: {}", e.getMessage());
        }

        if (result == null || result.getStatusCode() != HttpStatus.OK) {
            log.warn("Login response problem : ip={}, port={}", controladoraDTO.getIp(), controladoraDTO.getPort());
        }
        return result;
    }

    @Override
    public ResponseEntity<?> logout(ControladoraDTO controladoraDTO) {
        log.debug("logout on http://{}:{}{}", controladoraDTO.getIp(), controladoraDTO.getPort(), applicationProperties.getControlid().getEndpoint().getLogout());
        try {

            Thread.sleep(RandomUtils.nextInt(applicationProperties.getMock().getMinDelay(), applicationProperties.getMock().getMaxDelay()));
        } catch (HttpClientErrorException e) {

            log.error("Logout request failed: {}", e.getStatusCode());

            throw new IntegrationException("error on logout", entityName, HttpStatus.BAD_REQUEST.value());
        } catch (Exception e) {
            // Any failure, including an interrupted sleep, becomes an IntegrationException with
            // 400. The data methods in this class return null instead.
            log.error("Logout request failed: {}", e.getMessage());

            throw new IntegrationException("error on logout", entityName, HttpStatus.BAD_REQUEST.value());
        }

        // On success the answer is 200 with no body, whatever the controller.
        return ResponseEntity.ok().build();
    }

    @Override
    public ResponseEntity<ValidateResponseDTO> validateSession(ControladoraDTO controladoraDTO) {
        log.debug("validate session on http://{}:{}{}", controladoraDTO.getIp(), controladoraDTO.getPort(), applicationProperties.getControlid().getEndpoint().getValidateSession());

        ResponseEntity<ValidateResponseDTO> result = null;
        try {

            Thread.sleep(RandomUtils.nextInt(applicationProperties.getMock().getMinDelay(), applicationProperties.getMock().getMaxDelay()));

            // session_is_valid is a coin flip on each call, so repeated checks against the same
            // controller can alternate between valid and invalid.
            result = ResponseEntity.ok(ValidateResponseDTO.builder().session_is_valid(RandomUtils.nextBoolean()).build());

            log.debug("Validate session request Code Return: {}", result);
        } catch (HttpClientErrorException e) {
            log.error("Validate session request failed: {}", e.getStatusCode());
        } catch (Exception e) {
            log.error("Validate session request failed: {}", e.getMessage());
        }

        if (result == null || result.getStatusCode() != HttpStatus.OK) {
            log.warn("Validate session response problem : ip={}, port={}", controladoraDTO.getIp(), controladoraDTO.getPort());
        }

        return result;
    }

    @Override
    public ResponseEntity<?> changeLogin(ControladoraDTO controladoraDTO, LoginRequestDTO loginRequestDTO) {
        log.debug("change login on http://{}:{}{}", controladoraDTO.getIp(), controladoraDTO.getPort(), applicationProperties.getControlid().getEndpoint().getChangeLogin());

        // Same contract as logout: an empty 200 on success, and an IntegrationException with 400
        // if the delay throws.
        try {
            Thread.sleep(RandomUtils.nextInt(applicationProperties.getMock().getMinDelay(), applicationProperties.getMock().getMaxDelay()));
        } catch (HttpClientErrorException e) {

            log.error("Change login request failed: {}", e.getStatusCode());

            throw new IntegrationException("error on change login/password", entityName, HttpStatus.BAD_REQUEST.value());
        } catch (Exception e) {
            log.error("Change login request failed: {}", e.getMessage());

            throw new IntegrationException("error on change login/password", entityName, HttpStatus.BAD_REQUEST.value());
        }

        return ResponseEntity.ok().build();
    }

    @Override
    public ResponseEntity<HashPasswordDTO> getHashPassword(ControladoraDTO controladoraDTO, String password) {
        log.debug("get hash on http://{}:{}{}", controladoraDTO.getIp(), controladoraDTO.getPort(), applicationProperties.getControlid().getEndpoint().getGetHashPassword());

        ResponseEntity<HashPasswordDTO> result = null;
        try {
            Thread.sleep(RandomUtils.nextInt(applicationProperties.getMock().getMinDelay(), applicationProperties.getMock().getMaxDelay()));

            // The hash and salt are constants, so every password argument yields the same
            // HashPasswordDTO.
            result = ResponseEntity.ok(HashPasswordDTO.builder().password("password").salt("xyz").build());

            log.debug("Get HashPWD request Code Return: {}", result.getStatusCode());
        } catch (HttpClientErrorException e) {
            log.error("Get HashPWD request failed: {}", e.getStatusCode());
        } catch (Exception e) {
            log.error("Get HashPWD failed: {}", e.getMessage());
        }

        if (result == null || result.getStatusCode() != HttpStatus.OK) {
            log.warn("Get HashPWD response problem : statusCode={}, ip={}, port={}", result != null ? result.getStatusCode() : null, controladoraDTO.getIp(), controladoraDTO.getPort());
        }

        return result;
    }

    @Override
    public ResponseEntity<?> deleteAdmins(ControladoraDTO controladoraDTO) {
        log.debug("delete admins on http://{}:{}{}", controladoraDTO.getIp(), controladoraDTO.getPort(), applicationProperties.getControlid().getEndpoint().getDeleteAdmins());

        try {
            // Like logout, success is an empty 200, and any exception from the delay is rethrown
            // as an IntegrationException with 400.
            Thread.sleep(RandomUtils.nextInt(applicationProperties.getMock().getMinDelay(), applicationProperties.getMock().getMaxDelay()));
        } catch (HttpClientErrorException e) {

            log.error("Delete admins request failed: {}", e.getStatusCode());

            throw new IntegrationException("error on delete admins", entityName, HttpStatus.BAD_REQUEST.value());
        } catch (Exception e) {
            log.error("Delete admins request failed: {}", e.getMessage());

            throw new IntegrationException("error on delete admins", entityName, HttpStatus.BAD_REQUEST.value());
        }

        return ResponseEntity.ok().build();
    }

    @Override
    public ResponseEntity<?> changeMasterCode(ControladoraDTO controladoraDTO, String masterCode) {
        // Logged at info level, unlike the other calls, so it appears even when debug logging is
        // off.
        log.info("change master code http://{}:{}{}", controladoraDTO.getIp(), controladoraDTO.getPort(), applicationProperties.getControlid().getEndpoint().getChangeMasterCode());

        ResponseEntity<?> result = null;
        MasterCodeDTO masterCodeDTO = new MasterCodeDTO();
        masterCodeDTO.setPassword(masterCode);

        try {

            Thread.sleep(RandomUtils.nextInt(applicationProperties.getMock().getMinDelay(), applicationProperties.getMock().getMaxDelay()));

            // The response body carries a constant password, not the masterCode argument, so
            // callers cannot read back the value they sent.
            result = ResponseEntity.ok(MasterCodeDTO.builder().password("password").build());

            log.debug("Change Master Code Return: {}", result.getStatusCode());
        } catch (HttpClientErrorException e) {
            log.error("Change Master Code  request failed: {}", e.getStatusCode());
        } catch (Exception e) {
            log.error("Change Master Code  failed: {}", e.getMessage());
        }

        // As in the other data calls, a null result means the delay failed; the warning then logs
        // a null status next to the controller's IP and port.
        if (result == null || result.getStatusCode() != HttpStatus.OK) {
            log.warn("Change Master Code  response problem : statusCode={}, ip={}, port={}", result != null ? result.getStatusCode() : null, controladoraDTO.getIp(), controladoraDTO.getPort());
        }
        return result;
    }
}
