/*
 * Spring application event that carries a transaction of person-update results, the reply side of
 * FacialUpdatePersonRequestEvent. Lombok adds a getter and toString.
 */
package br.com.britetia.integration.facial.controlid.module.event;

import br.com.britetia.integration.common.controlid.module.service.dto.TransactionDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.UpdatePersonResponseDTO;

import java.util.List;

import lombok.Getter;
import lombok.ToString;

import org.springframework.context.ApplicationEvent;

@Getter
@ToString
public class FacialUpdatePersonResponseEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds the list of update results inside the transaction, kept by reference as passed in.
	 */
	private final TransactionDTO<List<UpdatePersonResponseDTO>> transaction;

	public FacialUpdatePersonResponseEvent(Object source,
			TransactionDTO<List<UpdatePersonResponseDTO>> transaction) {
		super(source);
		this.transaction = transaction;
	}
}
