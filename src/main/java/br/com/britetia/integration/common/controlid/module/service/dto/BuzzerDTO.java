/*
 * Groups buzzer frequency, duty cycle and timeout as nullable integers, with a builder, setters
 * and both constructors.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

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
public class BuzzerDTO {
    private Integer frequency;
    private Integer duty_cycle;
    private Integer timeout;
}
