/*
 * Builds the form that creates a job-card MIV record for the sub-contractor passed in the fragment
 * arguments. When the view is first built, it reads the current project from settings and loads
 * existing MIV entries into reportItems and a sorted list of issue numbers. That list of numbers
 * feeds both the auto-complete field and the pick dialog. The issue number can be typed, chosen
 * from a radio-button dialog of existing numbers, or generated from a prefix plus the highest
 * seq_no plus one. Next validates the inputs, posts them as a form map and, on status 200 or 201,
 * asks the master list fragment to refetch.
 */
package com.dranelor.amoghprogress.mat_piping.JcMiv;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dranelor.amoghapiandroid.JcMiv.JobcardMiv;
import com.dranelor.amoghapiandroid.JcMiv.JobcardMivUrls;
import com.dranelor.amoghapiandroid.common.ProjectInfo;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.mat_piping.mrv.MrvUrls;
import com.dranelor.amoghapiandroid.spool.SpoolJobcardMaster;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghapiandroid.web_api.PostAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.helpers.SpinnerHelper;
import com.dranelor.amoghprogress.helpers.SpinnerHelperSpool;
import com.dranelor.amoghprogress.models.subcon.SubconStore;
import com.dranelor.amoghprogress.models.subcon.Subcontractor;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the click listener itself, so the Next and Back buttons share one onClick switch
 * keyed on view id.
 */
public class JobcardMivAddFragment extends Fragment implements View.OnClickListener {

    /**
     * Filled from SettingsUtility in onCreateView; used in every fetch and post URL, and
     * projectName also starts the generated report number.
     */
    private int projectId = 0;
    private String projectName = "";
    /**
     * Read from the arguments; it scopes the MIV fetch URL, is passed to the spinner helpers and
     * is posted as sc_id.
     */
    private int subconId = 0; // primary Subcon Id
    private String subconName = "";
    /**
     * Becomes the second dash-separated part of the generated report number in showNewReportNo.
     */
    private String subconShortName = "";

    TextView txtSubcon;
    Button btnNext, btnBack;
    EditText edtIssueDate, edtCreateBy, edtRemarks;
    AutoCompleteTextView autoCompleteTextView;
    ArrayAdapter<String> autoCompleteAdapter;
    /**
     * Entries parsed by the last fetch, sorted by issue number; findMaxReportNumber scans it for
     * the highest seq_no.
     */
    List<JobcardMiv> reportItems;
    Spinner spnJobCard, spnMatSubCon, spnMatStore;
    /**
     * Filled by the spinner helpers; getNewMrvHashMap indexes these lists by spinner position, so
     * each list must match its spinner's item order.
     */
    ArrayList<SpoolJobcardMaster> woList = new ArrayList<>();
    ArrayList<Subcontractor> matSubConList = new ArrayList<>();
    ArrayList<SubconStore> matStoreList = new ArrayList<>();

    ImageView addImageView, pickItemImageView;
    /**
     * Backing list of autoCompleteAdapter and source of the radio dialog; it is cleared and
     * refilled in place, so the adapter keeps seeing the same list object.
     */
    List<String> mivNumbers;
    ArrayList<JobcardMiv> jobCardNumbers = new ArrayList<>();
    final Calendar createDateCalendar = Calendar.getInstance();

    /**
     * Weak reference, so this form does not keep the list fragment alive; it stays null until
     * setMasterFragment is called and is checked before each use.
     */
    private WeakReference<JobcardMivFragment> masterFragment = null;
    /**
     * Cached root view; returning it on later onCreateView calls keeps the fetched lists, entered
     * text and listeners when the fragment is shown again.
     */
    View fragmentView = null;

    public void setMasterFragment(JobcardMivFragment masterFragment){
        this.masterFragment = new WeakReference<>(masterFragment);
    }

    /**
     * Stores the values in the arguments bundle rather than in fields, so onCreate can read them
     * back whenever the fragment is created.
     */
    public static JobcardMivAddFragment newInstance(int subconId, String subconName, String subconShortName) {
        JobcardMivAddFragment fragment = new JobcardMivAddFragment();
        Bundle args = new Bundle();
        args.putInt("subcon_id",subconId);
        args.putString("subcon_name",subconName);
        args.putString("subcon_short_name",subconShortName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The lists are allocated here so that the adapter built in onCreateView wraps an existing
     * mivNumbers list.
     */
    public JobcardMivAddFragment() {
        // Required empty public constructor
        reportItems = new ArrayList<>();
        mivNumbers = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the sub-contractor id stays 0 and both names stay empty strings.
        if (getArguments() != null) {
            subconId = getArguments().getInt("subcon_id");
            subconName = getArguments().getString("subcon_name");
            subconShortName = getArguments().getString("subcon_short_name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Activity activity = getActivity();
        // The title is set before the cache check, so it is applied again each time the cached
        // view is returned.
        if(activity instanceof ActiveDeviceActivity){
            ((ActiveDeviceActivity) activity).setActionBarTitle("Add Job-Card MIV");
        }
        // The steps below run only on the first call, so fetching and listener setup happen once
        // per fragment instance.
        if(fragmentView != null){
            return fragmentView;
        }
        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.fragment_jobcard_miv_add, container, false);

        // The project must be read before fetchMivNumbers and initSpinners, because both build
        // URLs from projectId.
        ProjectInfo project = SettingsUtility.getProject(getActivity());
        projectId = project.projectId;
        projectName = project.projectName;

        txtSubcon = fragmentView.findViewById(R.id.txtSubcon);
        txtSubcon.setText(subconName);

        edtIssueDate = fragmentView.findViewById(R.id.edtIssueDate);
        edtCreateBy = fragmentView.findViewById(R.id.edtCreateBy);

        spnJobCard = fragmentView.findViewById(R.id.spnJobCard);
        spnMatSubCon = fragmentView.findViewById(R.id.spnMatSubCon);
        spnMatStore = fragmentView.findViewById(R.id.spnMatStore);
        edtRemarks = fragmentView.findViewById(R.id.edtRemarks);

        autoCompleteTextView = fragmentView.findViewById(R.id.autoCompleteTextView);
        autoCompleteAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.autocomplete_simple_blue,mivNumbers);
        // With a threshold of 1, suggestions from mivNumbers appear after the first typed
        // character.
        autoCompleteTextView.setThreshold(1);
        autoCompleteTextView.setAdapter(autoCompleteAdapter);
        autoCompleteTextView.setTextColor(Color.BLACK);

        // The fetch runs asynchronously; until its callback fills the lists, suggestions are empty
        // and a generated number starts at 0001.
        fetchMivNumbers();
        updateCalendars();

        addImageView = fragmentView.findViewById(R.id.addImageView);
        addImageView.setOnClickListener(v -> {
            showNewReportNo();
        });

        pickItemImageView = fragmentView.findViewById(R.id.pickItemImageView);
        pickItemImageView.setOnClickListener(v-> {
            showReportNumbersDialog();
        });

        btnNext = fragmentView.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        btnBack = fragmentView.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        initSpinners();

        return fragmentView;
    }


    /**
     * Loads the job-card and material sub-contractor spinners for this sub-contractor, then
     * reloads the store spinner whenever the material sub-contractor changes.
     */
    private void initSpinners() {
        final Activity activity = getActivity();
        // With no attached activity, the helpers have no context, so no spinner is loaded.
        if(activity == null){
            return;
        }

        SpinnerHelperSpool.fetchWOs(activity, projectId,spnJobCard,woList, subconId);

        SpinnerHelper.fetchSubConsAll(activity, projectId,spnMatSubCon, matSubConList, subconId);
        spnMatSubCon.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                // The position indexes matSubConList, so the stores fetched always belong to the
                // sub-contractor shown at that position.
                int mssId = matSubConList.get(position).getSubconId();
                SpinnerHelper.fetchStores(activity, projectId, spnMatStore,matStoreList,mssId);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnNext:
                saveMiv();
                break;

            case R.id.btnBack:
                goBack();
                break;
        }
    }

    /**
     * Requires the host to be an ActiveDeviceActivity, because the cast result is used directly
     * for its adapter's back navigation.
     */
    private void goBack() {
        ActiveDeviceActivity activity = (ActiveDeviceActivity) getActivity();
        activity.getDeviceAdapter().customFragmentGoBack(activity);
    }

    private void updateCalendars() {
        // For date picker
        // createDateCalendar starts at the current time and then keeps the last picked date, so
        // reopening the picker starts from that date.
        DatePickerDialog.OnDateSetListener createDateSetListener = (view, year, monthOfYear, dayOfMonth) -> {
            // Only year, month and day are set, so the time of day from when the calendar was
            // created stays in the calendar.
            createDateCalendar.set(Calendar.YEAR, year);
            createDateCalendar.set(Calendar.MONTH, monthOfYear);
            createDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            //Set the values to edit text
            updateEditTextDate(createDateCalendar, edtIssueDate);
        };

        // For Date picker show dialog of create date
        edtIssueDate.setOnClickListener(view -> new DatePickerDialog(JobcardMivAddFragment.this.getActivity(),
                createDateSetListener,
                // set DatePickerDialog to point to today's date when it loads up
                createDateCalendar.get(Calendar.YEAR),
                createDateCalendar.get(Calendar.MONTH),
                createDateCalendar.get(Calendar.DAY_OF_MONTH)).show());
    }

    /**
     * Checks run in order and the first failure shows a toast and returns, so at most one message
     * appears; the spinners are only checked for a non-null selection.
     */
    private void saveMiv() {
        String seqNo = autoCompleteTextView.getText().toString().trim();
        if (seqNo.isEmpty()) {
            Toast.makeText(getActivity(), "Enter sequence number!", Toast.LENGTH_SHORT).show();
            return;
        }

        String issueDate = edtIssueDate.getText().toString();
        if (issueDate.isEmpty()) {
            Toast.makeText(getActivity(), "Enter date!", Toast.LENGTH_SHORT).show();
            return;
        }

        if(spnJobCard.getSelectedItem() == null){
            showToast("Select Job Card!");
            return;
        }

        if(spnMatSubCon.getSelectedItem() == null){
            showToast("Select Material Sub-con!");
            return;
        }

        if(spnMatStore.getSelectedItem() == null){
            showToast("Select Material Store!");
            return;
        }

        // The URL is built before the map, and getNewMrvHashMap relies on the three spinner
        // selections confirmed above.
        String mrvUrl = JobcardMivUrls.mrvAddUrl(getContext(), projectId);
        HashMap<String,String> newMrvHashMap = getNewMrvHashMap();

        // The callback receives the HTTP status code. On success, the form stays on screen with
        // its values and does not navigate back.
        new PostAsyncTask(getActivity(), newMrvHashMap, (Integer response) -> {
            if (response == 200 || response == 201) {
                // The master fragment may never have been set or may already have been collected,
                // so both cases skip the refetch request.
                JobcardMivFragment master = masterFragment != null ? masterFragment.get() : null;
                if(master != null){
                    master.setNeedsFetchData();
                }
                Toast.makeText(getActivity(), "MIV Saved!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Failed to Save MIV!, Response: "
                        + String.valueOf(response), Toast.LENGTH_SHORT).show();
            }
        }).execute(mrvUrl);
    }

    /**
     * Turns the form into string form fields; integer ids become text through concatenation, so a
     * selected wo_id of 17 is sent as "17".
     */
    private HashMap<String, String> getNewMrvHashMap() {
        String issueNo = autoCompleteTextView.getText().toString();
        String issueDate = edtIssueDate.getText().toString();
        // Each spinner position is used as an index into its list, so a selection must exist and
        // the lists must still be in the spinner's order.
        int wo_id = woList.get(spnJobCard.getSelectedItemPosition()).getWo_id();
        int mat_sc_id = matSubConList.get(spnMatSubCon.getSelectedItemPosition()).getSubconId();
        int mat_store_id = matStoreList.get(spnMatStore.getSelectedItemPosition()).getStoreId();
        String mivrNo = "";

        HashMap<String, String> newMrvHashMap =  new HashMap<>();
        newMrvHashMap.put("issue_no",issueNo );
        newMrvHashMap.put("issue_date", issueDate);
        newMrvHashMap.put("issue_by", edtCreateBy.getText().toString() );

        // selected items
        newMrvHashMap.put("wo_id", "" + wo_id );

        // sc_id is the sub-contractor from the arguments, while mat_sc_id below comes from the
        // material sub-contractor spinner, so the two can differ.
        newMrvHashMap.put("sc_id", "" + subconId );
        // store_id and mat_store_id both carry the same selected store id.
        newMrvHashMap.put("store_id", ""+ mat_store_id );

        newMrvHashMap.put("mivr_no", mivrNo );

        newMrvHashMap.put("mat_sc_id", ""+ mat_sc_id );
        newMrvHashMap.put("mat_store_id", ""+ mat_store_id );

        newMrvHashMap.put("remarks", edtRemarks.getText().toString());

        return newMrvHashMap;
    }

    /**
     * Creates the GET task, whose callback rebuilds reportItems and mivNumbers from a JSON array
     * response, then starts it unless the URL is empty.
     */
    private void fetchMivNumbers(){

        GetAsyncTask fetchMivTask = new GetAsyncTask(getActivity(), response -> {
            // Both lists are cleared before parsing, so a failed parse leaves mivNumbers empty,
            // while reportItems may hold the entries parsed before the exception.
            reportItems.clear();
            mivNumbers.clear();
            try {
                JSONArray jsArray = new JSONArray(response);

                for(int i = 0; i < jsArray.length(); i++){
                    JSONObject jsObj = jsArray.getJSONObject(i);
                    JobcardMiv reportItem = JobcardMiv.fromJson(jsObj);
                    reportItems.add(reportItem);
                }

                // sorting sequence numbers ascending alphabetically
                Collections.sort(reportItems, (o1, o2) -> o1.getIssue_no().compareToIgnoreCase(o2.getIssue_no()));

                for(JobcardMiv mrv : reportItems){
                    mivNumbers.add(mrv.getIssue_no());
                }

                // The adapter wraps mivNumbers directly, so only a change notification is needed
                // after the in-place refill.
                autoCompleteAdapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
                showToast("Failed to load MIV numbers!");
            }
        });

        String fetchUrl = JobcardMivUrls.mivMasterUrl(getContext(), projectId, subconId);
        // With an empty URL, the method returns before execute, so no request is sent and the
        // lists keep their current contents.
        if(fetchUrl.isEmpty()){
            return;
        }

        fetchMivTask.execute(fetchUrl);
    }

    /**
     * Shows a dialog whose radio group lists existing MIV numbers; OK copies the checked number
     * into the auto-complete field, and the checkbox switches between all numbers and the first
     * 20.
     */
    private void showReportNumbersDialog() {
        final AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getLayoutInflater();
        final View view = inflater.inflate(R.layout.radiogroup_dialog, null);
        ab.setView(view);

        final RadioGroup rg = view.findViewById(R.id.radio_group);
        final CheckBox checkBox = view.findViewById(R.id.checkBox);
        final ProgressBar pb = view.findViewById(R.id.topProgressBar);

        pb.setVisibility(View.INVISIBLE);

        // Each toggle starts a new task that clears the group and rebuilds it for the new checkbox
        // state.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> new UpdateRadioGroupTask(checkBox, rg, pb).execute());

        ab.setPositiveButton("OK", (dialog, which) -> {
            int rid = rg.getCheckedRadioButtonId();
            // A negative id means nothing is checked. Button ids start at 1, so any checked button
            // passes this test.
            if (rid >= 0) {
                RadioButton rb = view.findViewById(rid);
                autoCompleteTextView.setText(rb.getText().toString());
            }
        });

        ab.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
        ab.show();

        // update radio group on start
        new UpdateRadioGroupTask(checkBox, rg, pb).execute();
    }

    /**
     * The background loop only publishes each index, so every radio button is created in
     * onProgressUpdate on the UI thread, while the progress bar tracks how many have been added.
     */
    private class UpdateRadioGroupTask extends AsyncTask<String, Integer, String> {
        CheckBox checkBox;
        RadioGroup rg;
        ProgressBar pb;
        int itemsCount;
        String oldTitle = "";

        UpdateRadioGroupTask(CheckBox checkBox, RadioGroup rg, ProgressBar pb) {
            this.checkBox = checkBox;
            this.rg = rg;
            this.pb = pb;
            // The label is captured at construction, before onPreExecute replaces it with
            // "Updating...", so onPostExecute can restore it.
            oldTitle = checkBox.getText().toString();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            rg.removeAllViews();

            // With the box checked, the count is capped at 20; for example, 35 numbers give 20
            // buttons when checked and 35 when unchecked.
            itemsCount = mivNumbers.size();

            if (checkBox.isChecked()) {
                if (mivNumbers.size() > 20) {
                    itemsCount = 20;
                }
            }

            checkBox.setText("Updating...");
            checkBox.setEnabled(false);
            pb.setMax(itemsCount);
            pb.setProgress(0);
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int i = values[0];
            // Progress is set to i + 1, so after the last index it equals the max set in
            // onPreExecute.
            pb.setProgress(i + 1);
            RadioButton rb = new RadioButton(getContext());
            rb.setText(mivNumbers.get(i));
            // Ids start at 1 rather than 0, so index 0 gets id 1 and the OK handler's negative-id
            // check still works.
            rb.setId(i + 1);
            rg.addView(rb);
        }

        @Override
        protected String doInBackground(String... strings) {

            for (int i = 0; i < itemsCount; i++) {
                publishProgress(i);
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pb.setVisibility(View.INVISIBLE);
            checkBox.setEnabled(true);
            checkBox.setText(oldTitle);
        }
    }

    /**
     * Builds a suggested number from the project name, the short name, fixed JCMIV and ST parts
     * and the next sequence; for example, project P1, short name ABC and a highest seq_no of 7
     * give P1-ABC-JCMIV-ST-0008.
     */
    private void showNewReportNo() {
        int newSeqNum = 0;
        // Collections.max throws on an empty collection, so this check keeps newSeqNum at 0 when
        // nothing has been fetched, which makes the suggestion end in 0001.
        if( !reportItems.isEmpty()){
            newSeqNum = findMaxReportNumber();
        }

        String prefixStr = projectName + "-" + subconShortName + "-"+ "JCMIV" +"-" + "ST" +"-";
        // %04d pads to at least four digits but does not truncate, so a next value of 12345 prints
        // all five digits.
        String newSeqStr = prefixStr + String.format(Locale.US,"%04d", (newSeqNum + 1));

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Report Number:");

        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lparams.setMargins(30, 20, 20, 20);

        final EditText input = new EditText(getActivity());
        input.setLayoutParams(lparams);
        input.setGravity(Gravity.TOP | Gravity.LEFT);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        input.setLines(1);
        input.setMaxLines(1);
        input.setText(newSeqStr);
        linearLayout.addView(input);

        alert.setView(linearLayout);

        alert.setPositiveButton("OK", (dialog, whichButton) -> {
            // Only OK copies the possibly edited text into the field. Cancel leaves the field as
            // it was.
            autoCompleteTextView.setText(input.getText().toString());
        });

        alert.setNegativeButton("Cancel", (dialog, whichButton) -> dialog.cancel());

        alert.show();
    }

    /**
     * Picks the highest seq_no from the fetched entries, not the highest issue number string; the
     * comparator returns -1, 0 or 1 by comparing the integer values.
     */
    private int findMaxReportNumber(){
        JobcardMiv maxObj = Collections.max(reportItems, (Comparator<JobcardMiv>) (o1, o2) -> {
            if (o1.getSeq_no() == o2.getSeq_no()) {
                return 0;
            }else if (o1.getSeq_no() < o2.getSeq_no()){
                return -1;
            }else if (o1.getSeq_no() > o2.getSeq_no()) {
                return 1;
            }
            return 0;
        });

        return maxObj.getSeq_no();
    }

    private void updateEditTextDate(Calendar calendar, EditText editText) {
        // Gives a two-digit day, a three-letter English month from Locale.US, and the year in
        // full.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyy", Locale.US);
        editText.setText(sdf.format(calendar.getTime()));
    }

    /**
     * Skips the toast when the fragment has no activity, which can happen when a fetch callback
     * arrives after the fragment is detached.
     */
    private void showToast(String message) {
        FragmentActivity context = getActivity();
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
