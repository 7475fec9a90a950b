/*
 * Groups a channel id, a controller IP, a description, a source, an integer status and two Boolean
 * flags, newSession and facialConfig; Lombok supplies the accessors, builder and constructors.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ConfigPayloadResponseDTO {
    private Long channelId;
    private String controllerIp;
    private String description;
    private String source;
    private Integer status;
    private Boolean newSession;
    private Boolean facialConfig;
}
