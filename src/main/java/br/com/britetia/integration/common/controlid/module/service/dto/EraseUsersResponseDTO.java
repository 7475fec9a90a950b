package br.com.britetia.integration.common.controlid.module.service.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Result of an erase-users operation against a controller.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class EraseUsersResponseDTO {

    /** Clear operation completed OK. */
    public static final int STATUS_SUCCESS = 0;
    /** Generic failure — see {@code message} for the error. */
    public static final int STATUS_FAILED = -1;
    /** The operation is not implemented by the controller. */
    public static final int STATUS_NOT_IMPLEMENTED = 40401;

    private String txId;
    private Integer controllerId;
    private String controllerIp;
    private String source;
    /**
     * Boxed so an absent status stays null instead of defaulting to 0, which would read as
     * success.
     */
    private Integer status;
    private String message;

    /** Convenience: {@code true} when the status is {@link #STATUS_SUCCESS}. */
    public Boolean getSuccess() {
        // Comparing from the constant side keeps this null-safe: a null status yields false rather
        // than throwing, and so does STATUS_NOT_IMPLEMENTED.
        return Integer.valueOf(STATUS_SUCCESS).equals(status);
    }
}
