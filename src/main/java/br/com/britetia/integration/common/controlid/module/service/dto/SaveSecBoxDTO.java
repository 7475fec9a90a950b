/*
 * Request body for the "sec_boxs" object. It carries the fields to return, the values to write and
 * a where filter, and NON_NULL omits unset parts from the JSON.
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
public class SaveSecBoxDTO extends ObjectDTO {
    private List<String> fields;
    private SecBoxValuesDTO values;
    private WhereSecBoxDTO where;

    /**
     * Only this constructor sets the object name; the all-arguments one leaves it as ObjectDTO
     * sets it.
     */
    public SaveSecBoxDTO() {
        super.setObject("sec_boxs");
    }


}
