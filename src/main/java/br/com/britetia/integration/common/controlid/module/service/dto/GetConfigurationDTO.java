/*
 * Wraps one string list under the key general. Unlike the builder DTOs it has no NON_NULL rule, so
 * a null list is written out as null.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@ToString
public class GetConfigurationDTO {

	private List<String> general;
	
}
