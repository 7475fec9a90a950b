/*
 * Carries the data of a key access callback: a keyAccessId, a channel id, a screen token and a
 * time in epoch seconds. Unlike the other DTOs its fields are camelCase.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@ToString
public class KeyAccessSystemCallbackDTO {

	private String keyAccessId;
	
	private Long channelId;
	
	private String screenToken;
	
	private Long epochSecond;
	
}
