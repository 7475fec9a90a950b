/*
 * Links a pendency id to the controller IP it targets, plus a direction.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(of = {"pendencyId", "controllerIp"})
@NoArgsConstructor
public class ControllerInfo {

    private Integer pendencyId;
    private String controllerIp;
    private Integer direction;
}
