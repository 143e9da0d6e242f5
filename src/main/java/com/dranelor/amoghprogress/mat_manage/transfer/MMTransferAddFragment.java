/*
 * Screen for recording a new material transfer between two stores for one subcontractor within the
 * current project. onCreateView inflates the layout once, reads the project from settings, binds
 * the controls, then starts background GET requests that fill the area and sub area spinners, the
 * from and to store spinners, and the suggestion lists for transfer numbers and material requests.
 * The loaded transfer list is reused to propose the next transfer number and to fill the radio
 * button picker dialog. Save checks the required fields in order, builds the form fields from the
 * current selections and POSTs them, reporting the HTTP status by toast.
 */
package com.dranelor.amoghprogress.mat_manage.transfer;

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

import com.dranelor.amoghapiandroid.ServiceUtility;
import com.dranelor.amoghapiandroid.common.ProjectInfo;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.mat_mng_db.MatSubArea;
import com.dranelor.amoghapiandroid.mat_mng_db.mat_req.MM_MatReqUrls;
import com.dranelor.amoghapiandroid.mat_mng_db.transfer.MMTransferMaster;
import com.dranelor.amoghapiandroid.mat_mng_db.transfer.MM_TransferUrls;
import com.dranelor.amoghapiandroid.mat_piping.transfer.MatTransferUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghapiandroid.web_api.PostAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.helpers.SpinnerHelper;
import com.dranelor.amoghprogress.mat_manage.req.MatReqMaster;
import com.dranelor.amoghprogress.models.subcon.SubconStore;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class MMTransferAddFragment extends Fragment implements View.OnClickListener {
    /**
     * Project id and name stay at their defaults until onCreateView copies them from the stored
     * project settings, so the URLs built below must not be used before that.
     */
    private int projectId = 0;
    private String projectName = "";
    private int subconId = 0;
    private String subconName = "";
    private String subconShortName = "";
    private String newMirNo = "";

    /**
     * Backing lists shared with the autocomplete adapters and store spinners; the fetch callbacks
     * clear and refill them in place so the adapters built over them see the new rows after
     * notifyDataSetChanged.
     */
    List<MatReqMaster> matReqItems = new ArrayList<>();
    /**
     * Set only when a suggestion is tapped in matReqAutocomplete; later edits to the text do not
     * clear it, and null is posted as request id 0.
     */
    MatReqMaster selectedMatReq = null;
    List<MMTransferMaster> matTransfItems = new ArrayList<>();
    ArrayList<SubconStore> fromStoreItems = new ArrayList<>();
    ArrayList<SubconStore> toStoreItems = new ArrayList<>();

    /**
     * Holds the chosen issue date, starting at the current time; the date picker opens on this
     * value and writes the picked day back into it.
     */
    final Calendar createDateCalendar = Calendar.getInstance();

    TextView txtSourceTitle;
    Spinner spnArea;
    Spinner spnSubArea;
    EditText edtCreateBy;
    AutoCompleteTextView matReqAutocomplete;
    ArrayAdapter<MatReqMaster> matReqAutocompleteAdapter;
    AutoCompleteTextView seqNoAutocomplete;
    ArrayAdapter<MMTransferMaster> transfAutocompleteAdapter;
    Spinner fromStoreSpinner;
    Spinner toStoreSpinner;
    ImageView addImageView;
    ImageView pickItemImageView;
    EditText edtIssueDate;
    Button btnSave;
    Button btnBack;


    public MMTransferAddFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the subcontractor details under the argument keys that onCreate reads back, so the
     * values survive the fragment being recreated by the system.
     */
    public static MMTransferAddFragment newInstance(int subconId, String subconName, String subconShortName) {
        MMTransferAddFragment fragment = new MMTransferAddFragment();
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
        // Without arguments the subcontractor fields keep their defaults of 0 and empty strings,
        // so the store and list requests are made with subcontractor id 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            subconId = bundle.getInt("subcon_id");
            subconName = bundle.getString("subcon_name");
            subconShortName = bundle.getString("subcon_short_name");
        }
    }


    /**
     * Cached root view; onCreateView returns it when it already exists, so returning to this
     * fragment keeps typed input and loaded lists instead of inflating and fetching again.
     */
    View fragmentView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        if (fragmentView != null)
            return fragmentView;

        FragmentActivity activity = getActivity();
        if (activity instanceof ActiveDeviceActivity)
            ((ActiveDeviceActivity) activity).setActionBarTitle("Material Transfer");

        fragmentView = inflater.inflate(R.layout.fragment_mm_transfer_add, container, false);

        ProjectInfo project = SettingsUtility.getProject(getActivity());
        projectId = project.projectId;
        projectName = project.projectName;

        // Controls must be bound before the next calls, since each of them sets adapters or
        // listeners on those fields.
        findUiControls();
        setAutocompleteTextViews();
        updateAreaSpinner();
        updateCalendars();

        addImageView.setOnClickListener(v -> showNewReportNo());
        pickItemImageView.setOnClickListener(v -> showReportNumbersDialog());
        btnSave.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        updateSpinners();

        return fragmentView;
    }


    private void findUiControls() {
        spnArea = fragmentView.findViewById(R.id.spnArea);
        spnSubArea = fragmentView.findViewById(R.id.spnSubArea);
        txtSourceTitle = fragmentView.findViewById(R.id.txtSourceTitle);
        edtIssueDate = fragmentView.findViewById(R.id.edtIssueDate);
        edtCreateBy = fragmentView.findViewById(R.id.edtCreateBy);
        seqNoAutocomplete = fragmentView.findViewById(R.id.seqNoAutocomplete);
        matReqAutocomplete = fragmentView.findViewById(R.id.matReqAutocomplete);
        fromStoreSpinner = fragmentView.findViewById(R.id.fromStoreSpinner);
        toStoreSpinner = fragmentView.findViewById(R.id.toStoreSpinner);
        addImageView = fragmentView.findViewById(R.id.addImageView);
        pickItemImageView = fragmentView.findViewById(R.id.pickItemImageView);

        btnSave = fragmentView.findViewById(R.id.btnSave);
        btnBack = fragmentView.findViewById(R.id.btnBack);
    }

    /**
     * SpinnerHelper fills each spinner together with its item list; getNewTransHashMap later reads
     * the store id from these lists by spinner position.
     */
    private void updateSpinners() {
        // "from" stores are limited to the subcontractor, "to" stores cover the whole project
        SpinnerHelper.fetchStores(getContext(), projectId, fromStoreSpinner, fromStoreItems, subconId);
        SpinnerHelper.fetchStores(getContext(), projectId, toStoreSpinner, toStoreItems, 0);
    }

    private void setAutocompleteTextViews() {
        FragmentActivity activity = getActivity();
        transfAutocompleteAdapter = new ArrayAdapter<>(activity, R.layout.autocomplete_simple_blue, matTransfItems);
        // Suggestions appear only after three characters have been typed, for both this field and
        // the material request field below.
        seqNoAutocomplete.setThreshold(3);
        seqNoAutocomplete.setAdapter(transfAutocompleteAdapter);
        seqNoAutocomplete.setTextColor(Color.BLACK);

        matReqAutocomplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Object item = adapterView.getItemAtPosition(i);
                selectedMatReq = (MatReqMaster) item;
            }
        });
        matReqAutocompleteAdapter = new ArrayAdapter<>(activity, R.layout.autocomplete_simple_blue, matReqItems);
        matReqAutocomplete.setThreshold(3);
        matReqAutocomplete.setAdapter(matReqAutocompleteAdapter);
        matReqAutocomplete.setTextColor(Color.BLACK);

        // Both fetches run after the adapters exist, because their callbacks call
        // notifyDataSetChanged on them.
        fetchTransfNumbers();
        fetchMatReqNumbers();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btnBack) {
            closeFragment();
        } else if (viewId == R.id.btnSave) {
            saveNewTrans();
        }
    }

    private void updateAreaSpinner() {
        Context context = getContext();
        ArrayList<MatSubArea> subAreaList = new ArrayList<>();
        // The callback parses a JSON array of sub area rows, then fills the sub area spinner with
        // every row's sub_area in response order, duplicates included, and the area spinner with
        // the distinct area values.
        GetAsyncTask task = new GetAsyncTask(context, result -> {
            subAreaList.clear();
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    MatSubArea mmTransferItem = MatSubArea.fromJson(obj);
                    subAreaList.add(mmTransferItem);
                }

                int i = 0;
                String[] subArea = new String[subAreaList.size()];
                // The set removes repeated areas; a HashSet gives no fixed order, so the area
                // entries may not follow the response order. The two spinners are not linked, so
                // picking an area does not filter the sub areas.
                Set<String> set = new HashSet<String>();
                for (MatSubArea stc : subAreaList) {
                    subArea[i] = stc.sub_area;
                    if (!set.contains(stc.area))
                        set.add(stc.area);
                    i++;
                }

                ArrayAdapter<String> spnSubAreaAdapter;
                spnSubAreaAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, subArea);
                spnSubAreaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnSubArea.setAdapter(spnSubAreaAdapter);
                spnSubAreaAdapter.notifyDataSetChanged();

                String[] area;
                area = set.toArray(new String[0]);
                ArrayAdapter<String> spnAreaAdapter;
                spnAreaAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, area);
                spnAreaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnArea.setAdapter(spnAreaAdapter);
                spnAreaAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
                showToast("Failed to load areas!");
            }
        });

        String url = ServiceUtility.getBaseUrlProjectApi(context) + "MatSubArea/%d/";
        // Locale.US keeps the project id in ASCII digits whatever the device locale is.
        url = String.format(Locale.US, url, projectId);
        task.execute(url);
    }

    private void updateCalendars() {
        final SimpleDateFormat[] myFormat = {new SimpleDateFormat("dd-MMM-yyyy", Locale.US)};
        // DatePickerDialog and Calendar both number months from 0, so the month goes straight into
        // the calendar without adjustment.
        DatePickerDialog.OnDateSetListener datePickerEvent = (view, year, month, day) -> {
            createDateCalendar.set(Calendar.YEAR, year);
            createDateCalendar.set(Calendar.MONTH, month);
            createDateCalendar.set(Calendar.DAY_OF_MONTH, day);
            updateEditTextDate(createDateCalendar, edtIssueDate);
        };

        edtIssueDate.setOnClickListener(view -> new DatePickerDialog(getActivity(), datePickerEvent,
                createDateCalendar.get(Calendar.YEAR),
                createDateCalendar.get(Calendar.MONTH),
                createDateCalendar.get(Calendar.DAY_OF_MONTH)).show());
    }


    /**
     * Checks run in this order and the first missing value shows its toast and stops: transfer
     * number, date, from store, to store, area, sub area. Only after all pass is the POST sent.
     */
    private void saveNewTrans() {
        FragmentActivity activity = getActivity();
        String tmpValue = seqNoAutocomplete.getText().toString().trim();
        if (tmpValue.isEmpty()) {
            showToast("Enter Transfer number!");
            return;
        }

        tmpValue = edtIssueDate.getText().toString().trim();
        if (tmpValue.isEmpty()) {
            showToast("Enter date!");
            return;
        }

        Object item = fromStoreSpinner.getSelectedItem();
        if (item == null) {
            showToast("Select fromStore!");
            return;
        }

        item = toStoreSpinner.getSelectedItem();
        if (item == null) {
            showToast("Select to Store!");
            return;
        }

        item = spnArea.getSelectedItem();
        if (item == null) {
            showToast("Select Area!");
            return;
        }

        item = spnSubArea.getSelectedItem();
        if (item == null) {
            showToast("Select Sub Area!");
            return;
        }
        String postUrl = MM_TransferUrls.addMasterUrl(getContext(), projectId);
        HashMap<String, String> postData = getNewTransHashMap();
        PostAsyncTask postTask = new PostAsyncTask(activity, postData, responseCode -> {
            // Both 200 and 201 count as saved; on success only a toast is shown and the screen
            // stays open, so going back goes through the Back button.
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                Toast.makeText(activity,
                                "Material Transfer Saved!",
                                Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(activity,
                                "Failed to Save Material Transfer!, Response: " + responseCode,
                                Toast.LENGTH_SHORT)
                        .show();
            }
        });
        postTask.execute(postUrl);
    }

    /**
     * Relies on saveNewTrans having confirmed that each spinner has a selection; called without
     * one, the toString and list lookups here would throw.
     */
    private HashMap<String, String> getNewTransHashMap() {
        String tmpVal;
        String transfNo = seqNoAutocomplete.getText().toString();
        String date = edtIssueDate.getText().toString();
        String subArea = spnSubArea.getSelectedItem().toString();
        String area = spnArea.getSelectedItem().toString();
        // The store is looked up by selected position, so fromStoreItems and toStoreItems must
        // list stores in the same order as their spinners.
        int aStoreId = fromStoreItems.get(fromStoreSpinner.getSelectedItemPosition()).getStoreId();
        int bStoreId = toStoreItems.get(toStoreSpinner.getSelectedItemPosition()).getStoreId();

        HashMap<String, String> postData = new HashMap<>();
        postData.put("project_id", "" + projectId);
        postData.put("transf_no", transfNo);
        // The chosen sub area is sent as area_l1 and the area as area_l2. For example, area
        // "North" and sub area "N-01" post area_l1=N-01 and area_l2=North.
        postData.put("area_l1", subArea);
        postData.put("area_l2", area);
        tmpVal = edtCreateBy.getText().toString();
        postData.put("create_by", tmpVal);
        postData.put("create_date", date);
        postData.put("a_store_id", aStoreId + "");
        postData.put("b_store_id", bStoreId + "");
        // 0 when no request was picked from the suggestions.
        int matReqId = selectedMatReq == null ? 0 : selectedMatReq.mat_req_id;
        postData.put("mat_req_id", matReqId + "");
        postData.put("remarks", "");
        return postData;
    }


    // region Helpers

    public static <T> Collection<T> filter(Collection<T> target, Predicate<T> predicate) {
        // Returns a new list with the elements that pass the predicate, in the iteration order of
        // the input, and leaves the input unchanged.
        Collection<T> result = new ArrayList<T>();
        for (T element : target) {
            if (predicate.apply(element)) {
                result.add(element);
            }
        }
        return result;
    }

    private interface Predicate<T> {
        boolean apply(T type);
    }

    /**
     * Hands the trimmed transfer number to the parent under the result key add_new_mrir before
     * leaving, so a listener registered for that key receives it.
     */
    private void closeFragment() {
        Bundle result = new Bundle();
        String mirNo = seqNoAutocomplete.getText().toString().trim();
        result.putString("new_mrir_no", mirNo);
        getParentFragmentManager().setFragmentResult("add_new_mrir", result);

        // Pops only when there is a back stack entry; if this fragment was added without one it
        // stays on screen.
        if (getParentFragmentManager().getBackStackEntryCount() > 0)
            getParentFragmentManager().popBackStackImmediate();
    }


    private void fetchTransfNumbers() {
        // Clears the list first, so a failed parse leaves it empty or partly filled; that list
        // also feeds the next number proposal and the picker dialog.
        GetAsyncTask task = new GetAsyncTask(getActivity(), result -> {
            matTransfItems.clear();
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    MMTransferMaster mmTransferItem = MMTransferMaster.fromJson(obj);
                    matTransfItems.add(mmTransferItem);
                }

                // Case-insensitive sort by transfer number, so suggestions and the picker dialog
                // buttons follow that order.
                matTransfItems.sort((o1, o2) -> o1.transf_no.compareToIgnoreCase(o2.transf_no));
                transfAutocompleteAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
                showToast("Failed to load transfer numbers!");
            }
        });

        String url = MM_TransferUrls.masterUrl(getContext(), projectId, subconId);
        // An empty URL means no request is made and the list stays empty.
        if (url.isEmpty())
            return;
        task.execute(url);
    }

    private void fetchMatReqNumbers() {
        GetAsyncTask task = new GetAsyncTask(getActivity(), result -> {
            matReqItems.clear();
            // Parse failures here are only logged, so an empty material request list gives no
            // message to the user.
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    MatReqMaster matReq = MatReqMaster.fromJson(obj);
                    matReqItems.add(matReq);
                }

                matReqItems.sort((o1, o2) -> o1.mat_req_no.compareToIgnoreCase(o2.mat_req_no));
                matReqAutocompleteAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        String url = MM_MatReqUrls.masterUrl(getContext(), projectId, subconId);
        if (url.isEmpty())
            return;
        task.execute(url);
    }


    /**
     * Opens a dialog of radio buttons, one per loaded transfer number; OK copies the checked
     * button's text into the transfer number field. The list is built once when the dialog opens
     * and again each time the checkbox is toggled.
     */
    private void showReportNumbersDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View parent = getLayoutInflater().inflate(R.layout.radiogroup_dialog, null);
        builder.setView(parent);

        RadioGroup radioGroup = parent.findViewById(R.id.radio_group);
        CheckBox checkBox = parent.findViewById(R.id.checkBox);
        ProgressBar progressBar = parent.findViewById(R.id.topProgressBar);
        progressBar.setVisibility(View.INVISIBLE);
        // The task disables the checkbox while it runs, so a second toggle cannot start an
        // overlapping rebuild.
        checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
            // start background task to populate items
            UpdateRadioGroupTask task = new UpdateRadioGroupTask(checkBox, radioGroup, progressBar);
            task.execute();
        });

        builder.setPositiveButton("OK", (dialog, id) -> {
            // User clicked OK button
            int radioButtonID = radioGroup.getCheckedRadioButtonId();
            // getCheckedRadioButtonId returns -1 when nothing is checked; buttons get ids from 1
            // upward, so any checked one passes this test.
            if (radioButtonID >= 0) {
                View radioButton = parent.findViewById(radioButtonID);
                RadioButton rb = (RadioButton) radioButton;
                seqNoAutocomplete.setText(rb.getText().toString());
            }
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
        builder.show();

        UpdateRadioGroupTask task = new UpdateRadioGroupTask(checkBox, radioGroup, progressBar);
        task.execute();
    }

    /**
     * Proposes the next number as a prefix plus the highest loaded seq_no plus one, padded to four
     * digits, in an editable dialog whose OK writes it into the transfer number field. For
     * example, project name P1, short name ABC and highest seq_no 41 give P1-ABC-MAT-TRANS-0042.
     */
    private void showNewReportNo() {
        int seqNo = 0;
        // With no loaded transfers seqNo stays 0, so numbering starts at 0001; the check also
        // keeps Collections.max from throwing on an empty list.
        if (!matTransfItems.isEmpty())
            seqNo = findMaxReportNumber();

        String newReportNo = "";
        if (projectId == 2) {
            newReportNo = "MAT-TRANSF-" + subconShortName + "-";
        } else {
            newReportNo = projectName + "-" + subconShortName + "-MAT-TRANS-";
        }

        // %04d pads to at least four digits but does not cut longer values, so seq_no 12345 gives
        // 12346.
        newReportNo += String.format(Locale.US, "%04d", (seqNo + 1));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Transfer Number:");

        LinearLayout lay = new LinearLayout(getActivity());
        lay.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParam.setMargins(30, 20, 20, 20);

        final EditText input = new EditText(getActivity());
        input.setTextSize(14);
        input.setLayoutParams(layoutParam);
        input.setGravity(Gravity.TOP | Gravity.START);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setLines(1);
        input.setMaxLines(1);
        input.setText(newReportNo);

        lay.addView(input);
        builder.setView(lay);

        builder.setPositiveButton("OK", (dialog, which) -> {
            String m_Text = input.getText().toString();
            seqNoAutocomplete.setText(m_Text);
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
        builder.show();
    }

    private int findMaxReportNumber() {
        // The comparator orders by seq_no alone, so when several transfers share the highest
        // seq_no any of them may be returned; only its seq_no is used.
        MMTransferMaster item = Collections.max(matTransfItems, (o1, o2) -> {
            if (o1.seq_no == o2.seq_no)
                return 0;
            else
                return o1.seq_no < o2.seq_no ? -1 : o1.seq_no > o2.seq_no ? 1 : 0;
        });
        return item.seq_no;
    }

    private void updateEditTextDate(Calendar myCalendar, EditText editText) {
        SimpleDateFormat myFormat2 = new SimpleDateFormat("dd-MMM-yyy", Locale.US);
        editText.setText(myFormat2.format(myCalendar.getTime()));

    }

    /**
     * Builds the radio buttons on the main thread: doInBackground only publishes one index per
     * item, and onProgressUpdate creates and adds the button and advances the progress bar. The
     * checkbox label is saved here and put back when the run ends.
     */
    private class UpdateRadioGroupTask extends AsyncTask<String, Integer, String> {

        RadioGroup rg;
        CheckBox checkBox;
        ProgressBar pb;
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
            rg.removeAllViews();
            // When the checkbox is checked, only the first 20 sorted transfers are shown. For
            // example, 35 loaded transfers give 20 buttons when checked and 35 when unchecked.
            itemsCount = matTransfItems.size();
            if (checkBox.isChecked() && matTransfItems.size() > 20)
                itemsCount = 20;
            checkBox.setText("Updating...");
            checkBox.setEnabled(false);
            pb.setMax(itemsCount);
            pb.setProgress(0);
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... index) {
            int i = index[0];
            pb.setProgress(i + 1);
            RadioButton bt = new RadioButton(getContext());
            bt.setText(matTransfItems.get(i).transf_no);
            // Ids start at 1 rather than 0 and match list position plus one; the OK handler reads
            // the button text, not this id.
            bt.setId(i + 1);
            rg.addView(bt);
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

    private void showToast(String message) {
        FragmentActivity activity = getActivity();
        // Callbacks from the background requests can arrive after the fragment is detached, when
        // getActivity returns null, so the toast is skipped then.
        if (activity != null)
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

// endregion Helpers
}
