/*
 * Request body that names the "cards" object and carries a list of card values. Because of
 * NON_NULL, null fields are left out of the JSON.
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
public class SaveCardDTO extends ObjectDTO {

    private List<CardValuesDTO> values;

    /**
     * Only this constructor sets the object name to "cards"; the all-arguments constructor sets
     * values alone.
     */
    public SaveCardDTO() {
        super.setObject("cards");
    }
}
