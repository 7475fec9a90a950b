package br.com.britetia.integration.common.controlid.module.service.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.ToString;

/**
 * State of a controller GPIO as the device answers it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@ToString
public class GPIODTO {

}
