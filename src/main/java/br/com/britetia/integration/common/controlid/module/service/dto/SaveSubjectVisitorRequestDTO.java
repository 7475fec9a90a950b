package br.com.britetia.integration.common.controlid.module.service.dto;

import br.com.britetia.integration.common.controlid.module.config.Constants;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.Clock;
import java.time.Instant;

public class SaveSubjectVisitorRequestDTO extends SaveSubjectRequestDTO {

    /**
     * Defaults to one day back (86400 s), so a visitor is valid right away despite clock skew
     * between hosts.
     */
    @JsonProperty(value = "start_time")
    private Long startTime = Instant.now(Clock.systemUTC()).plusSeconds(-1 * 86400).getEpochSecond();
    /**
     * Fixed end of validity applied to every visitor unless it is overridden.
     */
    @JsonProperty(value = "end_time")
    private Long endTime = Instant.parse("2036-12-31T23:59:59.00Z").getEpochSecond();
    @JsonProperty(value = "come_from")
    private String comeFrom = "KeyAccess";
    @JsonProperty(value = "visitor_type")
    private Integer visitorType = Constants.VISITOR_TYPE;

    public Long getStartTime() {
        return startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public String getComeFrom() {
        return comeFrom;
    }

    public Integer getVisitorType() {
        return visitorType;
    }

    public void setStartTime(final Long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(final Long endTime) {
        this.endTime = endTime;
    }

    public void setComeFrom(final String comeFrom) {
        this.comeFrom = comeFrom;
    }

    public void setVisitorType(final Integer visitorType) {
        this.visitorType = visitorType;
    }

    /**
     * The no-arg constructor keeps the field defaults; the all-args one replaces all four, so
     * nulls passed in stay null.
     */
    public SaveSubjectVisitorRequestDTO() {
    }

    public SaveSubjectVisitorRequestDTO(final Long startTime, final Long endTime, final String comeFrom, final Integer visitorType) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.comeFrom = comeFrom;
        this.visitorType = visitorType;
    }

    /**
     * Includes the parent's toString so the inherited subject fields show up in logs as well.
     */
    public String toString() {
        return "SaveSubjectVisitorRequestDTO(super=" + super.toString() + ", startTime=" + this.getStartTime() + ", endTime=" + this.getEndTime() + ", comeFrom=" + this.getComeFrom() + ", visitorType=" + this.getVisitorType() + ")";
    }

}
