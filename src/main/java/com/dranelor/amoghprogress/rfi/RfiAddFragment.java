/*
 * Shows a form for adding an RFI record for one subcontractor and RFI type, and posts it to the
 * project's web API. newInstance stores the type and subcontractor in the arguments, onCreate
 * copies them into fields, and onCreateView builds the view once, reads the current project from
 * settings and starts two background fetches. One fetch fills the discipline spinner. The other
 * loads existing RFIs into reportItems and rfiNumbers, which feed the autocomplete suggestions,
 * the pick-existing dialog and the proposed next number. Pressing Next validates the form, builds
 * the POST body from the fields and, on success, tells the master list to refetch.
 */
package com.dranelor.amoghprogress.rfi;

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
import androidx.fragment.app.FragmentManager;

import com.dranelor.amoghapiandroid.Discipline;
import com.dranelor.amoghapiandroid.common.ProjectInfo;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.rfi.RfiMaster;
import com.dranelor.amoghapiandroid.rfi.RfiUrls;
import com.dranelor.amoghapiandroid.url_helper.MasterTablesUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghapiandroid.web_api.PostAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks for the Next and Back buttons only; the two image buttons and the date field get
 * their own lambda listeners.
 */
public class RfiAddFragment extends Fragment implements View.OnClickListener {
    /**
     * Set from the saved project settings in onCreateView; used in every request URL, and
     * projectName also starts the proposed report number.
     */
    private int projectId  = 0;
    private String projectName  = "";
    private int subconId = 0;
    private String subconName = "";
    private String subconShortName = "";
    TextView txtSubcon;
    EditText edtIssueDate, edtWbsNo, edtCreateBy, edtLocation, edtInspTime,
        edtItpNo, edtItpItemNo, edtStartDate, edtEndDate,
        edtIsoTitle, edtITR_No, edtTagNo, edtIntevPointsSC, edtIntevPointsGPGT,
        edtIntevPointsC, edtIntevPointsTP, edtDisciplineOther;
    Spinner disciplineSpinner;
    /**
     * Existing RFIs for this project and subcontractor, sorted by rfi_no; rfiNumbers holds their
     * numbers in the same order.
     */
    List<RfiMaster> reportItems = new ArrayList<>();
    /**
     * The autocomplete adapter is built on this very list, so the fetch clears and refills it
     * rather than assigning a new list, then notifies the adapter.
     */
    List<String> rfiNumbers = new ArrayList<>();
    /**
     * Kept in the same order as the spinner entries, so a spinner position indexes straight into
     * this list when the POST body is built.
     */
    ArrayList<Discipline> disciplines = new ArrayList<>();
    ArrayAdapter<String> autoCompleteAdapter;
    AutoCompleteTextView autoCompleteTextView;
    /**
     * Starts at the current time and keeps the last picked date, so the picker reopens on that
     * date.
     */
    final Calendar createDateCalendar = Calendar.getInstance();
    ImageView addImageView, pickItemImageView;
    Button btnNext, btnBack;
    private int rfiTypeId = 0;
    private String rfiTypeName = "";
    public RfiAddFragment() {
        // Required empty public constructor
    }

    /**
     * Held weakly so this form does not keep the master list alive; stays null until the setter is
     * called, which is why saving checks both the reference and its target.
     */
    private WeakReference<RfiMasterFragment> rfiMasterFragment = null;
    public void setRfiMasterFragment(RfiMasterFragment fragment) {
        rfiMasterFragment = new WeakReference<>(fragment);
    }

    /**
     * catId becomes rfiTypeId and is posted as type_id; the subcontractor short name is used only
     * in the proposed report number.
     */
    public static RfiAddFragment newInstance(
            int catId, String catName,
            int subconId, String subconName, String subconShortName
    ) {
        RfiAddFragment fragment = new RfiAddFragment();
        Bundle args = new Bundle();
        args.putInt("cat_id", catId);
        args.putString("cat_name", catName);
        args.putInt("subcon_id", subconId);
        args.putString("subcon_name", subconName);
        args.putString("subcon_short_name", subconShortName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments every field keeps its default of 0 or an empty string.
        if (arguments != null) {
            rfiTypeId = arguments.getInt("cat_id");
            rfiTypeName = arguments.getString("cat_name");
            subconId = arguments.getInt("subcon_id");
            subconName = arguments.getString("subcon_name");
            subconShortName = arguments.getString("subcon_short_name");
        }
    }

    /**
     * Cached so that when the fragment comes back from the back stack the same view, with its
     * typed values, is returned and nothing is fetched again.
     */
    View fragmentView = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        // The title is set before the cache check, so it is reapplied every time the view is
        // requested.
        if (activity instanceof ActiveDeviceActivity) {
            ((ActiveDeviceActivity)activity).setActionBarTitle("Add RFI");
        }
        if (fragmentView != null) {
            return fragmentView;
        }
        fragmentView = inflater.inflate(R.layout.fragment_rfi_add, container, false);
        // projectId must be set here, before the two fetches below, because both request URLs are
        // built from it.
        ProjectInfo project = SettingsUtility.getProject(getActivity());
        projectId = project.projectId;
        projectName = project.projectName;

        txtSubcon = fragmentView.findViewById(R.id.txtSubcon);
        txtSubcon.setText(subconName);
        edtIssueDate = fragmentView.findViewById(R.id.edtIssueDate);

        edtWbsNo = fragmentView.findViewById(R.id.edtWbsNo);
        edtLocation = fragmentView.findViewById(R.id.edtLocation);
        edtTagNo = fragmentView.findViewById(R.id.edtTagNo);
        edtCreateBy = fragmentView.findViewById(R.id.edtCreateBy);
        edtInspTime = fragmentView.findViewById(R.id.edtInspTime);
        edtItpNo = fragmentView.findViewById(R.id.edtItpNo);
        edtItpItemNo = fragmentView.findViewById(R.id.edtItpItemNo);
        disciplineSpinner = fragmentView.findViewById(R.id.disciplineSpinner);

        edtStartDate = fragmentView.findViewById(R.id.edtStartDate);
        edtEndDate = fragmentView.findViewById(R.id.edtEndDate);
        edtIsoTitle = fragmentView.findViewById(R.id.edtIsoTitle);
        edtITR_No = fragmentView.findViewById(R.id.edtITR_No);
        edtIntevPointsSC = fragmentView.findViewById(R.id.edtIntevPointsSC);
        edtIntevPointsGPGT = fragmentView.findViewById(R.id.edtIntevPointsGPGT);
        edtIntevPointsC = fragmentView.findViewById(R.id.edtIntevPointsC);
        edtIntevPointsTP = fragmentView.findViewById(R.id.edtIntevPointsTP);
        edtDisciplineOther = fragmentView.findViewById(R.id.edtDisciplineOther);

        autoCompleteTextView = fragmentView.findViewById(R.id.autoCompleteTextView);
        autoCompleteAdapter = new ArrayAdapter<>(getActivity(), R.layout.autocomplete_simple_blue, rfiNumbers);
        // With threshold 1 suggestions appear after the first typed character.
        autoCompleteTextView.setThreshold(1);
        autoCompleteTextView.setAdapter(autoCompleteAdapter);
        autoCompleteTextView.setTextColor(Color.BLACK);

        // Both fetches are asynchronous; until the discipline response arrives the spinner has no
        // selection, so saving is refused.
        fetchDisciplines();
        fetchRfiNumbers();
        updateCalendars();
        addImageView = fragmentView.findViewById(R.id.addImageView);
        // The add icon proposes a new sequential number and the pick icon offers existing numbers;
        // both write the choice into the autocomplete field.
        addImageView.setOnClickListener(view -> showNewReportNo());
        pickItemImageView = fragmentView.findViewById(R.id.pickItemImageView);
        pickItemImageView.setOnClickListener(view -> showReportNumbersDialog());

        btnNext = (Button) fragmentView.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        btnBack = (Button) fragmentView.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        return fragmentView;
    }

    @Override
    public void onClick(View v) {
        // Any other view id falls through and is ignored.
        switch (v.getId()) {
            case R.id.btnBack:
                goBack();
                return;

            case R.id.btnNext:
                saveToDatabase();
                return;
        }
    }

    private void goBack() {
        // Going back is delegated to the host activity's device adapter.
        ActiveDeviceActivity activity = (ActiveDeviceActivity) getActivity();
        activity.getDeviceAdapter().customFragmentGoBack(activity);
    }

    private void fetchDisciplines() {
        // The response is parsed as a JSON array of discipline objects; the list is cleared first
        // so a repeated fetch does not duplicate entries.
        GetAsyncTask task = new GetAsyncTask(getContext(), response -> {
            disciplines.clear();
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Discipline discipline = Discipline.fromJson(jsonObject);
                    disciplines.add(discipline);
                }

                // Names are copied in list order, so spinner position i always shows
                // disciplines.get(i).
                String[] names = new String[disciplines.size()];
                int index = 0;
                for(Discipline discipline: disciplines) {
                    names[index] = discipline.getDiscip_name();
                    index++;
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, names);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                disciplineSpinner.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        String url = MasterTablesUrls.getDisciplinesUrl(getContext(), projectId);
        task.execute(url);
    }


    private void updateCalendars() {
        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);

        // Writes the picked day into the shared calendar, then formats it into the issue date
        // field.
        final DatePickerDialog.OnDateSetListener createDateListener = (view, year, monthOfYear, dayOfMonth) -> {
            createDateCalendar.set(Calendar.YEAR, year);
            createDateCalendar.set(Calendar.MONTH, monthOfYear);
            createDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateEditTextDate(createDateCalendar, edtIssueDate);
        };
        // The field opens the picker instead of the keyboard, seeded from createDateCalendar.
        edtIssueDate.setOnClickListener(view -> new DatePickerDialog(getActivity(), createDateListener,
                createDateCalendar.get(Calendar.YEAR),
                createDateCalendar.get(Calendar.MONTH),
                createDateCalendar.get(Calendar.DAY_OF_MONTH)).show());
    }

    private void saveToDatabase() {
        // Checks run in order: discipline, then sequence number (blank after trimming counts as
        // empty), then issue date; the first failure shows a toast and nothing is posted.
        if (disciplineSpinner.getSelectedItem() == null) {
            Toast.makeText(getActivity(), "Select discipline!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (autoCompleteTextView.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), "Enter sequence number!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (edtIssueDate.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), "Enter date!", Toast.LENGTH_SHORT).show();
            return;
        }

        String url = RfiUrls.addRfiUrl(getContext(), projectId);
        HashMap<String, String> postParameters = getNewItemHashMap();
        // The callback receives only the HTTP status; 200 and 201 count as success, and the form
        // stays open with its values either way.
        PostAsyncTask task = new PostAsyncTask(getActivity(), postParameters, responseCode -> {
            if (responseCode == 200 || responseCode == 201) {
                RfiMasterFragment master = rfiMasterFragment != null ? rfiMasterFragment.get() : null;
                if(master!=null) {
                    master.setNeedsFetchData();
                }
                Toast.makeText(getActivity(), "Item Saved!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Failed to Save!, "
                        + "Response: " + String.valueOf(responseCode), Toast.LENGTH_SHORT).show();
            }
        });
        task.execute(url);
    }

    private HashMap<String, String> getNewItemHashMap() {
        // Relies on the spinner and the disciplines list sharing positions, as set up in
        // fetchDisciplines.
        Discipline discipline = disciplines.get(disciplineSpinner.getSelectedItemPosition());
        // The number is sent as typed; the trim in saveToDatabase is only used for the emptiness
        // check.
        String sequenceNo = autoCompleteTextView.getText().toString();
        String application_date = edtIssueDate.getText().toString();

        HashMap<String, String> postParameters = new HashMap<>();
        // Numeric ids are sent as strings by concatenation, and remarks is always sent empty.
        postParameters.put("sc_id", "" + subconId);
        postParameters.put("rfi_no", sequenceNo);
        postParameters.put("create_date", application_date);
        postParameters.put("type_id", "" + rfiTypeId);
        postParameters.put("create_by", edtCreateBy.getText().toString());

        postParameters.put("wbs_no", edtWbsNo.getText().toString());
        postParameters.put("location", edtLocation.getText().toString());
        postParameters.put("insp_time", edtInspTime.getText().toString());
        postParameters.put("remarks", "");
        postParameters.put("itp_no", edtItpNo.getText().toString());
        postParameters.put("discip_id", "" + discipline.getDiscip_id());
        postParameters.put("start_date", edtStartDate.getText().toString());
        postParameters.put("end_date", edtEndDate.getText().toString());
        postParameters.put("iso_title1", edtIsoTitle.getText().toString());
        postParameters.put("tag_no", edtTagNo.getText().toString());
        postParameters.put("itp_item_no", edtItpItemNo.getText().toString());
        postParameters.put("itr_no", edtITR_No.getText().toString());
        postParameters.put("intervention_points_sc", edtIntevPointsSC.getText().toString());
        postParameters.put("intervention_points_gpgt", edtIntevPointsGPGT.getText().toString());
        postParameters.put("intervention_points_c", edtIntevPointsC.getText().toString());
        postParameters.put("intervention_points_tp", edtIntevPointsTP.getText().toString());
        postParameters.put("discipline_other", edtDisciplineOther.getText().toString());
        return postParameters;
    }

    /**
     * Hands the chosen RFI back to the target fragment as a RESULT_OK result, then pops the back
     * stack only when it has an entry.
     */
    private void closeWindow(int rfiId, String rfiNo, String rfiDate) {
        Intent intent = new Intent();
        intent.putExtra("rfi_id", rfiId);
        intent.putExtra("rfi_no", rfiNo);
        intent.putExtra("rfi_date", rfiDate);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        final FragmentManager fragmentManager = getParentFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate();
        }
    }

    private void fetchRfiNumbers() {
        // Loads the RFIs for this project and subcontractor, rebuilding both lists from scratch on
        // each response.
        GetAsyncTask task = new GetAsyncTask(getActivity(), response -> {
            reportItems.clear();
            rfiNumbers.clear();
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    RfiMaster item = new RfiMaster();
                    item = RfiMaster.fromJson(jsonObject);
                    reportItems.add(item);
                }
                // Sorting ignores case, so "a-2" comes before "B-1", while a plain compareTo would
                // put "B-1" first because uppercase letters sort lower.
                Collections.sort(reportItems, (rp1, rp2) -> rp1.getRfi_no().compareToIgnoreCase(rp2.getRfi_no()));
                for (RfiMaster rfi : reportItems) {
                    rfiNumbers.add(rfi.getRfi_no());
                }
                autoCompleteAdapter.notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });

        String url = RfiUrls.rfiMasterUrl(getContext(), projectId, subconId);
        // An empty URL means no request is sent, and both lists stay empty.
        if (url.isEmpty() == false) {
            task.execute(url);
        }
    }

    /**
     * Lists existing numbers as radio buttons filled by UpdateRadioGroupTask once when the dialog
     * opens and again on every checkbox toggle; when checked, only the first 20 numbers are shown.
     */
    private void showReportNumbersDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        View rootView = getLayoutInflater().inflate(R.layout.radiogroup_dialog, null);

        alertDialogBuilder.setView(rootView);
        final RadioGroup rg = rootView.findViewById(R.id.radio_group);
        final CheckBox checkBox = rootView.findViewById(R.id.checkBox);
        final ProgressBar pb = rootView.findViewById(R.id.topProgressBar);
        pb.setVisibility(View.INVISIBLE);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            UpdateRadioGroupTask radioGroupTask = new UpdateRadioGroupTask(checkBox, rg, pb);
            radioGroupTask.execute();
        });

        alertDialogBuilder.setPositiveButton("OK",
                (arg0, arg1) -> {
                    // Radio ids are assigned from 1 upward, and -1 means nothing is checked.
                    int selectedId = rg.getCheckedRadioButtonId();
                    // only when an item is selected
                    if (selectedId >= 0) {
                        // The id maps back to the button created for rfiNumbers index id minus 1,
                        // so its text is the chosen number.
                        RadioButton radioButton = rootView.findViewById(selectedId);
                        autoCompleteTextView.setText(radioButton.getText().toString());
                    }
                });

        alertDialogBuilder.setNegativeButton("Cancel",
                (arg0, arg1) -> arg0.cancel());

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        UpdateRadioGroupTask task = new UpdateRadioGroupTask(checkBox, rg, pb);
        task.execute();

    }

    /**
     * Proposes the highest loaded sequence number plus one; for example, with project "P1", short
     * name "SC" and a highest number of 41, it proposes "P1-SC-RFI-0042", and with nothing loaded
     * it proposes "P1-SC-RFI-0001".
     */
    private void showNewReportNo() {
        int maxSeq = 0;
        if (reportItems.size() > 0) {
            maxSeq = findMaxReportNumber();
        }
        String reportNumber = projectName + "-" + subconShortName + "-RFI-";
        // %04d pads to at least four digits; 12345 would stay five digits.
        String actualSeqNo = reportNumber + String.format(Locale.US, "%04d", maxSeq + 1);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("Report Number:");

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are given in pixels, so the spacing varies with screen density.
        params.setMargins(30, 20, 20, 20);

        EditText edt = new EditText(getActivity());
        edt.setLayoutParams(params);
        edt.setGravity(Gravity.TOP | Gravity.LEFT);
        edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        edt.setLines(1);
        edt.setMaxLines(1);
        edt.setText(actualSeqNo);

        layout.addView(edt);
        alertDialogBuilder.setView(layout);

        // The edited text is copied as is; it is checked for emptiness only when saving.
        alertDialogBuilder.setPositiveButton("OK",
                (arg0, arg1) -> autoCompleteTextView.setText(edt.getText().toString()));

        alertDialogBuilder.setNegativeButton("Cancel",
                (arg0, arg1) -> arg0.cancel());

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Collections.max throws on an empty list, which is why showNewReportNo calls this only when
     * reportItems has items.
     */
    private int findMaxReportNumber() {
        // The comparator orders items by seq_no_int in the same way as Integer.compare; among
        // equal values, which item wins makes no difference because only the number is returned.
        RfiMaster maxItem = Collections.max(reportItems, (o1, o2) -> {
            int ordering = 0;
            if (o1.getSeq_no_int() == o2.getSeq_no_int()) {
                ordering = 0;
            } else if (o1.getSeq_no_int() < o2.getSeq_no_int()) {
                ordering = -1;
            } else if (o1.getSeq_no_int() > o2.getSeq_no_int()) {
                ordering = 1;
            }
            return ordering;
        });

        return maxItem.getSeq_no_int();
    }

    private void updateEditTextDate(Calendar calendar, EditText editText) {
        // The US locale keeps the month abbreviation in English whatever the device language is.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyy", Locale.US);
        String date = sdf.format(calendar.getTime());
        editText.setText(date);
    }

    private void showToast(String msg) {
        // Does nothing once the fragment is detached and has no activity.
        FragmentActivity parent = getActivity();
        if (parent != null) {
            Toast toast = Toast.makeText(parent, msg,
                    Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * The background thread only posts indices; each onProgressUpdate runs on the UI thread and
     * adds one radio button, so the list and the progress bar grow together.
     */
    private class UpdateRadioGroupTask extends AsyncTask<String, Integer, String> {
        int itemsCount;
        RadioGroup rg;
        /**
         * Captured when the task is built and restored when it finishes; meanwhile the checkbox
         * reads "Updating..." and is disabled, so it cannot start a second run.
         */
        String oldTitle = "";
        CheckBox checkBox;
        ProgressBar pb;
        private UpdateRadioGroupTask(final CheckBox checkBox, final RadioGroup rg, ProgressBar pb) {
            this.checkBox = checkBox;
            this.rg = rg;
            this.pb = pb;
            oldTitle = checkBox.getText().toString();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears earlier buttons so that a toggle rebuilds the list instead of appending to
            // it.
            rg.removeAllViews();
            // Fixed before the loop starts: with the box checked, 35 numbers give 20 buttons,
            // while 12 numbers give 12 whether the box is checked or not.
            itemsCount = rfiNumbers.size();
            if (checkBox.isChecked() && rfiNumbers.size() > 20) {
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
            int i = values[0];
            // Progress is i plus 1, so after the last index the bar reaches its maximum of
            // itemsCount.
            pb.setProgress(i + 1);
            RadioButton radioButton = new RadioButton(getContext());
            radioButton.setText(rfiNumbers.get(i));
            // Ids start at 1 so the OK handler's check for a non-negative checked id finds these
            // buttons.
            radioButton.setId(i + 1);
            rg.addView(radioButton);
        }

        @Override
        protected String doInBackground(String... strings) {
            // With itemsCount at 0 the loop is skipped, and onPostExecute only restores the
            // checkbox.
            for (int i = 0; i < itemsCount; i++) {
                publishProgress(i);
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Hides the bar and gives the checkbox back its title and its ability to toggle.
            pb.setVisibility(View.INVISIBLE);
            checkBox.setEnabled(true);
            checkBox.setText(oldTitle);
        }
    }
}
