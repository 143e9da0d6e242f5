/*
 * Shows one StructureMaster record as a read-only list of label and value rows, without any
 * network call. The record travels in the fragment's argument Bundle: newInstance serializes it
 * under ARG_STR_CLASS, and onCreate reads it back. onCreateView then titles the action bar with
 * the record's tag number, binds the adapter to itemsList and fills the list from the record's
 * fields through fetchAttributes2 and addFieldRow.
 */
package com.dranelor.amoghprogress.structure;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.model.StructureMaster;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.adapters.ImageItemListAdapter;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;

import java.util.ArrayList;

public class StrDetailFragment extends Fragment {

    /**
     * Bundle key that newInstance writes and onCreate reads; both must use the same string or the
     * record comes back null.
     */
    private static final String ARG_STR_CLASS = "str_master_class";

    /**
     * Set only in onCreate, and only when arguments exist; onCreateView and fetchAttributes2
     * dereference it, so a fragment built without newInstance throws a NullPointerException there.
     */
    private StructureMaster structureMaster;


    ListView list;
    ArrayList<ImageAndTextItemModel> itemsList = new ArrayList<>();
    ImageItemListAdapter adapter;


    public StrDetailFragment() {

    }

    public static StrDetailFragment newInstance(StructureMaster structureMaster) {
        StrDetailFragment fragment = new StrDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_STR_CLASS, structureMaster);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            structureMaster = (StructureMaster) getArguments().getSerializable(ARG_STR_CLASS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_str_detail, container, false);

        FragmentActivity parentActivity = getActivity();
        if (parentActivity instanceof ActiveDeviceActivity) {
            ((ActiveDeviceActivity) parentActivity).setActionBarTitle(structureMaster.getTagNo());
        }
        //get the listview
        list = (ListView) view.findViewById(R.id.listview);

        adapter = new ImageItemListAdapter(getActivity(), itemsList);
        list.setAdapter(adapter);
        // The fragment instance and its itemsList outlive its view, and onCreateView runs again
        // when the view is rebuilt (for example on returning from the back stack), so without this
        // clear the nine rows would be appended a second time.
        itemsList.clear();

        fetchAttributes2();
        return view;
    }

    /**
     * Adds exactly nine rows in a fixed order. Numeric fields become text by string concatenation,
     * so a weight of 12.5 shows as "12.5"; string fields pass through unchanged.
     */
    private void fetchAttributes2(){
        addFieldRow("Tag No",structureMaster.getTagNo());
        addFieldRow("Area",structureMaster.getAreaName());
        addFieldRow("Unit",structureMaster.getUnitName());
        addFieldRow("Type",structureMaster.getStrType());
        addFieldRow("Weight",""+structureMaster.getWeightKg());
        addFieldRow("Bolts Count",""+structureMaster.getBoltsCount());
        addFieldRow("Pre-fabricated",structureMaster.getPreFabricated());
        addFieldRow("DWG Avail. Date",structureMaster.getDwgAvailDate());
        addFieldRow("Remarks",structureMaster.getRemarks());
    }

    private void addFieldRow(String fieldName,String fieldValue){
        // Each label gets a trailing colon, so "Area" is shown as "Area:", with the value as the
        // subtitle.
        ImageAndTextItemModel imt = new ImageAndTextItemModel(MenuItemType.AssemblyStatus,fieldName+":",-1);
        imt.setSubTitle(fieldValue);
        itemsList.add(imt);

    }

}
