/*
 * Names four readers by the same ids as WIEGAND_00 to WIEGAND_03 in IdentifierId.
 */
package br.com.britetia.integration.common.controlid.module.enumerator;

public enum ReaderIDBox {

    ONE(2003398144L),
    TWO(2003398145L),
    THREE(2003398146L),
    FOUR(2003398147L);

    private final Long identifierId;

    ReaderIDBox(Long identifierId) {
        this.identifierId = identifierId;
    }

    public Long identifierId() {
        return identifierId;
    }

    /**
     * Any other constant, NONE included, falls back to ONE, so HID_01 yields ONE; a null argument
     * throws NullPointerException.
     */
    public static ReaderIDBox fromIdentifierId(IdentifierId identifierId) {
        for (int i = 0; i < ReaderIDBox.values().length; i++) {
            if (ReaderIDBox.values()[i].identifierId.equals(identifierId.identifierId())) {
                return ReaderIDBox.values()[i];
            }
        }
        return ONE;
    }
}
