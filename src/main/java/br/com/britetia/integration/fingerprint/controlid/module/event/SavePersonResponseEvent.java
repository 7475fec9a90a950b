/*
 * Spring application event wrapping one TransactionDTO whose payload is a list of
 * SavePersonResponseDTO, so one publish carries results for several people.
 */
package br.com.britetia.integration.fingerprint.controlid.module.event;

import br.com.britetia.integration.common.controlid.module.service.dto.SavePersonResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.TransactionDTO;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.context.ApplicationEvent;

@Data
@EqualsAndHashCode(callSuper = false)
public class SavePersonResponseEvent extends ApplicationEvent {

    private static final long serialVersionUID = 1L;

    private final TransactionDTO<List<SavePersonResponseDTO>> transaction;

    public SavePersonResponseEvent(Object source, TransactionDTO<List<SavePersonResponseDTO>> transaction) {
        super(source);
        this.transaction = transaction;
    }
}
