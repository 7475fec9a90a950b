/*
 * Holds five string-valued settings whose snake_case field names double as the JSON keys Jackson
 * writes.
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
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FaceIdDTO {
    private String mask_detection_enabled;
    private String vehicle_mode;
    private String max_identified_duration;
    private String limit_identification_to_display_region;
    private String liveness_mode;
}
