/*
 * Holds the values of one SecBox record as a Jackson-mapped bean with a Lombok builder, getters
 * and setters. Because null fields are left out of the JSON, a partly filled object writes only
 * the fields that were set.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
@ToString
public class SecBoxValuesDTO {

    private Long id;

    private Integer version;

    private String name;

    private Integer enabled;

    /**
     * The four multi-word fields map to snake_case JSON keys, while the others keep their Java
     * names.
     */
    @JsonProperty(value = "relay_timeout")
	private Integer relayTimeout;

	@JsonProperty(value = "door_sensor_enabled")
    private Integer doorSensorEnabled;

	@JsonProperty(value = "door_sensor_idle")
    private Integer doorSensorIdle;

	@JsonProperty(value = "auto_close_enabled")
    private Integer autoCloseEnabled;

}
