/*
 * Holds a daylight-saving period as zone-less local date-times plus its offset, ignoring unknown
 * JSON keys. In tenths of an hour, an offset of 10 is one hour and 5 is thirty minutes.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Daylight-saving period; offset is in tenths of an hour.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DaylightSavingDTO {

    private LocalDateTime start;
    private LocalDateTime end;
    private Integer offset;
}
