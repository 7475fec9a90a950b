/*
 * Fingerprint image held as boxed bytes together with its width and height; Lombok generates the
 * accessors, both constructors and toString.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class FingerprintDTO {

    private Byte[] image;
    private Integer width;
    private Integer height;

}
