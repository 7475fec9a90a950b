/*
 * Status snapshot of one facial channel, with its name, active and online flags and server type,
 * built through Lombok's builder.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import br.com.britetia.integration.common.controlid.module.enumerator.ServerType;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class FacialStatusCheckDTO {
    private Long channelId;
    private String name;
    private boolean active;
    private boolean online;
    private ServerType serverType;
}
