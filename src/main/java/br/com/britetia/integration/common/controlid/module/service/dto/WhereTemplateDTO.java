/*
 * Wraps a templates record that filters by user id; setUserId replaces the field with a new record
 * holding only that id, and NON_NULL omits templates while it is unset.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@JsonInclude(JsonInclude.Include.NON_NULL)
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@ToString
public class WhereTemplateDTO {
    private TemplateValuesDTO templates;

    public void setUserId(Long userId){
        TemplateValuesDTO templates = new TemplateValuesDTO();
        templates.setUser_id(userId);
        this.templates = templates;
    }
}
