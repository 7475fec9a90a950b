/*
 * Builds a filter whose single cards property holds a card record carrying one criterion. Each
 * setter replaces cards with a fresh record, so calling two setters keeps only the last criterion.
 * NON_NULL inclusion omits cards entirely while no setter has run.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import br.com.britetia.integration.common.controlid.module.service.helper.ControlIDHelper;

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
public class WhereCardDTO {
    private CardValuesDTO cards;

    public void setId(Long id) {
        CardValuesDTO card = new CardValuesDTO();
        card.setId(id);
        cards = card;
    }

    /**
     * The identifier is first converted by ControlIDHelper, so a 10-digit identifier with a first
     * part of 255 or less ends up packed into one long. An identifier of any other length that is
     * not numeric throws from Long.valueOf before the card is created.
     */
    public void setValue(String identifier) {
        CardValuesDTO card = new CardValuesDTO();
        card.setValue(ControlIDHelper.convertFromKeyAccessCardValueToControlIDCardValue(identifier));
        cards = card;
    }

    public void setUserId(Long userId) {
        CardValuesDTO card = new CardValuesDTO();
        card.setUser_id(userId);
        cards = card;
    }

}
