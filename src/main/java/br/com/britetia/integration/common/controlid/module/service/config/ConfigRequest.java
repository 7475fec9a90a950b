/*
 * Describes the connection and device settings that a controller integration reads and updates.
 * These cover controller and server addresses and ports, login credentials and session state,
 * locale, daylight-saving and offset settings, door and relay flags, and the detected device type.
 * Facial and fingerprint variants extend it. Two default methods give implementations behaviour
 * they need not write themselves.
 */
package br.com.britetia.integration.common.controlid.module.service.config;

import br.com.britetia.integration.common.controlid.module.service.dto.ControladoraDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.DaylightSavingDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.ReleDTO;
import br.com.britetia.integration.common.controlid.module.service.dto.SystemInfoDTO;

public interface ConfigRequest {

    Long getChannelId();

    void setChannelId(Long channelId);

    Integer getControllerId();

    void setControllerId(Integer controllerId);

    String getControllerIp();

    void setControllerIp(String controllerIp);

    Integer getControllerPort();

    void setControllerPort(Integer controllerPort);

    String getLocale();

    String getServerIp();

    void setServerIp(String serverIp);

    Integer getServerPort();

    void setServerPort(Integer serverPort);

    DaylightSavingDTO getDaylightSaving();

    void setDaylightSaving(DaylightSavingDTO daylightSaving);

    ControladoraDTO getControladoraDTO();

    void setActive(boolean active);
    boolean isActive();

    void setLocale(String locale);

    String getSession();

    void setSession(String session);

    boolean isLoggedIn();

    void setLoggedIn(boolean loggedIn);

    boolean isIDBox();

    String getLogin();

    void setLogin(String login);

    String getPassword();

    void setPassword(String password);

    Integer getDefaultOffset();

    void setDefaultOffset(Integer defaultOffset);

    String getServerType();

    void setServerType(String serverType);

    /**
     * Calls equals on the IDFACE constant rather than on the stored type, so a null device type
     * yields false instead of throwing.
     */
    default boolean isFacial() {
        return SystemInfoDTO.ControlIDType.IDFACE.equals(getControlIDType());
    }

    SystemInfoDTO.ControlIDType getControlIDType();

    void setControlIDType(SystemInfoDTO.ControlIDType controlIDType);

    String getDescription();

    void setDescription(String description);

    Long getDebounceInMillis();

    void setDebounceInMillis(Long debounceInMillis);

    Boolean getDoorCActive();

    void setDoorCActive(Boolean doorCActive);

    Boolean getDoorDActive();

    void setDoorDActive(Boolean doorDActive);

    Boolean getDoorBActive();

    void setDoorBActive(Boolean doorBActive);

    ReleDTO getRele01();

    void setRele01(ReleDTO rele);

    ReleDTO getRele02();

    void setRele02(ReleDTO rele);

    ReleDTO getRele03();

    void setRele03(ReleDTO rele);

    ReleDTO getRele04();

    void setRele04(ReleDTO rele);

    /**
     * Defaults to false, and the matching setter does nothing. An implementation that overrides
     * neither always reports the register config as not sent, so both must be overridden for the
     * flag to stick.
     */
    default boolean isRegisterConfigSent() {
        return false;
    }

    default void setRegisterConfigSent(boolean registerConfigSent) {
    }
}
