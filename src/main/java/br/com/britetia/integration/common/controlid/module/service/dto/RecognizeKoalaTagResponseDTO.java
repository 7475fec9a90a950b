/*
 * Maps a person tag from a recognition response, reading subject_type into subjectType along with
 * name, id and department.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@ToString
@JsonIgnoreProperties(ignoreUnknown = true)
public class RecognizeKoalaTagResponseDTO {

    @JsonProperty("subject_type")
    private Integer subjectType;

    private String name;

    private Integer id;

    private String department;

}
