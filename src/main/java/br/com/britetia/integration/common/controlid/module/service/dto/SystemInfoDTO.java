/*
 * Holds a device's system status as read from JSON by Jackson, with nested types for uptime,
 * memory, license and biometrics, and Lombok-generated accessors, constructors and toString.
 * getTypeByVersion reads only the serial field and maps it to a ControlIDType constant. Each
 * constant bundles a description, a sample command JSON, an action name and the parameter strings
 * that action accepts. Callers can then build device commands from the returned type.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Strings;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class SystemInfoDTO {

    /**
     * Lombok's generated constructors, getters and toString skip static fields, so the logger
     * never appears in them.
     */
    private final static Logger log = LoggerFactory.getLogger(SystemInfoDTO.class);

    private UptimeDTO uptime;
    private Integer time;
    private MemoryDTO memory;
    private LicenseDTO license;
    private Biometrics biometrics;
    private NetworkDTO network;
    private String serial;
    private String version;
    private String deviceId;
    /**
     * Only this field and maxNumRecords map a snake_case JSON key; the other fields use their Java
     * names as JSON keys.
     */
    @JsonProperty(value = "secbox_version")
    private String secboxVersion;
    private Boolean online;

    // The device model is derived from the serial's length and prefix
    public ControlIDType getTypeByVersion() {
        log.trace("TypeByVersion serial : {}", this.serial);
        // A null or empty serial skips every branch and falls to the DOOR default below.
        if (!Strings.isNullOrEmpty(this.serial)) {
            // For four-character serials only the first letter matters: "K123" or "S123" gives
            // CATRA, "L123" gives IDBOX, and anything else, such as "A123", gives DOOR.
            if (serial.length() == 4) {
                if (serial.startsWith("K") || serial.startsWith("S")) {
                    return ControlIDType.CATRA;
                } else if (serial.startsWith("L")) {
                    return ControlIDType.IDBOX;
                } else {
                    return ControlIDType.DOOR;
                }
            } else if (serial.startsWith("0L0100/")) {
                return ControlIDType.IDBOX;
            } else if (serial.length() == 13) {
                if (serial.startsWith("0I") || serial.startsWith("0J")) {
                    return ControlIDType.DOOR;
                } else if (serial.startsWith("0K")) {
                    return ControlIDType.CATRA;
                } else if (serial.startsWith("0M0") || serial.startsWith("0X0")) {
                    return ControlIDType.IDFACE;
                } else {
                    return ControlIDType.SECBOX;
                }
            } else {
                // Serials of any other length, with no matching prefix, are treated as DOOR.
                return ControlIDType.DOOR;
            }
        }
        return ControlIDType.DOOR;
    }

    /**
     * Each constant's parameters list holds the values its action accepts, and commandSample shows
     * that action and its parameters as JSON.
     */
    public enum ControlIDType {
        DOOR("iDAccess, iDFit", "{\"action\":\"door\", \"parameters\":\"door=1\"},{\"action\":\"door\", \"parameters\":\"door=2\"}", "door", "door=1", "door=2","door=3","door=4"),
        /**
         * IDBOX matches DOOR in every field except the description.
         */
        IDBOX("iDBox", "{\"action\":\"door\", \"parameters\":\"door=1\"},{\"action\":\"door\", \"parameters\":\"door=2\"}", "door", "door=1", "door=2","door=3","door=4"),
        SECBOX("iDFlex, iDAccess Pro e iDAccess Nano", "{\"action\": \"sec_box\", \"parameters\": \"id=65793, reason=1\"}", "sec_box", "id=65793, reason=1"),
        CATRA("iDBlock", "{\"action\":\"catra\", \"parameters\":\"allow=clockwise\"}", "catra", "allow=clockwise", "allow=anticlockwise", "allow=both"),
        /**
         * IDFACE shares its sample, action and single parameter with SECBOX and differs only in
         * description.
         */
        IDFACE("iDFace", "{\"action\": \"sec_box\", \"parameters\": \"id=65793, reason=1\"}", "sec_box", "id=65793, reason=1");

        @Getter
        private String description;
        @Getter
        private String commandSample;
        @Getter
        private String action;
        @Getter
        private String[] parameters;

        /**
         * The varargs array is stored as passed, and getParameters returns that same array.
         */
        ControlIDType(String description, String commandSample, String action, String... parameters) {
            this.description = description;
            this.commandSample = commandSample;
            this.action = action;
            this.parameters = parameters;
        }
    }

    @Getter
    @Setter
    @NoArgsConstructor
    @AllArgsConstructor
    @ToString
    public static class UptimeDTO {

        private Integer days;
        private Integer hours;
        private Integer minutes;
        private Integer seconds;
    }

    /**
     * Groups disk and RAM figures, each holding a free and a total value; the shown code gives no
     * unit.
     */
    @Getter
    @Setter
    @NoArgsConstructor
    @AllArgsConstructor
    @ToString
    public static class MemoryDTO {

        private DiskDTO disk;
        private RAMDTO ram;

        @Getter
        @Setter
        @NoArgsConstructor
        @AllArgsConstructor
        @ToString
        public static class DiskDTO {

            private Integer free;
            private Integer total;
        }

        @Getter
        @Setter
        @NoArgsConstructor
        @AllArgsConstructor
        @ToString
        public static class RAMDTO {

            private Integer free;
            private Integer total;
        }
    }

    @Getter
    @Setter
    @NoArgsConstructor
    @AllArgsConstructor
    @ToString
    public static class LicenseDTO {

        private Integer users;
        private Integer device;
        private String type;
    }

    @Getter
    @Setter
    @NoArgsConstructor
    @AllArgsConstructor
    @ToString
    public static class Biometrics {

        /**
         * Fills from the JSON key max_num_records.
         */
        @JsonProperty(value = "max_num_records")
        private Integer maxNumRecords;
    }
}
