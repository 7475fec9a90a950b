/*
 * Static helpers that match registrations against key-access ids and convert card numbers between
 * the key-access string form and the numeric card value. The forward conversion of a 10-digit
 * string packs a facility code of 255 or less above bit 32, and the reverse conversion unpacks
 * that layout.
 */
package br.com.britetia.integration.common.controlid.module.service.helper;

import com.google.common.primitives.Longs;

public final class ControlIDHelper {

    private ControlIDHelper(){}


    public static boolean compare(String registration, String keyAccessId) {
        // Reference equality covers two nulls, so a single null then yields false.
        if(registration == keyAccessId) return true;
        if(registration == null || keyAccessId == null) return false;

        // Only the text before the first @ is compared, and both values must contain @: "123@a"
        // matches "123@b", but "123" does not match "123".
        if(registration.contains("@") && keyAccessId.contains("@")){
            return registration.substring(0, registration.indexOf("@")).equals(keyAccessId.substring(0,keyAccessId.indexOf("@")));
        }else return false;
    }

    public static Long convertFromKeyAccessCardValueToControlIDCardValue(String identifier) {
        // 10 digits: 5-digit facility code followed by 5-digit card number
        if(identifier.length() == 10){
            Long facilityCode = Longs.tryParse(identifier.substring(0, 5));

            if(facilityCode == null) return null;

            // A prefix above 255 can't fit the packed layout, so the whole string is parsed as a
            // plain number; non-digits make tryParse return null.
            if(facilityCode > 255L) return Longs.tryParse(identifier);

            Long cardNumber = Longs.tryParse(identifier.substring(5, 10));
            if(cardNumber == null) return null;

            // facility code goes into the upper 32 bits
            return (facilityCode << 32) | cardNumber;
        }
        else{
            // Other lengths use Long.valueOf, which throws on non-digits instead of returning
            // null.
            return Long.valueOf(identifier);
        }
    }

    public static String convertFromAPICardValueToKeyAccessCardValue(long cardValue){
        if (cardValue <= 0) {
            return null;
        }
        // Eight facility bits are read back. For 51539642119, built as (12 << 32) | 34567, the
        // result is "0001234567"; only the low 16 bits of the card number are kept.
        long facilityCode = (cardValue >> 32) & 0x00000000000000FF;
        if(facilityCode == 0){
            // Without a facility code the whole value is zero-padded to ten digits, so 123456
            // gives "0000123456".
            long cardNumber = cardValue & 0xFFFFFFFFffffffffL;

            return String.format("%010d",cardNumber);
        }else{
            long cardNumber = cardValue & 0x000000000000FFFF;

            return String.format("%05d%05d",facilityCode,cardNumber);
        }
    }
}
