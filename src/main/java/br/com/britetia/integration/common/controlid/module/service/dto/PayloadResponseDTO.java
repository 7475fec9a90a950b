/*
 * Reports the result of one person operation on one controller. Timing statistics are gathered
 * through addStatistic, which returns this so that calls can be chained.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Result of one person operation on one controller.
 */
@Getter
@Setter
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PayloadResponseDTO {

    private Integer pendencyId;
    private Long channelId;
    private String controllerIp;
    private String keyAccessId;
    private String name;
    private Integer status;
    private String source;

    /**
     * Builder.Default stops the builder from leaving statistics null; without it, addStatistic on
     * a built instance would throw NullPointerException.
     */
    @Builder.Default
    private List<Statistic> statistics = new ArrayList<>();

    public PayloadResponseDTO addStatistic(final String tag1, final String tag2, final Long time) {
        this.statistics.add(Statistic.builder().tag1(tag1).tag2(tag2).time(time).build());
        return this;
    }
}
