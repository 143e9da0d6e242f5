/*
 * Collects structural members for one progress activity and posts that activity's report date to
 * the server for each of them. onCreate reads the activity id, name and date from the arguments
 * and registers the barcode scanner launcher, whose result fills the joint-number box.
 * onCreateView loads the project id and web-service token from settings and binds the buttons.
 * Adding splits the box text into lines, turns each into a member number and looks it up
 * asynchronously, appending each new member to both jointNumbers and itemsList, which the adapter
 * displays; saving sends one update request per enabled member.
 */
package com.dranelor.amoghprogress.structure;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghapiandroid.model.StrMemberDetail;
import com.dranelor.amoghapiandroid.structure.StrBarcodeUtility;
import com.dranelor.amoghapiandroid.url_helper.StructureServiceUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.adapters.ImageItemListAdapter;
import com.dranelor.amoghprogress.barcode.BarcodeScannerActivity;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link StrUpdateItemsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class StrUpdateItemsFragment extends Fragment implements  View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_ACT_CODE = "act_code";
    private static final String ARG_ACT_NAME = "act_name";
    private static final String ARG_REPORT_DATE = "report_no";

    /**
     * projectId and wsToken are only filled in onCreateView from settings, so lookups and saves
     * depend on the view having been created first.
     */
    private int projectId = 0;
    private String wsToken = "";
    private int activityId;
    private String activityName;
    /**
     * reportDate stays empty unless the date argument is non-null; it is the date sent with every
     * update request.
     */
    private String reportDate = "";
    private String date; // will get selected date

    EditText edtJointNo;
    ImageView addItemImageView, clearImageView, saveAllImageView;
    ListView list;

    /**
     * jointNumbers and itemsList are kept parallel, since addJointItem appends to both together:
     * jointNumbers holds the parsed details used when saving and itemsList holds the rows shown by
     * the adapter.
     */
    ArrayList<StrMemberDetail> jointNumbers = new ArrayList<>();
    ArrayList<ImageAndTextItemModel> itemsList = new ArrayList<>();
    ImageItemListAdapter adapter;

    /**
     * Registered in onCreate because AndroidX requires registerForActivityResult to be called
     * before the fragment is started.
     */
    ActivityResultLauncher<Intent> barcodeScanActivityResultLauncher;

    public StrUpdateItemsFragment() {
        // Required empty public constructor
    }

    /**
     * The values go into the argument Bundle rather than fields so they survive the framework
     * recreating the fragment through the empty constructor; onCreate reads them back.
     */
    public static StrUpdateItemsFragment newInstance(int activityId, String activityName, String date) {
        StrUpdateItemsFragment fragment = new StrUpdateItemsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ACT_CODE, activityId);
        args.putString(ARG_ACT_NAME, activityName);
        args.putString(ARG_REPORT_DATE, date);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = this.getArguments();
        if(arg != null) {
            activityId    =   arg.getInt(ARG_ACT_CODE);
            activityName  =   arg.getString(ARG_ACT_NAME);
            date          =   arg.getString(ARG_REPORT_DATE);
            if(date != null)
                reportDate = date;
        }

        barcodeScanActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Only a successful scan touches the box, and the scanned text replaces
                    // whatever was typed; a cancelled scan leaves the box unchanged.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        String barcodeValue = result.getData().getStringExtra("barcode_value");
                        edtJointNo.setText(barcodeValue);
                    }
                }
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_str_update_items, container, false);
        Context context = getActivity();
        if(context instanceof ActiveDeviceActivity) {
            ((ActiveDeviceActivity) context).setActionBarTitle(activityName);
        }

        projectId   =   SettingsUtility.getProject(getActivity()).projectId;
        wsToken     =   SettingsUtility.getWebServiceToken(getActivity());

        edtJointNo = v.findViewById(R.id.edtJointNo);
        saveAllImageView = v.findViewById(R.id.saveAllImageView);
        addItemImageView = v.findViewById(R.id.addItemImageView);
        clearImageView = v.findViewById(R.id.clearImageView);
        ImageView cameraImageView = v.findViewById(R.id.cameraImageView);
        cameraImageView.setOnClickListener(this);
        saveAllImageView.setOnClickListener(this);
        addItemImageView.setOnClickListener(this);
        clearImageView.setOnClickListener(this);
        list = v.findViewById(R.id.listview);
        // The adapter holds this same itemsList instance, so rows appended later appear once
        // notifyDataSetChanged is called.
        adapter = new ImageItemListAdapter(getActivity(), itemsList);
        list.setAdapter(adapter);

        return v;
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.cameraImageView:
                showCameraScanner();
                break;
            case R.id.addItemImageView:
                // The raw box text is passed unchanged and may hold several scanned codes, one per
                // line.
                String jointNo = edtJointNo.getText().toString();
                addJointsToList(jointNo);
                break;
            case R.id.clearImageView:
                // Clearing only empties the input box; members already in the list stay.
                edtJointNo.setText("");
                break;
            case R.id.saveAllImageView:
                saveAllAndClose();
                break;
        }
    }

    /**
     * Each line is handled as a separate code, so "A\r\nB" splits into "A" and "B" and starts two
     * independent lookups; text without a newline is handled as a single code.
     */
    private void addJointsToList(String jointList) {
        if(jointList.contains("\n")){
            String[] lines = jointList.split("\\r?\\n"); // "\r?\n" for encountering \r
            for(String l: lines) {
                String memberNo = StrBarcodeUtility.getMemberNoFromQrCode(l);
                getJointIdAndAddToList(memberNo);
            }
        }
        else {
            String memberNo = StrBarcodeUtility.getMemberNoFromQrCode(jointList);
            getJointIdAndAddToList(memberNo);
        }
    }

    private void getJointIdAndAddToList(String memberNo) {
        Activity activity = getActivity();
        // An empty number shows a prompt, while a number made only of spaces passes this check and
        // is reported as not found below.
        if (memberNo.isEmpty()) {
            Toast.makeText(activity, "Enter joint number!", Toast.LENGTH_SHORT).show();
        }
        else {
            if(!TextHelper.isNullOrEmptyOrSpace(memberNo)) {
                // The lookup runs asynchronously. The callback parses the member detail and adds
                // it only when the returned id is positive, so an unknown tag adds nothing and
                // shows no message.
                String url = StructureServiceUrls.getMemberDetailByTagUrl(getContext(), projectId, memberNo);
                GetAsyncTask getAsyncTask = new GetAsyncTask(getActivity(), (result) ->{
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        StrMemberDetail detail = new StrMemberDetail();
                        detail.parseJSON(jsonObject);
                        if(detail.getMbrId() > 0) {
                            // disabled when the selected activity is already recorded for this member
                            boolean enabled = (activityId != 1 || TextHelper.isNullOrEmptyOrSpace(detail.getMarkingDate()))
                                    && (activityId != 2 || TextHelper.isNullOrEmptyOrSpace(detail.getWeldingDate()))
                                    && (activityId != 3 || TextHelper.isNullOrEmptyOrSpace(detail.getNdeDate()))
                                    && (activityId != 4 || TextHelper.isNullOrEmptyOrSpace(detail.getSentToSiteDate()))
                                    && (activityId != 5 || TextHelper.isNullOrEmptyOrSpace(detail.getRecvdAtSiteDate()))
                                    && (activityId != 6 || TextHelper.isNullOrEmptyOrSpace(detail.getErecDate()))
                                    && (activityId != 7 || TextHelper.isNullOrEmptyOrSpace(detail.getAlignDate()))
                                    && (activityId != 8 || TextHelper.isNullOrEmptyOrSpace(detail.getBoltingDate()))
                                    && (activityId != 9 || TextHelper.isNullOrEmptyOrSpace(detail.getGroutingDate()))
                                    && (activityId != 10 || TextHelper.isNullOrEmptyOrSpace(detail.getTouchUpDate()));
                            // For example, with activityId 2 a member whose welding date is set is
                            // added disabled, whatever its other dates; with an activityId outside
                            // 1 to 10 every term is true, so the member is always enabled.
                            addJointItem(detail, enabled);
                            // Needed because itemsList was changed outside the adapter; without it
                            // the new row would not be drawn.
                            adapter.notifyDataSetChanged();
                        }
                    }
                    catch (Exception ex) {
                        // A malformed response or a parse failure adds nothing to either list and
                        // only shows a message.
                        ex.printStackTrace();
                        Toast.makeText(activity, "Member lookup failed!", Toast.LENGTH_SHORT).show();
                    }

                });
                getAsyncTask.execute(url);
            }
            else {
                Toast.makeText(activity, "Member not found!!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Members are matched by id, so looking up the same member twice adds it once and keeps the
     * enabled flag from the first lookup.
     */
    private void addJointItem(StrMemberDetail detail, boolean enabled) { // only enabled members are saved
        boolean foundItem = false;
        for (StrMemberDetail mbr: jointNumbers) {
            if(mbr.getMbrId() == detail.getMbrId()) {
                foundItem = true;
                break;
            }
        }
        if(!foundItem) {
            detail.setEnabled(enabled);
            jointNumbers.add(detail);
            // Each row shows the member number as title and the member type as subtitle, and
            // carries the member id and enabled flag of its detail.
            ImageAndTextItemModel item = new ImageAndTextItemModel(MenuItemType.Information, detail.getMemberNo(), R.drawable.hbeam);
            item.setId(detail.getMbrId());
            item.setSubTitle(detail.getMemberType());
            item.setEnabled(enabled);
            itemsList.add(item);
        }
    }

    private void saveAllAndClose() {
        // enabled records only should go
        int l = jointNumbers.size();
        // i counts every member, enabled or not, so it is the 1-based position in jointNumbers and
        // equals l only for the last one; for three members with the second disabled, requests go
        // out with i = 1 and 3 and l = 3.
        int i=0;
        for (StrMemberDetail item: jointNumbers) {
            i++;
            if(item.isEnabled())
                saveToServer(item.getMbrId(), item.getMemberNo(), i, l);
        }
    }

    /**
     * Sends one update for this member with the fragment's token, activity, project and report
     * date. The save button is disabled only when the response for the member at the last list
     * position reports updated rows; if that last member is disabled, no request carries i == l.
     */
    private void saveToServer(int mbrId, String memberNo, int i, int l) {
        // eps server update
        String url = StructureServiceUrls.updateMemberUrl(getContext(), wsToken, activityId, projectId, mbrId, reportDate);
        GetAsyncTask getAsyncTask = new GetAsyncTask(getActivity(), (result) ->{
            try {
                JSONObject jsonObject = new JSONObject(result);
                if(jsonObject.getInt("numberOfRows") > 0 && i == l ) {
                    saveAllImageView.setEnabled(false);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                // getActivity is checked because the response can arrive after the fragment has
                // been detached, when it returns null.
                Activity activity = getActivity();
                if (activity != null)
                    Toast.makeText(activity, "Failed to save member " + memberNo, Toast.LENGTH_SHORT).show();
            }

        });
        getAsyncTask.execute(url);
    }

    private void showCameraScanner() {
        // The scanner's result comes back through the launcher registered in onCreate, which
        // writes the value into the joint-number box.
        Intent intent = new Intent(getActivity(), BarcodeScannerActivity.class);
        barcodeScanActivityResultLauncher.launch(intent);
    }
}
