/*
 * Holds the fields of a remote authorization event: event code, user id, name, image flag, portal
 * id and a list of ActionDTO actions. Lombok generates getters, setters, both constructors and
 * toString.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class RemoteAuthorizationDTO {
    private Integer event;
    private Integer user_id;
    private String user_name;
    private Boolean user_image;
    private String portal_id;

    private List<ActionDTO> actions;
}
