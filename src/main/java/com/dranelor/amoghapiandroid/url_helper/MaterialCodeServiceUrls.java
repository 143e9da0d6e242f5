/*
 * Builds addresses for material-code lookups and quantity reconciliation. The two item-code
 * methods put the project id, and optionally a search term, as path segments under the project API
 * base. The three quantity methods append a MaterialRecon method name with ProjId and MatId query
 * values to the project ASMX base. Each call is independent and keeps no state.
 */
package com.dranelor.amoghapiandroid.url_helper;

import android.content.Context;

import com.dranelor.amoghapiandroid.ServiceUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class MaterialCodeServiceUrls
{
    public static String getItemCodesAllUrl (Context context, int prjId)
    {
        String url = ServiceUtility.getBaseUrlProjectApi(context);
        // The base address becomes part of the format pattern, so a '%' in it would be read as a
        // format specifier.
        url = String.format(Locale.US, url + "MaterialCode/%d", prjId);

        return url;
    }

    public static String getItemCodesUrl (Context context, int prjId, String searchVal)
            throws UnsupportedEncodingException
    {
        String url = ServiceUtility.getBaseUrlProjectApi(context);
        // Encoding happens before formatting and follows form rules, so "PIPE 2/IN" becomes
        // "PIPE+2%2FIN". The checked exception is declared only because this charset-name overload
        // throws it.
        searchVal = URLEncoder.encode(searchVal, "UTF-8");
        url = String.format(Locale.US, url + "MaterialCode/%d/%s", prjId, searchVal);

        return url;
    }

    public static String getPurchasedQtyUrl (Context context, int prjId, int itemId)
    {
        String url = ServiceUtility.getBaseUrlProjectAsmx(context) + "MaterialRecon/";
        url = String.format(Locale.US, url + "GetPurchasedQty?ProjId=%d&MatId=%d", prjId, itemId);

        return url;
    }

    public static String getInspectedQtyUrl (Context context, int prjId, int itemId)
    {
        String url = ServiceUtility.getBaseUrlProjectAsmx(context) + "MaterialRecon/";
        url = String.format(Locale.US, url + "GetInspectedQty?ProjId=%d&MatId=%d", prjId, itemId);

        return url;
    }

    public static String getSpoolFabJobcardQtyUrl (Context context, int prjId, int itemId)
    {
        String url = ServiceUtility.getBaseUrlProjectAsmx(context) + "MaterialRecon/";
        url = String.format(Locale.US, url + "GetSpoolFabJobcardQty?ProjId=%d&MatId=%d", prjId, itemId);

        return url;
    }
}
