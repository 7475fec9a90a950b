/*
 * Spring application event wrapping one TransactionDTO whose payload is a list of
 * SavePersonRequestDTO, so one publish can carry several people.
 */
package br.com.britetia.integration.fingerprint.controlid.module.event;

import br.com.britetia.integration.common.controlid.module.service.dto.SavePersonRequestDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.TransactionDTO;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.context.ApplicationEvent;

@Data
@EqualsAndHashCode(callSuper = false)
public class SavePersonRequestEvent extends ApplicationEvent {

    private static final long serialVersionUID = 1L;

    private final TransactionDTO<List<SavePersonRequestDTO>> transaction;

    public SavePersonRequestEvent(Object source, TransactionDTO<List<SavePersonRequestDTO>> transaction) {
        super(source);
        this.transaction = transaction;
    }
}
