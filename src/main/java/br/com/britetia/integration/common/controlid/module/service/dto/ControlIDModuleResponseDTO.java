/*
 * Abstract base for module responses that pairs a required key access id with a list of per-person
 * results, which addPayload fills and isSuccess checks.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import br.com.britetia.integration.common.controlid.module.config.Constants;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@RequiredArgsConstructor
@Getter
@Setter
@ToString
public abstract class ControlIDModuleResponseDTO {

  @JsonIgnore
  @NonNull
  private String keyAccessId;

  /**
   * The synchronized wrapper serializes concurrent addPayload calls; the private setter keeps
   * callers from swapping the list instance.
   */
  @Setter(AccessLevel.PRIVATE)
  private List<PersonPayloadResponseDTO> payload = Collections.synchronizedList(Lists.newArrayList());

  public void addPayload(List<PersonPayloadResponseDTO> payload) {
    this.payload.addAll(payload);
  }

  /**
   * True when every entry's status equals Constants.OK; an empty list also gives true, because
   * allMatch on an empty stream returns true.
   */
  public boolean isSuccess() {
    return payload == null || payload.stream().allMatch(x -> x.getStatus().equals(Constants.OK));
  }
}
