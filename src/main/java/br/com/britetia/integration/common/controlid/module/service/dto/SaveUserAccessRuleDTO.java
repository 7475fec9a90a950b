/*
 * Request body for the "user_access_rules" object with a list of rule values. Both constructors
 * set the object name, and NON_NULL keeps null fields out of the JSON.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@Getter
@Setter
@ToString
public class SaveUserAccessRuleDTO extends ObjectDTO {

    private List<UserAccessRuleValuesDTO> values;

    public SaveUserAccessRuleDTO() {
        super.setObject("user_access_rules");
    }

    public SaveUserAccessRuleDTO(List<UserAccessRuleValuesDTO> values) {
        super.setObject("user_access_rules");
        this.values = values;
    }

}
