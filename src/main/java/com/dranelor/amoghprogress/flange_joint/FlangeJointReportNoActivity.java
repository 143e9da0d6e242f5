/*
 * Screen where the user picks a flange joint work activity, a report number and a report date
 * before moving on to FlangeJointScanActivity. Checking an activity sets activityId and
 * activityName and fetches that activity's existing report numbers for the current project. The
 * fetch callback refills reportItems and reportNumbers, which feed the autocomplete box, the pick
 * dialog and the next-number suggestion. Both lists stay empty until an activity is checked and a
 * fetch succeeds. Next checks the selection and both text fields, then starts the scan screen with
 * the four extras.
 */
package com.dranelor.amoghprogress.flange_joint;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghapiandroid.url_helper.FlangeJointServiceUrl;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.models.CommonIdNameItem;
import com.dranelor.amoghprogress.models.subcon.SubconReportNumber;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlangeJointReportNoActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Extra keys under which onClick passes the chosen activity code, its name, and the report
     * date and number to FlangeJointScanActivity.
     */
    public static final String ACTIVITY_CODE_EXTRA = "activity_id";
    public static final String ACTIVITY_NAME_EXTRA = "activity_name";
    public static final String REPORT_DATE_EXTRA = "report_date";
    public static final String REPORT_NO_EXTRA = "report_no";

    /**
     * Activity codes are sent to the report-number service and also used as radio button view ids,
     * so a checked button's id equals its code.
     */
    public static final int ACTIVITY_CODE_CLEANING = 1;
    public static final int ACTIVITY_CODE_ALIGN = 2;
    public static final int ACTIVITY_CODE_TIGTENING = 3;
    public static final int ACTIVITY_CODE_TORQUE_REP1 = 4;
    public static final int ACTIVITY_CODE_LEAK_TEST = 5;

    /**
     * Activity choices in radio button order. The checked-change listener maps a button's child
     * index back into this list, so the list and the group must be filled in the same order, and
     * the group must hold no other children.
     */
    ArrayList<CommonIdNameItem> itemsList;

    ImageView pickItemImageView, addImageView;
    RadioGroup rgActivity;
    AutoCompleteTextView autoCompleteTextView;
    EditText edtReportDate;
    Button btnBack, btnNext;

    int projectId = 0;
    int activityId = 0;
    String activityName = "";
    /**
     * Prefix for the suggested new report number built in showNewReportNo.
     */
    String reportPrefix = "REP-";

    /**
     * Holds the last picked date so the picker reopens there; it starts at the current time,
     * matching the default text.
     */
    final Calendar calendar1 = Calendar.getInstance();

    /**
     * Parsed service rows, sorted by seqNo from high to low after each fetch; reportNumbers holds
     * their report numbers in the same order.
     */
    List<SubconReportNumber> reportItems = new ArrayList<>();
    private List<String> reportNumbers = new ArrayList<>();
    ArrayAdapter<String> autoCompleteAdapter;

    public FlangeJointReportNoActivity() {
        itemsList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        setContentView(R.layout.activity_flange_joint_report_no);
        setTitle("Flange Joint Report");

        rgActivity = findViewById(R.id.rgActivity);

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        projectId = SettingsUtility.getProject(this).projectId;

        // Must run after rgActivity is looked up, because it adds the buttons to it.
        updateActivityRadioGroup();

        autoCompleteTextView = findViewById(R.id.autoCompleteTextView);
        // The adapter wraps reportNumbers, but filtering the typed text leaves it with copies, so
        // fetchReportNumbers sets a new adapter on the refilled list.
        autoCompleteAdapter = new ArrayAdapter<String>(this, R.layout.autocomplete_simple_blue, reportNumbers);
        // With a threshold of 1, suggestions appear after the first typed character.
        autoCompleteTextView.setThreshold(1);
        autoCompleteTextView.setAdapter(autoCompleteAdapter);
        autoCompleteTextView.setTextColor(Color.BLACK);

        addImageView = findViewById(R.id.addImageView);
        addImageView.setOnClickListener(v -> showNewReportNo());

        pickItemImageView = findViewById(R.id.pickItemImageView);
        pickItemImageView.setOnClickListener(v -> showReportNumbersDialog());

        // Set after the buttons are added, so building the group triggers no fetch. Each later
        // check sends a new request. Checking "Tightening", the third child, gives index 2 and
        // activity code 3.
        rgActivity.setOnCheckedChangeListener((group, checkedId) -> {
            View radioButton = rgActivity.findViewById(checkedId);
            int index = rgActivity.indexOfChild(radioButton);
            activityId = itemsList.get(index).getItemId();
            activityName = itemsList.get(index).getItemName();
            fetchReportNumbers();
        });

        edtReportDate = findViewById(R.id.edtReportDate);

        // Used for both the default date and picked dates; Locale.US keeps month abbreviations in
        // English whatever the device language.
        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        String todayDate = sdf.format(new Date());
        edtReportDate.setText(todayDate);

        // The picker's month is zero-based like Calendar.MONTH, so it is stored as given.
        final DatePickerDialog.OnDateSetListener date1 = (picker, year, month, day) -> {
            calendar1.set(Calendar.YEAR, year);
            calendar1.set(Calendar.MONTH, month);
            calendar1.set(Calendar.DAY_OF_MONTH, day);

            Date date = calendar1.getTime();
            edtReportDate.setText(sdf.format(date));
        };

        // The picker opens at calendar1's values, which means the last picked date or today.
        edtReportDate.setOnClickListener(v -> new DatePickerDialog(this, date1, calendar1.get(Calendar.YEAR), calendar1.get(Calendar.MONTH), calendar1.get(Calendar.DAY_OF_MONTH)).show());
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btnBack) {
            this.finish();
        } else if (id == R.id.btnNext) {
            // activityId stays 0 until a button is checked, because every code starts at 1.
            if (activityId <= 0) {
                Toast.makeText(this, "Select activity!", Toast.LENGTH_LONG).show();
                return;
            }

            // Both fields only need to be non-blank; the report number may be any typed text, not
            // just a fetched one.
            if (TextHelper.isNullOrEmptyOrSpace(edtReportDate.getText().toString()) || TextHelper.isNullOrEmptyOrSpace(autoCompleteTextView.getText().toString())) {
                Toast.makeText(this, "Enter report number and date!", Toast.LENGTH_LONG).show();
                return;
            }

            Intent intent = new Intent(this, FlangeJointScanActivity.class);
            intent.putExtra(ACTIVITY_CODE_EXTRA, activityId);
            intent.putExtra(ACTIVITY_NAME_EXTRA, activityName);

            intent.putExtra(REPORT_DATE_EXTRA, edtReportDate.getText().toString());
            intent.putExtra(REPORT_NO_EXTRA, autoCompleteTextView.getText().toString());

            startActivity(intent);
        }
    }

    /**
     * The callback clears both lists before parsing, so an empty array leaves them empty. If the
     * URL helper returns an empty string, no request is made and the lists keep whatever the
     * previous activity loaded.
     */
    private void fetchReportNumbers() {
        GetAsyncTask getAsyncTask = new GetAsyncTask(this, result -> {
            reportItems.clear();
            reportNumbers.clear();

            try {
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);

                    SubconReportNumber obj = new SubconReportNumber();
                    obj.setReportNumber(jsonObject.getString("reportNumber"));
                    obj.setReportDate(jsonObject.getString("reportDate"));
                    obj.setSeqNo(jsonObject.getInt("seqNo"));

                    reportItems.add(obj);
                }

                // Orders by seqNo from high to low, so the newest numbers come first: seqNos 3, 7,
                // 5 become 7, 5, 3.
                Collections.sort(reportItems, (obj1, obj2) -> {
                    if (obj1.getSeqNo() == obj2.getSeqNo())
                        return 0;
                    else if (obj1.getSeqNo() > obj2.getSeqNo())
                        return -1;
                    else if (obj1.getSeqNo() < obj2.getSeqNo())
                        return 1;
                    else
                        return 0;
                });

                for (SubconReportNumber obj : reportItems) {
                    reportNumbers.add(obj.getReportNumber());
                }

                autoCompleteAdapter = new ArrayAdapter<String>(this, R.layout.autocomplete_simple_blue, reportNumbers);
                autoCompleteTextView.setAdapter(autoCompleteAdapter);
            } catch (Exception e) {
                e.printStackTrace();
                reportItems.clear();
                reportNumbers.clear();
                Toast.makeText(this, "Could not load report numbers!", Toast.LENGTH_LONG).show();
            }
        });

        String url = FlangeJointServiceUrl.getReportNumberUrl(getApplicationContext(), activityId, projectId);
        if (!url.isEmpty()) {
            getAsyncTask.execute(url);
        }
    }

    /**
     * Opens a dialog whose radio group UpdateRadioGroupTask fills from reportNumbers. The task
     * first runs right after the dialog is shown, and again on each checkbox toggle, with or
     * without the 20-item cap.
     */
    private void showReportNumbersDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.radiogroup_dialog, null);
        builder.setView(view);
        final RadioGroup radioGroup = view.findViewById(R.id.radio_group);

        CheckBox checkBox = view.findViewById(R.id.checkBox);

        ProgressBar progressBar = view.findViewById(R.id.topProgressBar);
        progressBar.setVisibility(View.INVISIBLE);

        // Each toggle starts a new task; the task disables the checkbox while it runs.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> new UpdateRadioGroupTask(checkBox, radioGroup, progressBar).execute());

        builder.setPositiveButton("OK", (dialog, which) -> {
            int selectedId = radioGroup.getCheckedRadioButtonId();
            // getCheckedRadioButtonId returns -1 when nothing is checked; task button ids start at
            // 1, so this test separates the two cases.
            if (selectedId >= 0) {
                RadioButton rb = view.findViewById(selectedId);
                autoCompleteTextView.setText(rb.getText().toString());
            }
        });

        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());

        builder.show();
        new UpdateRadioGroupTask(checkBox, radioGroup, progressBar).execute();
    }

    /**
     * The comparator orders by seqNo from low to high, so Collections.max returns the highest one.
     * It throws NoSuchElementException on an empty list, which is why showNewReportNo checks the
     * size first.
     */
    private int findMaxReportNumber() {
        Comparator<SubconReportNumber> comparator = new Comparator<SubconReportNumber>() {
            @Override
            public int compare(SubconReportNumber o1, SubconReportNumber o2) {
                if (o1.getSeqNo() == o2.getSeqNo())
                    return 0;
                else if (o1.getSeqNo() < o2.getSeqNo())
                    return -1;
                else if (o1.getSeqNo() > o2.getSeqNo())
                    return 1;

                return 0;
            }
        };

        SubconReportNumber reportNumber = (SubconReportNumber) Collections.max(reportItems, comparator);
        return reportNumber.getSeqNo();
    }

    private void showNewReportNo() {
        // A highest seqNo of 12 suggests "REP-0013", and no items suggests "REP-0001". %04d pads
        // to at least four digits, so 9999 becomes "REP-10000".
        int maxNumber = (reportItems.size() > 0) ? findMaxReportNumber() : 0;

        final String nextReportNumber = reportPrefix + String.format(Locale.US, "%04d", maxNumber + 1);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Report Number:");

        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(30, 20, 20, 20);

        final EditText textView = new EditText(this);
        textView.setLayoutParams(lp);
        textView.setGravity(Gravity.TOP | Gravity.LEFT);
        textView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        textView.setLines(1);
        textView.setMaxLines(1);
        textView.setText(nextReportNumber);
        ll.addView(textView);

        alertDialogBuilder.setView(ll);
        // OK copies whatever the user left in the box, edited or not.
        alertDialogBuilder.setPositiveButton("OK", (dialog, which) -> autoCompleteTextView.setText(textView.getText().toString()));
        alertDialogBuilder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());

        // create alert dialog
        final AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Fills itemsList and the group in the same order, with each button id set to its activity
     * code from 1 to 5.
     */
    private void updateActivityRadioGroup() {
        itemsList.add(new CommonIdNameItem(ACTIVITY_CODE_CLEANING, "Cleaning"));
        itemsList.add(new CommonIdNameItem(ACTIVITY_CODE_ALIGN, "Alignment"));
        itemsList.add(new CommonIdNameItem(ACTIVITY_CODE_TIGTENING, "Tightening"));
        itemsList.add(new CommonIdNameItem(ACTIVITY_CODE_TORQUE_REP1, "Torque Report"));
        itemsList.add(new CommonIdNameItem(ACTIVITY_CODE_LEAK_TEST, "Leak Test Report"));

        for (CommonIdNameItem item : itemsList) {
            RadioButton rb = new RadioButton(this);
            rb.setText(item.getItemName());
            rb.setId(item.getItemId());
            rgActivity.addView(rb);
        }
    }

    /**
     * Rebuilds the dialog's radio group from reportNumbers. doInBackground only publishes indices,
     * and each button is created in onProgressUpdate on the UI thread, which also advances the
     * progress bar.
     */
    public class UpdateRadioGroupTask extends AsyncTask<String, Integer, String> {
        RadioGroup rg;
        CheckBox checkBox;
        ProgressBar pb;
        int itemsCount;
        /**
         * Saved so the checkbox label can be restored after it shows "Updating...".
         */
        String oldTitle = "";

        public UpdateRadioGroupTask(CheckBox checkBox, RadioGroup rg, ProgressBar progressBar) {
            this.checkBox = checkBox;
            this.rg = rg;
            pb = progressBar;

            oldTitle = checkBox.getText().toString();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Clears the old buttons so that a rerun replaces the list instead of adding to it.
            rg.removeAllViews();

            // With 35 report numbers, a checked box shows 20 and an unchecked box shows all 35.
            itemsCount = reportNumbers.size();
            if (checkBox.isChecked() && reportNumbers.size() > 20)
                itemsCount = 20;

            checkBox.setText("Updating...");
            checkBox.setEnabled(false);

            pb.setMax(itemsCount);
            pb.setProgress(0);
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int value = values[0];

            // Adding 1 makes the last index reach the bar's maximum.
            pb.setProgress(value + 1);

            RadioButton rb = new RadioButton(FlangeJointReportNoActivity.this);
            rb.setText(reportNumbers.get(value));
            // Ids run from 1 to itemsCount; since reportNumbers is sorted from high to low seqNo,
            // id 1 is the newest report number.
            rb.setId(value + 1);
            rg.addView(rb);
        }

        @Override
        protected String doInBackground(String... params) {
            for (int i = 0; i < itemsCount; i++) {
                publishProgress(i);
            }

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Runs after every index is published: hides the bar and restores the checkbox so the
            // user can toggle again.
            pb.setVisibility(View.INVISIBLE);

            checkBox.setEnabled(true);
            checkBox.setText(oldTitle);
        }
    }
}
