/*
 * Reads and writes user photos on a controller addressed by the ip and port in ControladoraDTO,
 * with endpoint paths from ApplicationProperties. getUserImage fetches one user's image bytes and
 * swallows failures, returning null when the call throws. setImage and setFacialImages both post a
 * UserImagesDTO to the same set-image-list endpoint, wrapping each image string in a UserImageDTO.
 * setFacialImages also sends the match flag and a timestamp, and returns the per-photo results
 * parsed into UserImagesResults. Both setters turn any failure into an IntegrationException with
 * status 400.
 */
package br.com.britetia.integration.common.controlid.module.service.client.impl;

import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.exception.IntegrationException;
import br.com.britetia.integration.common.controlid.module.service.client.UserImageService;
import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.FacialCheckPhotoQualityControlIDResponseDTO;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

@Service
public class UserImageServiceImpl implements UserImageService {

    private static final Logger log = LoggerFactory.getLogger(UserImageServiceImpl.class);

    private final RestTemplate restTemplate;

    private final ApplicationProperties applicationProperties;


    /**
     * Entity name attached to every IntegrationException thrown by this class.
     */
    private static final String entityName = "UserImageServiceImpl";

    public UserImageServiceImpl(@Qualifier("controlidSessionRestTemplate") RestTemplate restTemplate, ApplicationProperties applicationProperties) {
        this.restTemplate = restTemplate;
        this.applicationProperties = applicationProperties;
    }

    @Override
    public ResponseEntity<byte[]> getUserImage(ControladoraDTO controladoraDTO, Long user_id) {
        log.debug("get user image on {}", "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort() + applicationProperties.getControlid().getEndpoint().getUserGetImage());

        ResponseEntity<byte[]> responseEntity = null;
        try {
            // RestTemplate expands the {sid} placeholder from user_id, so a user_id of 42 requests
            // ?user_id=42, and the body is read as raw bytes.
            responseEntity = restTemplate.getForEntity("http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort() + applicationProperties.getControlid().getEndpoint().getUserGetImage() + "?user_id={sid}", byte[].class, user_id);
            log.debug("get user image request Code Return: {}", responseEntity.getStatusCode());
        } catch (HttpClientErrorException e) {
            log.error("get user image request failed: {}", e.getStatusCode());
        } catch (Exception e) {
            log.error("get user image request failed: {}", e.getMessage());
        }
        // Exceptions are only logged, so responseEntity may be null here; the ternary avoids
        // reading a status from null, and null is then returned to the caller.
        if (responseEntity == null || responseEntity.getStatusCode() != HttpStatus.OK) {
            log.warn("get user image response problem : statusCode={}, ip={}, port={}", responseEntity == null ? null : responseEntity.getStatusCode(), controladoraDTO.getIp(), controladoraDTO.getPort());
        }
        return responseEntity;
    }

    @Override
    public ResponseEntity<?> setImage(ControladoraDTO controladoraDTO, Long userId, String image) {
        log.debug("set user image on {}", "http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort() + applicationProperties.getControlid().getEndpoint().getUserSetImageList());

        // Only user_id and image are set, so timestamp and match stay null and NON_NULL leaves
        // them out of the JSON.
        UserImageDTO userImageDTO = UserImageDTO.builder()
                .user_id(userId)
                .image(image)
                .build();

        // The endpoint takes a list, so the single image is sent as a one-element user_images
        // list.
        UserImagesDTO userImagesDTO = UserImagesDTO.builder()
                .user_images(Arrays.asList(userImageDTO))
                .build();

        HttpEntity<UserImagesDTO> httpEntity = new HttpEntity<>(userImagesDTO);
        try {
            // The returned location is ignored; success is judged only by the absence of an
            // exception.
            restTemplate.postForLocation(new URI("http://" + controladoraDTO.getIp() + ":" + controladoraDTO.getPort() + applicationProperties.getControlid().getEndpoint().getUserSetImageList()), httpEntity);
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
    public List<FacialCheckPhotoQualityControlIDResponseDTO.FacialPhotoQualityStatusData> setFacialImages(final ControladoraDTO controladoraDTO, final Long userId, final Boolean match, final Long timestamp, final List<String> photos) {

        // UriComponentsBuilder assembles scheme, host, port and path into a URL with no query
        // string, which postForObject receives as a plain string.
        final String uri = UriComponentsBuilder
                .fromHttpUrl("http://" + controladoraDTO.getIp())
                .port(controladoraDTO.getPort())
                .path(applicationProperties.getControlid().getEndpoint().getUserSetImageList())
                .build()
                .toString();

        log.debug("set user facial images on {}", uri);

        // Each photo becomes its own UserImageDTO sharing the same userId and timestamp, so three
        // photos produce three user_images entries. photos is streamed before the try, so a null
        // list throws before any request is made.
        final UserImagesDTO userImagesDTO = UserImagesDTO.builder()
                .match(match)
                .user_images(photos
                        .stream()
                        .map(image -> UserImageDTO.builder()
                                .user_id(userId)
                                .timestamp(timestamp)
                                .image(image)
                                .build())
                        .collect(Collectors.toList()))
                .build();

        final HttpEntity<UserImagesDTO> httpEntity = new HttpEntity<>(userImagesDTO);

        try {
            final UserImagesResults ret = restTemplate.postForObject(uri, httpEntity, UserImagesResults.class);
            // A null body, or a body with no results, falls through to the empty list below, so
            // this method never returns null.
            if (ret != null && ret.getResults() != null) {
                return ret.getResults();
            }
        } catch (HttpClientErrorException e) {
            log.error("set user facial images failed: {}", e.getStatusCode());
            throw new IntegrationException("error on set user facial images", entityName, HttpStatus.BAD_REQUEST.value());
        } catch (Exception e) {
            log.error("set user facial images failed: {}", e.getMessage());
            throw new IntegrationException("error on set user facial images", entityName, HttpStatus.BAD_REQUEST.value());
        }

        return new ArrayList<>();
    }

    /**
     * Request body for the set-image-list endpoint. NON_NULL drops match when it is not set.
     */
    @Builder
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class UserImagesDTO {
        private Boolean match;
        private List<UserImageDTO> user_images;
    }

    /**
     * One image entry in the request; under NON_NULL a null timestamp is omitted, as happens in
     * setImage.
     */
    @Builder
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class UserImageDTO {
        private Long user_id;
        private Long timestamp;
        private String image;
    }

    @Data
    public static class UserImagesResults {
        private List<FacialCheckPhotoQualityControlIDResponseDTO.FacialPhotoQualityStatusData> results;
    }
}
