/*
 * Spring application event wrapping one TransactionDTO whose payload is a list of
 * UpdatePersonResponseDTO, letting a single publish report results for several people.
 */
package br.com.britetia.integration.fingerprint.controlid.module.event;

import br.com.britetia.integration.common.controlid.module.service.dto.TransactionDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.UpdatePersonResponseDTO;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.context.ApplicationEvent;

@Data
@EqualsAndHashCode(callSuper = false)
public class UpdatePersonResponseEvent extends ApplicationEvent {

    private static final long serialVersionUID = 1L;

    private final TransactionDTO<List<UpdatePersonResponseDTO>> transaction;

    public UpdatePersonResponseEvent(Object source, TransactionDTO<List<UpdatePersonResponseDTO>> transaction) {
        super(source);
        this.transaction = transaction;
    }
}
