/*
 * Holds one template record whose snake_case field names are used directly as JSON keys. The
 * builder lets callers set only some fields, and NON_NULL drops unset fields from the JSON output.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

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
@JsonInclude(JsonInclude.Include.NON_NULL)
@Builder
public class TemplateValuesDTO {

    private Long id;
    private Integer finger_position;
    private Integer finger_type;
    private String template;
    private Long user_id;
}
