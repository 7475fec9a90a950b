/*
 * Kinds of integration server, each with a human-readable Portuguese description returned by
 * getDescription.
 */
package br.com.britetia.integration.common.controlid.module.enumerator;

public enum ServerType {

    CONTROLID_IDFACE("Integração com ControlID iDFace");

    private String description;
    
    ServerType(String description) {
        this.description = description;
    }
    
    public String getDescription() {
        return description;
    }
}
