/*
 * Shows the RFI categories for the current project as radio buttons, next to a subcontractor
 * spinner. A Next button opens RfiMasterFragment with the chosen category and subcontractor.
 * Categories are fetched from the server and parsed from a JSON array. Each one is added to
 * itemsList and to radioGroup in the same order, so a radio button's child position is its index
 * in itemsList. onClick depends on that alignment. Subcontractors are loaded into the spinner and
 * the subcons list by SpinnerHelper, and ShowNextView reads the entry at the spinner's selected
 * position from subcons.
 */
package com.dranelor.amoghprogress.rfi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.rfi.RfiCategory;
import com.dranelor.amoghapiandroid.rfi.RfiUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.helpers.SpinnerHelper;
import com.dranelor.amoghprogress.models.subcon.Subcontractor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RfiCatFragment extends Fragment implements View.OnClickListener {

    /**
     * Inflated once and reused when the fragment comes back from the back stack, so built widgets
     * and loaded lists are not recreated.
     */
    private View fragmentView;
    RadioGroup radioGroup;
    Spinner subconSpinner;
    Button btnNext;
    ArrayList<RfiCategory> itemsList = new ArrayList<>();
    /**
     * Stays 0 if no activity was attached at the first inflate; the categories URL is then built
     * with 0.
     */
    int projectId = 0;
    int featureId = 0;

    /**
     * Filled together with subconSpinner, and indexed by the spinner position in ShowNextView.
     */
    ArrayList<Subcontractor> subcons = new ArrayList<>();


    public static final String RFI_ID_KEY = "rfi_id";
    public static final String RFI_NO_KEY = "rfi_no";
    public static final String SUBCON_ID_KEY = "subcon_id";
    public static final String SUBCON_NAME_KEY = "subcon_name";
    public static final String SUBCON_SHORT_NAME_KEY = "subcon_short_name";
    public static final String PREFIX_KEY = "rep_prefix";
    public static final String CAT_ID_KEY = "cat_id";
    public static final String CAT_NAME_KEY = "cat_name";
    public static final String RFI_DATE_KEY = "rfi_date";

    public static final String RFI_ITEMS_KEY = "rfi_items";
    public static final String READ_ONLY_KEY = "is_read_only";
    public static final String RFI_SPOOL_YN = "rfi_spool_yn";
    public static final String RFI_JOINT_YN = "rfi_joint_yn";

    public RfiCatFragment() {
        // Required empty public constructor
    }

    public static RfiCatFragment newInstance() {
        RfiCatFragment fragment = new RfiCatFragment();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        FragmentActivity activity = getActivity();
        if(activity instanceof ActiveDeviceActivity) {
            ActiveDeviceActivity chkActivity = (ActiveDeviceActivity) activity;
            chkActivity.setActionBarTitle("RFI Category");
        }

        // The view is kept across back-stack returns, so the built radio buttons and the spinner
        // survive. Categories are fetched on the first inflate, and again on a return while none
        // are loaded. The title above is set before this check so it is restored on every return.
        if(fragmentView != null) {
            if (itemsList.isEmpty()) {
                fetchFeatures();
            }
            return fragmentView;
        }

        fragmentView = inflater.inflate(R.layout.fragment_rfi_cat, container, false);
        radioGroup = fragmentView.findViewById(R.id.radioGroup);
        btnNext = fragmentView.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        if (activity != null) {
            // The subcontractor list and the category URL both use the project stored in settings.
            projectId = SettingsUtility.getProject(getActivity()).projectId;
            subconSpinner =  fragmentView.findViewById(R.id.subconSpinner);
            SpinnerHelper.fetchSubConsAll(getActivity(), projectId, subconSpinner, subcons, 0);
        }
        fetchFeatures();
        return fragmentView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNext:
                // The spinner has no selection until the subcontractor fetch fills it, so Next is
                // refused until then.
                if(subconSpinner.getSelectedItem() == null) {
                    Toast.makeText(getActivity(), "Select subcon!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // -1 is the RadioGroup value for no checked button.
                if (radioGroup.getCheckedRadioButtonId() == -1) {
                    Toast.makeText(getActivity(), "Select an activity!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The lookup goes by child position, not by id, because ids are category type ids.
                // For example, with categories of type 7 then 3, checking the button with id 3
                // gives child index 1 and so itemsList.get(1).
                int index = getRadioGroupSelectedIndex(radioGroup);
                RfiCategory selected = this.itemsList.get(index);
                ShowNextView(selected);
                break;
        }
    }

    private void ShowNextView(RfiCategory category) {

        ActiveDeviceActivity activeDeviceActivity = (ActiveDeviceActivity) getActivity();
        if(activeDeviceActivity == null) return;

        int selected = subconSpinner.getSelectedItemPosition();
        // Assumes the spinner lists subcontractors in the same order as subcons.
        Subcontractor subcon = this.subcons.get(selected);
        int subconId = subcon.getSubconId();
        String subconName = subcon.getName();
        String subconShortName = subcon.getShortName();
        activeDeviceActivity.showFragment(RfiMasterFragment.newInstance(category.getType_id(), category.getRfi_type(),
                subconId, subconName, subconShortName, category.getSpool(), category.getJoint()), "RFI");
    }

    private int getRadioGroupSelectedIndex(RadioGroup radioGroup) {
        int selectedId = radioGroup.getCheckedRadioButtonId();
        // findViewById returns the first matching child, so when two categories share a type id
        // the first one is always selected.
        View radioButton = radioGroup.findViewById(selectedId);
        int index = radioGroup.indexOfChild(radioButton);
        return index;
    }

    private void fetchFeatures() {
        GetAsyncTask task = new GetAsyncTask(getActivity(), result -> {
            // Clearing first makes a repeat fetch replace the categories instead of appending to
            // them.
            itemsList.clear();
            radioGroup.removeAllViews();
            try {
                JSONArray arry = new JSONArray(result);
                for (int i = 0; i < arry.length(); i++) {
                    JSONObject feature = arry.getJSONObject(i);
                    RfiCategory item = RfiCategory.fromJson(feature);
                    AddFeature(item);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                // Any parse error clears both the list and the buttons, so the two never go out of
                // step after a partial load.
                itemsList.clear();
                radioGroup.removeAllViews();
                Toast.makeText(radioGroup.getContext(), "Could not load RFI categories!", Toast.LENGTH_SHORT).show();
            }
        });
        String url = RfiUrls.getCategoriesUrl(getContext(), projectId);
        task.execute(url);
    }

    private void AddFeature(RfiCategory feature) {
        itemsList.add(feature);
        RadioButton rButton = new RadioButton(getActivity());
        rButton.setText(feature.getRfi_type());
        // The checked id becomes the category type id; onClick turns it back into a position
        // before indexing itemsList.
        rButton.setId(feature.getType_id());
        radioGroup.addView(rButton);
    }
}
