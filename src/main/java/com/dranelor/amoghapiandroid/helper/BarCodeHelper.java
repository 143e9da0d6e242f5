/*
 * Static barcode helpers. One checks at runtime whether the com.symbol.emdk.EMDKManager class can
 * be loaded. The others convert between an int spool id and its 24-digit zero-padded tag.
 */
package com.dranelor.amoghapiandroid.helper;

import android.content.Context;

import java.util.Locale;

public class BarCodeHelper {
    public static boolean ZebraEmdkExist(Context context) {
        try {
            Class.forName("com.symbol.emdk.EMDKManager");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static String getSpoolTag(int splId) {
        // %024d pads to 24 characters, so 42 becomes 22 zeros followed by 42.
        String formattedNumber = String.format(Locale.US, "%024d", splId);
        return formattedNumber;
    }

    public static int convertToNumber(String spoolNoInput) {
        // The lookahead keeps one zero for an all-zero input, so "000" becomes "0" and "0042"
        // becomes "42". Text that still fails to parse, or that overflows int, returns 0.
        String updatedSpoolInput = spoolNoInput.replaceFirst("^0+(?!$)", "");
        try {
            int spoolNo = Integer.parseInt(updatedSpoolInput);
            return spoolNo;
        } catch (NumberFormatException exp) {
            System.out.println("parse value is not valid : " + exp);
            return 0;
        }
    }
}
