/*
 * Answer to a facial screen request: a success flag plus the list of screen payload entries.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class FacialScreenResponseDTO {
    private boolean success;

    private List<FacialScreenPayloadDTO> payload;
}
