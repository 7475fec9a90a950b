/*
 * Spring application event that carries a transaction of person-deletion requests from its source
 * to any listener. Lombok adds a getter and toString for the payload.
 */
package br.com.britetia.integration.facial.controlid.module.event;

import br.com.britetia.integration.common.controlid.module.service.dto.DeletePersonRequestDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.TransactionDTO;

import java.util.List;

import lombok.Getter;
import lombok.ToString;

import org.springframework.context.ApplicationEvent;

@Getter
@ToString
public class FacialDeletePersonRequestEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * The transaction wraps a list, so one event can request several deletions at once. The
	 * reference is stored as given.
	 */
	private final TransactionDTO<List<DeletePersonRequestDTO>> transaction;

	public FacialDeletePersonRequestEvent(Object source, TransactionDTO<List<DeletePersonRequestDTO>> transaction) {
		super(source);
		this.transaction = transaction;
	}
}
