/*
 * Wraps a sec_boxs record used as an id filter; setId swaps in a new record holding only that id,
 * and NON_NULL omits sec_boxs while unset.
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
public class WhereSecBoxDTO {
    private SecBoxValuesDTO sec_boxs;

    public void setId(Long id) {
        // The local variable shadows the field, so the assignment needs this.
        SecBoxValuesDTO sec_boxs = new SecBoxValuesDTO();
        sec_boxs.setId(id);
        this.sec_boxs = sec_boxs;
    }
}
