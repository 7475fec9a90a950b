/*
 * Same shape as the fingerprint creation payload, but its list holds template entries instead.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@AllArgsConstructor
@ToString
@Getter
@Setter
public class CreateTemplateDTO {

    private Integer user_id;

    private Integer finger_type;

    private Integer device_id;

    /**
     * Although named fingerprints, this list holds TemplateDTO elements; the field name is its
     * JSON key.
     */
    private List<TemplateDTO> fingerprints;
}
