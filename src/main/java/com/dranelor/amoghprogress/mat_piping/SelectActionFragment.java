/*
 * Lets the user pick a subcontractor and one material-management activity, then opens the matching
 * screen. onCreateView inflates the layout once, builds one radio button per entry of a fixed
 * feature list and starts loading the project's subcontractors into a spinner. The Next button
 * checks both choices, maps the checked button's position back to a feature and switches on that
 * feature's id to pick the fragment. itemsList must keep the same order as the radio group's
 * children, and subcons the same order as the spinner, because positions index both.
 */
package com.dranelor.amoghprogress.mat_piping;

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
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.helpers.SpinnerHelper;
import com.dranelor.amoghprogress.mat_piping.JcMiv.JobcardMivFragment;
import com.dranelor.amoghprogress.mat_piping.esd.ESDFragment;
import com.dranelor.amoghprogress.mat_piping.mrir.MRIRFragment;
import com.dranelor.amoghprogress.mat_piping.mrv.MRVFragment;
import com.dranelor.amoghprogress.mat_piping.mtn_rcv.MtnRcvFragment;
import com.dranelor.amoghprogress.mat_piping.transfer.MatTransferFragment;
import com.dranelor.amoghprogress.models.subcon.Subcontractor;

import java.util.ArrayList;

public class SelectActionFragment extends Fragment implements View.OnClickListener {
    /**
     * Cached so a recreated view request returns the same view. Because itemsList is a field that
     * keeps its entries, running fetchFeatures again would append a second copy of each feature.
     */
    private View fragmentView;
    Button btnNext;
    RadioGroup radioGroup;
    /**
     * Position i here matches the i-th radio button, which onClick relies on.
     */
    ArrayList<MaterialManageFeature> itemsList = new ArrayList<>();
    int projectId = 0;
    int featureId = 0;
    Spinner subconSpinner;
    /**
     * ShowNextView reads this by the spinner's selected position, so it is expected to hold
     * entries in the spinner's order.
     */
    ArrayList<Subcontractor> subcons = new ArrayList<>();
    public static SelectActionFragment newInstance(){
        return new SelectActionFragment();
    }

    public static final String CAT_ID_KEY = "cat_id";
    public static final String CAT_NAME_KEY = "cat_name";
    public static final String PREFIX_KEY = "rep_prefix";
    public static final String READ_ONLY_KEY = "is_read_only";
    public static final String MRV_ITEMS_KEY = "mrv_items";
    public static final String MRV_ITEM_IDS_KEY = "mrv_items_ids";
    public static final String MRV_ID_KEY = "mrv_id";
    public static final String MRV_NO_KEY = "mrv_no";
    public static final String MRV_DATE_KEY = "mrv_date";
    public static final String SUBCON_ID_KEY = "subcon_id";
    public static final String SUBCON_NAME_KEY = "subcon_name";
    public static final String SUBCON_SHORT_NAME_KEY = "subcon_short_name";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title is set before the early return, so it is applied each time the cached view
        // comes back too.
        FragmentActivity activity = getActivity();
        if(activity instanceof ActiveDeviceActivity){
            ((ActiveDeviceActivity) activity).setActionBarTitle("Material Management");
        }

        if(fragmentView != null) return fragmentView;

        fragmentView = inflater.inflate(R.layout.fragment_mat_select_action, container, false);
        // radioGroup must be found before fetchFeatures, because AddFeature adds its buttons to
        // it.
        radioGroup = fragmentView.findViewById(R.id.radioGroup);
        btnNext = fragmentView.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        fetchFeatures();

        if(activity != null){
            // The project id comes from the saved settings for this activity and selects which
            // subcontractors are loaded.
            projectId = SettingsUtility.getProject(getActivity()).projectId;
            subconSpinner = fragmentView.findViewById(R.id.subconSpinner);
            SpinnerHelper.fetchSubConsAll(getActivity(), projectId, subconSpinner, subcons, 0);
        }
        return fragmentView;
    }

    @Override
    public void onClick(View v) {
        // Checks the subcontractor first, then the activity, and shows a short toast and stops at
        // the first one missing. A checked id of -1 means no radio button is checked.
        if(v.getId() == R.id.btnNext){
            if(subconSpinner.getSelectedItem() == null){
                Toast.makeText(getActivity(), "Select subcon!", Toast.LENGTH_SHORT).show();
                return;
            }

            if (radioGroup.getCheckedRadioButtonId() == -1) {
                Toast.makeText(getActivity(), "Select an activity!", Toast.LENGTH_SHORT).show();
                return;
            }

            // Converts the checked button to its child position, which is the same position in
            // itemsList.
            int selIndex = getRadioGroupSelectedIndex(radioGroup);
            ShowNextView(itemsList.get(selIndex));
        }
    }

    /**
     * Does nothing if the fragment has no activity. Feature ids 1, 2, 4, 5, 6 and 999 each open
     * one fragment with a tag, and any other id opens nothing. For example, "Material Transfer"
     * has id 5 and opens MatTransferFragment tagged "Mat Transfer". Only MRIRFragment also
     * receives the feature id itself.
     */
    private void ShowNextView(MaterialManageFeature feature){
        ActiveDeviceActivity activity = (ActiveDeviceActivity) getActivity();
        if(activity != null){
            // The chosen subcontractor is taken from subcons at the spinner's selected position.
            Subcontractor subcon = subcons.get(subconSpinner.getSelectedItemPosition());
            int subconId = subcon.getSubconId();
            String subconName = subcon.getName();
            String subconShortName = subcon.getShortName();
            int id = feature.getId();
            if(id == 1) {
                activity.showFragment(MRVFragment.newInstance(subconId, subconName, subconShortName), "MRV");
            } else if(id == 2){
                activity.showFragment(MRIRFragment.newInstance(id, subconId, subconName, subconShortName), "MRIR");
            } else if(id == 4){
                activity.showFragment(ESDFragment.newInstance(subconId, subconName, subconShortName), "ESD");
            } else if(id == 5){
                activity.showFragment(MatTransferFragment.newInstance(subconId, subconName, subconShortName), "Mat Transfer");
            } else if(id == 6){
                activity.showFragment(MtnRcvFragment.newInstance(subconId, subconName, subconShortName), "MTN Receive");
            } else if(id == 999){
                activity.showFragment(JobcardMivFragment.newInstance(subconId, subconName, subconShortName), "Jobcard MIV");
            }
        }
    }

    /**
     * The checked id is the view id, which AddFeature set to the feature id, not a position. For
     * example, Jobcard MIV has id 999, indexOfChild gives 5, and itemsList.get(5) is that feature.
     */
    private int getRadioGroupSelectedIndex(RadioGroup radioGroup) {
        int selValueId = radioGroup.getCheckedRadioButtonId();
        View rad = radioGroup.findViewById(selValueId);
        return radioGroup.indexOfChild(rad);
    }

    /**
     * Call order sets both the list order and the button order. sortOrder is stored but nothing
     * here reorders by it.
     */
    private void fetchFeatures(){
        AddFeature(1, "Material Receive", 1);
        AddFeature(2, "MRIR", 2);
        AddFeature(4, "Excess/Shortage/Damage", 4);
        AddFeature(5, "Material Transfer", 5);
        AddFeature(6, "Material Transfer Receive", 6);
        AddFeature(999, "Jobcard MIV", 7);
    }

    /**
     * Each button's view id is set to the feature id, so ids must be unique within the group for
     * the checked-id lookup to find the right button.
     */
    private void AddFeature(int id, String name, int sortOrder){
        MaterialManageFeature feature = new MaterialManageFeature();
        feature.setId(id);
        feature.setName(name);
        feature.setSortOrder(sortOrder);
        itemsList.add(feature);

        RadioButton b = new RadioButton(this.getActivity());
        b.setText(feature.getName());
        b.setId(feature.getId());
        radioGroup.addView(b);
    }
}
