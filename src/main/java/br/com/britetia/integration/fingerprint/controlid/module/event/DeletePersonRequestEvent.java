/*
 * Application event carrying a TransactionDTO whose payload is a list of person-deletion requests.
 * DeletePersonResponseEvent has the same shape for results. The field is final, so @Data yields a
 * getter only.
 */
package br.com.britetia.integration.fingerprint.controlid.module.event;

import br.com.britetia.integration.common.controlid.module.service.dto.DeletePersonRequestDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.TransactionDTO;

import java.util.List;

import org.springframework.context.ApplicationEvent;

import lombok.Data;

@Data
public class DeletePersonRequestEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	private final TransactionDTO<List<DeletePersonRequestDTO>> transaction;

	public DeletePersonRequestEvent(Object source, TransactionDTO<List<DeletePersonRequestDTO>> transaction) {
		super(source);
		this.transaction = transaction;
	}

}
