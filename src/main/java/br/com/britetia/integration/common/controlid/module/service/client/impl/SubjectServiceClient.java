/*
 * Runs subject operations against a controller. Recognition, deletion and list retrieval go
 * through the injected ControlIDService. Update and fetch-by-id call the device's /subject/{sid}
 * path directly with RestTemplate. Each operation has an entry point that starts at attempt 0 and
 * a recursive variant that retries on ResourceAccessException or HttpClientErrorException while
 * attempt is below 3, which allows up to four calls. Recognition returns an empty Optional on
 * failure. The other operations throw an IntegrationException carrying a constant specific to the
 * operation.
 */
package br.com.britetia.integration.common.controlid.module.service.client.impl;

import br.com.britetia.integration.common.controlid.module.config.Constants;
import br.com.britetia.integration.common.controlid.module.exception.IntegrationException;
import br.com.britetia.integration.common.controlid.module.service.ControlIDService;
import br.com.britetia.integration.common.controlid.module.service.config.ConfigRequest;
import br.com.britetia.integration.common.controlid.module.service.dto.BiometryDto;
import br.com.britetia.integration.common.controlid.module.service.dto.DeletePersonControlIDResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.GetSubjectListControlIDResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.RecognizeControlIDResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SaveSubjectControlIDResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SaveSubjectRequestDTO;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Optional;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.io.InputStreamResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

@Service
public class SubjectServiceClient {
    private static final Logger log = LoggerFactory.getLogger(SubjectServiceClient.class);

    private final RestTemplate restTemplate;
    /**
     * Handles recognize, delete and list calls. Update and get-by-id bypass it and use
     * restTemplate instead.
     */
    private final ControlIDService biometryService;

    public SubjectServiceClient(@Qualifier("controlidSessionRestTemplate") RestTemplate restTemplate, ControlIDService biometryService) {
        this.restTemplate = restTemplate;
        this.biometryService = biometryService;
    }

    public Optional<RecognizeControlIDResponseDTO> recognize(BiometryDto biometry, String ip, Integer port, Long channelId, String keyAccessId, ConfigRequest config) {
        // Starts the retry counter at 0.
        return this.recognize(biometry, ip, port, channelId, keyAccessId, config, 0);
    }

    public Optional<RecognizeControlIDResponseDTO> recognize(BiometryDto biometry, String ip, Integer port, Long channelId, String keyAccessId, ConfigRequest config, int attempt) {
        // Stays null if every attempt fails, which makes the result an empty Optional instead of
        // an exception.
        RecognizeControlIDResponseDTO recognizeControlIDResponseDTO = null;

        try {
            recognizeControlIDResponseDTO = biometryService.exists(ip, port, biometry, keyAccessId, config);
            // If exists returns null, this call throws NullPointerException, which the generic
            // branch catches without a retry, so the result is empty.
            log.debug("Recognize request Code Return: {}", recognizeControlIDResponseDTO.getError());
        } catch (ResourceAccessException | HttpClientErrorException e) {
            // attempt values 0, 1 and 2 recurse and value 3 stops, giving four calls in all. The
            // recursive result is returned directly, so only the last frame logs.
            if (attempt < 3) return this.recognize(biometry, ip, port, channelId, keyAccessId, config, ++attempt);
            log.error("Check request failed: {}", e.getMessage());
        } catch (Exception e) {
            // Any other exception is logged with its stack trace and is not retried.
            log.error("Recognize request failed: {}", e.getMessage(), e);
        }
        return Optional.ofNullable(recognizeControlIDResponseDTO);
    }

    /**
     * Delete a subject.
     *
     * @param subjectId {@link Integer}
     * @return {@link DeletePersonControlIDResponseDTO}
     */
    public Optional<DeletePersonControlIDResponseDTO> deleteSubject(Integer subjectId, ConfigRequest config) {
        return this.deleteSubject(subjectId, config, 0);
    }

    /**
     * Delete a subject.
     *
     * @param subjectId {@link Integer}
     * @return {@link DeletePersonControlIDResponseDTO}
     */
    public Optional<DeletePersonControlIDResponseDTO> deleteSubject(Integer subjectId, ConfigRequest config, int attempt) {
        DeletePersonControlIDResponseDTO response = null;

        try {
            response = biometryService.delete(subjectId, config);
            log.debug("Delete subject request Code Return: {}", response.getCode());
        } catch (ResourceAccessException | HttpClientErrorException e) {
            // Same retry rule as recognize: at most four calls before the error is logged.
            if (attempt < 3) return this.deleteSubject(subjectId, config, ++attempt);
            log.error("Check request failed: {}", e.getMessage());
        } catch (Exception e) {
            log.error("Delete subject request failed: {}", e.getMessage());
        }

        // Every failure, whether retries ran out or the exception was not retryable, becomes an
        // IntegrationException with DELETE_SUBJECT_ERROR. A returned Optional therefore always
        // holds a value.
        if (response == null) {
            log.warn("Delete subject response problem : subjectId={}, ip={}, port={}", subjectId, config.getControllerIp(), config.getControllerPort());
            throw new IntegrationException("Http status not ok", "SubjectServiceClient", Constants.DELETE_SUBJECT_ERROR);
        }

        return Optional.ofNullable(response);
    }

    /**
     * Save a subject.
     *
     * @param subjectId {@link Integer}
     * @return {@link SaveSubjectControlIDResponseDTO}
     */
    public Optional<SaveSubjectControlIDResponseDTO> updateSubject(Integer subjectId, SaveSubjectRequestDTO saveSubjectRequestDTO, String ip, Integer port) {
        return this.updateSubject(subjectId, saveSubjectRequestDTO, ip, port, 0);
    }

    /**
     * Save a subject.
     *
     * @param subjectId {@link Integer}
     * @return {@link SaveSubjectControlIDResponseDTO}
     */
    public Optional<SaveSubjectControlIDResponseDTO> updateSubject(Integer subjectId, SaveSubjectRequestDTO saveSubjectRequestDTO, String ip, Integer port, int attempt) {
        SaveSubjectControlIDResponseDTO saveSubjectResponseDTO = null;
        HttpHeaders headers = new HttpHeaders();
        // The request body is sent as JSON.
        headers.setContentType(MediaType.APPLICATION_JSON);
        ResponseEntity<SaveSubjectControlIDResponseDTO> responseEntity = null;

        try {
            HttpEntity<SaveSubjectRequestDTO> entity = new HttpEntity<>(saveSubjectRequestDTO, headers);
            responseEntity = restTemplate
                .exchange("http://" + ip + ":" + port + "/subject/{sid}", HttpMethod.PUT, entity, SaveSubjectControlIDResponseDTO.class, subjectId);
            saveSubjectResponseDTO = responseEntity.getBody();
            log.debug("save subject request Code Return: {}", responseEntity.getStatusCode());
        } catch (ResourceAccessException | HttpClientErrorException e) {
            // Retries only while no response entity has been received, with the same limit of four
            // calls. An HttpServerErrorException, if the template raises one, falls to the generic
            // branch and is not retried.
            if (responseEntity == null && attempt < 3) return this.updateSubject(subjectId, saveSubjectRequestDTO, ip, port, ++attempt);
            log.error("Check request failed: {}", e.getMessage());
        } catch (Exception e) {
            log.error("save subject request failed: {}", e.getMessage());
        }

        // Any status other than 200 also throws, including another 2xx such as 204. A value of -1
        // is logged when no response exists.
        if (responseEntity == null || responseEntity.getStatusCode() != HttpStatus.OK) {
            log.warn(
                "Update subject response problem : statusCode={}, ip={}, port={}, subjectId={}, dto={}",
                responseEntity != null ? responseEntity.getStatusCode() : -1,
                ip,
                port,
                subjectId,
                saveSubjectRequestDTO
            );
            throw new IntegrationException("Http status not ok", "SubjectServiceClient", Constants.UPDATE_SUBJECT_ERROR);
        }

        // The body may be null even on a 200, so the Optional can be empty.
        return Optional.ofNullable(saveSubjectResponseDTO);
    }

    /**
     * Get the subject list.
     *
     * @param keyAccessId {@link String}
     * @return {@link GetSubjectListControlIDResponseDTO}
     */
    public Optional<GetSubjectListControlIDResponseDTO> getSubjectList(String keyAccessId, ConfigRequest config) {
        return this.getSubjectList(keyAccessId, config, 0);
    }

    /**
     * Get the subject list.
     *
     * @param keyAccessId {@link String}
     * @return {@link GetSubjectListControlIDResponseDTO}
     */
    public Optional<GetSubjectListControlIDResponseDTO> getSubjectList(String keyAccessId, ConfigRequest config, int attempt) {
        GetSubjectListControlIDResponseDTO response = null;

        try {
            // Both the controller DTO and the full config are passed on to the service.
            response = biometryService.getUserList(keyAccessId, config.getControladoraDTO(), config);
            log.info("get subject list request Code Return: {}", response.getCode());
        } catch (ResourceAccessException | HttpClientErrorException e) {
            if (attempt < 3) return this.getSubjectList(keyAccessId, config, ++attempt);
            log.error("Check request failed: {}", e.getMessage());
        } catch (Exception e) {
            log.error("get subject list request failed: {}", e.getMessage());
        }

        // Any failure here becomes an IntegrationException with GET_SUBJECT_LIST_ERROR.
        if (response == null) {
            log.warn(
                "Get subject list response problem : ip={}, port={}, keyAccessId={}",
                config.getControllerIp(),
                config.getControllerPort(),
                keyAccessId
            );
            throw new IntegrationException("Http status not ok", "SubjectServiceClient", Constants.GET_SUBJECT_LIST_ERROR);
        }

        return Optional.ofNullable(response);
    }

    /**
     * Get a subject.
     *
     * @param subjectId {@link Long}
     * @return {@link SaveSubjectControlIDResponseDTO}
     */
    public Optional<SaveSubjectControlIDResponseDTO> getSubjectById(Long subjectId, String ip, Integer port) {
        return this.getSubjectById(subjectId, ip, port, 0);
    }

    /**
     * Get a subject.
     *
     * @param subjectId {@link Long}
     * @return {@link SaveSubjectControlIDResponseDTO}
     */
    public Optional<SaveSubjectControlIDResponseDTO> getSubjectById(Long subjectId, String ip, Integer port, int attempt) {
        ResponseEntity<SaveSubjectControlIDResponseDTO> responseEntity = null;

        try {
            log.debug("Request get subject by id : {}", subjectId);
            responseEntity =
                restTemplate.getForEntity("http://" + ip + ":" + port + "/subject/{sid}", SaveSubjectControlIDResponseDTO.class, subjectId);
            SaveSubjectControlIDResponseDTO saveSubjectResponseDTO = responseEntity.getBody();
            log.info("get subject request response : {}", saveSubjectResponseDTO);
            // A response without an exception returns here whatever its status, and a null body
            // gives an empty Optional.
            return Optional.ofNullable(saveSubjectResponseDTO);
        } catch (ResourceAccessException | HttpClientErrorException e) {
            // Same retry rule as updateSubject: only while no response exists and attempt is below
            // 3.
            if (responseEntity == null && attempt < 3) return this.getSubjectById(subjectId, ip, port, ++attempt);
            log.error("Check request failed: {}", e.getMessage());
        } catch (Exception e) {
            log.error("get subject request failed: {}", e.getMessage(), e);
        }

        if (responseEntity == null || responseEntity.getStatusCode() != HttpStatus.OK) {
            log.warn(
                "Get subject by id response problem : statusCode={}, ip={}, port={}, subjectId={}",
                responseEntity != null ? responseEntity.getStatusCode() : -1,
                ip,
                port,
                subjectId
            );
            throw new IntegrationException("Http status not ok", "SubjectServiceClient", Constants.GET_SUBJECT_BY_ID_ERROR);
        }
        // Returned only when an exception was caught while a 200 response entity was already held.
        return Optional.empty();
    }

    /**
     * Request body holding a single photo string.
     */
    @Builder
    public static class CheckDTO {
        /**
         * Package-private, so instances come from the Lombok builder or from code in this package.
         * Its parameters must match the fields in order for the generated builder to compile.
         */
        CheckDTO(final String photo) {
            this.photo = photo;
        }

        @Getter
        @Setter
        private String photo;
    }

    @Builder
    public static class UpdateSubjectDTO {
        /**
         * The snake-case field names give Lombok getters getSubject_type and getPhoto_ids. Under
         * Jackson's default naming these serialize as subject_type and photo_ids.
         */
        UpdateSubjectDTO(final Integer subject_type, final List<Integer> photo_ids) {
            this.subject_type = subject_type;
            this.photo_ids = photo_ids;
        }

        @Getter
        @Setter
        private Integer subject_type;

        @Getter
        @Setter
        private List<Integer> photo_ids;
    }

    /**
     * Wraps an InputStream as a multipart file part with a given name.
     */
    public static class MultipartInputStreamFileResource extends InputStreamResource {

        /**
         * Reported as the part's file name, which InputStreamResource does not supply on its own.
         */
        private final String filename;

        MultipartInputStreamFileResource(InputStream inputStream, String filename) {
            super(inputStream);
            this.filename = filename;
        }

        @Override
        public String getFilename() {
            return this.filename;
        }

        @Override
        public long contentLength() throws IOException {
            // Returning -1 marks the length as unknown. Without this override, InputStreamResource
            // would read the whole stream to count its bytes and consume it before the upload.
            return -1;
        }
    }
}
