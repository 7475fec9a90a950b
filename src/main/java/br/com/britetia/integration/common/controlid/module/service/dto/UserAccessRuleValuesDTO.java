/*
 * Pairs a user id with an access rule id, and NON_NULL inclusion leaves out of the JSON any of the
 * two left null.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@JsonInclude(JsonInclude.Include.NON_NULL)
@Getter
@Setter
@ToString
@AllArgsConstructor
public class UserAccessRuleValuesDTO {
    private Long user_id;
    private Long access_rule_id;
}
