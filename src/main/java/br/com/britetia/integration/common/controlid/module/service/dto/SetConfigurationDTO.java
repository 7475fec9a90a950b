/*
 * Gathers configuration sections into one JSON body, and only the sections that are not null get
 * written. The JSON keys come from the field names as written, so underscored names such as
 * card_reader0 or online_client appear unchanged.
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
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
@ToString
public class SetConfigurationDTO {
	
	private GeneralDTO general;
	private MiFareDTO mifare;
	/**
	 * There are four separate reader slots, numbered 0 to 3, and each one is serialized as its own
	 * key.
	 */
	private CardReaderDTO card_reader0;
	private CardReaderDTO card_reader1;
	private CardReaderDTO card_reader2;
	private CardReaderDTO card_reader3;
	private AlarmDTO  alarm;
	private IdentifierDTO identifier;
	private OnlineClientDTO online_client;
	private BioIdDTO bio_id;
	private FaceIdDTO face_id;
	private FaceModuleDTO face_module;

}
