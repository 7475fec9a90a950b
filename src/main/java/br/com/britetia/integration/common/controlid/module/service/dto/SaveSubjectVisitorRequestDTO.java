/*
 * Visitor variant of the subject-save request. It adds a validity window in epoch seconds, an
 * origin and a visitor type, and it prefills all four with defaults.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import br.com.britetia.integration.common.controlid.module.config.Constants;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.Clock;
import java.time.Instant;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@ToString(callSuper = true)
public class SaveSubjectVisitorRequestDTO extends SaveSubjectRequestDTO {

    /**
     * Computed when each instance is created: the current UTC second minus 86400, one day earlier,
     * so a new visitor window has already begun.
     */
    @JsonProperty(value = "start_time")
    private Long startTime = Instant.now(Clock.systemUTC()).minusSeconds(86400).getEpochSecond();
    /**
     * A fixed parsed instant. Every instance gets the same end unless a setter or constructor
     * replaces it.
     */
    @JsonProperty(value = "end_time")
    private Long endTime = Instant.parse("2036-12-31T23:59:59.00Z").getEpochSecond();
    @JsonProperty(value = "come_from")
    private String comeFrom = Constants.KEYACCESS;
    @JsonProperty(value = "visitor_type")
    private Integer visitorType = Constants.VISITOR_TYPE;
}
