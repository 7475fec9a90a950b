package br.com.britetia.integration.common.controlid.module.service.dto;

/**
 * Adds no state. toString wraps the parent's text.
 */
public class FacialPhotoCheckResponseDTO extends ControlIDModuleResponseDTO {

    public FacialPhotoCheckResponseDTO(String keyAccessId) {
        super(keyAccessId);
    }

    @Override
    public String toString() {
        return "FacialPhotoCheckResponseDTO(super=" + super.toString() + ")";
    }
}
