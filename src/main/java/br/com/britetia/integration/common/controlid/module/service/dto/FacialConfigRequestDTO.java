/*
 * Holds a facial-recognition device's settings and exposes them through the generic
 * FacialConfigRequest contract. The device's own fields map onto the generic controller
 * properties: ip becomes the controller IP and a numeric id, port1 the port, and name the
 * description. Doors B to D always report false, relays 2 to 4 are always null, and the matching
 * setters discard their input, so rele01 is the only relay carried. Lombok supplies the accessors,
 * builder and constructors, Jackson ignores unknown JSON properties, and loggedIn never appears in
 * JSON.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import br.com.britetia.integration.common.controlid.module.config.Constants;
import br.com.britetia.integration.common.controlid.module.service.config.FacialConfigRequest;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@JsonIgnoreProperties(ignoreUnknown = true)
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class FacialConfigRequestDTO implements FacialConfigRequest {

    private Long channelId;
    private String ip;
    private String name;

    @Builder.Default()
    private boolean active = false;

    private Integer port1;
    private String serverIp;
    private Integer serverPort;
    private String login;
    private String password;
    private Long debounceInMillis;
    private Integer localServerId;
    private String serverType;
    private Boolean maskDetection;
    private Integer modeDetection;
    private Integer lightThresholdLedActivation;
    private Integer limitIdentificationToDisplayRegion;
    private Integer livenessMode;
    private boolean masterDevice;
    private String session;

    /**
     * Runtime login state, kept out of JSON in both directions, so it always starts false after
     * deserialization.
     */
    @JsonIgnore
    @Builder.Default()
    private boolean loggedIn = false;

    private ReleDTO rele01;
    private DaylightSavingDTO daylightSaving;
    private Integer defaultOffset;
    private String locale;

    /**
     * A locale equal to Constants.PT_BR in any letter case is reported as
     * Constants.PT_BR_LANG_KEY; any other value, including null, is returned as stored.
     */
    @Override
    public String getLocale() {
        if (Constants.PT_BR.equalsIgnoreCase(locale)) {
            return Constants.PT_BR_LANG_KEY;
        }
        return locale;
    }

    @Override
    public SystemInfoDTO.ControlIDType getControlIDType() {
        return SystemInfoDTO.ControlIDType.IDFACE;
    }

    /**
     * The description is the device name, and setDescription discards its argument, so the name is
     * the only way to change it.
     */
    @Override
    public String getDescription() {
        return getName();
    }

    @Override
    public void setDescription(String description) {

    }

    /**
     * Throws NullPointerException when ip is unset and NumberFormatException when it holds
     * anything other than digits and dots.
     */
    @Override
    public Integer getControllerId() {
        // The octets joined without dots; a value past the int range (e.g. "192168100200") keeps
        // its low 32 bits instead of failing.
        return (int) Long.parseLong(ip.replaceAll("\\.", ""));
    }

    @Override
    public String getControllerIp() {
        return ip;
    }

    @Override
    public Integer getControllerPort() {
        return port1;
    }

    /**
     * This device type has no doors B to D, so these getters report false whatever the setters
     * were given.
     */
    @Override
    public Boolean getDoorBActive() {
        return false;
    }

    @Override
    public Boolean getDoorCActive() {
        return false;
    }

    @Override
    public Boolean getDoorDActive() {
        return false;
    }

    @Override
    public ReleDTO getRele02() {
        return null;
    }

    @Override
    public ReleDTO getRele03() {
        return null;
    }

    @Override
    public ReleDTO getRele04() {
        return null;
    }

    /**
     * These setters are empty because their values are either fixed for this device type or
     * derived from ip and port1.
     */
    @Override
    public void setControlIDType(SystemInfoDTO.ControlIDType controlIDType) {

    }

    @Override
    public void setControllerId(Integer controllerId) {

    }

    @Override
    public void setControllerIp(String controllerIp) {

    }

    @Override
    public void setControllerPort(Integer controllerPort) {

    }

    @Override
    public void setDoorBActive(Boolean doorBActive) {

    }

    @Override
    public void setDoorCActive(Boolean doorCActive) {

    }

    @Override
    public void setDoorDActive(Boolean doorDActive) {

    }

    @Override
    public void setRele02(ReleDTO rele02) {

    }

    @Override
    public void setRele03(ReleDTO rele03) {

    }

    @Override
    public void setRele04(ReleDTO rele04) {

    }

    /**
     * When port1 is null, String.valueOf gives the text "null" as the port.
     */
    @Override
    public ControladoraDTO getControladoraDTO() {
        return new ControladoraDTO(this.getControllerIp(), String.valueOf(this.getControllerPort()));
    }

    @Override
    public boolean isIDBox() {
        return false;
    }
}
