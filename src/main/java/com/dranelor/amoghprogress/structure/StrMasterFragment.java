/*
 * Searches the current project's structures by tag text and opens a detail screen for the tapped
 * result. Typing two or more characters schedules a fetch one second later and cancels any fetch
 * still pending, so a search only runs once typing pauses. fetchTagNumbers requests the structures
 * matching the upper-cased query and parses the JSON array into StructureMaster records in
 * tagNumbers, with one display row per record in itemsList. The click handler depends on the two
 * lists staying index-aligned, because it passes tagNumbers.get(position) to
 * StrDetailFragment.newInstance.
 */
package com.dranelor.amoghprogress.structure;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.model.StructureMaster;
import com.dranelor.amoghapiandroid.url_helper.StructureServiceUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.adapters.ImageItemListAdapter;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class StrMasterFragment extends Fragment {

    public StrMasterFragment() {

    }

    ListView list;

    /**
     * Parsed records parallel to itemsList: entry i is the record behind display row i, because
     * the parse loop clears both lists together and appends to both in the same order.
     */
    ArrayList<StructureMaster> tagNumbers = new ArrayList<>();
    ArrayList<ImageAndTextItemModel> itemsList = new ArrayList<>();

    ImageItemListAdapter adapter;
    /**
     * Read from saved settings each time the view is built and used in every search URL.
     */
    private int projectId;

    /*search*/
    private Timer timer = new Timer();
    /**
     * Quiet time after the last qualifying keystroke before a search is sent.
     */
    private final long DELAY = 1000; // milliseconds
    EditText txtSearch;

    public static StrMasterFragment newInstance() {
        StrMasterFragment fragment = new StrMasterFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Cancels any delayed search still pending, so it cannot fire after the view is gone.
        timer.cancel();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_str_master, container, false);

        FragmentActivity parentActivity = getActivity();
        if (parentActivity instanceof ActiveDeviceActivity) {
            ((ActiveDeviceActivity) parentActivity).setActionBarTitle("Structure");
        }
        projectId = SettingsUtility.getProject(getActivity()).projectId;

        //get the listview
        list = (ListView) view.findViewById(R.id.listview);
        txtSearch = (EditText) view.findViewById(R.id.txtSearch);

        adapter = new ImageItemListAdapter(getActivity(), itemsList);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position indexes tagNumbers directly because rows and records are appended in
                // the same order.
                StrDetailFragment detailFragment = StrDetailFragment.newInstance(tagNumbers.get(position));
                ((ActiveDeviceActivity)getActivity()).showFragment(detailFragment,"Structure Detail");
            }
        });


        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                //avoid triggering event when text is too short
                if (s.length() >= 2) {

                    // drop the pending search so only the last input is fetched
                    timer.cancel();
                    // A cancelled java.util.Timer cannot schedule again, so each qualifying
                    // keystroke needs a fresh Timer.
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on the timer's background thread, so the fetch is
                            // posted to the UI thread, where the async task is started and the
                            // adapter is updated.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // s is the live Editable, so its text is read when the delay
                                    // ends, not when the keystroke happened.
                                    fetchTagNumbers(s.toString());
                                }
                            });

                        }
                    }, DELAY);
                }
            }
        });


        return view;
    }


    /**
     * The callback replaces the results rather than merging them. It clears both lists and
     * notifies first, then appends one record at a time. If the second of three objects lacks
     * "tagNo", the first row stays, the loop stops, and the catch shows that single row.
     */
    private void fetchTagNumbers(String queryStr) {

        // The query is upper-cased before the URL is built, so "ab1" is sent as "AB1".
        new GetAsyncTask(getActivity(), result -> {

            tagNumbers.clear();
            itemsList.clear();
            adapter.notifyDataSetChanged();
            try {
                // An empty array yields no rows; a response that is not a JSON array throws
                // straight into the catch, leaving the list empty.
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject strObj = array.getJSONObject(i);
                    StructureMaster sp = new StructureMaster();
                    sp.setStrId(strObj.getInt("strId"));
                    sp.setTagNo(strObj.getString("tagNo"));
                    sp.setAreaName(strObj.getString("areaName"));
                    sp.setUnitName(strObj.getString("unitName"));
                    sp.setStrType(strObj.getString("strType"));
                    sp.setWeightKg(strObj.getDouble("weightKg"));
                    sp.setBoltsCount(strObj.getInt("boltsCount"));
                    sp.setPreFabricated(strObj.getString("preFabricated"));
                    sp.setDwgAvailDate(strObj.getString("dwgAvailDate"));
                    // The key "Remarks" is capitalised, unlike the others. A missing key throws
                    // JSONException, which ends parsing in the catch below, where the adapter is
                    // notified.
                    sp.setRemarks(strObj.getString("Remarks"));

                    tagNumbers.add(sp);

                    // The row shows tagNo and carries strId as its id.
                    addTagToItems(sp.getStrId(),sp.getTagNo());
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
                // Also notifies here so that a cleared or partly filled list is redrawn after a
                // failure.
                adapter.notifyDataSetChanged();
            }


        }).execute(StructureServiceUrls.getStrMasterUrl(getContext(), projectId, queryStr.toUpperCase()));
    }

    private void addTagToItems(int id,String tagNo){
        // Every search row uses the same item type and the same beam icon.
        ImageAndTextItemModel imt = new ImageAndTextItemModel(MenuItemType.SpoolPiece,tagNo, R.drawable.hbeam);
        imt.setId(id);
        itemsList.add(imt);
    }

}
