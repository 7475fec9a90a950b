/*
 * Holds one fingerprint controller's configuration read from JSON, ignoring unknown keys, and
 * exposes it through FingerprintConfigRequest. Equality and hash code cover every field, session
 * and loggedIn included, so two copies that differ only in login state are not equal.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import br.com.britetia.integration.common.controlid.module.service.config.FingerprintConfigRequest;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Configuration of a fingerprint controller, as the access server sends it on fingerprint.config;
 * FacialConfigRequestDTO is its facial twin.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode
@JsonIgnoreProperties(ignoreUnknown = true)
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ConfigRequestDTO implements FingerprintConfigRequest {

    private Long channelId;
    private Integer controllerId;
    private String controllerIp;
    private Integer controllerPort;
    private String locale;
    private String serverIp;
    private Integer serverPort;
    private DaylightSavingDTO daylightSaving;

    @Builder.Default()
    private boolean active = false;

    private String session;

    /**
     * Runtime state: excluded from JSON and false when built.
     */
    @JsonIgnore
    @Builder.Default()
    private boolean loggedIn = false;

    private String login;
    private String password;
    private Integer defaultOffset;
    private String serverType;
    private SystemInfoDTO.ControlIDType controlIDType;
    private String description;
    private Long debounceInMillis;
    private Boolean doorBActive;
    private Boolean doorCActive;
    private Boolean doorDActive;
    private ReleDTO rele01;
    private ReleDTO rele02;
    private ReleDTO rele03;
    private ReleDTO rele04;

    @Override
    public ControladoraDTO getControladoraDTO() {
        return new ControladoraDTO(this.getControllerIp(), String.valueOf(this.getControllerPort()));
    }

    @Override
    public boolean isIDBox() {
        // Comparing from the constant makes a null controlIDType give false rather than throw.
        return SystemInfoDTO.ControlIDType.IDBOX.equals(controlIDType);
    }
}
