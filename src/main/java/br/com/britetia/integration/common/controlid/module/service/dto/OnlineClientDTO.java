/*
 * The fields use the controller's snake_case names and all hold strings, even counts and
 * intervals, so a value such as max_request_attempts is sent as text. Null fields are omitted from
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
 * The "online_client" section of set_configuration.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Getter
@Setter
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class OnlineClientDTO {

    private String extract_template;
    private String contingency_enabled;
    private String max_request_attempts;
    private String server_id;
    private String alive_interval;
    private String request_timeout;
}
