package br.com.britetia.integration.common.controlid.module.service.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Base of the object requests (create/load/modify/destroy_objects): the object name and the
 * optional paging; unset paging is left out of the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Getter
@Setter
@ToString
@NoArgsConstructor
public class ObjectDTO {

    /**
     * The object names the table, such as users or sec_boxs. Limit and offset page through it and
     * are omitted when null.
     */
    private String object;
    private Integer limit;
    private Integer offset;
}
