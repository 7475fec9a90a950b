/*
 * Device event types, each bound to a hexadecimal code. The codes run from 0x01 to 0x10 in
 * declaration order with no gaps, so the ordinal plus one equals the code.
 */
package br.com.britetia.integration.common.controlid.module.enumerator;

public enum ControlIDEventType {

    EQUIPAMENTO_INVALIDO(0x01),
    PARAMETROS_INVALIDOS(0x02),
    NAO_IDENTIFICADO(0x03),
    IDENTIFICACAO_PENDENTE(0x04),
    TIMEOUT(0x05),
    ACESSO_NEGADO(0x06),
    ACESSO_AUTORIZADO(0x07),
    ACESSO_PENDENTE(0x08),
    USUARIO_NAO_ADMIN(0x09),
    ACESSO_WEB_NAO_IDENTIFICADO(0x0A),
    ACESSO_BOTOEIRA(0x0B),
    ACESSO_WEB(0x0C),
    DESISTENCIA(0x0D),
    RECOGNITION_RECORDS(0x0E),
    UNRECOGNIZED_RECORDS(0x0F),
    OPEN_DOOR_WITH_PASSWORD(0x10);
    
    private Integer code;

    ControlIDEventType(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
