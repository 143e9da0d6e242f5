/*
 * Extracts a member number from a scanned QR code string.
 */
package com.dranelor.amoghapiandroid.structure;

public class StrBarcodeUtility {

    /**
     * Null gives ""; "A/B" gives "B"; "A/B/C" gives "A"; text without a slash comes back
     * unchanged.
     */
    public static String getMemberNoFromQrCode(String qrCode) {
        if(qrCode == null)
            return "";

        if(qrCode.contains("/")) {
            String[] split = qrCode.split("/");

            if(split.length == 2) {
                return split[1];
            }
            qrCode = split[0];
        }
        return qrCode;
    }
}
