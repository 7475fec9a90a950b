/*
 * The fields keep the controller's snake_case key names so they serialize as they stand, and every
 * value is a string. Null fields are left out, so only the keys that were set reach
 * set_configuration.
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
 * The "mifare" section of set_configuration.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Getter
@Setter
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MiFareDTO {

    private String authentication_key;
    private String authentication_type;
    private String byte_order;
    private String read_block;
}
