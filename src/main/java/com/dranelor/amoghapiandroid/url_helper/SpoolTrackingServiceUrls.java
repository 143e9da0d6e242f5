/*
 * Builds spool tracking addresses on the spool tracking service base in three styles: plain
 * concatenation, a Locale.US format pattern, and a parameter map passed to
 * UrlParameterTool.createUrlWithParams. The read methods cover transfer reasons, move categories,
 * transmittals per category and subcontractor, and the items of a transmittal. The write methods
 * add a transmittal, add an item by isometric, sheet and spool number, and delete an item by spool
 * id. Each call builds a fresh string or map and keeps no state.
 */
package com.dranelor.amoghapiandroid.url_helper;

import android.content.Context;
import android.net.Uri;

import com.dranelor.amoghapiandroid.ServiceUtility;
import com.dranelor.amoghapiandroid.UrlParameterTool;

import java.util.HashMap;
import java.util.Locale;

public class SpoolTrackingServiceUrls
{
    public static String getTransferReasonsUrl(Context context, int projId)
    {
        // Concatenating the int writes decimal digits with no locale step, so 8 gives
        // "GetTransferReasons?ProjId=8".
        return ServiceUtility.getSpoolTrackingServiceUrl(context) +"GetTransferReasons?ProjId=" + projId;
    }

    public static String getSpoolMoveCategories(Context context, int projId)
    {
        return ServiceUtility.getSpoolTrackingServiceUrl(context) + String.format(Locale.US, "GetSpoolMoveCategories?ProjId=%d", projId);
    }

    public static String getSpoolTransByCatId(Context context, final int ProjId, final int CatId, final int SubconId)
    {
        // Double-brace initialisation makes an anonymous HashMap subclass whose initialiser reads
        // the parameters, which is why they are declared final. A HashMap has no defined iteration
        // order, so the order of the query pairs is left to createUrlWithParams.
        HashMap<String, String> parameters = new HashMap<String, String>() {{
           put("ProjId", String.valueOf(ProjId));
           put("CatId", String.valueOf(CatId));
           put("SubconId", String.valueOf(SubconId));
        }};

        String url = ServiceUtility.getSpoolTrackingServiceUrl(context) + "GetSpoolTransByCatId";
        return UrlParameterTool.createUrlWithParams(url, parameters);
    }

    public static String addSpoolTransmittal(Context context, String Token, int ProjId, String SerNo, String ShipNo, String IssueDate, String EtaDate, int CatId, int SubconId, int StoreId, String Area, String DeliveryLoc, String ShippingDate, String ReceiveDate, String UserName, int ToSubcon, String TransferReason, int FromTransId, int ReasonId, int ReceiveTypeId, String ContainerNo, String Remarks)
    {
        String url = ServiceUtility.getSpoolTrackingServiceUrl(context);
        // The 21 specifiers must match the argument list one for one and in order. TransferReason
        // sits after ContainerNo here, not where it appears in the signature, and a String passed
        // to a %d throws IllegalFormatConversionException at run time. Text values are inserted
        // unencoded.
        url += String.format(Locale.US, "addSpoolTrnsmittal?Token=%s&ProjId=%d&SerNo=%s&ShipNo=%s&IssueDate=%s&EtaDate=%s&CatId=%d&SubconId=%d&StoreId=%d&Area=%s&DeliveryLoc=%s&ShippingDate=%s&ReceiveDate=%s&UserName=%s&ToSubcon=%d&FromTransId=%d&ReasonId=%d&ReceiveTypeId=%d&ContainerNo=%s&TransferReason=%s&Remarks=%s",
                Token, ProjId, SerNo, ShipNo, IssueDate, EtaDate, CatId, SubconId, StoreId, Area, DeliveryLoc, ShippingDate, ReceiveDate, UserName, ToSubcon, FromTransId, ReasonId, ReceiveTypeId, ContainerNo, TransferReason, Remarks);
        return url;
    }

    public static String getSpoolTransItemsUrl(Context context, int ProjId, int TransId, int CatId)
    {
        String url = ServiceUtility.getSpoolTrackingServiceUrl(context);
        url += String.format(Locale.US, "GetSpoolTransItems?ProjId=%d&TransId=%d&CatId=%d", ProjId, TransId, CatId);
        return url;
    }

    public static String getAddSpoolTransItemUrl(Context context, String Token, int ProjId, int TransId, int TransCatId, String IsoTitle, String Sheet, String SpoolNo)
    {
        String url = ServiceUtility.getSpoolTrackingServiceUrl(context);
        // Only the three spool-identifying texts are Uri-encoded, so sheet "A 1" becomes "A%201",
        // while the token goes in as given.
        url += String.format(Locale.US, "SaveSpoolTransItem?Token=%s&ProjId=%d&TransId=%d&TransCatId=%d&IsoTitle=%s&Sheet=%s&SpoolNo=%s",
                Token, ProjId, TransId, TransCatId, Uri.encode(IsoTitle), Uri.encode(Sheet), Uri.encode(SpoolNo));
        return url;
    }

    public static String deleteSpoolTransItemUrl(Context context, final String Token, final int ProjId, final int TransId, final int TransCatId, final int SpoolId)
    {
        // The token is stored as it is, so a null token becomes a null map value rather than the
        // text "null".
        HashMap<String, String> parameters = new HashMap<String, String>()
        {
            {
                put("Token", Token);
                put("ProjId", String.valueOf(ProjId));
                put("TransId", String.valueOf(TransId));
                put("TransCatId", String.valueOf(TransCatId));
                put("SpoolId", String.valueOf(SpoolId));
            }
        };

        String url = ServiceUtility.getSpoolTrackingServiceUrl(context) + "DeleteSpoolTransItem";
        // The endpoint path carries no '?'; the bare path and the map go to createUrlWithParams
        // separately.
        return UrlParameterTool.createUrlWithParams(url, parameters);
    }
}
