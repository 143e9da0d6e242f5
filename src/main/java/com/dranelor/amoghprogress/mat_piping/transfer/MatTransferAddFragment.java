/*
 * Builds the form for a new material transfer header: transfer number, date, creator, source and
 * destination store, and material scope. It posts that header to the server. onCreate reads the
 * subcontractor arguments, and onCreateView inflates and wires the view once. onCreateView also
 * starts background loads of stores, scopes and existing transfer numbers. The loaded transfers
 * fill transferItems and transferNums, which the autocomplete, the number-picker dialog and the
 * next-number suggestion all read. Save checks the inputs and posts a field map. Back publishes
 * the typed number as a fragment result and pops the back stack.
 */
package com.dranelor.amoghprogress.mat_piping.transfer;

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
import com.dranelor.amoghapiandroid.mat_piping.transfer.MatTransferMaster;
import com.dranelor.amoghapiandroid.mat_piping.transfer.MatTransferUrls;
import com.dranelor.amoghapiandroid.url_helper.MaterialManageUrls;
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

public class MatTransferAddFragment extends Fragment implements View.OnClickListener {
    private int projectId = 0;
    private String projectName = "";
    private int subconId = 0;
    private String subconName = "";
    private String subconShortName = "";
    private String newMirNo = "";
    /**
     * fetchTransfNumbers refills transferItems sorted by transfer number, then copies the numbers
     * into transferNums in the same order. transferNums backs the autocomplete adapter, so it is
     * cleared and refilled in place instead of being replaced.
     */
    List<MatTransferMaster> transferItems = new ArrayList<>();
    List<String> transferNums = new ArrayList<>();
    ArrayAdapter<String> transfAutocompleteAdapter;

    Spinner fromStoreSpinner, toStoreSpinner;
    ImageView addImageView, pickItemImageView;
    RadioGroup scopeRadioGroup;
    AutoCompleteTextView seqNoAutocomplete;
    TextView txtSubcon, txtSourceTitle;
    EditText edtIssueDate, edtCreateBy;
    Button btnSave, btnBack;

    /**
     * getNewTransHashMap reads the store id from these lists at each spinner's selected position.
     */
    ArrayList<SubconStore> fromStoreItems = new ArrayList<>();
    ArrayList<SubconStore> toStoreItems = new ArrayList<>();
    //Calendar
    final Calendar createDateCalendar = Calendar.getInstance();
    /**
     * Cached so that later onCreateView calls return the same view without inflating it again or
     * repeating the fetches.
     */
    View fragmentView = null;

    public MatTransferAddFragment() {
        // Required empty public constructor
    }

    //c) Fragment Navigation
    public static MatTransferAddFragment newInstance(int subconId, String subconName, String subconShortName) {
        // Arguments go into a Bundle so they survive fragment recreation; onCreate reads them back
        // under the same keys.
        MatTransferAddFragment fragment = new MatTransferAddFragment();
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

        Bundle bundle = getArguments();
        // Without arguments, subconId stays 0 and both names stay empty.
        if (bundle != null) {
            subconId = bundle.getInt("subcon_id");
            subconName = bundle.getString("subcon_name");
            subconShortName = bundle.getString("subcon_short_name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (fragmentView != null) {
            // Returning early also skips re-registering listeners and re-adding scope buttons to
            // the existing group.
            return fragmentView;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof ActiveDeviceActivity) {
            ((ActiveDeviceActivity) activity).setActionBarTitle("Material Transfer");
        }
        fragmentView = inflater.inflate(R.layout.fragment_mat_transfer_add, container, false);

        //(a) Create local instances:
        ProjectInfo info = SettingsUtility.getProject(getActivity());
        // projectId goes into every request URL below, and projectName becomes the prefix of the
        // suggested transfer number.
        this.projectId = info.projectId;
        this.projectName = info.projectName;

        // Must run before any step below, because they all use the view fields it assigns.
        findUiControls();
        //b) Update UI:
        txtSubcon.setText(subconName);
        setAutocompleteTextViews();
        updateCalendars();

        //d) Set clicks:
        addImageView.setOnClickListener(view -> showNewReportNo());
        pickItemImageView.setOnClickListener(view -> showReportNumbersDialog());

        btnSave.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        // Both loads are asynchronous, so Save can be pressed first. It then stops at the
        // empty-spinner or unchecked-scope check.
        updateSpinners();
        fetchScopes();

        return fragmentView;
    }

    private void findUiControls() {
        txtSourceTitle = fragmentView.findViewById(R.id.txtSourceTitle);
        scopeRadioGroup = fragmentView.findViewById(R.id.scopeRadioGroup);
        txtSubcon = fragmentView.findViewById(R.id.txtSubcon);
        edtIssueDate = fragmentView.findViewById(R.id.edtIssueDate);
        edtCreateBy = fragmentView.findViewById(R.id.edtCreateBy);

        seqNoAutocomplete = fragmentView.findViewById(R.id.seqNoAutocomplete);
        fromStoreSpinner = fragmentView.findViewById(R.id.fromStoreSpinner);
        toStoreSpinner = fragmentView.findViewById(R.id.toStoreSpinner);
        addImageView = fragmentView.findViewById(R.id.addImageView);
        pickItemImageView = fragmentView.findViewById(R.id.pickItemImageView);

        btnSave = fragmentView.findViewById(R.id.btnSave);
        btnBack = fragmentView.findViewById(R.id.btnBack);

    }

    private void updateSpinners() {
        SpinnerHelper.fetchStores(getContext(), projectId, fromStoreSpinner, fromStoreItems, 0);
        SpinnerHelper.fetchStores(getContext(), projectId, toStoreSpinner, toStoreItems, 0);
    }

    /**
     * Adds a radio button for each material scope of the project; Save needs one checked.
     */
    private void fetchScopes() {
        new GetAsyncTask(getActivity(), result -> {
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    RadioButton button = new RadioButton(scopeRadioGroup.getContext());
                    // The scope code is stored only as the button label, and getNewTransHashMap
                    // reads it back from that label when saving.
                    button.setText(jsonArray.getJSONObject(i).getString("mat_scope_code"));
                    scopeRadioGroup.addView(button);
                }
            } catch (Exception e) {
                // On a bad response no buttons are added, so Save stays blocked at the scope
                // check.
                e.printStackTrace();
            }
        }).execute(MaterialManageUrls.materialScopeUrl(getContext(), projectId));
    }

    private void setAutocompleteTextViews() {
        FragmentActivity activity = getActivity();
        transfAutocompleteAdapter = new ArrayAdapter<String>(activity, R.layout.autocomplete_simple_blue, transferNums);
        // Suggestions appear only after three characters are typed.
        seqNoAutocomplete.setThreshold(3);
        seqNoAutocomplete.setAdapter(transfAutocompleteAdapter);
        seqNoAutocomplete.setTextColor(Color.BLACK);
        fetchTransfNumbers();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnSave) {
            saveNewTrans();
        } else if (id == R.id.btnBack) {
            closeFragment();
        }
    }


    private void updateCalendars() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        // The picked values are written into the shared calendar, so reopening the picker starts
        // from the last chosen date. The month arrives zero-based, as Calendar expects, and is
        // stored unchanged.
        final DatePickerDialog.OnDateSetListener iDate = (datePicker, year, month, dayOfMonth) -> {
            createDateCalendar.set(Calendar.YEAR, year);
            createDateCalendar.set(Calendar.MONTH, month);
            createDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateEditTextDate(createDateCalendar, edtIssueDate);
        };
        edtIssueDate.setOnClickListener(view -> new DatePickerDialog(MatTransferAddFragment.this.getActivity(),
                iDate, createDateCalendar.get(Calendar.YEAR),
                createDateCalendar.get(Calendar.MONTH),
                createDateCalendar.get(Calendar.DAY_OF_MONTH)).show());
    }

    private void saveNewTrans() {
        FragmentActivity activity = getActivity();
        // Checks run in order and stop at the first failure, so only one toast shows. They test
        // only that each value is present.
        if (seqNoAutocomplete.getText().toString().trim().isEmpty()) {
            showToast("Enter Transfer number!");
            return;
        }
        if (edtIssueDate.getText().toString().trim().isEmpty()) {
            showToast("Enter date!");
            return;
        }
        if (fromStoreSpinner.getSelectedItem() == null) {
            showToast("Select fromStore!");
            return;
        }
        if (toStoreSpinner.getSelectedItem() == null) {
            showToast("Select to Store!");
            return;
        }
        if (scopeRadioGroup.getCheckedRadioButtonId() == -1) {
            showToast("Select material scope!");
            return;
        }

        String url = MatTransferUrls.addMasterUrl(getContext(), projectId);
        HashMap<String, String> transfHashmap = getNewTransHashMap();
        PostAsyncTask mrirTask = new PostAsyncTask(activity, transfHashmap, result -> {
            // The callback receives the HTTP status. Only 200 and 201 count as success, and any
            // other code is shown in the failure toast.
            if ((result == 200) || (result == 201)) {
                Toast.makeText(activity, "Material Transfer Saved!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "Failed to Save Material Transfer!, Response: " + result, Toast.LENGTH_SHORT).show();
            }

        });
        mrirTask.execute(url);
    }

    private HashMap<String, String> getNewTransHashMap() {
        String transfNo = seqNoAutocomplete.getText().toString();
        String createDate = edtIssueDate.getText().toString();

        // Store ids are looked up by the spinners' selected positions and sent as decimal strings.
        int fromStoreId = fromStoreItems.get(fromStoreSpinner.getSelectedItemPosition()).getStoreId();
        int toStoreId = toStoreItems.get(toStoreSpinner.getSelectedItemPosition()).getStoreId();

        HashMap<String, String> transHashMap = new HashMap<>();
        transHashMap.put("proj_id", "" + projectId);
        transHashMap.put("transf_no", transfNo);
        transHashMap.put("create_by", edtCreateBy.getText().toString());
        transHashMap.put("create_date", createDate);
        transHashMap.put("store_id_a", "" + fromStoreId);
        transHashMap.put("store_id_b", "" + toStoreId);
        // saveNewTrans has already required a checked button, so this lookup finds the chosen
        // scope.
        RadioButton scope = scopeRadioGroup.findViewById(scopeRadioGroup.getCheckedRadioButtonId());
        transHashMap.put("mat_scope_code", scope.getText().toString());
        transHashMap.put("remarks", "");
        return transHashMap;
    }

    private void closeFragment() {
        // The trimmed number is published for a listener on the parent fragment manager. The pop
        // happens only when the back stack has an entry.
        Bundle result = new Bundle();
        result.putString("new_mrir_no", seqNoAutocomplete.getText().toString().trim());

        getParentFragmentManager().setFragmentResult("add_new_mrir", result);
        if (getParentFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragmentManager().popBackStackImmediate();
        }
    }

    public static <T> Collection<T> filter(Collection<T> target, Predicate<T> predicate) {
        // Keeps the elements the predicate accepts, in iteration order, in a new list. An empty
        // input gives an empty list.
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

    private void fetchTransfNumbers() {
        GetAsyncTask asyncTask = new GetAsyncTask(getActivity(), result -> {
            // Both lists are cleared first. If parsing fails, transferNums stays empty and the
            // toast shows, while transferItems may keep entries parsed before the error.
            transferItems.clear();
            transferNums.clear();
            try {
                //a) update transferItems:
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    MatTransferMaster transferItem = new MatTransferMaster();
                    transferItem.updateFromJson(jsonObject);
                    transferItems.add(transferItem);
                }
                // A case-insensitive text sort orders zero-padded numbers numerically, e.g.
                // "X-0002" before "X-0010". Unpadded numbers sort "X-10" before "X-9".
                transferItems.sort((transItem1, transItem2) -> transItem1.getTransf_no().compareToIgnoreCase(transItem2.getTransf_no()));

                //b) updated transferNums:
                for (MatTransferMaster subconMrir : transferItems) {
                    transferNums.add(subconMrir.getTransf_no());
                }
                transfAutocompleteAdapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
                showToast("Failed to load transfer numbers!");
            }
        });
        String transfListUrl = MatTransferUrls.masterUrl(getContext(), projectId, subconId);
        // An empty URL skips the request, leaving both lists as they were.
        if (!transfListUrl.isEmpty()) {
            asyncTask.execute(transfListUrl);
        }
    }

    private void showReportNumbersDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Lists the loaded transfer numbers as radio buttons; OK copies the selected label into
        // the number field.
        View dialogView = getLayoutInflater().inflate(R.layout.radiogroup_dialog, null);
        builder.setView(dialogView);

        RadioGroup radioGroup = dialogView.findViewById(R.id.radio_group);
        CheckBox checkBox = dialogView.findViewById(R.id.checkBox);
        ProgressBar topProgressBar = dialogView.findViewById(R.id.topProgressBar);
        topProgressBar.setVisibility(View.INVISIBLE);

        checkBox.setOnCheckedChangeListener((compoundButton, checked) -> {
            // Each toggle rebuilds the list, capped at 20 entries while checked and uncapped
            // otherwise.
            new UpdateRadioGroupTask(checkBox, radioGroup, topProgressBar).execute();
        });

        builder.setPositiveButton("OK", (dialog, which) -> {
            int selectedId = radioGroup.getCheckedRadioButtonId();
            // Buttons get ids starting at 1, so the -1 returned when nothing is checked is the
            // only value rejected here.
            if (selectedId >= 0) {
                RadioButton selectedRadioButton = dialogView.findViewById(selectedId);
                seqNoAutocomplete.setText(selectedRadioButton.getText().toString());
            }
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());

        // Displaying the dialog
        builder.show();
        // Fills the list once after the dialog is shown, using the checkbox's current state.
        new UpdateRadioGroupTask(checkBox, radioGroup, topProgressBar).execute();
    }

    /**
     * doInBackground only publishes indices 0 to itemsCount-1. onProgressUpdate runs on the UI
     * thread, so each button is created and added there, and the progress bar advances by one per
     * button.
     */
    private class UpdateRadioGroupTask extends AsyncTask<String, Integer, String> {
        String oldTitle = "";
        CheckBox checkBox;
        int itemsCount;
        RadioGroup rg;
        ProgressBar pb;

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
            // itemsCount is fixed here, before any button is added, and bounds the loop in
            // doInBackground.
            itemsCount = transferNums.size();

            // When checked, only the first 20 numbers are listed
            if (checkBox.isChecked()) {
                // For example, 35 numbers give 20 buttons when checked and 35 when unchecked,
                // while 12 numbers give 12 either way. Since the list is sorted, the 20 are the
                // lowest in that order.
                if (transferNums.size() > 20) {
                    itemsCount = 20;
                }
            }
            checkBox.setText("Updating...");
            // Disabling the checkbox blocks a second toggle from starting another task that would
            // clear the group mid-fill.
            checkBox.setEnabled(false);

            pb.setMax(itemsCount);
            pb.setProgress(0);
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int index = values[0];

            pb.setProgress(index + 1);
            RadioButton button = new RadioButton(getContext());
            button.setText(transferNums.get(index));
            button.setId(index + 1);
            rg.addView(button);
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
            // Restores the label captured in the constructor, before "Updating..." replaced it.
            checkBox.setText(oldTitle);
        }
    }

    private void showNewReportNo() {
        // The suggestion is the highest seq_no plus one, zero-padded to four digits. For project
        // "P1", short name "SC" and a maximum of 41, it gives "P1-SC-MAT-TRANS-0042". With no
        // loaded transfers it ends in "0001", and past 9999 it simply grows to five digits.
        int maxReportNo = 0;
        if (transferItems.size() > 0) {
            maxReportNo = findMaxReportNumber();
        }
        String newReportNo = projectName + "-" + subconShortName + "-MAT-TRANS-" + String.format(Locale.US, "%04d", maxReportNo + 1);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Transfer Number:");

        // Create a LinearLayout to hold the EditText
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);

        // LinearLayout parameters
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Apply margin
        int margin = 30;
        params.setMargins(margin, 20, 20, 20);

        final EditText input = new EditText(getActivity());
        input.setTextSize(14);
        input.setLayoutParams(params);
        input.setGravity(Gravity.TOP | Gravity.START);
        // Single-line text with each word capitalised.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        input.setLines(1);
        input.setMaxLines(1);
        input.setText(newReportNo);
        layout.addView(input);

        builder.setView(layout);

        builder.setPositiveButton("OK", (dialog1, which) -> {
            // Whatever the user edited is copied as is; it is checked only when Save is pressed.
            String name = input.getText().toString();
            seqNoAutocomplete.setText(name);
        });
        builder.setNegativeButton("Cancel", (dialog12, which) -> dialog12.cancel());

        // Displaying the dialog
        builder.show();
    }

    private int findMaxReportNumber() {
        // Collections.max throws on an empty collection, which is why showNewReportNo calls this
        // only when transferItems is non-empty. The comparator orders items by their numeric
        // seq_no.
        MatTransferMaster maxItem = Collections.max(transferItems, (obj1, obj2) -> {
            // Compare based on seq_no
            if (obj1.getSeq_no() == obj2.getSeq_no()) {
                return 0; // Equal
            } else if (obj1.getSeq_no() < obj2.getSeq_no()) {
                return -1; // obj1 is smaller
            } else {
                return 1; // obj1 is greater
            }
        });
        return maxItem.getSeq_no();
    }

    //UTILITY
    private void updateEditTextDate(Calendar calendar, EditText editText) {
        String myFormat = "dd-MMM-yyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        // Produces the day, the abbreviated English month name and the year, joined by hyphens.
        editText.setText(sdf.format(calendar.getTime()));
    }

    private void showToast(String msg) {
        FragmentActivity activity = getActivity();
        // Async callbacks can arrive after the fragment is detached, when getActivity returns
        // null, so the toast is skipped then.
        if (activity != null) {
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        }
    }
}
