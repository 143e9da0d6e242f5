/*
 * Builds a form for creating a new structure transmittal. The user picks or types a transmittal
 * number and picks an issue date; when the store spinner is shown, a source store is also chosen
 * before the form is sent to the server. When the view is created, it loads the existing
 * transmittal numbers for the category and subcontractor, sorted highest sequence number first.
 * These feed both an autocomplete field and a radio-button picker dialog, while a second dialog
 * suggests the next number from the prefix and the highest sequence number. A successful save
 * hands the new row id, number and date to the target fragment and pops the back stack.
 */
package com.dranelor.amoghprogress.structure;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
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

import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.url_helper.StrMoveServiceUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.helpers.SpinnerHelper;
import com.dranelor.amoghprogress.models.subcon.SubconStore;
import com.dranelor.amoghprogress.models.subcon.Subcontractor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class StrMoveNewFragment extends Fragment implements View.OnClickListener {

    /**
     * Read from the current project settings in onCreateView, not from the arguments; it goes into
     * every server request and spinner fetch.
     */
    private int projectId = 0;
    private int catId = 0;
    private String catName = "";
    /**
     * Placed before the zero-padded sequence number that showNewReportNo suggests.
     */
    private String reportPrefix = "";

    /**
     * Stays fixed for the life of the fragment: it goes into both the number lookup and the save
     * request, is handed to the spinner fetches, and the source subcontractor spinner is disabled.
     */
    private int subconId = 0;
    private String subconName = "";

    /**
     * Filled by SpinnerHelper along with the spinners; saveTransmittal picks a store from
     * fromStoreList by the spinner's selected position, so the list and the spinner must stay in
     * the same order.
     */
    ArrayList<Subcontractor> fromSubconList = new ArrayList<>();
    ArrayList<SubconStore> fromStoreList = new ArrayList<>();

    TextView txtSubcon;
    EditText edtIssueDate;
    LinearLayout llSubconFrom;
    LinearLayout llStoreFrom;
    Spinner spnFromSubcon;
    Spinner spnFromStore;

    Button btnNext;
    Button btnBack;

    ImageView pickItemImageView;
    ImageView addImageView;

    AutoCompleteTextView autoCompleteTextView;
    ArrayAdapter<String> autoCompleteAdapter;
    /**
     * reportItems and reportNumbers are rebuilt together in fetchTranNumbers and kept in the same
     * order, highest sequence number first. reportNumbers is the backing list of
     * autoCompleteAdapter, so it must be changed in place, never reassigned, or the autocomplete
     * and the picker dialog would stop seeing new entries.
     */
    List<StructureTransmittalNo> reportItems = new ArrayList<>();
    private List<String> reportNumbers = new ArrayList<>();

    /**
     * Starts at the current date and time and then holds the last date picked, so the date picker
     * reopens on that date.
     */
    final Calendar createDateCalendar = Calendar.getInstance();

    public StrMoveNewFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the arguments under the keys that onCreate reads back; itemId and itemName become
     * catId and catName.
     */
    public static StrMoveNewFragment newInstance(int itemId, String itemName, String reportPrefix,
                                                 int subconId, String subconName) {
        StrMoveNewFragment fragment = new StrMoveNewFragment();
        Bundle args = new Bundle();
        args.putInt("cat_id", itemId);
        args.putString("cat_name", itemName);
        args.putString("prefix", reportPrefix);
        args.putInt("subcon_id", subconId);
        args.putString("subcon_name", subconName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // Without arguments, the fields keep their defaults of zero and empty strings.
        if (bundle != null) {
            catId = bundle.getInt("cat_id");
            catName = bundle.getString("cat_name");
            reportPrefix = bundle.getString("prefix");
            subconId = bundle.getInt("subcon_id");
            subconName = bundle.getString("subcon_name");
        }
    }

    /**
     * Cached inflated view, kept across onCreateView calls so that returning from the back stack
     * reuses the same widgets, listeners and loaded lists.
     */
    View fragmentView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        if (activity instanceof ActiveDeviceActivity) {
            ((ActiveDeviceActivity) activity).setActionBarTitle("New");
        }

        // When the view already exists, only the title is reset; inflation, the number fetch and
        // the spinner loading run once per fragment instance.
        if (fragmentView != null) {
            return fragmentView;
        }
        fragmentView = inflater.inflate(R.layout.fragment_str_move_new, container, false);
        projectId = SettingsUtility.getProject(getActivity()).projectId;

        txtSubcon = (TextView) fragmentView.findViewById(R.id.txtSubcon);
        edtIssueDate = (EditText) fragmentView.findViewById(R.id.edtIssueDate);
        llSubconFrom = (LinearLayout) fragmentView.findViewById(R.id.llSubconFrom);
        llStoreFrom = (LinearLayout) fragmentView.findViewById(R.id.llStoreFrom);
        spnFromSubcon = (Spinner) fragmentView.findViewById(R.id.spnFromSubcon);
        spnFromStore = (Spinner) fragmentView.findViewById(R.id.spnFromStore);

        txtSubcon.setText(subconName);
        updateCalendars();

        autoCompleteTextView = (AutoCompleteTextView) fragmentView.findViewById(R.id.autoCompleteTextView);
        // The adapter wraps reportNumbers directly, so fetchTranNumbers only needs
        // notifyDataSetChanged after refilling it. A threshold of 1 shows suggestions after the
        // first typed character.
        autoCompleteAdapter = new ArrayAdapter<String>(getActivity(), R.layout.autocomplete_simple_blue, reportNumbers);
        autoCompleteTextView.setThreshold(1);
        autoCompleteTextView.setAdapter(autoCompleteAdapter);
        autoCompleteTextView.setTextColor(Color.BLACK);

        // Runs asynchronously; both dialogs see whatever reportItems and reportNumbers hold when
        // they are opened, which is nothing until the reply arrives.
        fetchTranNumbers();

        addImageView = (ImageView) fragmentView.findViewById(R.id.addImageView);
        addImageView.setOnClickListener(view -> {
            showNewReportNo();
        });

        pickItemImageView = (ImageView) fragmentView.findViewById(R.id.pickItemImageView);
        pickItemImageView.setOnClickListener(view -> {
            showReportNumbersDialog();
        });

        btnNext = (Button) fragmentView.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(StrMoveNewFragment.this);
        btnBack = (Button) fragmentView.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(StrMoveNewFragment.this);
        // Called after all other setup; its checks depend on the visibility the layout gives the
        // two spinners.
        initSubconSpinners();
        return fragmentView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnNext) {
            saveTransmittal();
        } else if (id == R.id.btnBack) {
            // Pops only when there is an entry, so with an empty back stack the Back button does
            // nothing.
            if (getParentFragmentManager().getBackStackEntryCount() > 0) {
                getParentFragmentManager().popBackStackImmediate();
            }
        }
    }

    private void updateCalendars() {
        SimpleDateFormat ddMMMyyyy = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);

        // Writes the chosen date into the shared calendar before formatting it into the issue date
        // field.
        final DatePickerDialog.OnDateSetListener date1 = (view, year, monthOfYear, dayOfMonth) -> {
            createDateCalendar.set(Calendar.YEAR, year);
            createDateCalendar.set(Calendar.MONTH, monthOfYear);
            createDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateEditTextDate(createDateCalendar, edtIssueDate);
        };

        edtIssueDate.setOnClickListener(v -> new DatePickerDialog(
                getActivity(), date1,
                createDateCalendar.get(Calendar.YEAR),
                createDateCalendar.get(Calendar.MONTH),
                createDateCalendar.get(Calendar.DAY_OF_MONTH)
        ).show());
    }

    private void initSubconSpinners() {
        // The whole spinner setup is skipped when the subcontractor spinner is hidden, and the
        // store spinner is filled only when both are visible. The subcontractor spinner is
        // disabled so the source cannot be changed away from subconId.
        if (spnFromSubcon.getVisibility() == View.VISIBLE) {
            SpinnerHelper.fetchSubConsAll(getActivity(), projectId, spnFromSubcon, fromSubconList, subconId);
            spnFromSubcon.setEnabled(false);
            if (spnFromStore.getVisibility() == View.VISIBLE) {
                SpinnerHelper.fetchStores(getActivity(), projectId, spnFromStore, fromStoreList, subconId);
            }
        }
    }

    private void saveTransmittal() {
        // Checks run in order and stop at the first failure with a toast, number first and then
        // date; nothing is sent until both are non-empty.
        String issueNo = autoCompleteTextView.getText().toString().trim();
        if (issueNo.isEmpty()) {
            Toast.makeText(getActivity(), "Enter sequence number!", Toast.LENGTH_SHORT).show();
            return;
        }

        String issueDate = edtIssueDate.getText().toString();
        if (issueDate.isEmpty()) {
            Toast.makeText(getActivity(), "Enter issue date!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The reply must be a JSON object with success true and an integer rowId. A false flag
        // shows a failure toast, while a parse error or missing key shows an error toast instead;
        // in both cases the form stays open.
        GetAsyncTask getDataService = new GetAsyncTask(getActivity(), result -> {
            try {
                JSONObject jsonResp = new JSONObject(result);

                if (jsonResp.getBoolean("success")) {
                    int newTransId = jsonResp.getInt("rowId");
                    closeWindow(newTransId, issueNo, issueDate);
                } else {
                    Toast.makeText(getActivity(), "Failed to save!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Error while saving!", Toast.LENGTH_SHORT).show();
            }
        });

        String wsToken = SettingsUtility.getWebServiceToken(getActivity());

        // Zero stands for no source store when the store spinner is hidden or has no selection.
        int sourceStoreId = 0;
        if (spnFromStore.getVisibility() == View.VISIBLE &&
                spnFromStore.getSelectedItem() != null) {
            sourceStoreId = fromStoreList.get(spnFromStore.getSelectedItemPosition()).getStoreId();
        }

        String url = StrMoveServiceUrls.addStrTransmittal(getContext(), wsToken, projectId,
                issueNo, issueDate, catId, subconId, sourceStoreId,
                "", "", "N", 0, 0);
        // When the built URL is empty, the request is skipped without any message.
        if (!url.isEmpty()) {
            getDataService.execute(url);
        }
    }

    /**
     * Expects a target fragment set by whoever showed this one. That fragment receives RESULT_OK
     * with the new id, number and date before the back stack is popped, so it sees the result
     * while this fragment is still on top.
     */
    private void closeWindow(int newTransId, String issueNo, String issueDate) {
        Intent data = new Intent();

        data.putExtra("new_trans_id", newTransId);
        data.putExtra("new_trans_no", issueNo);
        data.putExtra("new_trans_date", issueDate);

        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);

        if (getParentFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragmentManager().popBackStackImmediate();
        }
    }

    private void fetchTranNumbers() {
        // Both lists are cleared first, so a reply replaces the earlier results instead of
        // appending to them.
        GetAsyncTask getDataService = new GetAsyncTask(getActivity(), result -> {
            reportItems.clear();
            reportNumbers.clear();
            try {
                JSONArray jsonResp = new JSONArray(result);
                for (int i = 0; i < jsonResp.length(); i++) {
                    JSONObject jsonObj = jsonResp.getJSONObject(i);
                    StructureTransmittalNo item = new StructureTransmittalNo();
                    item.updateFromJson(jsonObj);
                    reportItems.add(item);
                }
                // Sorts descending by sequence number: items with seqNo 3 and 5 end up as 5 then
                // 3, so the newest numbers head both the suggestions and the picker dialog.
                Collections.sort(reportItems, (o1, o2) -> {
                    if (o1.getSeqNo() == o2.getSeqNo()) {
                        return 0;
                    }
                    if (o1.getSeqNo() > o2.getSeqNo()) {
                        return -1;
                    }
                    if (o1.getSeqNo() < o2.getSeqNo()) {
                        return 1;
                    }
                    return 0;
                });
                // Copied after sorting so that reportNumbers follows the same order as
                // reportItems.
                for (StructureTransmittalNo item : reportItems) {
                    reportNumbers.add(item.getSerialNo());
                }
                autoCompleteAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                // A parse error keeps whatever items were added before it and shows a message.
                e.printStackTrace();
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Error while loading transmittal numbers!", Toast.LENGTH_SHORT).show();
            }
        });

        // Numbers are looked up by project, category and subcontractor; an empty URL skips the
        // request and leaves both lists as they are.
        String url = StrMoveServiceUrls.getStrTransByCatId(getContext(), projectId, catId, subconId);
        if (!url.isEmpty()) {
            getDataService.execute(url);
        }
    }

    /**
     * The dialog fills its radio group from reportNumbers through UpdateRadioGroupTask, once on
     * opening and again on every checkbox toggle. With the box checked, only the first 20 entries
     * are listed, and those are the highest sequence numbers.
     */
    private void showReportNumbersDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        View dialogLayout = getLayoutInflater().inflate(R.layout.radiogroup_dialog, null);
        alert.setView(dialogLayout);
        RadioGroup rgItems = dialogLayout.findViewById(R.id.radio_group);
        CheckBox checkBox = dialogLayout.findViewById(R.id.checkBox);
        ProgressBar topProgressBar = dialogLayout.findViewById(R.id.topProgressBar);
        topProgressBar.setVisibility(View.INVISIBLE);
        checkBox.setOnCheckedChangeListener(
                (buttonView, isChecked) -> new StrMoveNewFragment.UpdateRadioGroupTask(checkBox, rgItems, topProgressBar).execute());
        alert.setPositiveButton("OK", (dialog, which) -> {
            int radioButtonID = rgItems.getCheckedRadioButtonId();
            // getCheckedRadioButtonId returns -1 when nothing is chosen, and the task numbers the
            // buttons from 1, so only a real selection copies its text into the number field.
            if (radioButtonID >= 0) {
                RadioButton rb = (RadioButton) dialogLayout.findViewById(radioButtonID);
                autoCompleteTextView.setText(rb.getText().toString());
            }
        });
        alert.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
        alert.show();
        // Started after show, so the dialog is already on screen while the buttons are added.
        new UpdateRadioGroupTask(checkBox, rgItems, topProgressBar).execute();
    }

    private void showNewReportNo() {
        int maxItemNo = 0;
        // With no loaded items, the suggestion starts at 1.
        if (reportItems.size() > 0) {
            maxItemNo = findMaxReportNumber();
        }
        // Example: a prefix of TR- and a highest seqNo of 7 gives TR-0008; numbers below 10000 are
        // padded to four digits.
        String newNo = reportPrefix + String.format(Locale.US, "%04d", maxItemNo + 1);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Report Number:");

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutF = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutF.setMargins(30, 20, 20, 20);
        final EditText edtReportNo = new EditText(getActivity());
        edtReportNo.setLayoutParams(layoutF);
        edtReportNo.setGravity(Gravity.TOP | Gravity.LEFT);
        edtReportNo.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        edtReportNo.setLines(1);
        edtReportNo.setMaxLines(1);
        edtReportNo.setText(newNo);

        layout.addView(edtReportNo);
        alertDialog.setView(layout);

        // "OK" button copies the entered number into the input field
        alertDialog.setPositiveButton("OK",
                (dialog, which) -> {
                    autoCompleteTextView.setText(edtReportNo.getText().toString());
                });

        // "Cancel" button
        alertDialog.setNegativeButton("Cancel",
                (dialog, which) -> dialog.cancel());

        // Showing the dialog
        alertDialog.show();
    }

    // return max item number from items list
    private int findMaxReportNumber() {
        // Compares ascending by seqNo, so Collections.max returns the item with the largest one.
        // Callers must first check that reportItems is not empty, since Collections.max throws on
        // an empty list.
        StructureTransmittalNo maxItem = Collections.max(reportItems, (o1, o2) -> {
            if (o1.getSeqNo() == o2.getSeqNo()) {
                return 0;
            }
            if (o1.getSeqNo() < o2.getSeqNo()) {
                return -1;
            }
            if (o1.getSeqNo() > o2.getSeqNo()) {
                return 1;
            }
            return 0;
        });
        return maxItem.getSeqNo();
    }

    // Helper method update date in text box
    private void updateEditTextDate(Calendar date, EditText editText) {
        SimpleDateFormat ddMMMyyyy = new SimpleDateFormat("dd-MMM-yyy", Locale.US);
        editText.setText(ddMMMyyyy.format(date.getTime()));
    }

    //Helper background task for updating radio group with report Numbers
    private class UpdateRadioGroupTask extends AsyncTask<String, Integer, String> {
        /**
         * These fields hold the dialog's widgets; itemsCount is fixed in onPreExecute and bounds
         * the loop in doInBackground.
         */
        CheckBox checkBox;
        RadioGroup rg;
        ProgressBar pb;
        int itemsCount;
        String oldTitle = "";

        private UpdateRadioGroupTask(CheckBox checkBox, RadioGroup rg, ProgressBar pb) {
            this.checkBox = checkBox;
            this.rg = rg;
            this.pb = pb;
            // Captured before onPreExecute replaces the text with Updating..., and restored in
            // onPostExecute. The checkbox stays disabled while a task runs, so the user cannot
            // start another task while the temporary text is showing.
            this.oldTitle = checkBox.getText().toString();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears earlier buttons so a rerun after a toggle does not duplicate entries.
            // Example: with 35 numbers, a checked box gives itemsCount 20 and an unchecked one
            // gives 35.
            rg.removeAllViews();
            itemsCount = reportNumbers.size();
            if (checkBox.isChecked() && reportNumbers.size() > 20) {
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
            // Runs on the UI thread for each index published by doInBackground. The button id is
            // the index plus one, so ids run from 1 to itemsCount, and the progress bar reaches
            // itemsCount at the last item.
            pb.setProgress(values[0] + 1);
            RadioButton rb = new RadioButton(getContext());
            rb.setText(reportNumbers.get(values[0]));
            rb.setId(values[0] + 1);
            rg.addView(rb);
        }

        @Override
        protected String doInBackground(String... args) {
            // Does no work of its own; it only publishes each index so the buttons are created on
            // the UI thread.
            for (int i = 0; i < itemsCount; i++) {
                publishProgress(i);
            }
            return "";
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            pb.setVisibility(View.INVISIBLE);
            checkBox.setEnabled(true);
            checkBox.setText(oldTitle);
        }
    }
}
