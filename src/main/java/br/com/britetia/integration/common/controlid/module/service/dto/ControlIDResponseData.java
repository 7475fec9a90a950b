/*
 * Mutable Lombok holder for one access event's values plus the controller IP, with a builder,
 * setters, and equality and hashing over all eight fields.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ControlIDResponseData {

    private Integer accessCodeType;
    private Integer destinationZoneId;
    private String direction;
    private String displayText;
    private String identifier;
    private Integer personId;
    private String reader;
    private String controllerIp;
}
