/*
 * startupDate is a primitive long, so it is written as 0 when never set, while every other field
 * may be null. profiles is an array of strings.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * What the module publishes as its keep-alive.
 */
@Getter
@Setter
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ModuleMetadataDTO {

    private String name;
    private String description;
    private long startupDate;
    private String version;
    private String[] profiles;
    private String buildTime;
}
