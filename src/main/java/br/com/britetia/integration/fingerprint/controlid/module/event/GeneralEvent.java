/*
 * Spring application event that carries a GeneralDTO to listeners along with the publishing
 * source.
 */
package br.com.britetia.integration.fingerprint.controlid.module.event;

import br.com.britetia.integration.common.controlid.module.service.dto.GeneralDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.context.ApplicationEvent;

/**
 * Because callSuper is false, equals and hashCode compare only the general field, so two events
 * from different sources with equal DTOs are equal.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GeneralEvent extends ApplicationEvent {

    private static final long serialVersionUID = 1L;

    private final GeneralDTO general;

    public GeneralEvent(Object source, GeneralDTO general) {
        super(source);
        this.general = general;
    }

}
