/*
 * Request event asking for a check of one or more encoded photos for a key access id, with a
 * toString fit for logging.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import br.com.britetia.integration.fingerprint.controlid.module.event.Event;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PhotoCheckRequestDTO implements Event {

    private String keyAccessId;
    private List<String> photos;

    // Logs only the size of each photo, never its content
    @Override
    public String toString() {
        // A null list prints as "[]" and null entries are skipped, so photos ["abcd", null, "xy"]
        // print as "[4, 2]".
        return "PhotoCheckRequestDTO{" +
            "keyAccessId='" + keyAccessId + '\'' +
            ", photos=" + (photos == null ? "[]" : photos.stream()
                .filter(Objects::nonNull)
                .map(p -> String.valueOf(p.length()))
                .collect(Collectors.joining(", ", "[", "]"))) +
            '}';
    }
}
