/*
 * Holds the result of a remote enrollment: user id, device id, finger type and a string value.
 * Lombok supplies the accessors and constructors.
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
public class RemoteEnrollmentResponseDTO {
    private Integer user_id;
    private Integer device_id;
    private String finger_type;
    private String value;

}
