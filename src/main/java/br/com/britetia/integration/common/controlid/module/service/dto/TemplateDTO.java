/*
 * Holds an image as a boxed Byte array with its width and height.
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
public class TemplateDTO {

    private Byte[] image;
    private Integer width;
    private Integer height;
}
