/*
 * Wraps a single recognition result detail under a "result" property, the envelope returned for a
 * face recognition answer.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@Builder
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class RecognitionResultDTO {

    private RecognitionResultDetailDTO result;

    /**
     * Builds the same disabled-controller denial as the detail factory, already wrapped, for the
     * given portal.
     */
    public static RecognitionResultDTO disabledController(final Long portalId) {
        var detail = RecognitionResultDetailDTO.disabledController(portalId);
        return RecognitionResultDTO.builder().result(detail).build();
    }
}
