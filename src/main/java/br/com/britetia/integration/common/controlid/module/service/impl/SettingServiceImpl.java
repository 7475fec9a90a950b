/*
 * Keeps the most recently saved settings in memory and copies their module host and port into the
 * shared ApplicationProperties controlid section, so code that reads those properties sees the new
 * endpoint. Before replacing the stored settings, save compares the old and new controller master
 * codes. When both are present and they differ, it posts a SettingsEvent asynchronously through
 * EventPublisher. findOne returns the last saved settings, or empty before the first save.
 */
package br.com.britetia.integration.common.controlid.module.service.impl;

import br.com.britetia.integration.common.controlid.module.config.ApplicationProperties;
import br.com.britetia.integration.common.controlid.module.service.SettingService;
import br.com.britetia.integration.common.controlid.module.service.dto.SettingDTO;
import br.com.britetia.integration.fingerprint.controlid.module.event.SettingsEvent;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Service;

/**
 * Implementation for {@link SettingService}
 */
@Service
@ConfigurationProperties(prefix = "application", ignoreUnknownFields = true)
public class SettingServiceImpl implements SettingService {

    private final static Logger log = LoggerFactory.getLogger(SettingServiceImpl.class);

    /**
     * Last settings passed to save; null until the first call and held only in memory.
     */
    private SettingDTO currentSettings;

    @Autowired
    private ApplicationProperties applicationProperties;

    @Autowired
    private EventPublisher eventPublisher;


    @Override
    public SettingDTO save(SettingDTO setting) {
        // An event fires only when both the previous and new master codes are non-null and differ
        // ignoring case: "ABC" followed by "abc" posts nothing, and neither does a first save
        // where the previous value is null.
        if (currentSettings != null && currentSettings.getControllerMasterCode() != null &&
                setting != null && setting.getControllerMasterCode() != null
                && !currentSettings.getControllerMasterCode()
                .equalsIgnoreCase(setting.getControllerMasterCode())) {
            log.info("got setting with master code not null different from previous");
            eventPublisher.postAsync(new SettingsEvent(this, setting));
        } else {
            // Reached on a first save, on a null code on either side, or on an unchanged code;
            // both values are logged for tracing.
            log.info("previousMasterCode {}, setting.getControllerMasterCode() {}",
                    currentSettings != null ? currentSettings.getControllerMasterCode() : null,
                    setting.getControllerMasterCode());
        }
        // The assignment must come after the comparison above, which reads the previous value; it
        // happens whether or not an event was posted.
        this.currentSettings = setting;
        this.applicationProperties.getControlid().setServerIp(setting.getModuleHost());
        this.applicationProperties.getControlid().setServerPort(setting.getModulePort());
        return currentSettings;
    }

    @Override
    public Optional<SettingDTO> findOne() {
        return currentSettings != null ? Optional.of(currentSettings) : Optional.empty();
    }

}
