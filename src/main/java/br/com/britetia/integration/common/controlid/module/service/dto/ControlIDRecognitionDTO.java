/*
 * Holds the data of one recognition event from a controller, with Lombok supplying accessors, a
 * builder and both constructors.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import br.com.britetia.integration.common.controlid.module.enumerator.ServerType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ControlIDRecognitionDTO {

  private String keyAccessId;
  private Long channelId;
  private String controllerIp;
  private String screenToken;
  private Long epochSecond;
  private String identifier;
  private Integer reader;
  private ServerType serverType;

  /**
   * Written by hand instead of generated, so screenToken never appears in the text; channelId is
   * quoted like the strings.
   */
  @Override
  public String toString() {
    return "ControlIDRecognitionDTO={" +
        "keyAccessId='" + keyAccessId + '\'' +
        ", channelId='" + channelId + '\'' +
        ", controllerIp='" + controllerIp + '\'' +
        ", identifier='" + identifier + '\'' +
        ", epochSecond=" + epochSecond +
        ", reader=" + reader +
        ", serverType='" + serverType + '\'' +
        '}';
  }
}
