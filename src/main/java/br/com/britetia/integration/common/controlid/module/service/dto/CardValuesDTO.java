/*
 * Holds a card record with an id, a numeric value and a user id, and Jackson omits null fields.
 * Text card values are turned into a Long on the way in.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import br.com.britetia.integration.common.controlid.module.service.helper.ControlIDHelper;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CardValuesDTO {

    private Long id;

    private Long value;

    private Long user_id;

    // Converts a KeyAccess card value into the numeric format used by Control iD
    public void setValue(String value){
        this.value = ControlIDHelper.convertFromKeyAccessCardValueToControlIDCardValue(value);
    }

    /**
     * Stores the number exactly as given, with no conversion, unlike the String overload, which
     * passes the text through ControlIDHelper first.
     */
    public void setValue(Long value){
        this.value = value;
    }
}
