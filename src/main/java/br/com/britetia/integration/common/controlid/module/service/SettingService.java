package br.com.britetia.integration.common.controlid.module.service;

import br.com.britetia.integration.common.controlid.module.service.dto.SettingDTO;

import java.util.Optional;

/**
 * Service Interface for managing {@link SettingDTO}.
 */
public interface SettingService {

    /**
     * Save a setting.
     *
     * @param settingDTO the entity to save.
     * @return the persisted entity.
     */
    SettingDTO save(SettingDTO settingDTO);

    /**
     * Get the setting.
     *
     * @return the entity.
     */
    Optional<SettingDTO> findOne();
}
