/*
 * Pairs a recognized person with an integer error code for one recognition call.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@ToString
@Builder
public class RecognizeControlIDResponseDTO {

    private RecognizeControlIDPersonResponseDTO person;
    private Integer error;

}
