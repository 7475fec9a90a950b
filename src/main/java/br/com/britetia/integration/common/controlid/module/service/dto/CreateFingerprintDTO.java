/*
 * Fingerprint creation payload for one user, finger type and device, carrying a list of
 * fingerprint entries.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@AllArgsConstructor
@ToString
@Getter
@Setter
public class CreateFingerprintDTO {

    /**
     * These snake_case names become the JSON keys under default Jackson naming, so they must not
     * be renamed casually.
     */
    private Integer user_id;

    private Integer finger_type;

    private Integer device_id;

    private List<FingerprintDTO> fingerprints;

}
