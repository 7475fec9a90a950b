/*
 * Spring application event that carries a SettingDTO from its source to listeners.
 */
package br.com.britetia.integration.fingerprint.controlid.module.event;

import br.com.britetia.integration.common.controlid.module.service.dto.SettingDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.context.ApplicationEvent;

@Data
@EqualsAndHashCode(callSuper = false)
public class SettingsEvent extends ApplicationEvent {

    private static final long serialVersionUID = 1L;

    private SettingDTO setting;

    public SettingsEvent(Object source, SettingDTO setting) {
        super(source);
        this.setting = setting;
    }

}
