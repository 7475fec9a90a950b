/*
 * Callback payload holding an event type, key access id and epoch-style timestamp, built or filled
 * through Lombok accessors.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Builder
@JsonIgnoreProperties(ignoreUnknown = true)
public class ControlIDSystemCallbackDTO {
    private Integer eventType;
    private String keyaccessId;
    private Long timestamp;
}
