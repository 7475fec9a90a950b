/*
 * Maps numeric identifier ids to identification methods, with a reader index for the families that
 * span four readers; NONE is the result for an id with no match.
 */
package br.com.britetia.integration.common.controlid.module.enumerator;

public enum IdentifierId {

    /**
     * Within each four-reader family the ids are consecutive and the reader equals the offset from
     * the first. For example, HID_02 is 1751737346, two above HID_00, so its reader is 2.
     */
    NONE(0L, null),

    WIEGAND_00(2003398144L, 0),
    WIEGAND_01(2003398145L, 1),
    WIEGAND_02(2003398146L, 2),
    WIEGAND_03(2003398147L, 3),

    BIOMETRY(1651076864L, 0),

    FACIAL(1717658368L, 0),

    QRCODE(1903321856L, 0),

    ID_AND_PASSWORD(1735747840L, 0),

    PIN(1735747841L, 0),

    HID_00(1751737344L, 0),
    HID_01(1751737345L, 1),
    HID_02(1751737346L, 2),
    HID_03(1751737347L, 3),

    MAGSTRIPE_00(1835099904L, 0),
    MAGSTRIPE_01(1835099905L, 1),
    MAGSTRIPE_02(1835099906L, 2),
    MAGSTRIPE_03(1835099907L, 3),

    MIFARE_00(1835623936L, 0),
    MIFARE_01(1835623937L, 1),
    MIFARE_02(1835623938L, 2),
    MIFARE_03(1835623939L, 3),

    RFID_00(1919314176L, 0),
    RFID_01(1919314177L, 1),
    RFID_02(1919314178L, 2),
    RFID_03(1919314179L, 3);

    private final Long identifierId;
    private final Integer reader;

    IdentifierId(Long identifierId, Integer reader) {
        this.identifierId = identifierId;
        this.reader = reader;
    }

    public Long identifierId() {
        return identifierId;
    }
    
    public Integer reader() {
        return reader;
    }

    /**
     * Linear scan over all constants. An unknown id or null returns NONE, since Long.equals is
     * false for both, and 0 matches NONE itself.
     */
    public static IdentifierId fromIdentifierId(Long identifierId) {
        for (int i = 0; i < IdentifierId.values().length; i++) {
            if (IdentifierId.values()[i].identifierId.equals(identifierId)) {
                return IdentifierId.values()[i];
            }
        }
        return NONE;
    }
}
