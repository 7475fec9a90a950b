/*
 * Card creation payload tying a card value to a user and device.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@AllArgsConstructor
@ToString
@Getter
@Setter
public class CreateCardDTO {

    /**
     * Snake_case names are used as JSON keys under default Jackson naming, so renaming a field
     * changes the serialized key.
     */
    private Integer user_id;

    private Integer card_value;

    private Integer device_id;
}
