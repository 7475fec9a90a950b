/*
 * Groups a list of FacialStatusCheckDTO entries under a single ServerType, so every entry in one
 * message shares that server type. With no JSON annotations, its keys are serverType and status.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import br.com.britetia.integration.common.controlid.module.enumerator.ServerType;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Status list of the facial controllers.
 */
@Getter
@Setter
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class FacialStatusCheckWrapperDTO {

    private ServerType serverType;
    private List<FacialStatusCheckDTO> status;
}
