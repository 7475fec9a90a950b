/*
 * Simulates the controller's user-image calls under the mock profile, taking precedence over any
 * other UserImageService bean there. Each method logs the address it would call and sleeps for a
 * random delay between the configured mock bounds. It then fabricates a result without any network
 * traffic: random bytes for a read, an empty 200 for a single upload, and an empty status list for
 * facial uploads. A read that fails is swallowed and returns null, while both write methods turn
 * any failure into an IntegrationException with status 400.
 */
package br.com.britetia.integration.common.controlid.module.service.client.impl.mock;

import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.exception.IntegrationException;
import br.com.britetia.integration.common.controlid.module.service.client.UserImageService;
import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.FacialCheckPhotoQualityControlIDResponseDTO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.RandomUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Profile;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.util.UriComponentsBuilder;

@Service
@Primary
@Profile("mock")
public class UserImageServiceMockImpl implements UserImageService {

    private static final Logger log = LoggerFactory.getLogger(UserImageServiceMockImpl.class);

    private static final String entityName = "UserImageServiceMockImpl";

    private final ApplicationProperties applicationProperties;

    public UserImageServiceMockImpl(ApplicationProperties applicationProperties) {
        this.applicationProperties = applicationProperties;
    }

    @Override
    public ResponseEntity<byte[]> getUserImage(ControladoraDTO controladoraDTO, Long user_id) {
        log.debug("get user image on http://{}:{}{}", controladoraDTO.getIp(), controladoraDTO.getPort(),
                applicationProperties.getControlid().getEndpoint().getUserGetImage());

        // Stays null if the delay throws, so that case reaches the warning below and the caller
        // receives null rather than an exception.
        ResponseEntity<byte[]> responseEntity = null;

        try {
            Thread.sleep(RandomUtils.nextInt(
                    applicationProperties.getMock().getMinDelay(), applicationProperties.getMock().getMaxDelay()
            ));

            // The body is 4096 random bytes, so it has the size of a payload but no image content.
            responseEntity = ResponseEntity.ok(RandomUtils.nextBytes(4096));

            log.debug("get user image request Code Return: {}", responseEntity.getStatusCode());

        } catch (HttpClientErrorException e) {
            log.error("get user image request failed: {}", e.getStatusCode());
        } catch (Exception e) {
            log.error("get user image request failed: {}", e.getMessage());
        }

        // On the success path the status is always OK, so this warning fires only when the delay
        // failed and the response was left null.
        if (responseEntity == null || responseEntity.getStatusCode() != HttpStatus.OK) {
            log.warn("get user image response problem : statusCode={}, ip={}, port={}",
                    responseEntity != null ? responseEntity.getStatusCode() : null,
                    controladoraDTO.getIp(), controladoraDTO.getPort());
        }

        return responseEntity;
    }

    @Override
    public ResponseEntity<?> setImage(ControladoraDTO controladoraDTO, Long userId, String image) {
        log.debug("set user image on http://{}:{}{}", controladoraDTO.getIp(), controladoraDTO.getPort(),
                applicationProperties.getControlid().getEndpoint().getUserSetImageList());

        try {
            // Unlike getUserImage, a failure here is not swallowed: it propagates as a 400
            // IntegrationException.
            Thread.sleep(RandomUtils.nextInt(
                    applicationProperties.getMock().getMinDelay(), applicationProperties.getMock().getMaxDelay()
            ));
        } catch (HttpClientErrorException e) {
            log.error("set user image request failed: {}", e.getStatusCode());
            throw new IntegrationException("error on setImage", entityName, HttpStatus.BAD_REQUEST.value());
        } catch (Exception e) {
            log.error("set user image request failed: {}", e.getMessage());
            throw new IntegrationException("error on setImage", entityName, HttpStatus.BAD_REQUEST.value());
        }

        return ResponseEntity.ok().build();
    }

    @Override
    public List<FacialCheckPhotoQualityControlIDResponseDTO.FacialPhotoQualityStatusData> setFacialImages(ControladoraDTO controladoraDTO, Long userId, Boolean match, Long timestamp, List<String> photos) {
        final String uri = UriComponentsBuilder
                .fromHttpUrl("http://" + controladoraDTO.getIp())
                .port(controladoraDTO.getPort())
                .path(applicationProperties.getControlid().getEndpoint().getUserSetImageList()).build().toString();

        log.debug("set user facial images on {}", uri);

        try {
            Thread.sleep(RandomUtils.nextInt(
                    applicationProperties.getMock().getMinDelay(), applicationProperties.getMock().getMaxDelay()
            ));
        } catch (HttpClientErrorException e) {
            log.error("set user facial images failed: {}", e.getStatusCode());
            throw new IntegrationException("error on set user facial images", entityName, HttpStatus.BAD_REQUEST.value());
        } catch (Exception e) {
            log.error("set user facial images failed: {}", e.getMessage());
            throw new IntegrationException("error on set user facial images", entityName, HttpStatus.BAD_REQUEST.value());
        }

        // An empty list means no per-photo quality status is reported, whatever photos, match flag
        // or timestamp were passed.
        return new ArrayList<>();
    }
}
