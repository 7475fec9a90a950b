/*
 * Holds one user's data or a partial user used as a filter, since NON_NULL inclusion serializes
 * only the fields that were set. WhereUserDTO relies on this by filling in a single field before
 * sending it.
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

@JsonInclude(JsonInclude.Include.NON_NULL)
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@ToString
@Builder
public class UserValuesDTO {
    private Long id;
    private String registration;
    private String name;
    private String password;
    private String salt;
    private List<Long> ids;

}
