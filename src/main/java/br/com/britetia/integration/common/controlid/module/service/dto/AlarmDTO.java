/*
 * Holds the door-sensor, forced-access and siren alarm settings, all as strings. NON_NULL
 * inclusion omits any unset field from the JSON. Under Jackson's default naming, the snake_case
 * names give JSON keys that match the field names.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@ToString
@Builder
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class AlarmDTO {
    private String door_sensor_enabled;
    private String door_sensor_delay;
    private String forced_access_enabled;
    private String siren_enabled;
    private String siren_relay;
}
