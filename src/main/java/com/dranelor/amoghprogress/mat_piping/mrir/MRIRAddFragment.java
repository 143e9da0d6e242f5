/*
 * Runs a form that creates one MRIR record for a single subcon within the project stored in
 * settings. On first view creation it wires the views and starts three GET requests that fill the
 * MRIR, MRV and PO lists and their autocomplete adapters, and it hands the store spinner to
 * SpinnerHelper. Save checks the required fields, maps the typed MRV and PO numbers back to ids by
 * exact match against the loaded lists, and posts a string map to the MRIR add URL. The plus icon
 * proposes the next number from the highest loaded seq_no, and the list icon picks an existing
 * number from a radio dialog. Back publishes the typed number as a fragment result and pops the
 * back stack.
 */
package com.dranelor.amoghprogress.mat_piping.mrir;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dranelor.amoghapiandroid.common.ProjectInfo;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.mat_piping.mrir.MRIRMaster;
import com.dranelor.amoghapiandroid.mat_piping.mrir.MrirUrls;
import com.dranelor.amoghapiandroid.mat_piping.mrv.MRVMaster;
import com.dranelor.amoghapiandroid.mat_piping.mrv.MrvUrls;
import com.dranelor.amoghapiandroid.url_helper.PoUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghapiandroid.web_api.PostAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.helpers.SpinnerHelper;
import com.dranelor.amoghprogress.mat_piping.POMaster;
import com.dranelor.amoghprogress.models.subcon.SubconStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MRIRAddFragment extends Fragment implements View.OnClickListener {
    TextView txtSubcon;
    Spinner spnStore;
    EditText edtIssueDate;
    EditText edtCreateBy, edtSrnNo, edtShipmentNo, edtSupplier, edtInvoiceNo, edtSubcobMirNo;
    AutoCompleteTextView mrvNumberAutocomplete, poAutocomplete, seqNoAutocomplete;
    Button btnSave, btnBack;
    ImageView addImageView, pickItemImageView;
    /**
     * Filled from the settings project in onCreateView, before any URL that needs it is built.
     */
    private int projectId = 0;
    private String projectName = "";
    private int subconId = 0;
    private int selectedPoId = 0;
    private int selectedMrvId = 0;
    private String subconName = "";
    private String subconShortName = "";
    private String newMirNo = "";
    /**
     * Each adapter is built on one of the number lists below, so fetch callbacks change those
     * lists in place and then call notifyDataSetChanged instead of swapping in new lists.
     */
    ArrayAdapter<String> mrirAutocompleteAdapter;
    ArrayAdapter<String> mrvAutocompleteAdapter;
    ArrayAdapter<String> poAutocompleteAdapter;
    /**
     * Passed to SpinnerHelper.fetchStores together with the spinner; getNewMrvHashMap reads the
     * store id from this list at the spinner's selected position.
     */
    ArrayList<SubconStore> storeList = new ArrayList<>();
    ArrayList<POMaster> poMasterItems = new ArrayList<>();
    List<String> poNumbers = new ArrayList<>();
    /**
     * Holds the loaded MRIR records sorted by mir_no; showNewReportNo reads seq_no values from it
     * and mirNumbers mirrors its order.
     */
    List<MRIRMaster> mrirItems = new ArrayList<>();
    List<String> mirNumbers = new ArrayList<>();
    ArrayList<MRVMaster> mrvItems = new ArrayList<>();
    List<String> mrvNumbers = new ArrayList<>();
    /**
     * Starts at the current time, keeps the last picked issue date and seeds the date picker each
     * time it opens.
     */
    final Calendar createDateCalendar = Calendar.getInstance();
    /**
     * Cached inflated view, so a fragment coming back from the back stack reuses its fields and
     * loaded lists.
     */
    View fragmentView = null;

    /**
     * The subcon values travel in the arguments bundle so they survive fragment recreation; the
     * keys must match the ones onCreate reads.
     */
    public static MRIRAddFragment newInstance(int subconId, String subconName, String subconShortName) {
        MRIRAddFragment fragment = new MRIRAddFragment();
        Bundle args = new Bundle();
        args.putInt("subcon_id", subconId);
        args.putString("subcon_name", subconName);
        args.putString("subcon_short_name", subconShortName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, subconId stays 0 and the names stay empty; a missing string key gives
        // null from Bundle.getString.
        if (args != null) {
            subconId = args.getInt("subcon_id");
            subconName = args.getString("subcon_name");
            subconShortName = args.getString("subcon_short_name");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        // The title is set before the cached-view check so it is restored every time the view is
        // shown again.
        if (activity instanceof ActiveDeviceActivity) {
            ActiveDeviceActivity avtiveActivity = (ActiveDeviceActivity) activity;
            avtiveActivity.setActionBarTitle("Add MRIR");
        }
        // A cached view skips inflation, listener wiring and all three fetches, keeping what the
        // user already entered.
        if (fragmentView != null) return fragmentView;
        fragmentView = inflater.inflate(R.layout.fragment_mrir_add, container, false);
        // projectId and projectName must be set before the autocomplete setup and the spinner
        // load, because both build URLs from projectId.
        ProjectInfo projectInfo = SettingsUtility.getProject(getActivity());
        projectId = projectInfo.projectId;
        projectName = projectInfo.projectName;
        findUiControls();
        setAutocompleteTextViews();
        updateCalendars();
        addImageView.setOnClickListener(v -> showNewReportNo());
        pickItemImageView.setOnClickListener(v -> showReportNumbersDialog());
        btnSave.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        initSpinners();
        return fragmentView;
    }

    private void findUiControls() {
        txtSubcon = fragmentView.findViewById(R.id.txtSubcon);
        // Shows the name taken from the arguments in onCreate.
        txtSubcon.setText(subconName);
        edtIssueDate = fragmentView.findViewById(R.id.edtIssueDate);
        spnStore = fragmentView.findViewById(R.id.spnStore);
        edtCreateBy = fragmentView.findViewById(R.id.edtCreateBy);
        edtSrnNo = fragmentView.findViewById(R.id.edtSrnNo);
        edtShipmentNo = fragmentView.findViewById(R.id.edtShipmentNo);
        edtSupplier = fragmentView.findViewById(R.id.edtSupplier);
        edtInvoiceNo = fragmentView.findViewById(R.id.edtInvoiceNo);
        edtSubcobMirNo = fragmentView.findViewById(R.id.edtSubcobMirNo);
        seqNoAutocomplete = fragmentView.findViewById(R.id.seqNoAutocomplete);
        mrvNumberAutocomplete = fragmentView.findViewById(R.id.mrvNumberAutocomplete);
        poAutocomplete = fragmentView.findViewById(R.id.poAutocomplete);
        addImageView = fragmentView.findViewById(R.id.addImageView);
        pickItemImageView = fragmentView.findViewById(R.id.pickItemImageView);
        btnSave = fragmentView.findViewById(R.id.btnSave);
        btnBack = fragmentView.findViewById(R.id.btnBack);
    }

    private void setAutocompleteTextViews() {
        // MRIR
        Context activity = getActivity();
        mrirAutocompleteAdapter = new ArrayAdapter<>(activity, R.layout.autocomplete_simple_blue, mirNumbers);
        // Suggestions appear only after three characters have been typed.
        seqNoAutocomplete.setThreshold(3);
        seqNoAutocomplete.setAdapter(mrirAutocompleteAdapter);
        seqNoAutocomplete.setTextColor(Color.BLACK);
        // MRV
        mrvAutocompleteAdapter = new ArrayAdapter<>(activity, R.layout.autocomplete_simple_blue, mrvNumbers);
        mrvNumberAutocomplete.setThreshold(3);
        mrvNumberAutocomplete.setAdapter(mrvAutocompleteAdapter);
        mrvNumberAutocomplete.setTextColor(Color.BLACK);
        // PO
        poAutocompleteAdapter = new ArrayAdapter<>(activity, R.layout.autocomplete_simple_blue, poNumbers);
        poAutocomplete.setThreshold(3);
        poAutocomplete.setAdapter(poAutocompleteAdapter);
        poAutocomplete.setTextColor(Color.BLACK);
        // The fetches start only after all three adapters exist, since their callbacks call
        // notifyDataSetChanged on them.
        fetchMirNumbers();
        fetchMRVs();
        fetchPOs();
    }

    @Override
    public void onClick(View v) {
        // Only Save and Back route through here; the two image views and the date field have their
        // own lambdas.
        int id = v.getId();
        if (id == R.id.btnSave) {
            saveMRIR();
        } else if (id == R.id.btnBack) {
            closeFragment();
        }
    }

    private void updateCalendars() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        // The picker's month is zero-based, matching Calendar.MONTH, so it is stored unchanged.
        DatePickerDialog.OnDateSetListener issueDateSetListener = (view, year, monthOfYear, dayOfMonth) -> {
            createDateCalendar.set(Calendar.YEAR, year);
            createDateCalendar.set(Calendar.MONTH, monthOfYear);
            createDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateEditTextDate(createDateCalendar, edtIssueDate);
        };
        // The picker opens on the last chosen date, or on today before any pick.
        edtIssueDate.setOnClickListener(view -> new DatePickerDialog(getActivity(), issueDateSetListener,
                createDateCalendar.get(Calendar.YEAR),
                createDateCalendar.get(Calendar.MONTH),
                createDateCalendar.get(Calendar.DAY_OF_MONTH)
        ).show());
    }

    private void initSpinners() {
        SpinnerHelper.fetchStores(getActivity(), projectId, spnStore, storeList, subconId);
    }

    private void saveMRIR() {
        // Checks run in this order and the first failure shows a toast and returns, so nothing is
        // posted; the PO field is not required and resolves to id 0 when empty.
        if (seqNoAutocomplete.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "Enter MRIR number!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mrvNumberAutocomplete.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "Enter MRV number!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (edtIssueDate.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "Enter date!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Spinner reports -1 when no item is selected.
        if (spnStore.getSelectedItemPosition() < 0) {
            showToast("Store not found!");
            return;
        }
        String url = MrirUrls.mrirAddUrl(getContext(), projectId);
        HashMap<String, String> newMrvHashMap = getNewMrvHashMap();
        // The callback receives only the HTTP response code; 200 and 201 count as success, and the
        // fragment stays open either way.
        PostAsyncTask postTask = new PostAsyncTask(getActivity(), newMrvHashMap, responseCode -> {
            if (responseCode == 200 || responseCode == 201) {
                Toast.makeText(getActivity(), "MRIR Saved!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Failed to Save MRIR!, Response: " + responseCode, Toast.LENGTH_SHORT).show();
            }
        });
        postTask.execute(url);
    }

    /**
     * Resolves the MRV and PO ids from the typed text first, then puts every value as a string;
     * keys without an input on this form are sent as empty strings.
     */
    private HashMap<String, String> getNewMrvHashMap() {
        setSelectedMrvId();
        setSelectedPoId();
        String mirNo = seqNoAutocomplete.getText().toString();
        String inspDate = edtIssueDate.getText().toString();
        HashMap<String, String> data = new HashMap<>();
        data.put("mir_no", mirNo);
        data.put("subcon_mrir_no", edtSubcobMirNo.getText().toString());
        data.put("create_by", edtCreateBy.getText().toString());
        // Sends "0" when the typed PO number matched no loaded PO.
        data.put("po_id", "" + selectedPoId);
        data.put("insp_date", inspDate);
        data.put("srn_no", edtSrnNo.getText().toString());
        data.put("ship_no", edtShipmentNo.getText().toString());
        data.put("supplier_vendorname", edtSupplier.getText().toString());
        data.put("mode_of_shipment", "");
        data.put("invoice_no", edtInvoiceNo.getText().toString());
        data.put("pkg_list_no", "");
        data.put("bl_awb_twbno", "");
        data.put("mrv_id", "" + selectedMrvId);
        // Reads the store at the spinner's selected position from storeList; saveMRIR has already
        // ruled out position -1.
        data.put("store_id", "" + storeList.get(spnStore.getSelectedItemPosition()).getStoreId());
        data.put("mrir_sc_id", "" + subconId);
        data.put("remarks", "");
        return data;
    }

    /**
     * Returns a new ArrayList of the elements that pass, in the input's order; an empty input
     * gives an empty result and the input is not changed.
     */
    public static <T> Collection<T> filter(Collection<T> col, Predicate<T> predicate) {
        Collection<T> result = new ArrayList<T>();
        for (T element : col) {
            if (predicate.apply(element)) {
                result.add(element);
            }
        }
        return result;
    }

    public interface Predicate<T> {
        boolean apply(T type);
    }

    /**
     * The match is exact and case-sensitive on the untrimmed text, so typing "mrv-01" when the
     * loaded number is "MRV-01" finds nothing.
     */
    private void setSelectedMrvId() {
        MRIRAddFragment.Predicate<MRVMaster> mrvPredicate = new MRIRAddFragment.Predicate<MRVMaster>() {
            public boolean apply(MRVMaster mrv) {
                return mrv.getMat_rcv_no().equals(mrvNumberAutocomplete.getText().toString());
            }
        };
        Collection<MRVMaster> filteredMrv = MRIRAddFragment.this.filter(mrvItems, mrvPredicate);
        // Takes the first match in the sorted list, or 0 when nothing matched.
        selectedMrvId = (int) filteredMrv.stream().findFirst().map(mrvMaster -> mrvMaster.getMat_rcv_id()).orElse(0);
    }

    private void setSelectedPoId() {
        MRIRAddFragment.Predicate<POMaster> poPredicate = new MRIRAddFragment.Predicate<POMaster>() {
            public boolean apply(POMaster poo) {
                // Same exact, case-sensitive comparison as for MRVs, against po_no.
                return poo.po_no.equals(poAutocomplete.getText().toString());
            }
        };
        Collection<POMaster> filteredPos = MRIRAddFragment.this.filter(poMasterItems, poPredicate);
        selectedPoId = (int) filteredPos.stream().findFirst().map(poMaster -> poMaster.po_id).orElse(0);
    }

    /**
     * The result under "add_new_mrir" carries the trimmed MRIR number even when nothing was saved,
     * and the pop happens only when the back stack has an entry.
     */
    private void closeFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("new_mrir_no", seqNoAutocomplete.getText().toString().trim());
        getParentFragmentManager().setFragmentResult("add_new_mrir", bundle);
        if (getParentFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragmentManager().popBackStackImmediate();
        }
    }

    /**
     * Loads this subcon's MRIR records, sorts them by mir_no ignoring case, and rebuilds
     * mirNumbers in the same order for the autocomplete.
     */
    private void fetchMirNumbers() {
        GetAsyncTask task = new GetAsyncTask(getActivity(), jsonString -> {
            // Both lists are cleared before parsing, so a failed parse leaves them empty rather
            // than stale.
            mrirItems.clear();
            mirNumbers.clear();
            try {
                // extract data from array of values
                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    MRIRMaster mrirMaster = new MRIRMaster();
                    mrirMaster.updateFromJson(jsonObject);
                    mrirItems.add(mrirMaster);
                }
                // sort by report numbers
                Comparator<MRIRMaster> byReportNo = (o1, o2) -> o1.getMir_no().compareToIgnoreCase(o2.getMir_no());
                mrirItems.sort(byReportNo);
                // set the report numbers in array list to show in the autocomplete
                for (MRIRMaster item : mrirItems) {
                    mirNumbers.add(item.getMir_no());
                }
                // refresh the MRIR adapter as new report numbers added
                mrirAutocompleteAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
                // Only this fetch reports a parse failure to the user; the MRV and PO fetches just
                // print the stack trace.
                showToast("Failed to load MRIR numbers!");
            }
        });
        String url = MrirUrls.mrirMasterUrl(getContext(), projectId, subconId);
        // The request is sent only when a URL was built; otherwise the lists stay as they were.
        if (!url.isEmpty()) task.execute(url);
    }

    /**
     * Fills the dialog's radio group with MRIR numbers; doInBackground only publishes indices, and
     * every RadioButton is created on the UI thread in onProgressUpdate.
     */
    private class UpdateRadioGroupTask extends AsyncTask<String, Integer, String> {
        CheckBox checkBox;
        ProgressBar pb;
        RadioGroup rg;
        String oldTitle = "";
        int itemsCount;

        private UpdateRadioGroupTask(CheckBox checkBox, RadioGroup rg, ProgressBar pb) {
            this.checkBox = checkBox;
            this.rg = rg;
            this.pb = pb;
            oldTitle = checkBox.getText().toString();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the previous buttons so each run rebuilds the list instead of appending to
            // it.
            rg.removeAllViews();
            // The count is fixed here before the background step starts; a checked box limits it
            // to the first 20 numbers, so 35 numbers give 20 buttons and 12 numbers give 12.
            itemsCount = mirNumbers.size();
            boolean checked = checkBox.isChecked();
            if (checked && mirNumbers.size() > 20) itemsCount = 20;
            checkBox.setText("Updating...");
            // The box is disabled while the list rebuilds and gets its title back in
            // onPostExecute.
            checkBox.setEnabled(false);
            pb.setMax(itemsCount);
            pb.setProgress(0);
            pb.setVisibility(ProgressBar.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... progressArray) {
            int position = (int) progressArray[0];
            // Button ids are position plus one, so they start at 1 and stay apart from the -1 that
            // means no selection.
            int progress = position + 1;
            pb.setProgress(progress);
            RadioButton rb = new RadioButton(getContext());
            // Indexes mirNumbers live, so the list is assumed unchanged during the run.
            rb.setText(mirNumbers.get(position));
            rb.setId(progress);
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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pb.setVisibility(ProgressBar.INVISIBLE);
            checkBox.setEnabled(true);
            checkBox.setText(oldTitle);
        }
    }

    /**
     * Shows existing MRIR numbers as radio buttons; OK copies the chosen number into the MRIR
     * field.
     */
    private void showReportNumbersDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        @SuppressLint("InflateParams") View dialog = getLayoutInflater().inflate(R.layout.radiogroup_dialog, null);
        alert.setView(dialog);
        RadioGroup rg = dialog.findViewById(R.id.radio_group);
        CheckBox checkBox = dialog.findViewById(R.id.checkBox);
        ProgressBar pb = dialog.findViewById(R.id.topProgressBar);
        // The progress bar stays hidden until a rebuild task shows it.
        pb.setVisibility(ProgressBar.INVISIBLE);
        // Each toggle of the box starts a fresh rebuild with the new limit.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            new UpdateRadioGroupTask(checkBox, rg, pb).execute();
        });
        alert.setPositiveButton("OK", (dialog1, whichButton) -> {
            int selectedBtn = rg.getCheckedRadioButtonId();
            // getCheckedRadioButtonId returns -1 when nothing is chosen, in which case OK changes
            // nothing.
            if (selectedBtn >= 0) {
                // Looks the button up by the position-based id set in onProgressUpdate.
                RadioButton rbSelected = dialog.findViewById(selectedBtn);
                String rbText = rbSelected.getText().toString();
                seqNoAutocomplete.setText(rbText);
            }
        });
        alert.setNegativeButton("Cancel", (dialog12, whichButton) -> dialog12.cancel());
        alert.show();
        // The first fill runs after the dialog is shown, using the box's initial state from the
        // layout.
        new UpdateRadioGroupTask(checkBox, rg, pb).execute();
    }

    /**
     * Proposes the next MRIR number from the highest loaded seq_no plus one, in an editable
     * dialog; OK only copies the text into the MRIR field and saves nothing.
     */
    private void showNewReportNo() {
        // findMaxReportNumber is called only for a non-empty list, so with no MRIRs loaded the
        // proposal is sequence 1.
        int maxReportNumber = mrirItems.size() > 0 ? findMaxReportNumber() : 0;
        // With project "P1", subcon short name "ABC" and highest seq_no 41 this gives
        // "P1-ABC-MRIR-0042"; %04d pads to four digits and wider values keep all their digits.
        String reportNo = projectName + "-" + subconShortName + "-MRIR-" + String.format(Locale.US, "%04d", maxReportNumber + 1);
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("MRIR Number:");
        // Set an EditText view to get user input
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Margins are in pixels, as LayoutParams takes them.
        lp.setMargins(30, 20, 20, 20);
        final EditText input = new EditText(getActivity());
        {
            input.setTextSize(14);
            input.setLayoutParams(lp);
            input.setGravity(Gravity.TOP | Gravity.START);
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            input.setLines(1);
            input.setMaxLines(1);
            input.setText(reportNo);
        }
        layout.addView(input);
        alert.setView(layout);
        alert.setPositiveButton("OK", (dialog, whichButton) -> {
            String value = input.getText().toString();
            seqNoAutocomplete.setText(value);
        });
        alert.setNegativeButton("Cancel", (dialog, whichButton) -> dialog.cancel());
        alert.show();
    }

    /**
     * Orders records numerically by seq_no and returns the largest value; Collections.max throws
     * on an empty list, which showNewReportNo avoids.
     */
    private int findMaxReportNumber() {
        Comparator<MRIRMaster> comparator = (arg0, arg1) -> {
            if (arg0.getSeq_no() == arg1.getSeq_no()) {
                return 0;
            } else if (arg0.getSeq_no() < arg1.getSeq_no()) {
                return -1;
            } else if (arg0.getSeq_no() > arg1.getSeq_no()) {
                return 1;
            }
            return 0;
        };
        MRIRMaster maxMRIR = Collections.max(mrirItems, comparator);
        return maxMRIR.getSeq_no();
    }

    /**
     * Loads this subcon's MRVs, sorts them by number ignoring case, and rebuilds mrvNumbers in the
     * same order for the autocomplete.
     */
    private void fetchMRVs() {
        GetAsyncTask task = new GetAsyncTask(getActivity(), jsonString -> {
            // Cleared before parsing, so a failed parse leaves no MRVs and setSelectedMrvId then
            // resolves to 0.
            mrvItems.clear();
            mrvNumbers.clear();
            try {
                // extract data from array of values
                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    MRVMaster mrvMaster = new MRVMaster();
                    mrvMaster.updateFromJson(jsonObject);
                    mrvItems.add(mrvMaster);
                }
                // sort by MRV numbers
                Comparator<MRVMaster> byMrvNumber = (o1, o2) -> o1.getMat_rcv_no().compareToIgnoreCase(o2.getMat_rcv_no());
                mrvItems.sort(byMrvNumber);
                // set the MRV numbers in array list to show in the autocomplete
                for (MRVMaster item : mrvItems) {
                    mrvNumbers.add(item.getMat_rcv_no());
                }
                // refresh the MRV adapter as new MRVs added
                mrvAutocompleteAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        String url = MrvUrls.mrvMasterUrl(getContext(), projectId, subconId);
        task.execute(url);
    }

    /**
     * Loads all POs for the project rather than per subcon, sorted by po_no ignoring case, and
     * rebuilds poNumbers for the autocomplete.
     */
    private void fetchPOs() {
        GetAsyncTask task = new GetAsyncTask(getActivity(), jsonString -> {
            poMasterItems.clear();
            poNumbers.clear();
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    final JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Unlike the MRIR and MRV loaders, each PO is built by the static
                    // POMaster.fromJson.
                    POMaster po = POMaster.fromJson(jsonObject);
                    poMasterItems.add(po);
                }
                // sort by po numbers
                Comparator<POMaster> byPONumber = (o1, o2) -> o1.po_no.compareToIgnoreCase(o2.po_no);
                poMasterItems.sort(byPONumber);
                // set the po numbers in array list to show in the autocomplete
                for (POMaster po : poMasterItems) poNumbers.add(po.po_no);
                // refresh the POs adapter as new POs added
                poAutocompleteAdapter.notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        String allPosUrl = PoUrls.allPosUrl(getContext(), projectId);
        task.execute(allPosUrl);
    }

    private void updateEditTextDate(Calendar calendar, EditText editText) {
        // Locale.US gives English month abbreviations; with three year letters SimpleDateFormat
        // prints the year in full as a number.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyy", Locale.US);
        editText.setText(sdf.format(calendar.getTime()));
    }

    /**
     * Skips the toast when the fragment is no longer attached, since getActivity then returns
     * null; it uses the long duration, unlike the direct toasts above.
     */
    private void showToast(String message) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }
}
