/*
 * Holds a card reader's mode and type as plain strings; Lombok supplies the builder, accessors and
 * constructors, and Jackson leaves any null field out of the JSON.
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
@ToString
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CardReaderDTO {

    private String mode;
    private String type;
}
