/*
 * Carries one row of the facial screen listing. The tests expect screenToken to hold the
 * controller IP and cameraName the name configured for it.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * One active facial controller in the screen listing.
 */
@Getter
@Setter
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class FacialScreenPayloadDTO {

    private String cameraName;
    private String screenToken;
    private Long deviceId;
    private String source;
    private Integer status;
    private Long channelId;
    private String name;
}
