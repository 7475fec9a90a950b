/*
 * Request body for the "users" object with a list of user values, serialized without null fields.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@Getter
@Setter
@ToString
@AllArgsConstructor
public class SaveUserDTO extends ObjectDTO {

    private List<UserValuesDTO> values;

    /**
     * Only this constructor sets "users"; the all-arguments constructor leaves the object name as
     * ObjectDTO sets it.
     */
    public SaveUserDTO() {
        super.setObject("users");
    }


}
