/*
 * Carries the outcome of a person-payload pendency: its channel, controller address, name, status
 * and source, plus a list of timing statistics that callers append to.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.util.ArrayList;
import java.util.List;

@Builder
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class PersonPayloadResponseDTO {

    private Integer pendencyId;
    private Long channelId;
    private String controllerIp;
    private String name;
    private Integer status;
    private String source;

    /**
     * Builder.Default makes builder-made instances start with an empty mutable list rather than
     * null, so addStatistic can add to it straight away.
     */
    @Builder.Default
    private List<Statistic> statistics = new ArrayList<>();

    /**
     * Appends one tag pair with its time and returns this DTO, so several calls can be chained in
     * one expression.
     */
    public PersonPayloadResponseDTO addStatistic(final String tag1, final String tag2, final Long time) {
        this.statistics.add(Statistic.builder().tag1(tag1).tag2(tag2).time(time).build());
        return this;
    }
}
