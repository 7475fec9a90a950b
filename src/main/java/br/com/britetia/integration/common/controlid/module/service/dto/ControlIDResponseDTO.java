/*
 * Generic abstract response envelope holding a result code, a typed payload and timing statistics;
 * each fluent method returns this so calls can be chained.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public abstract class ControlIDResponseDTO<T> {

  private Integer code;
  private T data;
  /**
   * Starts empty so either addStatistic overload can append without a null check.
   */
  private List<Statistic> statistics = new ArrayList<>();

  public ControlIDResponseDTO<T> code(Integer code) {
    this.code = code;
    return this;
  }

  public ControlIDResponseDTO<T> data(T data) {
    this.data = data;
    return this;
  }

  public ControlIDResponseDTO<T> addStatistic(Statistic statistic) {
    statistics.add(statistic);
    return this;
  }

  /**
   * Builds a Statistic from the two tags and time, then appends it like the single-argument
   * overload.
   */
  public ControlIDResponseDTO<T> addStatistic(String tag1, String tag2, Long time) {
    statistics.add(Statistic.builder().tag1(tag1).tag2(tag2).time(time).build());
    return this;
  }
}
