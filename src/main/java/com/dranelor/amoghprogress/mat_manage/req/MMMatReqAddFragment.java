/*
 * Shows a form for creating a new material transfer request for one subcontractor and posts it to
 * the project web API. The fragment reads the subcontractor from its arguments in onCreate, then
 * inflates the form once in onCreateView, reads the project from settings and starts the store,
 * discipline, area and request-number fetches. The fetched request numbers are kept in matReqItems
 * and matReqNums, which feed the autocomplete, the pick dialog and the suggested next number. On
 * save, the form is validated in a fixed order and then turned into string fields for a POST,
 * indexing the lists by each spinner's selected position.
 */
package com.dranelor.amoghprogress.mat_manage.req;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dranelor.amoghapiandroid.ServiceUtility;
import com.dranelor.amoghapiandroid.common.ProjectInfo;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.mat_mng_db.DisciplineMM;
import com.dranelor.amoghapiandroid.mat_mng_db.MatSubArea;
import com.dranelor.amoghapiandroid.mat_mng_db.mat_req.MM_MatReqUrls;
import com.dranelor.amoghapiandroid.mat_piping.transfer.MatTransferUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghapiandroid.web_api.PostAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.helpers.SpinnerHelper;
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

public class MMMatReqAddFragment extends Fragment implements View.OnClickListener {

    /**
     * Set from the saved project in onCreateView; the value 2 switches showNewReportNo to a
     * different number format.
     */
    private int projectId = 0;
    private String projectName = "";

    /**
     * Read from the fragment arguments; subconId narrows the request-number query and
     * subconShortName is embedded in suggested numbers.
     */
    private int subconId = 0;
    private String subconName = "";
    private String subconShortName = "";

    TextView txtSourceTitle;

    Spinner spnDiscipline, spnArea, spnSubArea;
    EditText edtIssueDate;
    EditText edtCreateBy;
    ImageView pickItemImageView, addImageView;
    Button btnSave, btnBack;
    Spinner fromStoreSpinner, toStoreSpinner;

    AutoCompleteTextView seqNoAutocomplete;

    ArrayAdapter<String> reqAutocompleteAdapter;

    /**
     * Both lists are rebuilt together by fetchReqNumbers and hold the same order after sorting.
     * matReqNums is the adapter's backing list, so it is cleared and refilled in place rather than
     * replaced.
     */
    List<MatReqMaster> matReqItems = new ArrayList<>();
    List<String> matReqNums = new ArrayList<>();

    /**
     * Passed to SpinnerHelper along with their spinners; getNewTransHashMap reads them by the
     * spinner's selected position, so each list must stay in step with its spinner's items.
     */
    ArrayList<DisciplineMM> disciplines = new ArrayList<>();
    ArrayList<SubconStore> fromStoreItems = new ArrayList<>();
    ArrayList<SubconStore> toStoreItems = new ArrayList<>();

    /**
     * Starts at the current time and keeps the last picked date, so reopening the picker shows
     * that date.
     */
    final Calendar createDateCalendar = Calendar.getInstance();

    /**
     * Cached so that a return from the back stack reuses the same view, and the fetches and
     * listeners in onCreateView run only once per fragment instance.
     */
    View fragmentView = null;

    /**
     * The argument keys written here are the ones onCreate reads back.
     */
    public static MMMatReqAddFragment newInstance(int subconId, String subconName, String subconShortName) {
        MMMatReqAddFragment fragment = new MMMatReqAddFragment();

        // Passing data to the fragment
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
        // Without arguments the subcontractor fields keep their defaults of 0 and empty strings.
        if (args != null) {
            subconId = args.getInt("subcon_id");
            subconName = args.getString("subcon_name");
            subconShortName = args.getString("subcon_short_name");
        }
    }

    @SuppressLint("ResourceType")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Returning the cached view skips re-inflation and avoids a second round of network
        // requests.
        if (fragmentView != null) return fragmentView;

        FragmentActivity ac = getActivity();

        if (ac instanceof ActiveDeviceActivity) {
            ActiveDeviceActivity aac = (ActiveDeviceActivity) ac;
            aac.setActionBarTitle("Material Transfer");
        }

        fragmentView = inflater.inflate(R.layout.fragment_mm_mat_req_add, container, false);

        ProjectInfo project = SettingsUtility.getProject(getActivity());
        this.projectId = project.projectId;
        this.projectName = project.projectName;

        // Controls must be bound before anything below touches them. setAutocompleteTextViews also
        // has to create the adapter before fetchReqNumbers' callback calls notifyDataSetChanged on
        // it.
        findUiControls();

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

        updateSpinners();

        return fragmentView;
    }

    private void findUiControls()
    {
        txtSourceTitle = fragmentView.findViewById(R.id.txtSourceTitle);

        spnDiscipline = (Spinner) fragmentView.findViewById(R.id.spnDiscipline);
        spnArea = (Spinner) fragmentView.findViewById(R.id.spnArea);
        spnSubArea = (Spinner) fragmentView.findViewById(R.id.spnSubArea);

        edtIssueDate = (EditText) fragmentView.findViewById(R.id.edtIssueDate);
        edtCreateBy = (EditText) fragmentView.findViewById(R.id.edtCreateBy);

        seqNoAutocomplete = (AutoCompleteTextView) fragmentView.findViewById(R.id.seqNoAutocomplete);

        fromStoreSpinner = (Spinner) fragmentView.findViewById(R.id.fromStoreSpinner);
        toStoreSpinner = (Spinner) fragmentView.findViewById(R.id.toStoreSpinner);

        addImageView = (ImageView) fragmentView.findViewById(R.id.addImageView);
        pickItemImageView = (ImageView) fragmentView.findViewById(R.id.pickItemImageView);

        btnSave = (Button) fragmentView.findViewById(R.id.btnSave);
        btnBack = (Button) fragmentView.findViewById(R.id.btnBack);
    }

    private void updateSpinners() {
        // Each helper call gets the spinner, the list it fills, and 0 as the last argument.
        SpinnerHelper.fetchStores(getContext(), projectId, fromStoreSpinner, fromStoreItems, 0);
        SpinnerHelper.fetchStores(getContext(), projectId, toStoreSpinner, toStoreItems, 0);
        SpinnerHelper.fetchDisciplines_MM(getContext(), projectId, spnDiscipline, disciplines, 0);

        updateAreaSpinner();
    }

    /**
     * Issues one GET for the project's sub-areas. The sub-area spinner gets every row's sub_area
     * in response order, duplicates kept, while the area spinner gets the distinct area values in
     * HashSet order. For rows (A,S1), (A,S2), (B,S3), sub-areas show S1, S2, S3 and areas show A
     * and B in unspecified order. The two spinners are not linked to each other.
     */
    private void updateAreaSpinner() {
        Context context = getContext();

        final ArrayList<MatSubArea> items = new ArrayList<>();

        GetAsyncTask request = new GetAsyncTask(context, result -> {
            items.clear();
            try {
                JSONArray jArray = new JSONArray(result);
                for (int i = 0; i < jArray.length(); i++) {
                    MatSubArea item = MatSubArea.fromJson(jArray.getJSONObject(i));
                    items.add(item);
                }

                // Sub-Area
                ArrayAdapter<String> spinnerArrayAdapter = null;

                // The array is sized to the row count, so each parsed row fills exactly one slot.
                String[] spnrItems = new String[items.size()];
                Set<String> spinnerSet = new HashSet<String>();

                int ij = 0;
                for (MatSubArea item : items) {
                    spnrItems[ij] = item.sub_area;
                    if (!spinnerSet.contains(item.area)) {
                        spinnerSet.add(item.area);
                    }
                    ij++;
                }

                spinnerArrayAdapter = new ArrayAdapter<>(context,
                        android.R.layout.simple_spinner_item, spnrItems);
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnSubArea.setAdapter(spinnerArrayAdapter);
                spinnerArrayAdapter.notifyDataSetChanged();

                // Area
                ArrayAdapter<String> areaSpinnerArrayAdapter = null;
                String[] areaSpnrItems = spinnerSet.toArray(new String[0]);

                areaSpinnerArrayAdapter = new ArrayAdapter<>(context,
                        android.R.layout.simple_spinner_item, areaSpnrItems);
                areaSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnArea.setAdapter(areaSpinnerArrayAdapter);
                areaSpinnerArrayAdapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
                showToast("Failed to load areas!");
            }
        });

        // Locale.US keeps the project id in ASCII digits in the URL path.
        String urlSubAreas = String.format(Locale.US, ServiceUtility.getBaseUrlProjectApi(context) + "MatSubArea/%d/", projectId);
        request.execute(urlSubAreas);
    }

    private void setAutocompleteTextViews() {
        FragmentActivity activity = getActivity();

        reqAutocompleteAdapter = new ArrayAdapter<>(activity, R.layout.autocomplete_simple_blue, this.matReqNums);
        // Suggestions appear only after three characters are typed.
        seqNoAutocomplete.setThreshold(3);
        seqNoAutocomplete.setAdapter(reqAutocompleteAdapter);
        seqNoAutocomplete.setTextColor(Color.BLACK);

        fetchReqNumbers();
    }

    /**
     * Only the save and back buttons register this listener, so any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnBack) {
            closeFragment();
        } else if (id == R.id.btnSave) {
            saveNewTrans();
        }
    }

    private void updateCalendars() {
        // SetDate
        final DatePickerDialog.OnDateSetListener createDate = (view1, year, monthOfYear, dayOfMonth) -> {
            createDateCalendar.set(Calendar.YEAR, year);
            createDateCalendar.set(Calendar.MONTH, monthOfYear);
            createDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateEditTextDate(createDateCalendar, edtIssueDate);
        };

        edtIssueDate.setOnClickListener(v -> new DatePickerDialog(getActivity(), createDate, createDateCalendar
                .get(Calendar.YEAR), createDateCalendar.get(Calendar.MONTH),
                createDateCalendar.get(Calendar.DAY_OF_MONTH)).show());
    }

    /**
     * A successful or failed POST only shows a toast; the fragment stays open and the
     * request-number lists are not refetched.
     */
    private void saveNewTrans() {
        FragmentActivity activity = getActivity();

        // The checks run in order, and the first failure shows a toast and posts nothing. Only the
        // text fields and the store, discipline and area selections are checked here.
        if (seqNoAutocomplete.getText().toString().trim().isEmpty()) {
            showToast("Enter Transfer number!");
            return;
        } else if (edtIssueDate.getText().toString().trim().isEmpty()) {
            showToast("Enter date!");
            return;
        } else if (fromStoreSpinner.getSelectedItem() == null) {
            showToast("Select fromStore!");
            return;
        } else if (toStoreSpinner.getSelectedItem() == null) {
            showToast("Select to Store!");
            return;
        } else if (spnDiscipline.getSelectedItemPosition() < 0
                || spnDiscipline.getSelectedItemPosition() >= disciplines.size()) {
            showToast("Select discipline!");
            return;
        } else if (spnSubArea.getSelectedItem() == null) {
            showToast("Select sub area!");
            return;
        } else if (spnArea.getSelectedItem() == null) {
            showToast("Select area!");
            return;
        }

        String urlAddMaster = MM_MatReqUrls.addMasterUrl(getContext(), projectId);
        HashMap<String, String> newTransMap;
        newTransMap = getNewTransHashMap();

        PostAsyncTask postAsyncTask = new PostAsyncTask(activity, newTransMap,
                postExStatusCode -> {
                    // Either 200 or 201 counts as success; any other code is shown in the failure
                    // toast.
                    if (postExStatusCode==HttpURLConnection.HTTP_OK ||
                            postExStatusCode == HttpURLConnection.HTTP_CREATED) {
                        Toast.makeText(activity, "Material Transfer Saved!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "Failed to Save Material Transfer!, Response: " +
                                        postExStatusCode,
                                Toast.LENGTH_SHORT).show();

                    }
                }
        );
        postAsyncTask.execute(urlAddMaster);
    }

    /**
     * Every value is sent as a string. The source store is sent by name, but the destination store
     * and discipline are sent by id. area_l1 carries the sub-area and area_l2 the area. create_by
     * is sent as typed and may be empty, and remarks is always empty.
     */
    @NonNull
    private HashMap<String, String> getNewTransHashMap() {
        String mat_req_no = seqNoAutocomplete.getText().toString();
        String mat_req_date = edtIssueDate.getText().toString();

        // The store spinners were only checked for a non-null selection, so this lookup expects
        // the store lists to match the spinner items.
        String req_from_name = fromStoreItems.get(fromStoreSpinner.getSelectedItemPosition()).getStoreName();
        int req_to_store_id = toStoreItems.get(toStoreSpinner.getSelectedItemPosition()).getStoreId();
        int discipline_id = disciplines.get(spnDiscipline.getSelectedItemPosition()).id;

        String area_l1_name = spnSubArea.getSelectedItem().toString();
        String area_l2_name = spnArea.getSelectedItem().toString();

        HashMap<String, String> map = new HashMap<>();

        map.put("proj_id", "" + projectId);
        map.put("mat_req_no", mat_req_no);
        map.put("create_by", edtCreateBy.getText().toString());
        map.put("mat_req_date", mat_req_date);
        map.put("req_from", req_from_name);
        map.put("req_to_store_id", "" + req_to_store_id);
        map.put("discipline_id", "" + discipline_id);
        map.put("area_l1", area_l1_name);
        map.put("area_l2", area_l2_name);
        map.put("remarks", "");

        return map;
    }

    /**
     * Tests one element; filter keeps the elements for which it returns true.
     */
    private interface Predicate<T> {
        boolean apply(T type);
    }
    /**
     * Copies matching elements into a new ArrayList in the source's iteration order; an empty
     * source gives an empty result, and the source is left unchanged.
     */
    public static <T> Collection<T> filter(Collection<T> target, Predicate<T> predicate) {
        Collection<T> result = new ArrayList<T>();
        for (T element : target) {
            if (predicate.apply(element)) {
                result.add(element);
            }
        }
        return result;
    }
    /**
     * Publishes the trimmed number under "new_mrir_no" to listeners of "add_new_mrir" on the
     * parent manager, even when the field is empty. The fragment pops itself only if the back
     * stack has an entry.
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
     * Clears both lists before parsing, so a failed parse leaves them empty or partly filled. Rows
     * are sorted case-insensitively by mat_req_no, so "b-2" and "A-1" become "A-1", "b-2", and
     * matReqNums is filled in that order. When the URL is empty no request is made and the lists
     * keep their previous contents.
     */
    private void fetchReqNumbers() {
        GetAsyncTask request = new GetAsyncTask(getActivity(), result ->
        {
            matReqItems.clear();
            matReqNums.clear();

            try {
                JSONArray jArray = new JSONArray(result);
                for (int i = 0; i < jArray.length(); i++) {
                    MatReqMaster matReqMaster = MatReqMaster.fromJson(jArray.getJSONObject(i));
                    matReqItems.add(matReqMaster);
                }

                matReqItems.sort((lMatReq, rMatReq) -> lMatReq.mat_req_no.compareToIgnoreCase(rMatReq.mat_req_no));

                for (MatReqMaster matReqItem : matReqItems) {
                    matReqNums.add(matReqItem.mat_req_no);
                }

                reqAutocompleteAdapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
                showToast("Failed to load request numbers!");
            }
        });

        String remoteUrl = MM_MatReqUrls.masterUrl(getContext(), projectId, subconId);
        if (!remoteUrl.isEmpty()) {
            request.execute(remoteUrl);
        }
    }

    /**
     * Fills a radio list of the known request numbers in a dialog. The list is built once right
     * after the dialog is shown and rebuilt whenever the checkbox changes; while it is checked,
     * only the first 20 numbers are listed.
     */
    private void showReportNumbersDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") final View dialogView = inflater.inflate(R.layout.radiogroup_dialog, null);
        dialogBuilder.setView(dialogView);

        // findViewById on the inflated dialog view, not on the Activity
        RadioGroup rg = dialogView.findViewById(R.id.radio_group);

        CheckBox checkBox = dialogView.findViewById(R.id.checkBox);
        ProgressBar pb = dialogView.findViewById(R.id.topProgressBar);

        pb.setVisibility(View.INVISIBLE);
        checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
            new UpdateRadioGroupTask(checkBox, rg, pb).execute();
        });

        dialogBuilder.setPositiveButton("OK", (dialog, whichButton) -> {
            int selectedId = rg.getCheckedRadioButtonId();
            // getCheckedRadioButtonId returns -1 when nothing is chosen; button ids start at 1, so
            // any real choice passes.
            if (selectedId >= 0) {
                RadioButton radioButton = (RadioButton) dialogView.findViewById(selectedId);
                seqNoAutocomplete.setText(radioButton.getText().toString());
            }
        });
        dialogBuilder.setNegativeButton("Cancel", (dialog, whichButton) -> {
            dialog.cancel();
        });

        dialogBuilder.show();

        new UpdateRadioGroupTask(checkBox, rg, pb).execute();
    }

    /**
     * The background step only publishes indices. onProgressUpdate then creates each radio button
     * on the UI thread, so all view work stays on the main thread while the list fills in one
     * button per update.
     */
    private class UpdateRadioGroupTask extends AsyncTask<String, Integer, String> {
        int itemsCount;
        String oldTitle = "";

        CheckBox checkBox;
        RadioGroup rg;
        ProgressBar pb;

        private UpdateRadioGroupTask(CheckBox checkBox, RadioGroup rg, ProgressBar pb) {
            super();
            this.checkBox = checkBox;
            this.rg = rg;
            this.pb = pb;
            // The label is captured before onPreExecute changes it to "Updating...". The checkbox
            // stays disabled while a task runs, so a new task constructed after a checkbox change
            // captures the real label.
            this.oldTitle = checkBox.getText().toString();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Removing old buttons first lets a rerun replace the list instead of appending to it.
            rg.removeAllViews();
            itemsCount = matReqNums.size();
            if (checkBox.isChecked()) {
                // With 35 numbers, a checked box gives 20 buttons and an unchecked box gives 35.
                if (matReqNums.size() > 20) itemsCount = 20;
            }

            checkBox.setText("Updating...");
            checkBox.setEnabled(false);

            pb.setMax(itemsCount);
            pb.setProgress(0);
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int counter = values[0];
            // Progress is counter plus one, so the last index, for example 19 of 20, fills the bar
            // to its maximum.
            pb.setProgress(counter + 1);

            RadioButton rbn = new RadioButton(getContext());
            rbn.setText(matReqNums.get(counter));
            // Ids run from 1 to the item count, which keeps them positive and maps id n back to
            // matReqNums index n-1.
            rbn.setId(counter + 1);
            rg.addView(rbn);
        }

        @Override
        protected String doInBackground(String... params) {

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
     * Suggests the next number as the highest seq_no plus one, or 1 when no requests are loaded,
     * zero-padded to four digits. A highest value of 41 gives
     * "<projectName>-<short>-MAT-TRANS-0042", or "MAT-REQ-<short>-MAT-TRANS-0042" for project 2.
     * Numbers above 9999 print all their digits. If fetchReqNumbers has not finished yet, the
     * suggestion is 0001. The user can edit the number before OK copies it to the field.
     */
    private void showNewReportNo() {

        int newItemSeqNumber = 0;
        if (matReqItems.size() > 0) {
            int maxSeqNumber = findMaxReportNumber();
            newItemSeqNumber = maxSeqNumber + 1;
        } else {
            newItemSeqNumber = 0 + 1;
        }

        String newReportNo = "";
        if (projectId == 2) {
            // Project 2 leaves the project name out of the report no.
            newReportNo = "MAT-REQ-" + subconShortName + "-MAT-TRANS-" + String.format(Locale.US, "%04d", newItemSeqNumber);
        } else {
            newReportNo = projectName + "-" + subconShortName + "-MAT-TRANS-" + String.format(Locale.US, "%04d", newItemSeqNumber);
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setTitle("Transfer Number:");

        LinearLayout lay = new LinearLayout(getActivity());
        lay.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams typical = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        typical.setMargins(30, 20,
                20, 20);

        final EditText input = new EditText(getActivity());
        input.setTextSize(14);
        input.setLayoutParams(typical);
        input.setGravity(Gravity.TOP | Gravity.START);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setLines(1);
        input.setMaxLines(1);
        input.setText(newReportNo);

        lay.addView(input);

        alert.setView(lay);

        alert.setPositiveButton("OK", (dialog, whichButton) -> {
            String value = input.getText().toString();
            seqNoAutocomplete.setText(value);
        });

        alert.setNegativeButton("Cancel", (dialog, whichButton) -> {
            // Canceled.
            dialog.cancel();
        });

        alert.show();
    }

    /**
     * Compares seq_no numerically, so a request with seq_no 10 ranks above one with 9 whatever
     * their text numbers. Collections.max throws on an empty list, which is why showNewReportNo
     * checks the size first.
     */
    private int findMaxReportNumber() {

        MatReqMaster maxValue = Collections.max(matReqItems, (o1, o2) -> {
            if (o1.seq_no == o2.seq_no) return 0;
            else if (o1.seq_no < o2.seq_no) return -1;
            else if (o1.seq_no > o2.seq_no) return 1;
            return 0;
        });

        int maxNum = maxValue.seq_no;

        return maxNum;
    }

    private void updateEditTextDate(Calendar localDateCalendar, EditText editText) {
        // Locale.US gives English month abbreviations. For SimpleDateFormat, a year pattern other
        // than two letters prints the full year, so this produces a two-digit day, a short month
        // and a four-digit year, such as 05-Mar followed by the year.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyy", Locale.US);
        editText.setText(sdf.format(localDateCalendar.getTime()));
    }

    /**
     * Does nothing when the fragment has no activity, for example when a network callback arrives
     * after the user has left the screen.
     */
    private void showToast(String message) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }
}
