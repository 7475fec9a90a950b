package br.com.britetia.integration.common.controlid.module.service.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * One fingerprint of a person: the raw grayscale image (base64 in JSON), its size and the finger order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class BiometryDto {

    /**
     * Jackson writes byte[] as base64 text and reads base64 back into bytes.
     */
    private byte[] template;
    /**
     * Width and height of the image held in template.
     */
    private Integer width;
    private Integer height;
    private String order;
}
