/*
 * Fills a spinner with a subcontractor's inspectors. The two public methods differ only in the URL
 * they build, fit-up or weld, and both hand it to fetchInspectors. fetchInspectors parses each
 * response into the caller's list and passes the names to SpinnerHelper.showItems. Nothing is
 * preselected, and the list is refilled only when the response arrives.
 */
package com.dranelor.amoghprogress.helpers;

import android.content.Context;
import android.widget.Spinner;

import com.dranelor.amoghapiandroid.url_helper.SubconWiseServiceUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.models.subcon.SubconInspector;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fills inspector spinners of a subcontractor, list and spinner in the same order.
 */
public class SpinnerHelperWelding {

    /**
     * Builds the fit-up inspectors URL for the project and subcontractor and hands it to the
     * shared loader.
     */
    public static void fetchFitupInspectors(Context context, int projectId, int subconId, Spinner spinner, ArrayList<SubconInspector> inspectors) {
        fetchInspectors(context, spinner, inspectors,
                SubconWiseServiceUrls.getFitupInspectors(context, projectId, subconId));
    }

    /**
     * Same as the fit-up case, with the weld inspectors URL.
     */
    public static void fetchWeldInspectors(Context context, int projectId, int subconId, Spinner spinner, ArrayList<SubconInspector> inspectors) {
        fetchInspectors(context, spinner, inspectors,
                SubconWiseServiceUrls.getWeldInspectorsURL(context, projectId, subconId));
    }

    /**
     * Shared by both kinds of inspector, so any change to parsing or display applies to both. A
     * response that fails to parse partway keeps the inspectors read so far.
     */
    private static void fetchInspectors(Context context, Spinner spinner, ArrayList<SubconInspector> inspectors, String url) {
        new GetAsyncTask(context, result -> {
            inspectors.clear();
            try {
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    SubconInspector inspector = new SubconInspector();
                    // Every item must carry inspectorId, inspectorCode and name. Only name reaches
                    // the spinner; the id and code stay in the list for lookup by position.
                    inspector.setInspectorId(obj.getInt("inspectorId"));
                    inspector.setInspectorCode(obj.getString("inspectorCode"));
                    inspector.setName(obj.getString("name"));
                    inspectors.add(inspector);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String[] names = new String[inspectors.size()];
            for (int i = 0; i < inspectors.size(); i++) {
                names[i] = inspectors.get(i).getName();
            }
            SpinnerHelper.showItems(context, spinner, names);
        }).execute(url);
    }
}
