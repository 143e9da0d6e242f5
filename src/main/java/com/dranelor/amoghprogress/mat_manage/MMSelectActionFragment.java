/*
 * Offers a material-management menu: six radio buttons, one per feature, and a subcontractor
 * spinner filled for the saved project. Next checks that both a subcontractor and a feature are
 * chosen, then opens the feature's fragment through ActiveDeviceActivity.showFragment, passing the
 * subcontractor's id, name and short name. The inflated view is kept in fragmentView, so features
 * and subcontractors are fetched only once per fragment instance. The radio group's child index is
 * used to pick from itemsList, so the two stay in the same order.
 */
package com.dranelor.amoghprogress.mat_manage;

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
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.helpers.SpinnerHelper;
import com.dranelor.amoghprogress.mat_manage.mrir.MMMRIRFragment;
import com.dranelor.amoghprogress.mat_manage.mrv.MMMRVFragment;
import com.dranelor.amoghprogress.mat_manage.mtn_rcv.MMMtnRcvFragment;
import com.dranelor.amoghprogress.mat_manage.req.MMMatReqFragment;
import com.dranelor.amoghprogress.mat_manage.transfer.MMTransferFragment;
import com.dranelor.amoghprogress.mat_piping.MaterialManageFeature;
import com.dranelor.amoghprogress.mat_piping.esd.ESDFragment;
import com.dranelor.amoghprogress.models.subcon.Subcontractor;

import java.util.ArrayList;

public class MMSelectActionFragment extends Fragment implements View.OnClickListener {
    public static final String PREFIX_KEY = "rep_prefix";
    public static final String MRV_DATE_KEY = "mrv_date";
    public static final String READ_ONLY_KEY = "is_read_only";
    public static final String PO_NO_KEY = "po_no";
    public static final String CAT_ID_KEY = "cat_id";
    public static final String CAT_NAME_KEY = "cat_name";
    public static final String MRV_ID_KEY = "mrv_id";
    public static final String MRV_NO_KEY = "mrv_no";
    public static final String MRV_ITEMS_KEY = "mrv_items";
    public static final String MRV_ITEM_IDS_KEY = "mrv_items_ids";
    public static final String SUBCON_SHORT_NAME_KEY = "subcon_short_name";
    public static final String SUBCON_ID_KEY = "subcon_id";
    public static final String SUBCON_NAME_KEY = "subcon_name";
    /**
     * Filled in AddFeature call order, which matches the radio buttons' child order; the index
     * lookup relies on the group holding only those buttons.
     */
    ArrayList<MaterialManageFeature> itemsList = new ArrayList<MaterialManageFeature>();

    RadioGroup radioGroup;
    Button btnNext;
    int projectId = 0;
    ArrayList<Subcontractor> subcons = new ArrayList<Subcontractor>();
    Spinner subconSpinner;

    private View fragmentView;

    public static MMSelectActionFragment newInstance() {
        MMSelectActionFragment fragment = new MMSelectActionFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        if (activity instanceof ActiveDeviceActivity) {
            ActiveDeviceActivity activeDeviceActivity = (ActiveDeviceActivity) activity;
            activeDeviceActivity.setActionBarTitle("Material Management");
        }

        // Reusing the cached view avoids adding the six radio buttons again when the view is
        // recreated; the title is still set each time.
        if (this.fragmentView != null)
            return this.fragmentView;

        // Inflate the layout for this fragment
        this.fragmentView = inflater.inflate(R.layout.fragment_mm_select_action, container, false);
        this.radioGroup = (RadioGroup) fragmentView.findViewById(R.id.radioGroup);
        this.btnNext = (Button) fragmentView.findViewById(R.id.btnNext);

        this.btnNext.setOnClickListener(this);

        // Must follow binding radioGroup, since AddFeature adds buttons to it.
        fetchFeatures();

        this.projectId = SettingsUtility.getProject(getActivity()).projectId;
        this.subconSpinner = (Spinner) fragmentView.findViewById(R.id.subconSpinner);
        // Fills both the subcons list and the spinner for the saved project.
        SpinnerHelper.fetchSubConsAll(getActivity(), projectId, subconSpinner, this.subcons, 0);

        return this.fragmentView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.btnNext)
            return;

        // getSelectedItem is null while the spinner holds no items.
        if (this.subconSpinner.getSelectedItem() == null) {
            Toast.makeText(getActivity(), "Select subcon!",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // -1 means no radio button is checked.
        if (this.radioGroup.getCheckedRadioButtonId() == -1) {
            Toast.makeText(getActivity(), "Select an activity!",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // The third button, "Excess/Shortage/Damage", gives index 2, which maps to the feature
        // with id 4 and opens ESDFragment.
        int id1 = getRadioGroupSelectedIndex(this.radioGroup);
        this.ShowNextView(itemsList.get(id1));
    }

    private void ShowNextView(MaterialManageFeature feature) {
        ActiveDeviceActivity activity = (ActiveDeviceActivity) getActivity();
        if (activity == null)
            return;

        // Assumes spinner positions line up with positions in subcons.
        Subcontractor subcontractor = subcons.get(this.subconSpinner.getSelectedItemPosition());
        int subconId = subcontractor.getSubconId();
        String subconName = subcontractor.getName();
        String subconShortName = subcontractor.getShortName();

        // Dispatches on the feature id, not the menu position; only the MRIR fragment also gets
        // the feature id.
        int featureId = feature.getId();
        if (featureId == 1) {
            activity.showFragment(MMMRVFragment.newInstance(subconId, subconName, subconShortName), "MRV");
        } else if (featureId == 2) {
            activity.showFragment(MMMRIRFragment.newInstance(featureId, subconId, subconName, subconShortName), "MRIR");
        } else if (featureId == 4) {
            activity.showFragment(ESDFragment.newInstance(subconId, subconName, subconShortName), "ESD");
        } else if (featureId == 3) {
            activity.showFragment(MMMatReqFragment.newInstance(subconId, subconName, subconShortName), "Material Request");
        } else if (featureId == 5) {
            activity.showFragment(MMTransferFragment.newInstance(subconId, subconName, subconShortName), "Transfer");
        } else if (featureId == 6) {
            activity.showFragment(MMMtnRcvFragment.newInstance(subconId, subconName, subconShortName), "MTN Receive");
        }
    }

    private int getRadioGroupSelectedIndex(RadioGroup radioGroup) {
        int id = radioGroup.getCheckedRadioButtonId();
        // Finds the checked button by its id, which AddFeature set to the feature id, and returns
        // its position among the group's children.
        View radioButtonView = radioGroup.findViewById(id);
        int index = radioGroup.indexOfChild(radioButtonView);

        return index;
    }

    private void fetchFeatures() {
        // Ids 3 and 4 appear in swapped menu positions; the button order comes from the call
        // order, not from menuOrder.
        this.AddFeature(1, "Material Receive", 1);
        this.AddFeature(2, "MRIR", 2);
        this.AddFeature(4, "Excess/Shortage/Damage", 3);
        this.AddFeature(3, "Material Request", 4);
        this.AddFeature(5, "Material Transfer", 5);
        this.AddFeature(6, "Material Transfer Receive", 6);
    }

    private void AddFeature(int id, String name, int menuOrder) {
        MaterialManageFeature feature = new MaterialManageFeature();
        feature.setId(id);
        feature.setName(name);
        feature.setSortOrder(menuOrder);
        itemsList.add(feature);

        RadioButton radioButton = new RadioButton(getActivity());
        radioButton.setText(feature.getName());
        // The button id equals the feature id, so getCheckedRadioButtonId gives the feature id.
        radioButton.setId(feature.getId());
        radioGroup.addView(radioButton);
    }
}
