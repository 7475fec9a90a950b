/*
 * Result of a facial photo check, built from the access key id and holding only what the base
 * response type holds.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import lombok.ToString;

@ToString(callSuper = true)
public class FacialPhotoCheckResponseDTO extends ControlIDModuleResponseDTO {

    public FacialPhotoCheckResponseDTO(String keyAccessId) {
        super(keyAccessId);
    }

}
