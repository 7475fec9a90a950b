/*
 * Holds settings for card readers 0 to 3. Unknown JSON keys are ignored when reading, and null
 * slots are omitted when writing. Having no builder, it is filled through setters or the all-args
 * constructor.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@ToString
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CardReaderConfigurationDTO {
    private CardReaderDTO card_reader0;
    private CardReaderDTO card_reader1;
    private CardReaderDTO card_reader2;
    private CardReaderDTO card_reader3;
}
