/*
 * Holds one photo record of a subject: its ids, two URLs, a quality and a version. The subject id
 * is kept as text while the other ids are Integers.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class GetSubjectListControlIDPhotoResponseDTO {

	private Integer company_id;
	
	private Integer id;
	
	private String url;
	
	private Integer quality;
	
	private String subject_id;
	
	private Integer version;
	
	private String origin_url;
	
}
