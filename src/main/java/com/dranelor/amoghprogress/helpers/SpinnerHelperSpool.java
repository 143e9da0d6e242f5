/*
 * Both methods run one GetAsyncTask each and rebuild the caller's list inside its callback, then
 * pass the names to SpinnerHelper.showItems. The list keeps its old contents until the response
 * arrives. fetchWOs filters by subcontractor only through its URL and selects nothing, while
 * fetchTransferReasons restores a chosen reason by id.
 */
package com.dranelor.amoghprogress.helpers;

import android.content.Context;
import android.widget.Spinner;

import com.dranelor.amoghapiandroid.spool.SpoolJobcardMaster;
import com.dranelor.amoghapiandroid.url_helper.SpoolFabJobCardUrls;
import com.dranelor.amoghapiandroid.url_helper.SpoolTrackingServiceUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.models.CommonIdNameItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fills the spool job-card and transfer reason spinners, list and spinner in the same order.
 */
public class SpinnerHelperSpool {

    /**
     * The job cards (work orders) of the subcontractor.
     */
    public static void fetchWOs(Context context, int projectId, Spinner spinner, ArrayList<SpoolJobcardMaster> woList, int subconId) {
        // The subcontractor filter is applied by the service URL, not here, so every returned job
        // card is listed.
        new GetAsyncTask(context, result -> {
            woList.clear();
            try {
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    woList.add(SpoolJobcardMaster.fromJson(array.getJSONObject(i)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String[] names = new String[woList.size()];
            for (int i = 0; i < woList.size(); i++) {
                // Each job card is parsed by SpoolJobcardMaster.fromJson, and getWo_name supplies
                // its label.
                names[i] = woList.get(i).getWo_name();
            }
            SpinnerHelper.showItems(context, spinner, names);
        }).execute(SpoolFabJobCardUrls.getWOs(context, projectId, subconId));
    }

    /**
     * The project's transfer reasons; the one with selectedId (0 = none) is selected.
     */
    public static void fetchTransferReasons(Context context, int projectId, Spinner spinner, ArrayList<CommonIdNameItem> reasons, int selectedId) {
        new GetAsyncTask(context, result -> {
            reasons.clear();
            try {
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    // Each reason needs itemId and itemName. The first item lacking either ends
                    // parsing, leaving only the reasons read before it.
                    reasons.add(new CommonIdNameItem(obj.getInt("itemId"), obj.getString("itemName")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String[] names = new String[reasons.size()];
            // Stays 0 when selectedId matches nothing, so the first reason shows; duplicate ids
            // pick the last match. For example, ids 2, 4 and 6 with selectedId 6 give selection 2.
            int selection = 0;
            for (int i = 0; i < reasons.size(); i++) {
                names[i] = reasons.get(i).getItemName();
                if (reasons.get(i).getItemId() == selectedId) {
                    selection = i;
                }
            }
            SpinnerHelper.showItems(context, spinner, names);
            if (names.length > 0) {
                spinner.setSelection(selection);
            }
        }).execute(SpoolTrackingServiceUrls.getTransferReasonsUrl(context, projectId));
    }
}
