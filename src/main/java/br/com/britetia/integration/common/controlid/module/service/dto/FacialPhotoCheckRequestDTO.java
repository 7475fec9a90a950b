/*
 * Request to check facial photos for one access key. Logging through toString shows each photo
 * only by its string length and leaves out null entries. The key is read in two forms: '@' turned
 * into "AT", and "AT" turned back into '@'.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@Setter
@Getter
public class FacialPhotoCheckRequestDTO {

    private String keyAccessId;
    private List<String> photos;
    private boolean useRRS;

    @Override
    public String toString() {
        return "FacialPhotoCheckRequestDTO{" +
                "keyAccessId='" + keyAccessId + '\'' +
                ", useRRS=" + useRRS +
                ", photos=" + (photos != null ?
                photos.stream()
                        .filter(p -> p != null)
                        .map(p -> String.valueOf(p.length()))
                        .collect(Collectors.joining(",", "[", "]")) : "[]") +
                '}';
    }

    /**
     * For example, "john@site" is returned as "johnATsite". Fails with NullPointerException when
     * keyAccessId is unset.
     */
    public String getKeyAccessId() {
        return keyAccessId.replace("@", "AT");
    }

    public String getOriginalKeyAccessId() {
        return keyAccessId.replace("AT", "@");
    }
}
