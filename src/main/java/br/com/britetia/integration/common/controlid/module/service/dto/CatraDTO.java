/*
 * Groups four turnstile settings as strings; the fields are public and also get Lombok accessors,
 * a builder and constructors, so callers can set them either way.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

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
@ToString
public class CatraDTO {

    public String anti_passback;

    public String daily_reset;

    public String gateway;

    public String operation_mode;
}
