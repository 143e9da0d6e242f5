/*
 * Fetches the project's NDE types asynchronously and rebuilds the caller's list and the spinner
 * together in the callback. Nothing is preselected, so the spinner starts at position 0.
 */
package com.dranelor.amoghprogress.helpers;

import android.content.Context;
import android.widget.Spinner;

import com.dranelor.amoghapiandroid.url_helper.NdtServicesUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.nde.NdeType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fills the NDE type spinner, list and spinner in the same order.
 */
public class SpinnerHelperNDE {

    public static void fetchNdeTypes(Context context, int projectId, Spinner spinner, ArrayList<NdeType> ndeTypes) {
        new GetAsyncTask(context, result -> {
            ndeTypes.clear();
            try {
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    // Each item needs ndtId and ndtType. The first item lacking either ends
                    // parsing, and the types read before it stay listed and shown.
                    ndeTypes.add(new NdeType(obj.getInt("ndtId"), obj.getString("ndtType")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String[] names = new String[ndeTypes.size()];
            for (int i = 0; i < ndeTypes.size(); i++) {
                names[i] = ndeTypes.get(i).getName();
            }
            SpinnerHelper.showItems(context, spinner, names);
        }).execute(NdtServicesUrls.getNdtTypesURL(context, projectId));
    }
}
