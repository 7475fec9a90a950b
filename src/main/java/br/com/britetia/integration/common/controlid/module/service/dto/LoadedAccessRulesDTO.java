/*
 * Holds a list of access rule values under the access_rules key, set through the builder or
 * setters.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import java.util.List;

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
public class LoadedAccessRulesDTO {

	private List<AccessRuleValuesDTO> access_rules;
	
}
