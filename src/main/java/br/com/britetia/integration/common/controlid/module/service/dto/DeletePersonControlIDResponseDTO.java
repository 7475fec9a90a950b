/*
 * Delete-person response with an untyped Object payload; toString includes inherited fields.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import lombok.ToString;

@ToString(callSuper = true)
public class DeletePersonControlIDResponseDTO extends ControlIDResponseDTO<Object> {
}
