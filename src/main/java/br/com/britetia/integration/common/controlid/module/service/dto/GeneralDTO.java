/*
 * Holds a flat set of string-valued settings that Jackson maps to and from JSON, with Lombok
 * generating accessors, both constructors, toString and a builder; null fields are left out when
 * it is serialized.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * The no-args constructor and setters let Jackson fill an instance from JSON, while the builder
 * lets code set only a few fields.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@ToString
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GeneralDTO {

    /**
     * Each JSON key is the snake_case field name as it stands, and every value stays a String,
     * even flags and timeouts.
     */
    private String beep_enabled;
    /**
     * The four numbered groups repeat the same six keys.
     */
    private String relay1_enabled;
    private String relay1_timeout;
    private String relay1_auto_close;
    private String door_sensor1_enabled;
    private String door_sensor1_idle;
    private String door1_interlock;
    private String relay2_enabled;
    private String relay2_timeout;
    private String relay2_auto_close;
    private String door_sensor2_enabled;
    private String door_sensor2_idle;
    private String door2_interlock;
    private String relay3_enabled;
    private String relay3_timeout;
    private String relay3_auto_close;
    private String door_sensor3_enabled;
    private String door_sensor3_idle;
    private String door3_interlock;
    private String relay4_enabled;
    private String relay4_timeout;
    private String relay4_auto_close;
    private String door_sensor4_enabled;
    private String door_sensor4_idle;
    private String door4_interlock;
    private String bell_enabled;
    private String bell_relay;
    private String local_identification;
    private String exception_mode;
    private String language;
    private String daylight_savings_time_start;
    private String daylight_savings_time_end;
    private String password_only;
    private String hide_password_only;
    private String password_only_tip;
    private String online;

}
