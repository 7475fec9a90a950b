/*
 * Subject-save request. @JsonProperty maps subjectType and photoIds to the snake_case keys
 * subject_type and photo_ids, while name and department keep their names.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class SaveSubjectRequestDTO {

    @JsonProperty(value = "subject_type")
    private Integer subjectType;
    private String name;
    private String department;
    @JsonProperty(value = "photo_ids")
    private List<Integer> photoIds;

    /**
     * The four fluent setters return this, so a request can be chained, e.g. new
     * SaveSubjectRequestDTO().subjectType(t).name(n).photoIds(ids).
     */
    public SaveSubjectRequestDTO subjectType(Integer subjectType) {
        this.subjectType = subjectType;
        return this;
    }

    public SaveSubjectRequestDTO name(String name) {
        this.name = name;
        return this;
    }

    public SaveSubjectRequestDTO department(String department) {
        this.department = department;
        return this;
    }

    public SaveSubjectRequestDTO photoIds(List<Integer> photoIds) {
        this.photoIds = photoIds;
        return this;
    }
}
