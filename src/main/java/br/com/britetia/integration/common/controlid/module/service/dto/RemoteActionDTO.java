/*
 * Wraps the list of actions a remote action request carries.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

@Setter
@Getter
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class RemoteActionDTO {

    /**
     * Uses the same ActionDTO type as the recognition result detail.
     */
    private List<ActionDTO> actions;
}
