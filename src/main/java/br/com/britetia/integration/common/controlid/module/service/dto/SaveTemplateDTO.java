/*
 * Request body for the "templates" object, holding a list of template values.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

@Getter
@Setter
@ToString
@AllArgsConstructor
public class SaveTemplateDTO extends ObjectDTO {

    private List<TemplateValuesDTO> values;

    public SaveTemplateDTO() {
        super.setObject("templates");
    }


}
