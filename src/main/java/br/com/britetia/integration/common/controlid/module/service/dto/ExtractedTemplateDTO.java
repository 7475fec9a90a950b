/*
 * Holds an Integer quality and a raw byte-array template, with Lombok builder, accessors and
 * constructors.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ExtractedTemplateDTO {

    private Integer quality;
    private byte[] template;
}
