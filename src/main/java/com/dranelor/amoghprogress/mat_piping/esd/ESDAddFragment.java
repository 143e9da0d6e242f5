/*
 * Screen for entering a new ESD record for one subcon. On first view creation it adds three
 * material-source radio buttons, wires date picking and two autocomplete fields, and downloads
 * existing ESD report numbers and MRV numbers into lists that back those fields. The ESD list
 * feeds both the suggested next number and a pick-from-list dialog. The MRV list is searched at
 * save time to turn the typed MRV number into the id that is posted. Closing, by button or system
 * Back, publishes the entered report number as a fragment result before popping the back stack.
 */
package com.dranelor.amoghprogress.mat_piping.esd;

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
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dranelor.amoghapiandroid.common.ProjectInfo;
import com.dranelor.amoghapiandroid.esd.ESDMaster;
import com.dranelor.amoghapiandroid.esd.EsdUrls;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.mat_piping.mrv.MRVMaster;
import com.dranelor.amoghapiandroid.mat_piping.mrv.MrvUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghapiandroid.web_api.PostAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONObject;

public class ESDAddFragment extends Fragment implements View.OnClickListener {

    /**
     * These are the Bundle keys written by newInstance and read in onCreate, so the values travel
     * in the fragment's arguments.
     */
    private static final String ARG_SUBCON_ID = "subcon_id";
    private static final String ARG_SUBCON_NAME = "subcon_name";
    private static final String ARG_SUBCON_SHORT_NAME = "subcon_short_name";
    /**
     * Codes 1 to 3 are the ids of the source radio buttons and the values of materialSourceId,
     * which picks the id key sent on save. The names are the button labels and what is posted as
     * esd_source.
     */
    public static final int TYPE_MRIR = 1;
    public static final String TYPE_MRIR_NAME = "MRIR";
    public static final int TYPE_TRANSFER_RCV = 2;
    public static final String TYPE_TRANSFER_RCV_NAME = "TRANSFER RECEIVE";
    public static final int TYPE_ADD_ISSUE = 3;
    public static final String TYPE_ADD_ISSUE_NAME = "ADDITIONAL ISSUE/RECEIVE";

    RadioGroup radioGroup;
    TextView txtSourceTitle;
    TextView txtSubcon;
    EditText edtIssueDate;
    EditText edtCreateBy;
    AutoCompleteTextView seqNoAutocomplete;
    AutoCompleteTextView mrvNumberAutocomplete;
    ArrayAdapter<String> esdAutocompleteAdapter, mrvAutocompleteAdapter;
    ImageView addImageView;
    ImageView pickItemImageView;
    Button btnSave, btnBack;

    private int projectId = 0;
    private String projectName = "";
    private int subconId = 0;
    /**
     * Holds the id of the MRV whose mat_rcv_no equals the typed MRV number. setSelectedMrvId sets
     * it just before the form map is built, and it is 0 when nothing matches.
     */
    private int selectedSourceItemId = 0;
    private String subconName = "";
    private String subconShortName = "";
    private String newMirNo = "";
    /**
     * Raised when an ESD list response can't be parsed, and reset at the start of every response.
     * While it is raised, showNewReportNo refuses to suggest a number built from an empty list.
     */
    private boolean esdListFailed = false;
    /**
     * These defaults match the MRIR button that starts checked. The change listener is attached
     * after the buttons are added, so that initial check never runs it and these values must agree
     * with it by hand.
     */
    private int materialSourceId = 1;
    private String materialSourceName = TYPE_MRIR_NAME;

    /**
     * esdNumbers and mrvNumbers are the lists the autocomplete adapters were built over. The fetch
     * callbacks refill them in place and then notify the adapter rather than building a new one.
     */
    List<ESDMaster> esdItems = new ArrayList<>();
    List<String> esdNumbers = new ArrayList<>();
    ArrayList<MRVMaster> mrvItems = new ArrayList<>();
    List<String> mrvNumbers = new ArrayList<>();

    /**
     * Starts at the current time and then holds the last picked issue date, so the picker reopens
     * on that date.
     */
    final Calendar createDateCalendar = Calendar.getInstance();

    View fragmentView = null;

    public ESDAddFragment() {
        // Required empty public constructor
    }

    /**
     * Create the fragment through this factory so the subcon id and names land in the arguments
     * that onCreate reads.
     */
    public static ESDAddFragment newInstance(int subConId, String subConName, String subConShortName) {
        ESDAddFragment fragment = new ESDAddFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SUBCON_ID, subConId);
        args.putString(ARG_SUBCON_NAME, subConName);
        args.putString(ARG_SUBCON_SHORT_NAME, subConShortName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the subcon fields keep id 0 and empty names. Those defaults then go
        // into the fetch URLs and the saved record.
        if (getArguments() != null) {
            subconId = getArguments().getInt(ARG_SUBCON_ID);
            subconName = getArguments().getString(ARG_SUBCON_NAME);
            subconShortName = getArguments().getString(ARG_SUBCON_SHORT_NAME);
        }

        // System Back goes through closeFragment as the Back button does, so the list refetches.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                closeFragment();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // When the fragment returns from the back stack, its view is requested again. Returning
        // the first view keeps typed text, loaded lists and listeners, and skips a second round of
        // downloads.
        if (fragmentView != null)
            return fragmentView;

        final FragmentActivity context = getActivity();

        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.fragment_esd_add, container, false);

        // The project id scopes every fetch and the save URL. The project name starts each
        // suggested ESD number.
        ProjectInfo projectInfo = SettingsUtility.getProject(context);
        projectId = projectInfo.projectId;
        projectName = projectInfo.projectName;

        if (context instanceof ActiveDeviceActivity) {
            ((ActiveDeviceActivity) context).setActionBarTitle("New ESD");
        }

        // The controls must be found before radio buttons are added to radioGroup and before any
        // listener or adapter is attached.
        findUiControls();
        addMaterialSourceItems();

        // Maps the checked button back to a type by its position in the group. This relies on
        // addMaterialSourceItems adding MRIR, transfer receive and additional issue in that order.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Get the selected Radio Button
                RadioButton radioButton = group.findViewById(checkedId);

                // Get the index of selected Radio Button
                int radioId = radioGroup.indexOfChild(radioButton);
                materialSourceName = radioButton.getText().toString();
                txtSourceTitle.setText(materialSourceName + ":");

                if (radioId == 0) {
                    materialSourceId = TYPE_MRIR;
                } else if (radioId == 1) {
                    materialSourceId = TYPE_TRANSFER_RCV;
                } else if (radioId == 2) {
                    materialSourceId = TYPE_ADD_ISSUE;
                }
            }

        });

        txtSubcon.setText(subconName);

        setAutocompleteTextViews();

        updateCalendars();

        addImageView.setOnClickListener(view -> {
            showNewReportNo();
        });

        pickItemImageView.setOnClickListener(view -> {
            showReportNumbersDialog();
        });

        btnSave.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        return fragmentView;
    }

    private void findUiControls() {
        txtSourceTitle = (TextView) fragmentView.findViewById(R.id.txtSourceTitle);
        radioGroup = (RadioGroup) fragmentView.findViewById(R.id.radioGroup);
        txtSubcon = (TextView) fragmentView.findViewById(R.id.txtSubcon);
        edtIssueDate = (EditText) fragmentView.findViewById(R.id.edtIssueDate);
        edtCreateBy = (EditText) fragmentView.findViewById(R.id.edtCreateBy);
        seqNoAutocomplete = (AutoCompleteTextView) fragmentView.findViewById(R.id.seqNoAutocomplete);
        mrvNumberAutocomplete = (AutoCompleteTextView) fragmentView.findViewById(R.id.mrvNumberAutocomplete);
        addImageView = (ImageView) fragmentView.findViewById(R.id.addImageView);
        pickItemImageView = (ImageView) fragmentView.findViewById(R.id.pickItemImageView);
        btnSave = (Button) fragmentView.findViewById(R.id.btnSave);
        btnBack = (Button) fragmentView.findViewById(R.id.btnBack);
    }

    private void addMaterialSourceItems() {
        AddFeature(TYPE_MRIR, TYPE_MRIR_NAME);
        AddFeature(TYPE_TRANSFER_RCV, TYPE_TRANSFER_RCV_NAME);
        AddFeature(TYPE_ADD_ISSUE, TYPE_ADD_ISSUE_NAME);
    }

    /**
     * The MRIR button is checked before it is added, which lets the group take it as its initial
     * selection.
     */
    private void AddFeature(int id, String description) {
        RadioButton newFeatureButton = new RadioButton(getActivity());
        newFeatureButton.setText(description);
        newFeatureButton.setId(id);
        if(id == TYPE_MRIR)
            newFeatureButton.setChecked(true);
        radioGroup.addView(newFeatureButton);
    }

    /**
     * Both fields show suggestions only after three characters are typed. Their adapters start
     * empty and fill once the two downloads started below return.
     */
    private void setAutocompleteTextViews() {
        Context context = getActivity();
        esdAutocompleteAdapter = new ArrayAdapter<>(context, R.layout.autocomplete_simple_blue, esdNumbers);
        seqNoAutocomplete.setThreshold(3);//will start working from third character
        seqNoAutocomplete.setAdapter(esdAutocompleteAdapter);
        seqNoAutocomplete.setTextColor(Color.BLACK);

        mrvAutocompleteAdapter = new ArrayAdapter<>(context, R.layout.autocomplete_simple_blue, mrvNumbers);
        mrvNumberAutocomplete.setThreshold(3);//will start working from third character
        mrvNumberAutocomplete.setAdapter(mrvAutocompleteAdapter);
        mrvNumberAutocomplete.setTextColor(Color.BLACK);

        fetchEsdNumbers();
        fetchMRVs();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSave:
                saveESD();
                break;
            case R.id.btnBack:
                closeFragment();
                break;
            default:
                break;
        }
    }

    /**
     * The picker's month is zero-based, like Calendar.MONTH, so the three parts go straight into
     * createDateCalendar. The picker opens on whatever that calendar holds, which is today at
     * first.
     */
    private void updateCalendars() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        DatePickerDialog.OnDateSetListener createDate = (view, year, monthOfYear, dayOfMonth) -> {
            createDateCalendar.set(Calendar.YEAR, year);
            createDateCalendar.set(Calendar.MONTH, monthOfYear);
            createDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateEditTextDate(createDateCalendar, edtIssueDate);
        };
        edtIssueDate.setOnClickListener(view -> new DatePickerDialog(getActivity(), createDate, createDateCalendar
                .get(Calendar.YEAR), createDateCalendar.get(Calendar.MONTH),
                createDateCalendar.get(Calendar.DAY_OF_MONTH)).show());
    }

    /**
     * Checks the report number, the MRV number and the date in that order, and stops at the first
     * empty one with a toast. A 200 or 201 response counts as saved, and the screen stays open
     * either way.
     */
    private void saveESD() {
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

        String scApiUrl = EsdUrls.esdAddUrl(getContext(), projectId);
        HashMap<String, String> params = getNewEsdHashMap();
        new PostAsyncTask(getActivity(), params, responseCode -> {
            if (responseCode != 200 && responseCode != 201) {
                Toast.makeText(getActivity(), "Failed to Save MRIR!, Response: " +
                        responseCode, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "MRIR Saved!", Toast.LENGTH_SHORT).show();
            }
        }).execute(scApiUrl);
    }

    /**
     * selectedSourceItemId is refreshed from the typed MRV number first. That id is then sent
     * under exactly one of mat_rcv_id, trans_recv_id or add_issue_rcv_id, chosen by the selected
     * source.
     */
    private HashMap<String, String> getNewEsdHashMap() {
        setSelectedMrvId();
        String repNo = seqNoAutocomplete.getText().toString();
        String repDate = edtIssueDate.getText().toString();
        HashMap<String, String> params = new HashMap<>();

        params.put("rep_no", repNo);
        params.put("created_by", edtCreateBy.getText().toString());
        params.put("rep_date", repDate);
        if (materialSourceId == TYPE_MRIR) {
            params.put("mat_rcv_id", "" + selectedSourceItemId);
        } else if (materialSourceId == TYPE_TRANSFER_RCV) {
            params.put("trans_recv_id", "" + selectedSourceItemId);
        } else if (materialSourceId == TYPE_ADD_ISSUE) {
            params.put("add_issue_rcv_id", "" + selectedSourceItemId);
        }

        params.put("sc_id", "" + subconId);
        params.put("esd_source", materialSourceName);
        params.put("remarks", "");

        return params;
    }

    private interface Predicate<T> {
        boolean apply(T type);
    }

    /**
     * Returns a new list holding, in their original order, the elements the predicate accepts. An
     * empty input gives an empty list.
     */
    public static <T> Collection<T> filter(Collection<T> target,
                                           Predicate<T> predicate) {
        Collection<T> result = new ArrayList<T>();
        for (T element : target) {
            if (predicate.apply(element)) {
                result.add(element);
            }
        }
        return result;
    }

    /**
     * Matches the typed text exactly, including letter case, against each mat_rcv_no. With
     * duplicates, the first entry in the sorted list wins. With no match, or before the MRV list
     * has loaded, the id becomes 0; for example, typing a known number in a different letter case
     * also yields 0.
     */
    private void setSelectedMrvId() {
        Predicate<MRVMaster> predicate;
        predicate = new Predicate<MRVMaster>() {
            @Override
            public boolean apply(MRVMaster item) {
                return item.getMat_rcv_no().equals(mrvNumberAutocomplete.getText().toString());
            }
        };

        Collection<MRVMaster> localAllItems = filter(mrvItems, predicate);
        Optional<MRVMaster> localItem = localAllItems.stream().findFirst();

        selectedSourceItemId = localItem.map(MRVMaster::getMat_rcv_id).orElse(0);
    }

    /**
     * Publishes the trimmed report number under new_mrir_no as the add_new_mrir result on the
     * parent manager. The pop happens only when the back stack has an entry.
     */
    private void closeFragment() {
        Bundle result = new Bundle();
        result.putString("new_mrir_no", seqNoAutocomplete.getText().toString().trim());
        getParentFragmentManager()
                .setFragmentResult("add_new_mrir", result);

        if (getParentFragmentManager().getBackStackEntryCount() > 0)
            getParentFragmentManager().popBackStackImmediate();
    }

    /**
     * On each response the callback replaces the ESD list with the parsed entries, sorted by
     * rep_no ignoring case, and copies the numbers into esdNumbers. On a parse error both lists
     * are emptied, the flag is raised and a toast is shown. With an empty URL no request is made
     * and the lists stay as they are.
     */
    private void fetchEsdNumbers() {
        GetAsyncTask task = new GetAsyncTask(getActivity(), (result) -> {
            esdItems.clear();
            esdNumbers.clear();
            esdListFailed = false;

            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(result);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ESDMaster esdMaster = ESDMaster.fromJson(jsonObject);
                    esdItems.add(esdMaster);
                }
                esdItems.sort((item1, item2) -> item1.getRep_no().compareToIgnoreCase(item2.getRep_no()));

                for (ESDMaster item : esdItems) {
                    esdNumbers.add(item.getRep_no());
                }

                esdAutocompleteAdapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
                esdItems.clear();
                esdNumbers.clear();
                esdAutocompleteAdapter.notifyDataSetChanged();
                esdListFailed = true;
                showToast("Failed to load ESD numbers!");
            }
        });
        String mtcRptsUrl = EsdUrls.esdMasterUrl(getContext(), projectId, subconId);

        if (!mtcRptsUrl.isEmpty())
            task.execute(mtcRptsUrl);
    }

    /**
     * Opens a dialog listing the loaded ESD numbers as radio buttons. The list is filled on
     * opening and again on every check-box toggle, and a checked box limits it to the first 20 of
     * the sorted list. OK copies the checked button's text into the report field; when nothing is
     * checked, getCheckedRadioButtonId gives -1 and the field is left unchanged.
     */
    private void showReportNumbersDialog() {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        View dialogView = getLayoutInflater().inflate(R.layout.radiogroup_dialog, null);
        dialogBuilder.setView(dialogView);

        final RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.radio_group);
        final CheckBox chk = (CheckBox) dialogView.findViewById(R.id.checkBox);
        final ProgressBar topProgressBar = (ProgressBar) dialogView.findViewById(R.id.topProgressBar);
        topProgressBar.setVisibility(View.INVISIBLE);

        chk.setOnCheckedChangeListener((buttonView, isChecked) -> new UpdateRadioGroupTask(chk, radioGroup, topProgressBar).execute());

        dialogBuilder.setPositiveButton("OK", (dialog, id) -> {
            int radioButtonID = radioGroup.getCheckedRadioButtonId();
            if (radioButtonID >= 0) {
                RadioButton radioButton = (RadioButton) dialogView.findViewById(radioButtonID);
                seqNoAutocomplete.setText(radioButton.getText().toString());
            }
        });

        dialogBuilder.setNegativeButton("Cancel", (dialog, id) -> dialog.cancel());

        AlertDialog dialog = dialogBuilder.create();
        dialog.show();

        new UpdateRadioGroupTask(chk, radioGroup, topProgressBar).execute();
    }

    /**
     * doInBackground only publishes indices. Each onProgressUpdate call then runs on the UI
     * thread, creates the button for its index and advances the bar.
     */
    private class UpdateRadioGroupTask extends AsyncTask<String, Integer, String> {

        RadioGroup rg;
        CheckBox checkBox;
        ProgressBar pb;
        int itemsCount;
        String oldTitle = "";

        private UpdateRadioGroupTask(CheckBox chk, RadioGroup radioGroup, ProgressBar progressBar) {
            this.checkBox = chk;
            this.rg = radioGroup;
            this.pb = progressBar;
            this.oldTitle = chk.getText().toString();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing the group first keeps a rerun from stacking a second copy of the buttons.
            rg.removeAllViews();

            itemsCount = esdNumbers.size();
            boolean onlyLastItems = checkBox.isChecked();
            // Example: with 35 numbers loaded and the box checked, itemsCount is 20 and indices 0
            // to 19 are shown. With the box unchecked, all 35 are shown.
            if (onlyLastItems && esdNumbers.size() > 20) { //limit the list to 20 items
                itemsCount = 20;
            }

            // The box is disabled while buttons are added, so a toggle can't start a second run
            // into the same group before this one ends.
            checkBox.setText("Updating...");
            checkBox.setEnabled(false);

            pb.setMax(itemsCount);
            pb.setProgress(0);
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            for (int i = 0; i < itemsCount; i++) {
                publishProgress(i);
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int i = values[0];
            pb.setProgress(i + 1);
            RadioButton newrdbtn = new RadioButton(getContext());
            newrdbtn.setText(esdNumbers.get(i));
            // Ids run from 1 to itemsCount, one per button. These ids are what the OK handler gets
            // back from getCheckedRadioButtonId.
            newrdbtn.setId(i + 1);
            rg.addView(newrdbtn);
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
     * The suggested number is the project name, the subcon short name and -ESD-, then the highest
     * seq_no plus one padded to four digits. For example, a highest seq_no of 41 gives the suffix
     * 0042, and no loaded ESDs give 0001. The user can edit the suggestion before OK copies it
     * into the report field.
     */
    private void showNewReportNo() {
        int mirNo = 0;

        if (esdListFailed) {
            showToast("ESD numbers could not be loaded!");
            return;
        }

        if (esdItems.size() > 0)
            mirNo = findMaxReportNumber();

        String prefix = projectName + "-" + subconShortName + "-ESD-";
        String newTitle = prefix + String.format(Locale.US, "%04d", mirNo + 1);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("ESD Number:");

        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        lp.setMargins(30, 20, 20, 20);

        EditText editText = new EditText(getActivity());
        editText.setTextSize(14);
        editText.setLayoutParams(lp);
        editText.setGravity(Gravity.TOP | Gravity.START);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        editText.setLines(1);
        editText.setMaxLines(1);
        editText.setText(newTitle);
        linearLayout.addView(editText);

        builder.setView(linearLayout);

        builder.setPositiveButton("OK", (dialog, id) -> {
            seqNoAutocomplete.setText(editText.getText().toString());
        });

        builder.setNegativeButton("Cancel", (dialog, id) -> dialog.cancel());

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Collections.max throws on an empty collection, which is why showNewReportNo calls this only
     * when esdItems has entries. Items are compared by seq_no alone.
     */
    private int findMaxReportNumber() {
        ESDMaster max = Collections.max(esdItems,
                (p1, p2) -> {
                    if (p1.getSeq_no() == p2.getSeq_no())
                        return 0;
                    if (p1.getSeq_no() < p2.getSeq_no())
                        return -1;
                    if (p1.getSeq_no() > p2.getSeq_no())
                        return 1;
                    return 0;
                }
        );
        return max.getSeq_no();
    }

    /**
     * Uses the same refill pattern as fetchEsdNumbers, sorting by mat_rcv_no ignoring case. Parse
     * failures are only logged, with no flag or toast.
     */
    private void fetchMRVs() {
        new GetAsyncTask(getActivity(), (result) -> {
            mrvItems.clear();
            mrvNumbers.clear();

            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(result);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    MRVMaster mrv = new MRVMaster();
                    mrv.updateFromJson(jsonObject);
                    mrvItems.add(mrv);
                }
                mrvItems.sort((item1, item2) -> item1.getMat_rcv_no().compareToIgnoreCase(item2.getMat_rcv_no()));

                for (MRVMaster item : mrvItems) {
                    mrvNumbers.add(item.getMat_rcv_no());
                }

                mrvAutocompleteAdapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }).execute(MrvUrls.mrvMasterUrl(getContext(), projectId, subconId));
    }

    /**
     * This text is what saveESD checks for emptiness and posts as rep_date.
     */
    private void updateEditTextDate(Calendar calendar, EditText editText) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyy", Locale.US);
        String date_formated = dateFormat.format(calendar.getTime());
        editText.setText(date_formated);
    }

    /**
     * Skips the toast once the fragment has no activity, since a download can finish after the
     * user has left the screen.
     */
    private void showToast(String message) {
        Context context = getActivity();
        if (context != null)
            Toast.makeText(context, message,
                    Toast.LENGTH_LONG).show();
    }
}
