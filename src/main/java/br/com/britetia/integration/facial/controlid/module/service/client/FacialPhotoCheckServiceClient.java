/*
 * Validates an enrollment photo against a ControlID device's image-test endpoint. The public
 * `checkPhotoQuality` decodes the base64 photo and posts it through the retrying overload. A
 * result that fails only with listed error codes is resent with brightness rescaled by each factor
 * in turn. Every response passes through `validateIfIsTheSameUser`, which turns a face-exists
 * clash into success when the matched device user belongs to the same key access id. That check
 * loads the user via `ObjectService`, so the shared `RestTemplate` and `ObjectService` must both
 * reach the same device.
 */
package br.com.britetia.integration.facial.controlid.module.service.client;

import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.config.Constants;
import br.com.britetia.integration.common.controlid.module.service.client.ObjectService;
import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.FacialCheckPhotoQualityControlIDResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.FacialCheckPhotoQualityControlIDResponseDTO.FacialPhotoQualityStatusData;
import br.com.britetia.integration.common.controlid.module.service.dto.LoadUserDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.LoadedUserDTO;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import javax.imageio.ImageIO;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.io.InputStreamResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.Base64Utils;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

@Service
public class FacialPhotoCheckServiceClient {

    private static final Logger log = LoggerFactory.getLogger(FacialPhotoCheckServiceClient.class);

    private final RestTemplate restTemplate;

    private final ApplicationProperties appProperties;

    private final ObjectMapper objectMapper;

    private final ObjectService objectService;

    public FacialPhotoCheckServiceClient(@Qualifier("controlidSessionRestTemplate") RestTemplate restTemplate,
                                         ApplicationProperties appProperties,
                                         ObjectMapper objectMapper,
                                         ObjectService objectService
                                         ) {
        this.restTemplate = restTemplate;
        this.appProperties = appProperties;
        this.objectMapper = objectMapper;
        this.objectService = objectService;
    }

    /* Error codes for which the photo is checked again with rescaled brightness */
    private static final Integer[] errorCodes = {
         8
    };

    /**
     * Factors are tried in this order. With factor 0.75 a sample of 100 becomes 75; with 1.5 it
     * becomes 150; with 2 it becomes 200, while 200 would become 400 and is clamped to 255.
     */
    private static final float adjusts[] = { 0.75f, 1.50f, 2f };


    /**
     * Scales every colour sample by `adjust` with offset 0, editing the decoded image in place. It
     * re-encodes as jpg when the input starts with the JPEG marker and as png otherwise. It
     * returns null on I/O failure, which the caller reports as a photo-quality error.
     */
    private static byte[] rescaleOp(byte[] input, float adjust) {
        try {

            final BufferedImage inputImage = ImageIO.read(new ByteArrayInputStream(input));
            final RescaleOp rescaleOp = new RescaleOp(adjust, 0, null);
            rescaleOp.filter(inputImage, inputImage);
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ImageIO.write(inputImage, isJPEG(input) ? "jpg" : "png" , baos);
            baos.flush();
            byte[] buf = baos.toByteArray();
            baos.close();
            return buf;

        } catch (IOException e) {
            return null;
        }
    }

    /* Checks the JPEG magic number (0xFF 0xD8) */
    private static Boolean isJPEG(byte[] image) {
        try {

            // Java bytes are signed, so 0xFF reads as -1 and 0xD8 as -40.
            int byte0 = image[0];
            int byte1 = image[1];

            log.trace("JPEG magic numbers : byte0={}, byte1={}", byte0, byte1);

            if (byte0 == -1 && byte1 == -40) {
                return true;
            }

        } catch (Exception e) {
            log.error("JPEG bytes checking failed", e);
        }

        return false;
    }

    public Optional<FacialCheckPhotoQualityControlIDResponseDTO> checkPhotoQuality(String photo, String ip, Integer port,
                                                                                   Long channelId, String keyAccessId) {
        // Decoding the photo string's bytes with Base64 yields the raw image sent to the device; a
        // null photo throws before any request.
        byte[] data = Base64Utils.decode(photo.getBytes());
        Optional<FacialPhotoQualityStatusData> response = checkPhotoQuality(data, ip, port, keyAccessId);
        // An absent result means the device gave no usable body even after retries; this is passed
        // on as empty rather than as an error code.
        if (!response.isPresent())
            return Optional.empty();
        if (response.get().isSuccess())
            return Optional.of((FacialCheckPhotoQualityControlIDResponseDTO) new FacialCheckPhotoQualityControlIDResponseDTO()
                                .code(Constants.OK)
                                .data(response.get()));

        // An empty error list counts as all known, so a failure with no errors also enters the
        // brightness retries. Example: errors [8] is known, while errors [8, 5] is not and returns
        // code 5's group via the first error code.
        Function<List<FacialPhotoQualityStatusData.Error>, Boolean> fnIsKnownErrorCode = (errors) -> {
            final List<Integer> listErrorsCode = Arrays.asList(errorCodes);
            return errors.stream().allMatch(err -> listErrorsCode.contains(err.getCode()));
        };

        final boolean isKnownErrorCode = fnIsKnownErrorCode.apply(response.get().getErrors());

        if (!isKnownErrorCode)
            return Optional.of((FacialCheckPhotoQualityControlIDResponseDTO) new FacialCheckPhotoQualityControlIDResponseDTO()
                                .code(response.get().getFirstErrorCode())
                                .data(response.get()));

        // Each step sends a new rescaled copy; a result that still fails with listed codes only
        // goes on to the next factor, while any other error or the last factor stops the loop.
        for (int i = 0; i < adjusts.length; i++) {

            // Each factor is applied to the original decoded bytes, not to the previous rescaled
            // copy, so 1.5 means 1.5 times the original and not 0.75 × 1.5.
            byte[] buf = rescaleOp(data, adjusts[i]);

            if (buf == null)
                return Optional.of((FacialCheckPhotoQualityControlIDResponseDTO) new FacialCheckPhotoQualityControlIDResponseDTO()
                                .code(Constants.CHECK_PHOTO_QUALITY_ERROR)
                                .data(response.get()));

            response = checkPhotoQuality(buf, ip, port, keyAccessId);

            log.debug("Photo quality status : {}", response);

            if (response.isPresent() && response.get().isSuccess()) {
                log.warn("rescaleOp applied : keyAccessId={}, scaleFactor={}, ip={}, port={}",
                            keyAccessId, adjusts[i], ip, port);
                return Optional.of((FacialCheckPhotoQualityControlIDResponseDTO) new FacialCheckPhotoQualityControlIDResponseDTO()
                        .code(Constants.OK)
                        .data(response.get()));
            } else if (!response.isPresent()) {
                // Unlike the first request, a missing response during the retries is turned into
                // `UNKNOWN_ERROR` with no data instead of an empty result.
                return Optional.of((FacialCheckPhotoQualityControlIDResponseDTO) new FacialCheckPhotoQualityControlIDResponseDTO()
                        .code(Constants.UNKNOWN_ERROR)
                        .data(null));
            } else if (!fnIsKnownErrorCode.apply(response.get().getErrors()) || (i == adjusts.length - 1)) {
                return Optional.of((FacialCheckPhotoQualityControlIDResponseDTO) new FacialCheckPhotoQualityControlIDResponseDTO()
                                    .code(Constants.CHECK_PHOTO_QUALITY_ERROR)
                                    .data(response.get()));
            }

        }

        // Only reached when `adjusts` is empty, because the last factor always returns inside the
        // loop.
        return Optional.empty();
    }

    private Optional<FacialPhotoQualityStatusData> checkPhotoQuality(byte[] data, String ip, Integer port, String keyAccessId) {
        return checkPhotoQuality(data, ip, port, keyAccessId, 0);
    }

    protected Optional<FacialPhotoQualityStatusData> checkPhotoQuality(byte[] data,
                                                                       String ip, Integer port,
                                                                       String keyAccessId, int attempt) {
        FacialPhotoQualityStatusData photoQualityStatus = null;
        ResponseEntity<FacialPhotoQualityStatusData> responseEntity = null;

        final HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_OCTET_STREAM);

        // The URL is built from the caller's IP and port, and the match parameter comes from the
        // facial properties, so every request for one device uses the same endpoint.
        final String uri = UriComponentsBuilder.fromHttpUrl("http://" + ip)
                .port(port)
                .path("/user_test_image.fcgi?match=" + appProperties.getFacial().getMatchUserImageTest())
                .build()
                .toString();

        log.debug("Request to check photo quality : keyAccessId={}, uri={}", keyAccessId, uri);

        try {

            HttpEntity<byte[]> requestEntity = new HttpEntity<>(data, headers);
            // The photo goes out as raw octet-stream bytes, and the JSON reply is bound straight
            // to `FacialPhotoQualityStatusData`.
            responseEntity = restTemplate.postForEntity(uri, requestEntity, FacialPhotoQualityStatusData.class);

            photoQualityStatus = responseEntity.getBody();

            // The response is adjusted in place before being returned, so callers never see a
            // face-exists error that belongs to the same person.
            validateIfIsTheSameUser(photoQualityStatus, ip, port, keyAccessId);

            log.debug("Check photo quality request code return: keyAccessId={}, uri={}, code={}, result={}",
                    keyAccessId, uri, responseEntity.getStatusCode(), photoQualityStatus);

        } catch (ResourceAccessException | HttpClientErrorException e) {
            // Only failures where the POST produced no response are retried, up to attempt 3.
            // Attempts 0 through 3 give at most four requests, after which the error is logged and
            // an empty result returned.
            if (responseEntity == null && attempt < 3) {
                attempt++;
                return checkPhotoQuality(data, ip, port, keyAccessId, attempt);
            }
            log.error("Check photo quality request failed : keyAccessId={}, uri={}, message={}", keyAccessId, uri, e.getMessage());
        } catch (Exception e) {
            log.error("Check photo quality request failed : keyAccessId={}, uri={}", keyAccessId, uri, e);
        }

        // Logged as -1 when no response arrived, so the log line shows whether the device answered
        // at all.
        if (responseEntity == null || responseEntity.getStatusCode() != HttpStatus.OK) {
            log.warn("Check photo quality response problem : keyAccessId={}, uri={}, code={}, data.length={}",
                    keyAccessId, uri, responseEntity != null ? responseEntity.getStatusCode() : -1, data.length);
        }

        return Optional.ofNullable(photoQualityStatus);
    }

    /**
     * Mutates the given response: when the face-exists matches belong to the same keyAccessId, and
     * none to another person, errors are cleared and success is set.
     */
    public void validateIfIsTheSameUser(FacialPhotoQualityStatusData photoQualityStatus,
                                        String ip, Integer port, String keyAccessId) {
        if (photoQualityStatus != null && photoQualityStatus.getErrors() != null) {
            // Only face-exists errors trigger the user lookup; all other error codes leave the
            // response untouched.
            boolean faceExistsError = photoQualityStatus.getErrors().stream()
                    .anyMatch(err -> Constants.FACE_EXISTS_ERROR_CODE.equals(err.getCode()));
            if (faceExistsError) {
                final AtomicBoolean isTheSameUser = new AtomicBoolean(false);
                final AtomicBoolean isAnotherUser = new AtomicBoolean(false);
                photoQualityStatus.getErrors().stream()
                        .filter(err -> Constants.FACE_EXISTS_ERROR_CODE.equals(err.getCode()))
                        .forEach(err -> {

                            // Face-exists errors without match info are ignored here, so they
                            // neither prove the same user nor mark another user.
                            if (err.getInfo() != null && err.getInfo().getMatchUserId() != null) {
                                // A match with any other person keeps the clash, whatever the
                                // other errors say.
                                (checkIfIsTheSameUser(ip, port, keyAccessId,
                                        err.getInfo().getMatchUserId()) ? isTheSameUser : isAnotherUser).set(true);
                            }
                        });

                // Clearing the list removes every error, including non-face-exists ones, so the
                // public method then reports OK. Example: two face-exists matches for the same
                // person clear errors, but one same-person match plus one other-person match
                // leaves the response as it was.
                if (isTheSameUser.get() && !isAnotherUser.get()) {
                    photoQualityStatus.getErrors().clear();
                    photoQualityStatus.setSuccess(true);
                }
            }
        }
    }

    public boolean checkIfIsTheSameUser(String ip, Integer port, String keyAccessId, Long matchUserId) {
        return checkIfIsTheSameUser(ip, port, keyAccessId, matchUserId, 0);
    }

    private boolean checkIfIsTheSameUser(String ip, Integer port, String keyAccessId, Long matchUserId, int attempt) {
        final AtomicBoolean isTheSameUser = new AtomicBoolean(false);
        final LoadUserDTO loadUserDTO = new LoadUserDTO();
        loadUserDTO.setWhere(matchUserId);
        // The matched user is loaded from the same device by its id, so a lookup failure on the
        // device means the match is treated as another person.
        final ResponseEntity<?> loadObject = objectService.loadObject(ControladoraDTO.builder()
                .ip(ip)
                .port(String.valueOf(port))
                .build(),
                loadUserDTO,
                LoadedUserDTO.class);
        try {
            // The body is cast to String and parsed here, so `loadObject` must return the raw JSON
            // text; a parse failure is logged and the check returns false.
            final LoadedUserDTO users = objectMapper.readValue((String) loadObject.getBody(),
                    LoadedUserDTO.class);
            if (users.getUsers() != null) {
                // Same user means the device returned users and every registration starts with
                // keyAccessId followed by '@'; an empty user list is no proof of the same user.
                isTheSameUser.set(!users.getUsers().isEmpty() && users.getUsers().stream().allMatch(u -> u.getRegistration() != null &&
                        u.getRegistration().startsWith(keyAccessId + "@")));
            }
        } catch (Exception e) {
            log.error("Cannot deserialize loaded users", e);
        }
        return isTheSameUser.get();
    }


    @Builder
    public static class CheckDTO {
        CheckDTO(final String photo) {
            this.photo = photo;
        }

        @Getter
        @Setter
        private String photo;
    }

    @Builder
    public static class UpdateSubjectDTO {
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
     * Wraps a stream as a named resource for multipart bodies. The filename override supplies the
     * part's file name.
     */
    public static class MultipartInputStreamFileResource extends InputStreamResource {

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
            // Returning -1 reports an unknown length, so the single-use stream is not read just to
            // measure it before being sent.
            return -1;
        }
    }
}
