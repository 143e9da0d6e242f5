/*
 * Provides a form that creates an MTN receive record for one subcontractor: a receive number,
 * date, store, optional transfer number and free-text fields are collected and posted to the web
 * service. onCreateView inflates the layout once, reads the project from settings, wires the date
 * picker and buttons, and starts loading the store and transfer spinners. Next runs saveToServer,
 * which checks the number, date and store, builds the form map in getNewMrvHashMap and posts it.
 * On status 200 or 201, closeWindow passes the number and date to the target fragment as a
 * RESULT_OK intent and pops the back stack. closeWindow needs the opener to have set a target
 * fragment.
 */
package com.dranelor.amoghprogress.mat_piping.mtn_rcv;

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

public class MtnRcvAddFragment extends Fragment implements View.OnClickListener {

    /**
     * Set from settings in onCreateView before initSpinners runs, since both spinner loads and the
     * save URL include it.
     */
    private int projectId = 0;
    private String projectName = "";
    private int subconId = 0;
    private String subconName = "";
    private String subconShortName = "";

    TextView txtSubcon;

    EditText edtTransNo;
    EditText edtIssueDate;
    Spinner spnToStore;
    Spinner spnTransferNo;
    EditText edtCreateBy;
    EditText edtContainerNo;
    EditText edtPackingListNo;

    Button btnBack;
    Button btnNext;

    ArrayList<SubconStore> storeList = new ArrayList<>();
    ArrayList<MatTransferMaster> transferNos = new ArrayList<>();

    /**
     * Holds the picked date. It starts at the current time, so the picker opens on today until the
     * user chooses a date.
     */
    final Calendar createDateCalendar = Calendar.getInstance();

    /**
     * A reused view skips all setup, so typed fields and loaded spinners are kept when the user
     * returns.
     */
    View fragmentView = null;

    /**
     * These keys must match the ones read in onCreate.
     */
    public static MtnRcvAddFragment newInstance(int subconId, String subconName, String subconShortName) {
        MtnRcvAddFragment fragment = new MtnRcvAddFragment();
        Bundle args = new Bundle();
        args.putInt("subcon_id", subconId);
        args.putString("subcon_name", subconName);
        args.putString("subcon_short_name", subconShortName);
        fragment.setArguments(args);
        return fragment;
    }

    public MtnRcvAddFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            subconId = args.getInt("subcon_id");
            subconName = args.getString("subcon_name");
            subconShortName = args.getString("subcon_short_name");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FragmentActivity act = getActivity();
        if(act instanceof ActiveDeviceActivity)
            ((ActiveDeviceActivity)act).setActionBarTitle("Add MTV Receive");
        if(fragmentView != null){
            return fragmentView;
        }

        fragmentView = inflater.inflate(R.layout.fragment_mtn_rcv_add, container, false);
        ProjectInfo project = SettingsUtility.getProject(getActivity());
        projectId = project.projectId;
        projectName = project.projectName;

        txtSubcon = fragmentView.findViewById(R.id.txtSubcon);
        txtSubcon.setText(subconName);

        edtTransNo = fragmentView.findViewById(R.id.edtTransNo);
        edtIssueDate = fragmentView.findViewById(R.id.edtIssueDate);
        spnToStore = fragmentView.findViewById(R.id.spnStore);
        spnTransferNo = fragmentView.findViewById(R.id.spnPO);
        edtCreateBy = fragmentView.findViewById(R.id.edtCreateBy);
        // The container and packing-list fields are bound to the layout ids edtSrnNo and
        // edtShipmentNo.
        edtContainerNo = fragmentView.findViewById(R.id.edtSrnNo);
        edtPackingListNo = fragmentView.findViewById(R.id.edtShipmentNo);

        // This must run after edtIssueDate is looked up, because it attaches the picker to that
        // field.
        updateCalendars();

        btnNext = fragmentView.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        btnBack = fragmentView.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        // This runs last, after projectId is set, because both loads use it in their requests.
        initSpinners();

        return fragmentView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnNext) {
            saveToServer();
        } else if (id == R.id.btnBack) {
            // Back pops only when there is an entry to pop; otherwise the click does nothing.
            if (getParentFragmentManager().getBackStackEntryCount() > 0) {
                getParentFragmentManager().popBackStackImmediate();
            }
        }
    }

    /**
     * The date field is filled through the picker's listener, which stores the chosen day in
     * createDateCalendar and then formats it into the field.
     */
    private void updateCalendars() {

        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);

        final DatePickerDialog.OnDateSetListener createDate = (view, year, monthOfYear, dayOfMonth) -> {
            createDateCalendar.set(Calendar.YEAR, year);
            // DatePickerDialog reports months from zero, as Calendar.MONTH does, so no offset is
            // needed; March arrives as 2.
            createDateCalendar.set(Calendar.MONTH, monthOfYear);
            createDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateEditTextDate(createDateCalendar, edtIssueDate);
        };

        edtIssueDate.setOnClickListener(view -> {
            new DatePickerDialog(getActivity(), createDate, createDateCalendar
                    .get(Calendar.YEAR), createDateCalendar.get(Calendar.MONTH),
                    createDateCalendar.get(Calendar.DAY_OF_MONTH)).show();
        });
    }

    /**
     * Returns early if the fragment is detached. Otherwise it hands the store spinner and
     * storeList to SpinnerHelper.fetchStores and loads transfer numbers itself.
     */
    private void initSpinners() {
        FragmentActivity act = getActivity();
        if (act == null)
            return;
        SpinnerHelper.fetchStores(act, projectId, spnToStore, storeList, subconId);
        fetchTransferNumbers();
    }

    /**
     * Fills transferNos from the server, then builds the labels in the same order. Spinner
     * position i therefore maps to transferNos.get(i), which getNewMrvHashMap relies on. A parse
     * error shows a toast and leaves the spinner's adapter untouched.
     */
    private void fetchTransferNumbers() {
        new GetAsyncTask(getContext(), result -> {
            transferNos.clear();
            try {
                JSONArray jArray = new JSONArray(result);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject pojson = jArray.getJSONObject(i);
                    MatTransferMaster newTransferNo = new MatTransferMaster();
                    newTransferNo.updateFromJson(pojson);
                    transferNos.add(newTransferNo);
                }

                String[] transfNos = new String[transferNos.size()];
                int index = 0;
                for (MatTransferMaster poNo:transferNos) {
                    transfNos[index] = poNo.getTransf_no();
                    index++;
                }
                ArrayAdapter<String> transfNosAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, transfNos);
                transfNosAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnTransferNo.setAdapter(transfNosAdapter);
                spnTransferNo.setSelection(-1);
                transfNosAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
                showToast("Failed to load transfer numbers!");
            }
        }).execute(MatTransferUrls.masterUrl(getContext(), projectId, subconId));
    }

    /**
     * Checks run in order: number, then date, then store. The first failure shows a toast and
     * returns without posting. The store position is negative when the store spinner has no items,
     * for example before its load finishes.
     */
    private void saveToServer() {

        String transNo = edtTransNo.getText().toString();
        if (transNo.isEmpty()) {
            Toast.makeText(getActivity(), "Enter Serial Number!", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        String transfDate = edtIssueDate.getText().toString();
        if (transfDate.isEmpty()) {
            Toast.makeText(getActivity(), "Enter Date!", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        int storePos = spnToStore.getSelectedItemPosition();
        if (storePos < 0){
            showToast("Store not found!");
            return;
        }

        String url = MTNReceiveUrls.getAddMasterUrl(getContext(), projectId);
        HashMap<String, String> data = getNewMrvHashMap();
        new PostAsyncTask(getActivity(), data, resultCode -> {
            // Both 200 and 201 count as success; any other code is shown in the failure toast.
            if (resultCode != 200 && resultCode != 201) {
                Toast.makeText(getActivity(), "Failed to Save!, Response: " + resultCode, Toast.LENGTH_SHORT)
                        .show();
            }else{
                Toast.makeText(getActivity(), "Saved Successfully!", Toast.LENGTH_SHORT)
                        .show();
                // The server answers only a status, so the list finds the new id by its number.
                closeWindow(0, transNo, transfDate);
            }
        }).execute(url);
    }

    /**
     * Reads the fields again rather than reusing saveToServer's values. The transfer is optional:
     * with no selection, transf_id is sent as "0". The store index is taken as valid because
     * saveToServer checked it first. Numbers are sent as strings, and remarks is always empty.
     */
    private HashMap<String, String> getNewMrvHashMap() {

        String transNo = edtTransNo.getText().toString();
        String transfDate = edtIssueDate.getText().toString();
        int transfId = 0;
        int transfPos = spnTransferNo.getSelectedItemPosition();
        if (transfPos >= 0)
            transfId = transferNos.get(transfPos).getTransf_id();

        HashMap<String, String> map = new HashMap<String, String>();

        map.put("project_id", "" + projectId);
        map.put("rcv_number", transNo);
        map.put("rcv_date", transfDate);
        map.put("rcv_by", edtCreateBy.getText().toString());
        map.put("transf_id", "" + transfId);
        map.put("store_id", "" +
                storeList.get(spnToStore.getSelectedItemPosition()).getStoreId());
        map.put("container_no", edtContainerNo.getText().toString());
        map.put("packing_list_no", edtPackingListNo.getText().toString());
        map.put("remarks", "");

        return map;
    }

    /**
     * saveToServer always passes 0 as Id. The result goes directly to the target fragment's
     * onActivityResult under its target request code, not through the activity. The back stack is
     * popped afterwards so the caller's screen shows again.
     */
    private void closeWindow(int Id, String transNo, String transfDate){
        Intent intent = new Intent();
        intent.putExtra("new_trans_id", Id);
        intent.putExtra("new_trans_no", transNo);
        intent.putExtra("mrv_date", transfDate);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        if (getParentFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragmentManager().popBackStackImmediate();
        }
    }


    private void updateEditTextDate(Calendar calendar, EditText editText) {
        // With Locale.US the month abbreviation stays in English whatever the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyy", Locale.US);
        editText.setText(sdf.format(calendar.getTime()));
    }

    /**
     * The activity is checked because async callbacks can finish after the fragment is detached.
     * These toasts use the long duration.
     */
    private void showToast(String msg){
        FragmentActivity activity = getActivity();
        if(activity != null)
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }


}
