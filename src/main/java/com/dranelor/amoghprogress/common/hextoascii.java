/*
 * Turns an even-length hex string into printable ASCII wrapped in single quotes, and tells quoted
 * text apart from raw hex. convert delegates to hex2ascii, which returns its input unchanged
 * whenever decoding is not possible. Callers therefore get either quoted text or the original
 * string. isDatainHex looks for the surrounding quotes that a successful conversion adds.
 */
package com.dranelor.amoghprogress.common;

public class hextoascii {

    public static String convert(String hex)
    {
        //Convert the hex to ascii
        return  hex2ascii(hex);
    }

    public static boolean isDatainHex(String hexrecd)
    {
        // Any string that does not both start and end with a quote counts as hex; a lone "'"
        // satisfies both checks and counts as quoted.
        boolean blnconverttohex = true;
        if (hexrecd.startsWith("'") && hexrecd.endsWith("'"))
        {
            blnconverttohex = false;
        }
        return blnconverttohex;
    }


    private static String hex2ascii(String hex) {

        if(hex==null || hex.equals("")) {
            return hex;
        } else {

            int len = hex.length();
            StringBuilder sb = new StringBuilder(len / 2);
            // An odd length cannot split into byte pairs, so the input comes back as is, e.g.
            // "414".
            if (len % 2 > 0) {
                return hex;
            } else {
                try {
                    StringBuilder output0 = new StringBuilder(len / 2 + 2);
                    output0.append("'");
                    for (int i = 0; i < len; i += 2) {
                        char chr1 = hex.charAt(i);
                        char chr2 = hex.charAt(i + 1);
                        char chr = (char) (hexToInt(chr1) << 4 | hexToInt(chr2));
                        // check this char's range anything below 20 is make up of control chars and all are probably < 7F and certainly less than 255
                        if (hexToInt(chr1) > 7 || hexToInt(chr2)>15 || chr < 0x20 || chr > 0x7f) {
                            return hex;
                        } else {
                            output0.append(chr);
                        }
                    }
                    return output0.append("'").toString();

                } catch (IllegalArgumentException ex) {
                    return hex;
                }
            }
        }
    }

    private static int hexToInt(char chr) {
        if ('a' <= chr && chr <= 'f') {
            return 10 + (chr - 'a');
        } else if ('A' <= chr && chr <= 'F') {
            return 10 + (chr - 'A');
        } else if ('0' <= chr && chr <= '9') {
            return (chr - '0');
        } else {
            throw new IllegalArgumentException(String.valueOf(chr));
        }
    }

}
