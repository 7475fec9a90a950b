package br.com.britetia.integration.common.controlid.module.service.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Result of a facial photo check (user_test_image) on a controller.
 */
@ToString(callSuper = true)
public class FacialCheckPhotoQualityControlIDResponseDTO
        extends ControlIDResponseDTO<FacialCheckPhotoQualityControlIDResponseDTO.FacialPhotoQualityStatusData> {

    /**
     * What the controller answers: success, or the errors found in the image.
     */
    @Getter
    @Setter
    @ToString
    @NoArgsConstructor
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class FacialPhotoQualityStatusData {

        private Boolean success;
        /**
         * Starts empty, but JSON "errors":null sets it to null. That is why the check below tests
         * both.
         */
        private List<Error> errors = new ArrayList<>();

        public boolean isSuccess() {
            // A missing or null success counts as a failure.
            return Boolean.TRUE.equals(success);
        }

        /**
         * Code of the first error, or null when there is none.
         */
        public Integer getFirstErrorCode() {
            // Only the first error is read. An error without a code also yields null.
            return errors == null || errors.isEmpty() ? null : errors.get(0).getCode();
        }

        @Getter
        @Setter
        @ToString
        @NoArgsConstructor
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Error {

            private Integer code;
            private Info info;
        }

        @Getter
        @Setter
        @ToString
        @NoArgsConstructor
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Info {

            private Long matchUserId;
        }
    }
}
