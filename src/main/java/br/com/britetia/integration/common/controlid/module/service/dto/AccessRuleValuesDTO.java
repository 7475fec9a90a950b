/*
 * Carries an access rule's id, name, type and priority as a Lombok bean. With NON_NULL inclusion,
 * fields the builder leaves unset are dropped from the serialized JSON.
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
public class AccessRuleValuesDTO {
    private Long id;
    private String name;
    private Long type;
    private Long priority;
}
