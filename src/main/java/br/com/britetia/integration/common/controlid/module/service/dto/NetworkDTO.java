/*
 * Reads a controller's network block. Each value, the netmask included, is kept as the string the
 * device sends, and keys beyond these five fields are ignored.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Network settings of a controller, as its system information reports them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class NetworkDTO {

    private String ip;
    private String netmask;
    private String gateway;
    private String dns;
    private String mac;
}
