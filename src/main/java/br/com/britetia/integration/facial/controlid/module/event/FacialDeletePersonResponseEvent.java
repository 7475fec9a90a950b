/*
 * Spring application event that carries a transaction of person-deletion results, as the
 * counterpart of FacialDeletePersonRequestEvent. Lombok adds a getter and toString.
 */
package br.com.britetia.integration.facial.controlid.module.event;

import br.com.britetia.integration.common.controlid.module.service.dto.DeletePersonResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.TransactionDTO;

import java.util.List;

import lombok.Getter;
import lombok.ToString;

import org.springframework.context.ApplicationEvent;

@Getter
@ToString
public class FacialDeletePersonResponseEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * One result per entry in the wrapped list, kept by reference as passed to the constructor.
	 */
	private final TransactionDTO<List<DeletePersonResponseDTO>> transaction;

	public FacialDeletePersonResponseEvent(Object source,
			TransactionDTO<List<DeletePersonResponseDTO>> transaction) {
		super(source);
		this.transaction = transaction;
	}
}
