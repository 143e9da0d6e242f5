/*
 * Builds structure location addresses on the project ASMX base plus
 * "StructureLocationService.asmx/". They read a member's coordinates by member number, read a
 * transmittal's coordinates, and save a transmittal's coordinates. Each method fills a fresh
 * HashMap and lets UrlParameterTool.createUrlWithParams join it to the endpoint path, so these
 * lines do not fix the order of the pairs. The parameters are final because the anonymous map
 * initialisers read them.
 */
package com.dranelor.amoghapiandroid.url_helper;

import android.content.Context;

import com.dranelor.amoghapiandroid.ServiceUtility;
import com.dranelor.amoghapiandroid.UrlParameterTool;

import java.util.HashMap;

public class StrLocationServiceUrls
{
    private static String getBaseUrl(Context context)
    {
        return ServiceUtility.getBaseUrlProjectAsmx(context) + "StructureLocationService.asmx/";
    }

    public static String getMemberLatLongUrl(Context context, final int ProjId, final String MemberNo)
    {
        HashMap<String, String> params = new HashMap<String, String>() {{
            put("ProjId", String.valueOf(ProjId));
            // MemberNo is stored unchanged, so a null becomes a null map value.
            put("MemberNo", MemberNo);
        }};

        return UrlParameterTool.createUrlWithParams(getBaseUrl(context) + "GetMemberLatLong", params);
    }

    public static String getTransLatLongUrl(Context context, final int ProjId, final int TransId)
    {
        HashMap<String, String> params = new HashMap<String, String>() {{
            put("ProjId", String.valueOf(ProjId));
            put("TransId", String.valueOf(TransId));
        }};

        return UrlParameterTool.createUrlWithParams(getBaseUrl(context) + "GetTransLatLong", params);
    }

    public static String saveTransLocationUrl(Context context, final String Token, final int ProjId, final int TransId, final double Latitude, final double Longitude)
    {
        HashMap<String, String> params = new HashMap<String, String>() {{
            // String.valueOf turns a null token into the text "null" instead of a null map value.
            put("Token", String.valueOf(Token));
            put("ProjId", String.valueOf(ProjId));
            put("TransId", String.valueOf(TransId));
            // String.valueOf(double) writes the shortest exact decimal, so 19.076 stays "19.076"
            // rather than taking a six-decimal form.
            put("Latitude", String.valueOf(Latitude));
            put("Longitude", String.valueOf(Longitude));
        }};

        return UrlParameterTool.createUrlWithParams(getBaseUrl(context) + "SaveTransLocation", params);
    }
}
