/*
 * Loads project lists from the web service and shows them in spinners. Each public method starts
 * one GetAsyncTask and does all its work in the callback, so the caller's list keeps its old
 * contents until the response arrives and should be read only after that. A response that cannot
 * be parsed leaves an empty or partly filled list, and the spinner shows exactly what the list
 * holds. Two methods restore a chosen item by id, one reports completion through
 * FetchCompleteListener, and showItems is shared with the NDE, spool and welding helpers.
 */
package com.dranelor.amoghprogress.helpers;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dranelor.amoghapiandroid.ServiceUtility;
import com.dranelor.amoghapiandroid.mat_mng_db.DisciplineMM;
import com.dranelor.amoghapiandroid.mat_mng_db.po.POMasterMM;
import com.dranelor.amoghapiandroid.url_helper.PoUrls;
import com.dranelor.amoghapiandroid.url_helper.SubconWiseServiceUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.mat_piping.HeatNumber;
import com.dranelor.amoghprogress.mat_piping.POMaster;
import com.dranelor.amoghprogress.models.subcon.SubconStore;
import com.dranelor.amoghprogress.models.subcon.Subcontractor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Fills spinners from the web service. Each fetch clears the caller's list and fills it and the
 * spinner in the same order, so a spinner position indexes the list.
 */
public class SpinnerHelper {

    /**
     * Used by fetchPoNumbers_MM, which calls it after the spinner's adapter is set, so a listener
     * can select an item or read the filled poList.
     */
    public interface FetchCompleteListener {
        void onFetchComplete();
    }

    /**
     * All subcontractors of the project; the one with selectedSubconId (0 = none) is selected.
     */
    public static void fetchSubConsAll(Context context, int projectId, Spinner spinner, ArrayList<Subcontractor> subcons, int selectedSubconId) {
        // The callback refills the list object it was given rather than creating a new one, so a
        // caller holding that list sees the new items.
        new GetAsyncTask(context, result -> {
            subcons.clear();
            try {
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    Subcontractor subcon = new Subcontractor();
                    subcon.setSubconId(obj.getInt("subconId"));
                    subcon.setName(obj.getString("name"));
                    subcon.setIsFab(obj.getString("isFab"));
                    subcon.setIsSite(obj.getString("isSite"));
                    subcon.setShortName(obj.getString("shortName"));
                    subcons.add(subcon);
                }
            } catch (Exception e) {
                // A response that is not a JSON array, or an item missing a key, ends the loop;
                // subcontractors read before that point stay in the list and are still shown.
                e.printStackTrace();
            }

            String[] names = new String[subcons.size()];
            // Stays 0 when no id matches, so the first item is selected. With duplicate ids the
            // last match wins. For example, ids 3, 7 and 9 with selectedSubconId 7 give selection
            // 1.
            int selection = 0;
            for (int i = 0; i < subcons.size(); i++) {
                names[i] = subcons.get(i).getName();
                if (subcons.get(i).getSubconId() == selectedSubconId) {
                    selection = i;
                }
            }
            showItems(context, spinner, names);
            // An empty list gets an empty adapter and no setSelection call.
            if (names.length > 0) {
                spinner.setSelection(selection);
            }
        }).execute(SubconWiseServiceUrls.getSubcons(context, projectId));
    }

    /**
     * The project's stores, only those of subconId unless it is 0.
     */
    public static void fetchStores(Context context, int projectId, Spinner spinner, ArrayList<SubconStore> stores, int subconId) {
        new GetAsyncTask(context, result -> {
            stores.clear();
            try {
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    // With subconId 0 every store is kept. With subconId 5, only items whose
                    // subconId is 5 are kept, so the list can be shorter than the response.
                    if (subconId != 0 && obj.getInt("subconId") != subconId) {
                        continue;
                    }
                    SubconStore store = new SubconStore();
                    store.setStoreId(obj.getInt("storeId"));
                    store.setStoreName(obj.getString("storeName"));
                    stores.add(store);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String[] names = new String[stores.size()];
            for (int i = 0; i < stores.size(); i++) {
                names[i] = stores.get(i).getStoreName();
            }
            showItems(context, spinner, names);
        }).execute(SubconWiseServiceUrls.getStores(context, projectId));
    }

    /**
     * The project, subcontractor and material ids only shape the request URL. Only heatNo is read
     * from each item, and nothing is preselected.
     */
    public static void fetchHeatNumbers(Context context, int projectId, int subconId, int matId, Spinner spinner, ArrayList<HeatNumber> heatNumbers) {
        new GetAsyncTask(context, result -> {
            heatNumbers.clear();
            try {
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    HeatNumber heatNumber = new HeatNumber();
                    heatNumber.setHeatNo(array.getJSONObject(i).getString("heatNo"));
                    heatNumbers.add(heatNumber);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String[] names = new String[heatNumbers.size()];
            for (int i = 0; i < heatNumbers.size(); i++) {
                names[i] = heatNumbers.get(i).getHeatNo();
            }
            showItems(context, spinner, names);
        }).execute(SubconWiseServiceUrls.getMaterialHeatNosURL(context, projectId, subconId, matId));
    }

    /**
     * Material management disciplines; the one with selectedId (0 = none) is selected.
     */
    public static void fetchDisciplines_MM(Context context, int projectId, Spinner spinner, ArrayList<DisciplineMM> disciplines, int selectedId) {
        // Each item is built by DisciplineMM.fromJson, and its name field is what the spinner
        // shows.
        new GetAsyncTask(context, result -> {
            disciplines.clear();
            try {
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    disciplines.add(DisciplineMM.fromJson(array.getJSONObject(i)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String[] names = new String[disciplines.size()];
            // As with subcontractors, no match means the first item, and duplicate ids pick the
            // last match.
            int selection = 0;
            for (int i = 0; i < disciplines.size(); i++) {
                names[i] = disciplines.get(i).name;
                if (disciplines.get(i).id == selectedId) {
                    selection = i;
                }
            }
            showItems(context, spinner, names);
            if (names.length > 0) {
                spinner.setSelection(selection);
            }
        }).execute(getDisciplinesUrl_MM(context, projectId));
    }

    /**
     * PO numbers are shown by each POMaster's po_no. No item is preselected, so the spinner starts
     * on its first entry.
     */
    public static void fetchPoNumbers(Context context, int projectId, Spinner spinner, ArrayList<POMaster> poList) {
        new GetAsyncTask(context, result -> {
            poList.clear();
            try {
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    poList.add(POMaster.fromJson(array.getJSONObject(i)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String[] names = new String[poList.size()];
            for (int i = 0; i < poList.size(); i++) {
                names[i] = poList.get(i).po_no;
            }
            showItems(context, spinner, names);
        }).execute(PoUrls.allPosUrl(context, projectId));
    }

    /**
     * The spinner holds the POMasterMM items themselves. listener runs once they are set.
     */
    public static void fetchPoNumbers_MM(Context context, int projectId, Spinner spinner, ArrayList<POMasterMM> poList, FetchCompleteListener listener) {
        new GetAsyncTask(context, result -> {
            poList.clear();
            try {
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    poList.add(POMasterMM.fromJson(array.getJSONObject(i)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The adapter holds the POMasterMM objects themselves, so each row shows the item's
            // toString() and getSelectedItem returns the object.
            showItems(context, spinner, poList.toArray(new POMasterMM[0]));
            // Runs even after a parse failure, with whatever poList holds, so listener must not be
            // null.
            listener.onFetchComplete();
        }).execute(PoUrls.allPosUrl_MM(context, projectId));
    }

    /**
     * Gives the project API base URL followed by MMDiscipline/ and the project id; Locale.US keeps
     * the id in ASCII digits.
     */
    private static String getDisciplinesUrl_MM(Context context, int projectId) {
        return String.format(Locale.US, ServiceUtility.getBaseUrlProjectApi(context) + "MMDiscipline/%d", projectId);
    }

    /**
     * A new adapter replaces the spinner's previous one on each call, using the platform's
     * standard spinner row and drop-down layouts.
     */
    static <T> void showItems(Context context, Spinner spinner, T[] items) {
        ArrayAdapter<T> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }
}
