/*
 * Form that creates a material transfer receive record for a subcontractor and posts it to the web
 * service. newInstance stores the subcontractor id and names as arguments, and onCreate unpacks
 * them. onCreateView inflates the form once, reads the project from settings, wires the date
 * picker and buttons, and then initSpinners loads the store list and the transfer numbers. Next
 * runs saveToServer, which validates the fields and POSTs a parameter map built from the form and
 * from the lists behind the two spinners. The result is shown only as a toast.
 */
package com.dranelor.amoghprogress.mat_manage.mtn_rcv;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dranelor.amoghapiandroid.common.ProjectInfo;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.mat_piping.mtn_rcv.MTNReceiveUrls;
import com.dranelor.amoghapiandroid.mat_piping.transfer.MatTransferMaster;
import com.dranelor.amoghapiandroid.mat_piping.transfer.MatTransferUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghapiandroid.web_api.PostAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.helpers.SpinnerHelper;
import com.dranelor.amoghprogress.models.subcon.SubconStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MMMtnRcvAddFragment extends Fragment implements View.OnClickListener{
    private int projectId=0;
    private String projectName="";
    private int subconId=0;
    private String subconName="";
    private String subconShortName="";

    Button btnBack, btnNext;
    TextView txtSubcon;
    EditText edtTransNo,edtIssueDate,edtCreateBy, edtContainerNo, edtPackingListNo;
    Spinner spnToStore, spnTransferNo;
    ArrayList<SubconStore> storeList= new ArrayList<>();
    ArrayList<MatTransferMaster> transferNos = new ArrayList<>();

    /**
     * Holds the chosen receive date and seeds the picker, starting from the current date when the
     * fragment is created.
     */
    final Calendar createDateCalendar = Calendar.getInstance();

    public MMMtnRcvAddFragment() {
    }

    View fragmentView = null;

    public static MMMtnRcvAddFragment newInstance(int subconId, String subconName, String subconShortName) {
        MMMtnRcvAddFragment fragment = new MMMtnRcvAddFragment();
        Bundle args = new Bundle();
        args.putInt("subcon_id",subconId);
        args.putString("subcon_name",subconName);
        args.putString("subcon_short_name", subconShortName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle params = getArguments();
        if (params != null) {
            subconId = params.getInt("subcon_id");
            subconName = params.getString("subcon_name");
            subconShortName = params.getString("subcon_short_name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        if(activity instanceof ActiveDeviceActivity) {
            ActiveDeviceActivity devActivity = (ActiveDeviceActivity) activity;
            devActivity.setActionBarTitle("Add MTV Receive");
        }

        // On reuse the form keeps the values already entered and the spinners are not reloaded.
        if(fragmentView != null) {
            return fragmentView;
        }

        fragmentView = inflater.inflate(R.layout.fragment_mtn_rcv_add, container, false);

        // projectId must be set before initSpinners, since both the store and transfer-number
        // requests use it.
        ProjectInfo project = SettingsUtility.getProject(getActivity());
        projectId = project.projectId;
        projectName = project.projectName;

        txtSubcon = fragmentView.findViewById(R.id.txtSubcon);
        txtSubcon.setText(subconName);

        edtTransNo = fragmentView.findViewById(R.id.edtTransNo);
        edtIssueDate = fragmentView.findViewById(R.id.edtIssueDate);
        spnToStore = fragmentView.findViewById(R.id.spnStore);
        // Layout ids differ from field roles: spnPO holds transfer numbers, edtSrnNo the container
        // number and edtShipmentNo the packing list number.
        spnTransferNo = fragmentView.findViewById(R.id.spnPO);
        edtCreateBy = fragmentView.findViewById(R.id.edtCreateBy);
        edtContainerNo = fragmentView.findViewById(R.id.edtSrnNo);
        edtPackingListNo = fragmentView.findViewById(R.id.edtShipmentNo);

        updateCalendars();

        btnNext = fragmentView.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        btnBack = fragmentView.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        initSpinners();

        return fragmentView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnBack:
                // Back pops only when the back stack has entries; otherwise the click does
                // nothing.
                if(getParentFragmentManager().getBackStackEntryCount() > 0 ) {
                    getParentFragmentManager().popBackStackImmediate();
                }
                break;

            case R.id.btnNext:
                saveToServer();
                break;
        }
    }

    private void updateCalendars(){
        final SimpleDateFormat pSDF = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);

        // The picker writes into createDateCalendar and then formats it into edtIssueDate, whose
        // text is what saveToServer checks and sends as rcv_date.
        final DatePickerDialog.OnDateSetListener pDPD = (view, year, monthOfYear, dayOfMonth) -> {
            createDateCalendar.set(Calendar.YEAR, year);
            createDateCalendar.set(Calendar.MONTH, monthOfYear);
            createDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateEditTextDate(createDateCalendar, edtIssueDate);
        };
        // Each click opens a picker preset from the calendar, so it reopens on the last chosen
        // date.
        edtIssueDate.setOnClickListener(view -> new DatePickerDialog(getActivity(), pDPD, createDateCalendar
                .get(Calendar.YEAR), createDateCalendar.get(Calendar.MONTH),
                createDateCalendar.get(Calendar.DAY_OF_MONTH)).show());
    }

    private void initSpinners(){
        FragmentActivity activity = getActivity();
        // Without an attached activity no request starts and both spinners stay empty.
        if(activity == null){
            return;
        }

        // Stores are filled into storeList and spnToStore by the shared helper for this project
        // and subcontractor.
        SpinnerHelper.fetchStores(activity, projectId, spnToStore, storeList, subconId);
        fetchTransferNumbers();
    }

    private void fetchTransferNumbers(){
        String masterURL = MatTransferUrls.masterUrl(getContext(),projectId,subconId);
        GetAsyncTask gat = new GetAsyncTask(getContext(), result -> {
            // Cleared before parsing so a repeated fetch does not append duplicates.
            transferNos.clear();

            try {
                JSONArray list = new JSONArray(result);
                for (int i = 0; i < list.length(); i++) {
                    JSONObject jsonObject = list.getJSONObject(i);
                    MatTransferMaster subcon = new MatTransferMaster();
                    subcon.updateFromJson(jsonObject);
                    transferNos.add(subcon);
                }

                // Labels are built in the same order as transferNos, so spinner position i maps to
                // transferNos.get(i) in getNewMrvHashMap.
                String[] spinnerItems = new String[transferNos.size()];
                int i = 0;
                for (MatTransferMaster item : transferNos) {
                    spinnerItems[i] = item.getTransf_no();
                    i++;
                }

                ArrayAdapter spinnerAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, spinnerItems);
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spnTransferNo.setAdapter(spinnerAdapter);
                spnTransferNo.setSelection(-1);

                spinnerAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                // failed to fetch transfer numbers
                e.printStackTrace();
            }
        });

        gat.execute(masterURL);
    }

    private void saveToServer() {
        // Validation
        if (edtTransNo.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), "Enter Serial Number!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (edtIssueDate.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), "Enter Date!", Toast.LENGTH_SHORT).show();
            return;
        }

        // An empty or unselected spinner reports position -1, and this check keeps the storeList
        // lookup in getNewMrvHashMap from using it.
        if (spnToStore.getSelectedItemPosition()<0) {
            String errorMsg = "Store not found!";
            showToast(errorMsg);
            return;
        }

        String url = MTNReceiveUrls.getAddMasterUrl(getContext(), projectId);
        HashMap<String, String> postDataParams = getNewMrvHashMap();
        PostAsyncTask postAsyncTask = new PostAsyncTask(getActivity(), postDataParams, responseCode -> {
            // Both 200 and 201 count as success; either way the form stays open and only a toast
            // reports the outcome.
            boolean success = responseCode == 200 || responseCode == 201;

            if(success){
                showToast("Saved Successfully!");
            } else {
                String message = "Failed to Save!, Response: " + responseCode;
                showToast(message);
            }
        });
        postAsyncTask.execute(url);
    }
    private HashMap<String, String> getNewMrvHashMap(){
        String transNo = edtTransNo.getText().toString();
        String rcvDate = edtIssueDate.getText().toString();

        // transf_id is sent as 0 when no transfer number is selected, since that field is not
        // validated.
        int transf_id = 0;
        int trnfNoPosition = spnTransferNo.getSelectedItemPosition();
        if( trnfNoPosition >= 0) {
            MatTransferMaster transNoItem = transferNos.get(trnfNoPosition);
            transf_id = transNoItem.getTransf_id();
        }

        HashMap<String,String> postDataParams = new HashMap<>();
        postDataParams.put("project_id", projectId + "");
        postDataParams.put("rcv_number",transNo);
        postDataParams.put("rcv_date",rcvDate);
        postDataParams.put("rcv_by", edtCreateBy.getText().toString());
        postDataParams.put("transf_id", transf_id + "");
        // Store id comes from storeList at the spinner's position, which saveToServer has already
        // checked is not negative.
        postDataParams.put("store_id", storeList.get(spnToStore.getSelectedItemPosition()).getStoreId() + "");
        postDataParams.put("container_no", edtContainerNo.getText().toString());
        postDataParams.put("packing_list_no", edtPackingListNo.getText().toString());
        // remarks is always posted as an empty string.
        postDataParams.put("remarks","");
        return postDataParams;
    }

    /**
     * Returns the new record's id, number and date to the target fragment as a RESULT_OK intent,
     * then pops the back stack when it has entries.
     */
    private void closeWindow(int mrvId, String mrvNo, String validatedOn){
        Intent returnIntent = new Intent();
        returnIntent.putExtra("new_trans_id",mrvId);
        returnIntent.putExtra("new_trans_no",mrvNo);
        returnIntent.putExtra("mrv_date",validatedOn);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, returnIntent);

        if(getParentFragmentManager().getBackStackEntryCount() > 0 ) {
            getParentFragmentManager().popBackStackImmediate();
        }
    }

    private void updateEditTextDate(Calendar forDate, EditText editTextDate){
        SimpleDateFormat pSDF = new SimpleDateFormat("dd-MMM-yyy", Locale.US);
        editTextDate.setText(pSDF.format(forDate.getTime()));
    }

    /**
     * Returns silently when the fragment is detached, because response callbacks can arrive after
     * it has left its activity.
     */
    private void showToast(String errorMsg){
        FragmentActivity activity = getActivity();
        if(activity == null){
            return;
        }

        Toast.makeText( activity, errorMsg, Toast.LENGTH_LONG).show();
    }
}
