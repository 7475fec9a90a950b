/*
 * Wrapper holding a list of device entries, with builder and accessors.
 */
package br.com.britetia.integration.common.controlid.module.service.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Builder
@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class DeviceDTO {

    /**
     * May be null when never set, since nothing initializes it.
     */
    private List<DevicesDTO> devices;
}
