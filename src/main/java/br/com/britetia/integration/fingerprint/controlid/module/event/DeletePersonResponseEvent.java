/*
 * Application event carrying a TransactionDTO whose payload is a list of person-deletion results,
 * mirroring DeletePersonRequestEvent. Because the field is final, @Data generates only a getter,
 * and the transaction is fixed when the event is built.
 */
package br.com.britetia.integration.fingerprint.controlid.module.event;

import br.com.britetia.integration.common.controlid.module.service.dto.DeletePersonResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.TransactionDTO;

import java.util.List;

import org.springframework.context.ApplicationEvent;

import lombok.Data;

@Data
public class DeletePersonResponseEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	private final TransactionDTO<List<DeletePersonResponseDTO>> transaction;

	public DeletePersonResponseEvent(Object source, TransactionDTO<List<DeletePersonResponseDTO>> transaction) {
		super(source);
		this.transaction = transaction;
	}

}
