/*
 * Spring application event that carries a transaction of person-save results, the reply side of
 * FacialSavePersonRequestEvent. Lombok adds a getter and toString.
 */
package br.com.britetia.integration.facial.controlid.module.event;

import br.com.britetia.integration.common.controlid.module.service.dto.SavePersonResponseDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.TransactionDTO;

import java.util.List;

import lombok.Getter;
import lombok.ToString;

import org.springframework.context.ApplicationEvent;

@Getter
@ToString
public class FacialSavePersonResponseEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds the list of save results inside the transaction, kept by reference as passed in.
	 */
	private final TransactionDTO<List<SavePersonResponseDTO>> transaction;

	public FacialSavePersonResponseEvent(Object source,
			TransactionDTO<List<SavePersonResponseDTO>> transaction) {
		super(source);
		this.transaction = transaction;
	}
}
