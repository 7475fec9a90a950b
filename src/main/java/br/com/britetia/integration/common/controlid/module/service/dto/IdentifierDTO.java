/*
 * Carries two identifier settings as strings, verbose_logging and multi_factor_authentication; any
 * setting left unset is dropped from the JSON.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@ToString
@JsonInclude(JsonInclude.Include.NON_NULL)
public class IdentifierDTO {

	private String verbose_logging;
	
	private String multi_factor_authentication;
	
}
