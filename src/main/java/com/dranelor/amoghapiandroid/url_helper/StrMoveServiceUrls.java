/*
 * Builds structure movement addresses on the project ASMX base plus
 * "StructureMovementService.asmx/". The category list uses a Locale.US format pattern. Every other
 * method fills a fresh HashMap with its query values and passes it, with the endpoint path, to
 * UrlParameterTool.createUrlWithParams. The calls cover categories, transmittals by category and
 * subcontractor, adding a transmittal with GPS data, listing a transmittal's items, and adding or
 * deleting an item.
 */
package com.dranelor.amoghapiandroid.url_helper;

import android.content.Context;

import com.dranelor.amoghapiandroid.ServiceUtility;
import com.dranelor.amoghapiandroid.UrlParameterTool;

import java.util.HashMap;
import java.util.Locale;

public class StrMoveServiceUrls
{
    /**
     * Every builder in this class calls this, so changing the service path here moves all of its
     * endpoints at once.
     */
    private static String getBaseUrl(Context context)
    {
        return ServiceUtility.getBaseUrlProjectAsmx(context) + "StructureMovementService.asmx/";
    }

    public static String getStrMoveCategories(Context context, int projId)
    {
        // Only this method uses a format pattern; the integer goes in with Locale.US as ASCII
        // digits, so 4 gives "GetStrMoveCategories?ProjId=4".
        return getBaseUrl(context) + String.format(Locale.US, "GetStrMoveCategories?ProjId=%d", projId);
    }

    public static String getStrTransByCatId(Context context, final int ProjId, final int CatId, final int SubconId)
    {
        // The parameters are final because the anonymous HashMap subclass's initialiser reads
        // them.
        HashMap<String, String> param = new HashMap<String, String>() {{
            put("ProjId", String.valueOf(ProjId));
            put("CatId", String.valueOf(CatId));
            put("SubconId", String.valueOf(SubconId));
        }};

        String url = getBaseUrl(context) + "GetStrTransByCatId";
        return UrlParameterTool.createUrlWithParams(url, param);
    }

    public static String addStrTransmittal(Context context, final String token, final int ProjId, final String SerNo, final String IssueDate, final int CatId, final int SubconId, final int StoreId, final String UserName, final String Remarks, final String gpsAvl, final double gpsLat, final double gpsLong)
    {
        // Text values are stored unchanged, so a null SerNo, Remarks or gpsAvl becomes a null map
        // value. The keys GpsAvl, GpsLat and GpsLong are spelled independently of the Java
        // parameter names.
        HashMap<String, String> param = new HashMap<String, String>() {
            {
                put("Token", token);
                put("ProjId", String.valueOf(ProjId));
                put("SerNo", SerNo);
                put("IssueDate", IssueDate);
                put("CatId", String.valueOf(CatId));
                put("SubconId", String.valueOf(SubconId));
                put("StoreId", String.valueOf(StoreId));
                put("UserName", UserName);
                put("Remarks", Remarks);
                put("GpsAvl", gpsAvl);
                // String.valueOf keeps the shortest exact decimal, so 19.0760 gives "19.076", and
                // NaN gives "NaN".
                put("GpsLat", String.valueOf(gpsLat));
                put("GpsLong", String.valueOf(gpsLong));
            }
        };

        String url = getBaseUrl(context) + "addStrTrnsmittal";
        return UrlParameterTool.createUrlWithParams(url, param);
    }

    public static String getStrTransItemsUrl(Context context, final int ProjId, final int TransId, final int CatId)
    {
        HashMap<String, String> param = new HashMap<String, String>() {{
            put("ProjId", String.valueOf(ProjId));
            put("TransId", String.valueOf(TransId));
            put("CatId", String.valueOf(CatId));
        }};

        // Items are read from "GetTransItems", which has no Str prefix, unlike the other endpoint
        // names here.
        String url = getBaseUrl(context) + "GetTransItems";
        return UrlParameterTool.createUrlWithParams(url, param);
    }

    public static String getAddStrTransItemUrl(Context context, final String Token, final int ProjId, final int TransId, final int TransCatId, final String MemberNo)
    {
        HashMap<String, String> param = new HashMap<String, String>() {{
            put("Token", Token);
            put("ProjId", String.valueOf(ProjId));
            put("TransId", String.valueOf(TransId));
            put("TransCatId", String.valueOf(TransCatId));
            // A new item is identified by its MemberNo text.
            put("MemberNo", MemberNo);
        }};

        String url = getBaseUrl(context) + "SaveStrTransItem";
        return UrlParameterTool.createUrlWithParams(url, param);
    }

    public static String deleteStrTransItemUrl(Context context, final String Token, final int ProjId, final int TransId, final int MbrId)
    {
        // Deletion identifies the item by the numeric MbrId, whereas adding uses the MemberNo
        // text.
        HashMap<String, String> param = new HashMap<String, String>() {{
            put("Token", Token);
            put("ProjId", String.valueOf(ProjId));
            put("TransId", String.valueOf(TransId));
            put("MbrId", String.valueOf(MbrId));
        }};

        String url = getBaseUrl(context) + "DeleteStrTransItem";
        return UrlParameterTool.createUrlWithParams(url, param);
    }
}
