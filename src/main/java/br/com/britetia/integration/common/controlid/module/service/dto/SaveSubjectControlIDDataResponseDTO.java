/*
 * Data part of a subject-save response: title, subject type, ids, department, description and a
 * list of photo entries.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

@Getter
@Setter
@ToString
public class SaveSubjectControlIDDataResponseDTO {

    private String title;
    private Integer subject_type;
    private Integer id;
    private Integer company_id;
    private String department;
    private String description;
    private List<PhotosControlIDResponse> photos;


}
