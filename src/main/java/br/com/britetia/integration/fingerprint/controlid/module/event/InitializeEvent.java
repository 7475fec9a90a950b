/*
 * Mutable holder of a SettingDTO that implements the Event marker rather than ApplicationEvent, so
 * it has no source or timestamp and can be built empty.
 */
package br.com.britetia.integration.fingerprint.controlid.module.event;

import br.com.britetia.integration.common.controlid.module.service.dto.SettingDTO;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class InitializeEvent implements Event {

    private SettingDTO setting;

}
