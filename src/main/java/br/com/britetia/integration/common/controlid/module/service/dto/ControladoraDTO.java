package br.com.britetia.integration.common.controlid.module.service.dto;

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
public class ControladoraDTO {

    /**
     * Ip and port are kept as strings; the port getter below never returns null.
     */
    private String ip;
    private String port;

    // Falls back to port 80 when no port (or the literal "null") is set
    public String getPort() {
        // The literal text "null" is treated like an absent port, so a stringified null still
        // yields "80".
        if (port != null && !port.equals("null")) return port;
        return "80";
    }
}
