/*
 * Lenient text helpers: number parsing that falls back to 0, a blank check, shortening with an
 * ellipsis in the middle, and cleanup of scanned spool barcode text.
 */
package com.dranelor.amoghapiandroid.helper;

public class TextHelper {
    public static int convertToInt(String strNumber) {
        int num = 0;
        try {
            // Whitespace is trimmed first, so " 42 " gives 42. Text that is invalid or out of
            // range prints the error and returns 0. A null argument throws NullPointerException
            // from trim, and that is not caught.
            num = Integer.parseInt(strNumber.trim());
        } catch (NumberFormatException nfe) {
            System.out.println("Could not parse " + nfe);
        }

        return num;
    }

    public static double convertToDouble(String strNumber) {
        double num = 0;
        try {
            num = Double.parseDouble(strNumber.trim());
        } catch (NumberFormatException nfe) {
            System.out.println("Could not parse " + nfe);
        }

        return num;
    }

    public static boolean isNullOrEmptyOrSpace(String value) {
        if (value == null) {
            return true;
        }

        // The literal text "null" counts as empty. This check runs before trimming, so " null " is
        // not treated as empty.
        if (value.equals("null")) {
            return true;
        }

        value = value.trim();

        return value.isEmpty();
    }

    public static String shortenText(String text, int maxLen) {
        String shortenedName = text;

        if (text.length() > maxLen) {
            // For maxLen 20 and a 30-character text, shortenLen is 7, so the result is the first 7
            // characters, "..." and the last 7, 17 characters in all. When maxLen is below 8,
            // shortenLen is not positive and the text comes back unchanged.
            int shortenLen = (maxLen / 2) - 3;

            if (shortenLen > 0) {
                shortenedName = text.substring(0, shortenLen)
                        + "..." + text.substring(text.length() - shortenLen);
            }
        }

        return shortenedName;
    }

    public static String fixSpoolBarCodeString(String spoolInput) {
        // Separators are normalised before any cutting, so "A - B" becomes "A-B" and is not cut
        // short at its first space further down.
        spoolInput = spoolInput.replace("_SPL", "/SPL");
        spoolInput = spoolInput.replace("/OSPL", "/SPL");
        spoolInput = spoolInput.replace(" / ", "/");
        spoolInput = spoolInput.replace(" - ", "-");
        spoolInput = spoolInput.replace("- ", "-");
        if (spoolInput.contains(":")) {
            // Keeps the text after the first colon. It is trimmed so the space split below does
            // not leave an empty first part.
            int spoolColonIndex = spoolInput.indexOf(":") + 1;
            spoolInput = spoolInput
                    .substring(spoolColonIndex)
                    .trim();
        }
        if (spoolInput.contains(" ")) {
            spoolInput = spoolInput.split(" ")[0];
        }

        // A trailing "_" suffix is dropped only when it comes after the last "/SPL". For example,
        // "ABC: ISO-1_SPL2_X extra" becomes "ISO-1/SPL2_X" after the earlier steps and
        // "ISO-1/SPL2" here.
        int splIndex = spoolInput.lastIndexOf("/SPL");
        int piperIndex = spoolInput.lastIndexOf("_");
        if (piperIndex >= 0 && piperIndex > splIndex) {
            spoolInput = spoolInput.substring(0, piperIndex);
        }

        return spoolInput;
    }
}
