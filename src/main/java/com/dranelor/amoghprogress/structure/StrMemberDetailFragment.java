/*
 * Shows the full detail of one structure member, fetched from the server. The member's
 * StrMemberTag arrives through the argument Bundle; onCreateView titles the action bar with its
 * member number, reads the project id from settings, binds the adapter and starts
 * fetchMemberAtributes. That method requests the member by its mbrId within the project, parses
 * the returned JSON object into a StrMemberDetail and turns it into twenty-six label and value
 * rows. The list stays empty until the response arrives, and also when parsing fails.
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
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.model.StrMemberDetail;
import com.dranelor.amoghapiandroid.model.StrMemberTag;
import com.dranelor.amoghapiandroid.url_helper.StructureServiceUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.adapters.ImageItemListAdapter;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;

import java.util.ArrayList;

import org.json.JSONObject;

public class StrMemberDetailFragment extends Fragment {

    /**
     * Bundle key that newInstance writes and onCreate reads back; the two must match.
     */
    private static final String ARG_STR_CLASS = "mbr_detail_class";

    /**
     * Set only in onCreate when arguments exist; its member number titles the screen and its mbrId
     * selects the record to fetch, so a fragment built without newInstance throws a
     * NullPointerException in onCreateView.
     */
    private StrMemberTag strMemberTag;


    ListView list;
    ArrayList<ImageAndTextItemModel> itemsList = new ArrayList<>();
    ImageItemListAdapter adapter;

    private int projectId;

    public StrMemberDetailFragment() {

    }

    public static StrMemberDetailFragment newInstance(StrMemberTag structureMaster) {
        StrMemberDetailFragment fragment = new StrMemberDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_STR_CLASS, structureMaster);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            strMemberTag = (StrMemberTag) getArguments().getSerializable(ARG_STR_CLASS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_str_member_detail, container, false);

        FragmentActivity parentActivity = getActivity();
        if (parentActivity instanceof ActiveDeviceActivity) {
            ((ActiveDeviceActivity) parentActivity).setActionBarTitle(strMemberTag.getMemberNo());
        }
        // Must be read before the fetch starts, because the detail URL includes the project id.
        projectId = SettingsUtility.getProject(getActivity()).projectId;

        //get the listview
        list = (ListView) view.findViewById(R.id.listview);

        adapter = new ImageItemListAdapter(getActivity(), itemsList);
        list.setAdapter(adapter);
        // itemsList survives view recreation while each new view fetches again, so clearing here
        // keeps the twenty-six rows from being appended twice.
        itemsList.clear();


        fetchMemberAtributes();
        return view;
    }

    /**
     * Rows are added only inside the response callback, so nothing shows until the server answers.
     */
    private void fetchMemberAtributes(){

        // The record is looked up by the member's mbrId together with the project id read in
        // onCreateView.
        new GetAsyncTask(getActivity(), result -> {
            try{
                // A response that is not a JSON object throws here, before any row is added, and
                // the catch only prints the error.
                JSONObject atJObj = new JSONObject(result);
                StrMemberDetail strMemberDetail = new StrMemberDetail();
                strMemberDetail.parseJSON(atJObj);

                addFieldRow("Member No",strMemberDetail.getMemberNo());
                addFieldRow("Type",strMemberDetail.getMemberType());
                addFieldRow("DWG No",strMemberDetail.getDwgNo());
                // String concatenation turns these values into text whatever their type, so they
                // can use the same string-only addFieldRow.
                addFieldRow("Weight",""+strMemberDetail.getWeight());
                addFieldRow("Elevation",""+strMemberDetail.getElevation());
                addFieldRow("Tire",""+strMemberDetail.getTire());
                addFieldRow("Store",strMemberDetail.getStoreName());
                addFieldRow("Fab Date",strMemberDetail.getFabDate());
                addFieldRow("Marking Date",strMemberDetail.getMarkingDate());
                addFieldRow("Welding Date",strMemberDetail.getWeldingDate());
                addFieldRow("NDE Date",strMemberDetail.getNdeDate());
                addFieldRow("Insp Start Date",strMemberDetail.getInspStartDate());
                addFieldRow("Insp Finish Date",strMemberDetail.getInspFinishDate());
                addFieldRow("Appr. Start Date",strMemberDetail.getApprvStartDate());
                addFieldRow("Appr. Finish Date",strMemberDetail.getApprvFinishDate());
                addFieldRow("Erection Date",strMemberDetail.getErecDate());
                addFieldRow("Align Date",strMemberDetail.getAlignDate());
                addFieldRow("Bolting Date",strMemberDetail.getBoltingDate());
                addFieldRow("Grouting Date",strMemberDetail.getGroutingDate());
                addFieldRow("Touch-up Date",strMemberDetail.getTouchUpDate());
                addFieldRow("Galvanization Date",strMemberDetail.getGalvDate());
                addFieldRow("Punch Clear Date",strMemberDetail.getPunchClearDate());
                addFieldRow("Sent to Site Date",strMemberDetail.getSentToSiteDate());
                addFieldRow("Received at Site Date",strMemberDetail.getRecvdAtSiteDate());
                addFieldRow("Insp. Report No",strMemberDetail.getInspRepNo());
                addFieldRow("Remarks",strMemberDetail.getRemarks());

                // A single notify after all twenty-six rows redraws the list once; if an exception
                // occurs earlier, this call is skipped and the list stays empty.
                adapter.notifyDataSetChanged();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }).execute(StructureServiceUrls.getMemberDetailByIdUrl(getContext(), projectId, strMemberTag.getMbrId()));
    }

    private void addFieldRow(String fieldName,String fieldValue){
        // Unlike the structure detail screen, the label gets no trailing colon and the row type is
        // Information.
        ImageAndTextItemModel imt = new ImageAndTextItemModel(MenuItemType.Information,fieldName,-1);
        imt.setSubTitle(fieldValue);
        itemsList.add(imt);

    }


}
