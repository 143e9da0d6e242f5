/*
 * Lets the user pick a subcontractor and a spool movement category, then opens SpoolMoveFragment
 * with those choices and the ids taken from the transaction settings. When the view is first
 * built, two GET requests start without waiting for each other. The category response fills
 * itemsList and adds one radio button per category, in the same order. The settings response fills
 * transSettingItems, records the return and transfer category ids, and then raises
 * transSettingsLoaded. The subcontractor spinner is filled through SpinnerHelper into subcons, and
 * Next needs all three sources to be ready.
 */
package com.dranelor.amoghprogress.spl_trans;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.url_helper.SpoolTrackingServiceUrls;
import com.dranelor.amoghapiandroid.url_helper.SpoolTransSettingServiceUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.helpers.SpinnerHelper;
import com.dranelor.amoghprogress.models.subcon.Subcontractor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpoolMoveCatFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle keys that SpoolMoveFragment uses both to write its arguments and to read them back in
     * onCreate.
     */
    public static final String CAT_ID_KEY = "cat_id";
    public static final String CAT_NAME_KEY = "cat_name";
    public static final String NEW_TRANS_DATE_KEY = "new_trans_date";
    public static final String NEW_TRANS_ID_KEY = "new_trans_id";
    public static final String NEW_TRANS_NO_KEY = "new_trans_no";
    public static final String PREFIX_KEY = "prefix";
    public static final String RETURN_TYPE_ID_KEY = "return_cat_id";
    public static final String SUBCON_ID_KEY = "subcon_id";
    public static final String SUBCON_NAME_KEY = "subcon_name";
    public static final String TRANSFER_CAT_ID_KEY = "transfer_cat_id";
    public static final String TRANS_TYPE_ID_KEY = "trans_type_id";

    /**
     * Cached root view. onCreateView returns it when the view is created again, so the fetches are
     * not repeated and radio buttons are not added twice.
     */
    private View fragmentView;
    RadioGroup radioGroup;
    Button btnNext;
    Spinner subconSpinner;
    ArrayList<SpoolTransSettingRow> transSettingItems = new ArrayList<>();
    /**
     * Both ids stay 0 until the settings response arrives. Each is then set from the last settings
     * row whose type is TYPE_RETURN or TYPE_TRANSFER.
     */
    private int returnCatId = 0;
    private int transferCatId = 0;
    /**
     * Set at the end of the settings callback even when parsing threw, so Next can go ahead with a
     * partial or empty settings list.
     */
    private boolean transSettingsLoaded = false;

    /**
     * Kept in the same order as the radio buttons added in fetchMilestones, so a child index in
     * radioGroup is also an index into this list.
     */
    ArrayList<SpoolMovementCategory> itemsList = new ArrayList<>();

    /**
     * Transaction type ids compared with the transTypeId of each settings row. SpoolMoveFragment
     * also maps them to activity ids.
     */
    public static final int TYPE_IRN = 1;
    public static final int TYPE_SRN = 2;
    public static final int TYPE_TRANSFER = 3;
    public static final int TYPE_RECEIVE = 4;
    public static final int TYPE_SPOOL_REQ = 5;
    public static final int TYPE_SPOOL_REL = 6;
    public static final int TYPE_RETURN = 7;

    int projectId = 0;

    public static SpoolMoveCatFragment newInstance() {
        SpoolMoveCatFragment fragment = new SpoolMoveCatFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Filled by SpinnerHelper. onClick reads it with the spinner's selected position, so the two
     * must stay aligned.
     */
    ArrayList<Subcontractor> subcons = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        if (activity instanceof ActiveDeviceActivity) {
            ((ActiveDeviceActivity) activity).setActionBarTitle("Spool Activity");
        }

        // Reusing the view keeps the earlier radio buttons and selection, and skips a second set
        // of requests.
        if (fragmentView != null) {
            return fragmentView;
        }

        fragmentView = inflater.inflate(R.layout.fragment_spool_move_cat, container, false);
        radioGroup = fragmentView.findViewById(R.id.radioGroup);
        btnNext = fragmentView.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        // Must be set before the fetches below, because each request URL is built from it.
        projectId = SettingsUtility.getProject(getActivity()).projectId;
        fetchMilestones();

        subconSpinner = (Spinner) fragmentView.findViewById(R.id.subconSpinner);
        SpinnerHelper.fetchSubConsAll(getActivity(), projectId, subconSpinner, subcons, 0);

        fetchTransSettingItems();
        return fragmentView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnNext) {
            // The checks run in order: subcontractor, then category, then settings. Only after all
            // three pass are the list lookups below reached.
            if(subconSpinner.getSelectedItem() == null){
                Toast.makeText(getActivity(), "Select subcon!", Toast.LENGTH_SHORT).show();
                return;
            }

            if (radioGroup.getCheckedRadioButtonId() == -1) {
                Toast.makeText(getActivity(), "Select an activity!", Toast.LENGTH_SHORT).show();
                return;
            }

            if (!transSettingsLoaded) {
                Toast.makeText(getActivity(), "Loading settings, please wait!", Toast.LENGTH_SHORT).show();
                return;
            }

            // The selection is resolved by child position rather than by the checked id, which
            // holds the category id set in fetchMilestones.
            int index = getRadioGroupSelectedIndex(radioGroup);
            SpoolMovementCategory cat = itemsList.get(index);
            // Gives 0 when no settings row names this category.
            int transTypeId = getTransTypeId(cat.getId());

            Subcontractor subcon = subcons.get(subconSpinner.getSelectedItemPosition());
            SpoolMoveFragment fragment = SpoolMoveFragment.newInstance(cat.getId(), cat.getName(), cat.getReportPrefix(), subcon.getSubconId(), subcon.getName(), transTypeId, transferCatId, returnCatId);
            ((ActiveDeviceActivity) getActivity()).showFragment(fragment, "Spool Movement");
        }
    }

    /**
     * Linear scan where the first matching row wins. For example, rows (catId 5, type 3) and
     * (catId 5, type 7) give 3 for category 5, and category 9 with no row gives 0.
     */
    private int getTransTypeId(int cateId){
        for(SpoolTransSettingRow row : transSettingItems){
            if (row.getTransCatId() == cateId) {
                return row.getTransTypeId();
            }
        }
        return 0;
    }

    /**
     * Finds the checked button by its id, then returns that button's position among the group's
     * children.
     */
    private int getRadioGroupSelectedIndex(final RadioGroup radioGroup) {
        View radioButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
        int index = radioGroup.indexOfChild(radioButton);
        return index;
    }

    private void fetchMilestones() {

        String url = SpoolTrackingServiceUrls.getSpoolMoveCategories(getContext(), projectId);

        // The callback clears itemsList before parsing, so the list holds only the latest
        // response.
        GetAsyncTask getAsyncTask = new GetAsyncTask(getActivity(), result -> {
            itemsList.clear();

            try {
                JSONArray jArry = new JSONArray(result);
                for (int i = 0; i < jArry.length(); i++) {
                    JSONObject jObj = jArry.getJSONObject(i);

                    SpoolMovementCategory item = new SpoolMovementCategory();
                    item.setId(jObj.getInt("id"));
                    item.setName(jObj.getString("name"));
                    item.setSortOrder(jObj.getInt("sortOrder"));
                    item.setReportPrefix(jObj.getString("reportPrefix"));
                    itemsList.add(item);

                    RadioButton rdbtn = new RadioButton(getActivity());
                    rdbtn.setText(item.getName());
                    // The category id becomes the button's view id.
                    rdbtn.setId(item.getId());

                    radioGroup.addView(rdbtn);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
        getAsyncTask.setProgressEnabled(true);
        getAsyncTask.execute(url);
    }

    private void fetchTransSettingItems() {
        String url = SpoolTransSettingServiceUrls.getSettingItemsUrl(getContext(), projectId);

        GetAsyncTask getAsyncTask = new GetAsyncTask(getActivity(), result -> {
            // Cleared first so the list holds only this response's rows.
            transSettingItems.clear();

            try {
                JSONArray jArry = new JSONArray(result);
                for (int i = 0; i < jArry.length(); i++) {
                    JSONObject jObj = jArry.getJSONObject(i);

                    SpoolTransSettingRow item = new SpoolTransSettingRow();
                    item.setProjectId(jObj.getInt("projectId"));

                    int catId = jObj.getInt("transCatId");
                    item.setTransCatId(catId);

                    int typeId = jObj.getInt("transTypeId");
                    item.setTransTypeId(typeId);

                    item.setTransCatName(jObj.getString("transCatName"));
                    item.setTransTypeName(jObj.getString("transTypeName"));
                    transSettingItems.add(item);

                    // Rows of any other type only go into transSettingItems. If several rows share
                    // a type, a later row overwrites the id from an earlier one.
                    if(typeId == TYPE_RETURN){
                        returnCatId = catId;
                    } else if(typeId == TYPE_TRANSFER){
                        transferCatId = catId;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            transSettingsLoaded = true;
        });
        // This runs without a progress indicator, in parallel with the category fetch. Next is
        // refused until it completes.
        getAsyncTask.execute(url);
    }
}
