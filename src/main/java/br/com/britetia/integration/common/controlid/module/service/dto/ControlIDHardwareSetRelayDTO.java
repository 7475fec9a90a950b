/*
 * Carries one relay-setting event for a controller as a mutable bean; Lombok's @Data generates the
 * accessors, equals, hashCode and toString over all of these fields.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import java.time.LocalDateTime;

import lombok.Data;

@Data
public class ControlIDHardwareSetRelayDTO {

  private Integer accessCodeType;
  private Integer destinationZoneId;
  private String direction;
  private String displayText;
  private String identifier;
  private Integer personId;
  private Integer reader;
  private String controllerIp;
  private Integer controllerId;
  private LocalDateTime eventDateTime;
  private Short offset;
}
