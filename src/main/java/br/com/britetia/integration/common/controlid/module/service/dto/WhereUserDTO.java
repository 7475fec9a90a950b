/*
 * Builds a user filter that holds exactly one criterion, an id or a registration, inside a fresh
 * UserValuesDTO. Because that class also uses NON_NULL inclusion, only the chosen field reaches
 * the JSON.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@JsonInclude(JsonInclude.Include.NON_NULL)
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class WhereUserDTO {

    private UserValuesDTO users;

    public void setId(Long id) {
        UserValuesDTO user = new UserValuesDTO();
        user.setId(id);
        users = user;
    }

    /**
     * Replaces any earlier criterion, so calling setId and then this setter keeps only the
     * registration.
     */
    public void setRegistration(String keyaccessid) {
        UserValuesDTO user = new UserValuesDTO();
        user.setRegistration(keyaccessid);
        users = user;
    }
}
