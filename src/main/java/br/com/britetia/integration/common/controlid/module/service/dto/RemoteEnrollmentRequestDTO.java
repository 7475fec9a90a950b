/*
 * Mutable bean for a remote enrollment request. It holds the enrollment type, save and sync flags,
 * the target user id, a panic-finger value, a registration string and a message.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class RemoteEnrollmentRequestDTO {

    private String type;
    private Boolean save;
    private Integer user_id;
    private Integer panic_finger;
    private String registration;
    private String msg;
    private Boolean sync;
}
