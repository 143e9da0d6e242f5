/*
 * Builds URLs for subcontractor-scoped lookups against two bases. getBaseUrlProjectApi serves
 * path-style addresses such as SubCon/{id}/ and TackWeld/{proj}/{subcon}/{iso}, and
 * getSubconWiseServiceUrl serves query-string addresses. Each method formats its numeric arguments
 * into a template with String.format under Locale.US, so the output does not change with the
 * device locale. No state is kept between calls.
 */
package com.dranelor.amoghapiandroid.url_helper;

import android.content.Context;

import com.dranelor.amoghapiandroid.ServiceUtility;

import java.util.Locale;

public class SubconWiseServiceUrls {
    /**
     * This is a path-style address: subconId 7 gives the project API base followed by SubCon/7/.
     * It ends with a trailing slash, which the TackWeld address below lacks.
     */
    public static String getSubcons(Context context, int subconId) {
        String baseUrl = ServiceUtility.getBaseUrlProjectApi(context);
        String url = baseUrl + "SubCon/%d/";
        return String.format(Locale.US, url, subconId);
    }

    public static String getStores(Context context, int storeId){
        String baseUrl = ServiceUtility.getBaseUrlProjectApi(context);
        String url = baseUrl + "Store/%d/";
        return String.format(Locale.US, url, storeId);
    }

    public static String getFitupInspectors(Context context, int projId, int subconId) {
        String url = ServiceUtility.getSubconWiseServiceUrl(context) + "GetFitupInspectors?ProjId=%d&SubconId=%d";
        return String.format(Locale.US, url, projId, subconId);
    }

    public static String getWeldInspectorsURL(Context context, int projId, int subconId) {
        String url = ServiceUtility.getSubconWiseServiceUrl(context) + "GetWeldInspectors?ProjId=%d&SubconId=%d";
        return String.format(Locale.US, url, projId, subconId);
    }

    /**
     * The four NotDone methods and getMaterialHeatNosURL differ from the two-ID lookups only by a
     * third ID, IsoId or MatId, which is appended as the last query parameter.
     */
    public static String getShopWeldsFitupNotDoneURL(Context context, int projId, int subconId, int isoId) {
        String baseUrl = ServiceUtility.getSubconWiseServiceUrl(context);
        String url =
                baseUrl + "GetShopWeldsFitupNotDone?ProjId=%d&SubconId=%d&IsoId=%d";
        return String.format(Locale.US, url, projId, subconId, isoId);
    }

    public static String getShopWeldsWeldingNotDoneURL(Context context, int projId, int subconId, int isoId) {
        String baseUrl = ServiceUtility.getSubconWiseServiceUrl(context);
        String url =
                baseUrl + "GetShopWeldsWeldingNotDone?ProjId=%d&SubconId=%d&IsoId=%d";
        return String.format(Locale.US, url, projId, subconId, isoId);
    }

    /**
     * Unlike its neighbours, this method addresses the project API with path segments instead of a
     * query string. For example, projId 1, subconId 2 and isoId 3 give TackWeld/1/2/3.
     */
    public static String getWelds_TackWeld_NotDone_URL(Context context, int projId, int subconId, int isoId) {
        String baseUrl = ServiceUtility.getBaseUrlProjectApi(context) + "TackWeld/";
        String url = baseUrl + "%d/%d/%d";
        return String.format(Locale.US, url, projId, subconId, isoId);
    }

    public static String getMaterialHeatNosURL(Context context, int projId, int subconId, int matId) {
        String baseUrl = ServiceUtility.getSubconWiseServiceUrl(context);
        String url =
                baseUrl + "GetMaterialHeatNos?ProjId=%d&SubconId=%d&MatId=%d";
        return String.format(Locale.US, url, projId, subconId, matId);
    }

    public static String getWeldersURL(Context context, int projId, int subconId) {
        String url = ServiceUtility.getSubconWiseServiceUrl(context) + "GetWelders?ProjId=%d&SubconId=%d";
        return String.format(Locale.US, url, projId, subconId);
    }

    public static String getWeldersByWpsURL(Context context, int projId, int subconId, int wpsId, double jointSize, double jointThk) {
        String baseUrl = ServiceUtility.getSubconWiseServiceUrl(context);
        String url =
                baseUrl + "GetWeldersByWps?ProjId=%d&SubconId=%d&WpsId=%d&JointSize=%f&JointThk=%f";
        // %f always writes six decimal places and Locale.US forces a dot separator, so jointSize
        // 2.5 and jointThk 0.25 become JointSize=2.500000&JointThk=0.250000. A locale such as
        // German would otherwise write commas. Values with more than six decimals are rounded at
        // this step.
        return String.format(Locale.US, url, projId, subconId, wpsId, jointSize, jointThk);
    }

    public static String getWpsNumbersURL(Context context, int projId, int subconId, double jointSize, double jointThk) {
        String baseUrl = ServiceUtility.getSubconWiseServiceUrl(context);
        String url =
                baseUrl + "GetWpsNumbers?ProjId=%d&SubconId=%d&JointSize=%f&JointThk=%f";
        // Uses the same six-decimal, dot-separated number formatting as the welder lookup above,
        // without the WPS ID.
        return String.format(Locale.US, url, projId, subconId, jointSize, jointThk);
    }

    public static String getFieldWeldsFitupNotDoneURL(Context context, int projId, int subconId, int isoId) {
        String baseUrl = ServiceUtility.getSubconWiseServiceUrl(context);
        String url =
                baseUrl + "GetFieldWeldsFitupNotDone?ProjId=%d&SubconId=%d&IsoId=%d";
        return String.format(Locale.US, url, projId, subconId, isoId);
    }

    public static String getFieldWeldsWeldingNotDoneURL(Context context, int projId, int subconId, int isoId) {
        String baseUrl = ServiceUtility.getSubconWiseServiceUrl(context);
        String url =
                baseUrl + "GetFieldWeldsWeldingNotDone?ProjId=%d&SubconId=%d&IsoId=%d";
        return String.format(Locale.US, url, projId, subconId, isoId);
    }
}
