/*
 * Shows a form for adding an MRIR record for one subcontractor in the current project and sends it
 * to a web API by POST. When the view is first built it loads MRIR, MRV and PO records in the
 * background and feeds their numbers into three autocomplete fields, while a helper fills the
 * store spinner. The user can pick an existing MRIR number from a radio-button dialog or accept a
 * suggested next number built from the highest loaded seq_no. On save, the typed MRV and PO
 * numbers are matched back to their IDs, and all fields are packed into a string map and posted.
 * Back hands the MRIR number to the parent through a fragment result and pops the back stack.
 */
package com.dranelor.amoghprogress.mat_manage.mrir;

import android.app.DatePickerDialog;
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dranelor.amoghapiandroid.common.ProjectInfo;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.mat_mng_db.mrir.MMMrirMaster;
import com.dranelor.amoghapiandroid.mat_mng_db.mrir.MMMrirUrls;
import com.dranelor.amoghapiandroid.mat_mng_db.mrv.MMMrvMaster;
import com.dranelor.amoghapiandroid.mat_mng_db.mrv.MMMrvUrls;
import com.dranelor.amoghapiandroid.mat_mng_db.po.POMasterMM;
import com.dranelor.amoghapiandroid.url_helper.PoUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghapiandroid.web_api.PostAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.helpers.SpinnerHelper;
import com.dranelor.amoghprogress.models.subcon.SubconStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Arguments are read in onCreate, so instances should come from newInstance; without them the
 * subcontractor fields keep 0 and empty strings. projectId and projectName come from settings in
 * onCreateView, before the fetches and the save use them.
 */
public class MMMRIRAddFragment extends Fragment implements View.OnClickListener {

    private int projectId = 0;
    private String projectName = "";

    /**
     * selectedPoId and selectedMrvId are recomputed on every save and stay 0 when the typed number
     * matches no loaded record.
     */
    private int subconId = 0;
    private int selectedPoId = 0;
    private int selectedMrvId = 0;

    private String subconName = "";
    private String subconShortName = "";
    private String newMirNo = "";

    /**
     * Filled by SpinnerHelper.fetchStores; the save reads the store at the spinner's selected
     * position from this list, so its order must match the spinner entries.
     */
    ArrayList<SubconStore> storeList = new ArrayList<>();


    TextView txtSubcon;
    EditText edtSubcobMirNo;
    EditText edtIssueDate;
    EditText edtCreateBy;

    EditText edtSrnNo;
    EditText edtShipmentNo;
    EditText edtSupplier;
    EditText edtInvoiceNo;

    AutoCompleteTextView poAutocomplete;
    AutoCompleteTextView mrvNumberAutocomplete;
    AutoCompleteTextView seqNoAutocomplete;

    ImageView addImageView;
    ImageView pickItemImageView;

    Button btnSave;
    Button btnBack;

    Spinner spnStore;


    /**
     * Each pair holds the parsed records and the plain number strings shown by one autocomplete
     * adapter; the string lists are the adapters' backing lists, so fetch callbacks rebuild them
     * in place and then notify the adapter.
     */
    ArrayList<POMasterMM> poMasterItems = new ArrayList<>();
    List<String> poNumbers = new ArrayList<>();

    List<MMMrirMaster> mrirItems = new ArrayList<>();
    List<String> mirNumbers = new ArrayList<>();

    ArrayList<MMMrvMaster> mrvItems = new ArrayList<>();
    List<String> mrvNumbers = new ArrayList<>();


    ArrayAdapter<String> mrirAutocompleteAdapter;
    ArrayAdapter<String> mrvAutocompleteAdapter;
    ArrayAdapter<String> poAutocompleteAdapter;

    /**
     * Kept after the first inflation, so a later onCreateView, such as when the fragment returns
     * from the back stack, reuses the same view and does not fetch the lists again.
     */
    View fragmentView = null;

    /**
     * Shared by the date picker's opener and its listener, so the picker reopens at the last
     * chosen date, or at the current date before any choice.
     */
    final Calendar issueDateCalendar = Calendar.getInstance();

    public static MMMRIRAddFragment newInstance(int subconId, String subconName, String subconShortName) {
        MMMRIRAddFragment fragment = new MMMRIRAddFragment();
        Bundle args = new Bundle();
        args.putInt("subcon_id", subconId);
        args.putString("subcon_name", subconName);
        args.putString("subcon_short_name", subconShortName);
        fragment.setArguments(args);
        return fragment;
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

        // The title is set on every call, before the cached-view check, so it is restored each
        // time the fragment is shown again.
        FragmentActivity fragmentActivity = getActivity();
        if(fragmentActivity instanceof ActiveDeviceActivity) {
            ((ActiveDeviceActivity) getActivity()).setActionBarTitle("Add MRIR");
        }


        if (fragmentView != null) {
            return fragmentView;
        }

        fragmentView = inflater.inflate(R.layout.fragment_mrir_add_mm, container, false);

        // Project ID and name are read before the fetches start, because the fetch URLs and the
        // suggested report number are built from them.
        ProjectInfo projectInfo = SettingsUtility.getProject(getActivity());
        projectId = projectInfo.projectId;
        projectName = projectInfo.projectName;

        // findUiControls must run first, since every following call uses the views it looks up.
        findUiControls();
        setAutocompleteTextViews();
        updateCalendars();

        addImageView.setOnClickListener(view -> showNewReportNo());
        pickItemImageView.setOnClickListener(view -> showReportNumbersDialog());
        btnSave.setOnClickListener(MMMRIRAddFragment.this);
        btnBack.setOnClickListener(MMMRIRAddFragment.this);

        initSpinners();

        return fragmentView;
    }


    /**
     * Looks up the views from fragmentView, so it needs fragmentView already inflated; it also
     * shows the subcontractor name.
     */
    private void findUiControls() {
        txtSubcon = fragmentView.findViewById(R.id.txtSubcon);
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

    /**
     * Binds each autocomplete field to an adapter over its string list and then starts the three
     * fetches; the adapters exist before any fetch callback can call notifyDataSetChanged on them.
     */
    private void setAutocompleteTextViews() {
        FragmentActivity activity = getActivity();

        //mir
        mrirAutocompleteAdapter = new ArrayAdapter<>(activity,
                R.layout.autocomplete_simple_blue, mirNumbers);

        // Suggestions appear only after three characters are typed.
        seqNoAutocomplete.setThreshold(3);
        seqNoAutocomplete.setAdapter(mrirAutocompleteAdapter);
        seqNoAutocomplete.setTextColor(Color.BLACK);

        //mrv
        mrvAutocompleteAdapter = new ArrayAdapter<>(activity,
                R.layout.autocomplete_simple_blue, mrvNumbers);

        mrvNumberAutocomplete.setThreshold(3);
        mrvNumberAutocomplete.setAdapter(mrvAutocompleteAdapter);
        mrvNumberAutocomplete.setTextColor(Color.BLACK);

        //po
        poAutocompleteAdapter = new ArrayAdapter<>(activity,
                R.layout.autocomplete_simple_blue, poNumbers);

        poAutocomplete.setThreshold(3);
        poAutocomplete.setAdapter(poAutocompleteAdapter);
        poAutocomplete.setTextColor(Color.BLACK);

        fetchMirNumbers();
        fetchMRVs();
        fetchPOs();
    }

    @Override
    public void onClick(View v) {
        // Only the save and back buttons are registered with this listener.
        switch (v.getId()) {
            case R.id.btnSave:
                saveMRIR();
                break;
            case R.id.btnBack:
                closeFragment();
                break;
        }
    }

    private void updateCalendars() {

        // Writes the picked day into the shared calendar and then shows it in the date field.
        DatePickerDialog.OnDateSetListener issueDatePickerListener = (view, year, monthOfYear, dayOfMonth) -> {
            issueDateCalendar.set(Calendar.YEAR, year);
            issueDateCalendar.set(Calendar.MONTH, monthOfYear);
            issueDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateEditTextDate(issueDateCalendar, edtIssueDate);
        };

        edtIssueDate.setOnClickListener(view ->
                new DatePickerDialog(getActivity(), issueDatePickerListener,
                        issueDateCalendar.get(Calendar.YEAR),
                        issueDateCalendar.get(Calendar.MONTH),
                        issueDateCalendar.get(Calendar.DAY_OF_MONTH)).show());

    }

    private void initSpinners() {
        SpinnerHelper.fetchStores(getActivity(), projectId, spnStore, storeList, subconId);
    }


    /**
     * Checks in turn that the MRIR number, MRV number and date are not blank and that the spinner
     * has a selection, stopping with a toast at the first failure. Only then are the map built and
     * the request sent. The PO field is not checked, so an empty or unmatched PO sends po_id 0.
     */
    private void saveMRIR() {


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

        // Spinner returns -1 when nothing is selected, for example while the store list is still
        // empty; stopping here keeps storeList.get from being called with -1 in getNewMrvHashMap.
        if (spnStore.getSelectedItemPosition() < 0) {
            showToast("Store not found!");
            return;
        }


        String stringUrl = MMMrirUrls.mrirAddUrl(getContext(), projectId);
        HashMap<String, String> hashMap = getNewMrvHashMap();

        // The callback only reports the status: 200 and 201 count as success and any other code
        // appears in the toast. The form stays open either way.
        PostAsyncTask postTask = new PostAsyncTask(getActivity(), hashMap,
                responseCode -> {
                    if (responseCode != 200 && responseCode != 201) {
                        showToast("Failed to Save MRIR!, Response: " + responseCode);
                    } else {
                        showToast("MRIR Saved!");
                    }
                });
        postTask.execute(stringUrl);
    }

    /**
     * Resolves the MRV and PO IDs from the typed text first, then copies each field into a map of
     * request keys to strings. Integers become strings by concatenation with an empty string, and
     * mode_of_shipment, pkg_list_no, bl_awb_twbno and remarks are sent empty.
     */
    private HashMap<String, String> getNewMrvHashMap() {


        setSelectedMrvId();
        setSelectedPoId();

        String seqNo = this.seqNoAutocomplete.getText().toString();
        String date = edtIssueDate.getText().toString();


        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("mir_no",seqNo);
        hashMap.put("subcon_mrir_no", edtSubcobMirNo.getText().toString());
        hashMap.put("create_by", edtCreateBy.getText().toString());
        hashMap.put("po_id", ""+selectedPoId);
        hashMap.put("insp_date", date);
        hashMap.put("srn_no", edtSrnNo.getText().toString());
        hashMap.put("ship_no", edtShipmentNo.getText().toString());
        hashMap.put("supplier_vendorname", edtSupplier.getText().toString());
        hashMap.put("mode_of_shipment", "");
        hashMap.put("invoice_no", edtInvoiceNo.getText().toString());
        hashMap.put("pkg_list_no", "");
        hashMap.put("bl_awb_twbno", "");
        hashMap.put("mrv_id", ""+selectedMrvId);
        // Indexes storeList by the spinner position, which saveMRIR has already checked is not
        // negative.
        hashMap.put("store_id", ""+storeList.get(spnStore.getSelectedItemPosition()).getStoreId());
        hashMap.put("mrir_sc_id", ""+subconId);
        hashMap.put("remarks", "");


        return hashMap;
    }

    /**
     * Returns a new list of the elements that pass the predicate, in the target's iteration order;
     * an empty target gives an empty list.
     */
    public static <T> Collection<T> filter(Collection<T> target, MMMRIRAddFragment.Predicate<T> predicate) {
        Collection<T> result = new ArrayList<T>();
        for (T element : target) {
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
     * Compares the field's text exactly, case and spaces included, with mat_rcv_no. Because
     * mrvItems is sorted by number, findFirst takes the first match in that order, and no match
     * gives 0. Example: with records MRV-1 (id 7) and MRV-2 (id 9), typing MRV-2 gives 9 and
     * typing mrv-2 gives 0.
     */
    private void setSelectedMrvId() {

        Predicate<MMMrvMaster> predicate =
                new Predicate<MMMrvMaster>() {
                    public boolean apply(MMMrvMaster type) {
                        return type.mat_rcv_no.equals(mrvNumberAutocomplete.getText().toString());
                    }
                };
        selectedMrvId = filter(mrvItems, predicate).stream()
                .findFirst()
                .map(mrvMaster -> mrvMaster.mat_rcv_id)
                .orElse(0);

    }

    /**
     * Same lookup as setSelectedMrvId, over poMasterItems by exact po_no, giving po_id or 0 when
     * nothing matches.
     */
    private void setSelectedPoId() {

        Predicate<POMasterMM> predicate =
                new Predicate<POMasterMM>() {
                    public boolean apply(POMasterMM type) {
                        return type.po_no.equals(poAutocomplete.getText().toString());
                    }
                };
        selectedPoId = filter(poMasterItems, predicate).stream()
                .findFirst()
                .map(pOMasterMM -> pOMasterMM.po_id)
                .orElse(0);

    }


    /**
     * The trimmed MRIR number is published under the key add_new_mrir before popping, so a result
     * listener on the parent manager receives it. With an empty back stack the result is still set
     * but nothing is popped.
     */
    private void closeFragment() {
        Bundle result = new Bundle();
        result.putString("new_mrir_no", seqNoAutocomplete.getText().toString().trim());
        getParentFragmentManager().setFragmentResult("add_new_mrir", result);

        if (getParentFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragmentManager().popBackStackImmediate();
        }
    }


    /**
     * Loads this subcontractor's MRIR records, sorts them by mir_no ignoring case, and rebuilds
     * mirNumbers in that order; mrirItems also feeds the suggested next number. Both lists are
     * cleared before parsing, so old entries never survive a reload. If parsing throws, a toast is
     * shown and the adapter is not notified.
     */
    private void fetchMirNumbers() {
        GetAsyncTask fetchMirNumbersTask = new GetAsyncTask(
                getActivity(),
                result -> {

                    mrirItems.clear();
                    mirNumbers.clear();

                    try {
                        JSONArray jsonArray = new JSONArray(result);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            MMMrirMaster item = MMMrirMaster.fromJson(jsonObject);
                            mrirItems.add(item);
                        }

                        mrirItems.sort((o1, o2) -> o1.mir_no.compareToIgnoreCase(o2.mir_no));

                        for (MMMrirMaster item : mrirItems) {
                            mirNumbers.add(item.mir_no);
                        }

                        mrirAutocompleteAdapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("Failed to load MRIR numbers!");
                    }
                });

        String mrirMstUrl = MMMrirUrls.mrirMasterUrl(getContext(), projectId, subconId);
        // The request is sent only when the URL builder returns a non-empty URL; otherwise the
        // lists keep their current contents.
        if (!mrirMstUrl.isEmpty()) {
            fetchMirNumbersTask.execute(mrirMstUrl);
        }
    }


    /**
     * Builds a dialog whose radio group lists the loaded MRIR numbers. It fills the group right
     * away and again each time the checkbox changes, and OK copies the checked button's text into
     * the MRIR field.
     */
    private void showReportNumbersDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflate the custom layout
        View dialogView = getLayoutInflater().inflate(R.layout.radiogroup_dialog, null);
        builder.setView(dialogView);

        RadioGroup radioGroup = dialogView.findViewById(R.id.radio_group);
        CheckBox checkBox = dialogView.findViewById(R.id.checkBox);
        ProgressBar topProgressBar = dialogView.findViewById(R.id.topProgressBar);
        topProgressBar.setVisibility(View.INVISIBLE);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            UpdateRadioGroupTask updateRadioGroupTask = new UpdateRadioGroupTask(checkBox, radioGroup, topProgressBar);
            updateRadioGroupTask.execute();
        });

        builder.setPositiveButton("OK", (dialog, which) -> {
            int selectedId = radioGroup.getCheckedRadioButtonId();
            // getCheckedRadioButtonId returns -1 when nothing is checked; the buttons get IDs from
            // 1 upward, so any real selection passes this test.
            if (selectedId >= 0) {
                RadioButton selectedRadioButton = dialogView.findViewById(selectedId);
                seqNoAutocomplete.setText(selectedRadioButton.getText().toString());
            }
        });

        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
        builder.show();

        // This first fill uses whatever mirNumbers holds at this moment, so if the MRIR fetch has
        // not finished the group stays empty until the checkbox is toggled.
        UpdateRadioGroupTask updateRadioGroupTask = new UpdateRadioGroupTask(checkBox, radioGroup, topProgressBar);
        updateRadioGroupTask.execute();
    }

    /**
     * Rebuilds the radio group from mirNumbers. doInBackground only publishes each index, and
     * onProgressUpdate, which runs on the UI thread, creates one radio button per index, so views
     * are only changed on the UI thread. While it runs, the checkbox is disabled and reads
     * Updating..., and the progress bar counts the buttons added.
     */
    private class UpdateRadioGroupTask extends AsyncTask<String, Integer, String> {
        CheckBox checkBox;
        RadioGroup rg;
        int itemsCount;
        ProgressBar pb;
        String oldTitle = "";

        private UpdateRadioGroupTask(CheckBox checkBox, RadioGroup rg, ProgressBar pb) {
            this.checkBox = checkBox;
            this.rg = rg;
            this.pb = pb;
            // The label is saved here, before onPreExecute replaces it, so onPostExecute can put
            // it back.
            oldTitle = checkBox.getText().toString();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            rg.removeAllViews();
            itemsCount = mirNumbers.size();
            // A checked box limits the group to the first 20 numbers of the sorted list; when the
            // box is unchecked, or when there are 20 numbers or fewer, all of them are shown.
            // Example: 35 numbers give 20 buttons when checked and 35 when unchecked.
            if (checkBox.isChecked() && mirNumbers.size() > 20) {
                itemsCount = 20;
            }

            checkBox.setText("Updating...");
            checkBox.setEnabled(false);

            pb.setMax(itemsCount);
            pb.setProgress(0);
            pb.setVisibility(View.VISIBLE);
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            int idx = values[0];
            pb.setProgress(idx + 1);
            RadioButton radioButton = new RadioButton(getContext());
            radioButton.setText(mirNumbers.get(idx));
            // IDs start at 1, so none equals the -1 that RadioGroup uses for no selection, and the
            // OK handler can find the button by this ID.
            radioButton.setId(idx + 1);

            rg.addView(radioButton);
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

            pb.setVisibility(View.INVISIBLE);

            checkBox.setEnabled(true);
            checkBox.setText(oldTitle);

        }
    }


    /**
     * Suggests the next MRIR number as projectName, a dash, subconShortName, then -MRIR- and the
     * highest loaded seq_no plus one padded to four digits, in an editable one-line dialog; OK
     * copies the edited text into the MRIR field. Example: project P1, short name SC and a highest
     * seq_no of 41 give P1-SC-MRIR-0042; with no records loaded the result is P1-SC-MRIR-0001.
     */
    private void showNewReportNo() {
        int maxReportNo = 0;
        // Collections.max throws on an empty collection, so the maximum is looked up only when
        // records exist.
        if (mrirItems.size() > 0) {
            maxReportNo = findMaxReportNumber();
        }

        String baseName = projectName + "-" + subconShortName + "-MRIR-";
        // %04d pads to at least four digits; a value of 12345 is printed in full.
        String newReportNo = baseName + String.format(Locale.US, "%04d", (maxReportNo + 1));

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("MRIR Number:");

        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(30, 20, 20, 20);
        EditText edtName = new EditText(getActivity());
        edtName.setTextSize(14);
        edtName.setLayoutParams(params);
        edtName.setGravity(Gravity.START | Gravity.TOP);
        edtName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        edtName.setLines(1);
        edtName.setMaxLines(1);
        edtName.setText(newReportNo);

        linearLayout.addView(edtName);
        alert.setView(linearLayout);

        alert.setPositiveButton("OK", (dialog, which) -> seqNoAutocomplete.setText(edtName.getText().toString()));

        alert.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
        alert.show();
    }

    /**
     * Orders records by their integer seq_no and returns the largest; equal values compare as 0.
     * mrirItems must not be empty when this is called.
     */
    private int findMaxReportNumber() {

        MMMrirMaster max = Collections.max(mrirItems, (e1, e2) -> {
            if (e1.seq_no == e2.seq_no) {
                return 0;
            } else if (e1.seq_no < e2.seq_no) {
                return -1;
            } else if (e1.seq_no > e2.seq_no) {
                return 1;
            }
            return 0;
        });

        return max.seq_no;
    }


    /**
     * Loads MRV records from a URL built from the project ID only, sorts them by mat_rcv_no
     * ignoring case and rebuilds mrvNumbers; setSelectedMrvId later searches mrvItems. Both lists
     * are cleared first, and a parse failure shows a toast without notifying the adapter.
     */
    private void fetchMRVs() {
        GetAsyncTask fetchTask = new GetAsyncTask(
                getActivity(),
                result -> {

                    mrvItems.clear();
                    mrvNumbers.clear();

                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            MMMrvMaster item = MMMrvMaster.fromJson(jsonObject);
                            mrvItems.add(item);
                        }

                        mrvItems.sort((o1, o2) -> o1.mat_rcv_no.compareToIgnoreCase(o2.mat_rcv_no));
                        for (MMMrvMaster item : mrvItems) {
                            mrvNumbers.add(item.mat_rcv_no);
                        }

                        mrvAutocompleteAdapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("Failed to load MRVs!");
                    }
                });

        fetchTask.execute(MMMrvUrls.mrvMasterUrl(getContext(), projectId));
    }

    /**
     * Loads PO records for the project, sorts them by po_no ignoring case and rebuilds poNumbers
     * for the autocomplete; setSelectedPoId later searches poMasterItems. A parse failure shows a
     * toast without notifying the adapter.
     */
    private void fetchPOs() {
        GetAsyncTask fetchTask = new GetAsyncTask(
                getActivity(),
                result -> {

                    poMasterItems.clear();
                    poNumbers.clear();

                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            POMasterMM item = POMasterMM.fromJson(jsonObject);
                            poMasterItems.add(item);
                        }

                        poMasterItems.sort((o1, o2) -> o1.po_no.compareToIgnoreCase(o2.po_no));

                        for (POMasterMM item : poMasterItems) {
                            poNumbers.add(item.po_no);
                        }
                        poAutocompleteAdapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("Failed to load POs!");
                    }
                });

        fetchTask.execute(PoUrls.allPosUrl_MM(getContext(), projectId));
    }

    /**
     * Formats with a US locale so the month abbreviation does not depend on the device language;
     * the text written here is what the save sends as insp_date.
     */
    private void updateEditTextDate(Calendar calendar, EditText editText) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyy", Locale.US);
        editText.setText(sdf.format(calendar.getTime()));
    }

    /**
     * Shows nothing when the fragment has no activity, which can be the case when a network
     * callback arrives after the fragment is detached.
     */
    private void showToast(String message) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }
}
