/*
 * Carries up to four card reader configurations as string lists, one per numbered reader field,
 * and is built through the builder; readers left unset are dropped from the JSON.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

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
@JsonInclude(JsonInclude.Include.NON_NULL)
@Getter
@Setter
@ToString
public class GetConfigurationCardReaderDTO {

	/**
	 * These underscored field names are the JSON keys as they stand, so renaming a field changes
	 * the key that is written and read.
	 */
	private List<String> card_reader0;
	private List<String> card_reader1;
	private List<String> card_reader2;
	private List<String> card_reader3;
	
}
