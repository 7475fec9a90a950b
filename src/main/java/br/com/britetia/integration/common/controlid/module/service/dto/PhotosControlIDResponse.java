/*
 * Describes one stored photo returned by the device API: its url, quality, version and the
 * subject, company and record ids.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class PhotosControlIDResponse {

    private String url;
    /**
     * Lombok derives accessors such as getSubject_id from these snake_case names, so bean-based
     * mapping keeps the underscore keys.
     */
    private Integer subject_id;
    private Integer company_id;
    private Integer version;
    private Integer quality;
    private Integer id;

}
