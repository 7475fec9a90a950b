/*
 * Person data found by a recognition: user id, raw custom bytes, name, key access id, card number
 * and password.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@ToString
@Builder
public class RecognizeControlIDPersonResponseDTO {

    private Integer userId;
    private byte[] customData;
    private String name;
    private String keyaccessId;
    private String cardNumber;
    private String password;

}
