/*
 * Spring application event that carries a transaction of person-save requests to any listener.
 * Lombok adds a getter and toString for the payload.
 */
package br.com.britetia.integration.facial.controlid.module.event;

import br.com.britetia.integration.common.controlid.module.service.dto.SavePersonRequestDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.TransactionDTO;

import java.util.List;

import lombok.Getter;
import lombok.ToString;

import org.springframework.context.ApplicationEvent;

@Getter
@ToString
public class FacialSavePersonRequestEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * The transaction wraps a list, so one event can carry several persons to save. The reference
	 * is stored as given.
	 */
	private final TransactionDTO<List<SavePersonRequestDTO>> transaction;

	public FacialSavePersonRequestEvent(Object source,
			TransactionDTO<List<SavePersonRequestDTO>> transaction) {
		super(source);
		this.transaction = transaction;
	}
}
