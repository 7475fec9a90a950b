/*
 * Holds the login and password sent as the JSON body of the controller's login and change_login
 * calls; both are plain strings.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Credentials sent to the controller's login and change_login.
 */
@Getter
@Setter
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class LoginRequestDTO {

    private String login;
    private String password;
}
