/*
 * Wraps the single 1:N similarity threshold setting as a string. When it is null, NON_NULL
 * inclusion leaves the JSON object empty.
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
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class BioIdDTO {

    private String similarity_threshold_1ton;
}
