package br.com.britetia.integration.common.controlid.module.service.dto;

import java.util.List;

/**
 * payload stays null until set. toString prints each element through its own toString.
 */
public class FacialScreenResponseDTO {
    private boolean success;

    private
    List<FacialScreenPayloadDTO> payload;

    public boolean isSuccess() {
        return this.success;
    }

    public List<FacialScreenPayloadDTO> getPayload() {
        return this.payload;
    }

    public void setSuccess(final boolean success) {
        this.success = success;
    }

    public void setPayload(final List<FacialScreenPayloadDTO> payload) {
        this.payload = payload;
    }

    @Override
    public String toString() {
        return "FacialScreenResponseDTO(success=" + this.isSuccess() + ", payload=" + this.getPayload() + ")";
    }
}
