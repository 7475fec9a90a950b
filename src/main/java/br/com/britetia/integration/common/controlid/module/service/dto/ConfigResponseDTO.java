/*
 * Pairs an overall success flag with one ConfigPayloadResponseDTO per controller. success is a
 * Boolean, so it stays null when never set.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Login result of a set of controllers.
 */
@Getter
@Setter
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ConfigResponseDTO {

    private Boolean success;
    private List<ConfigPayloadResponseDTO> payload;
}
