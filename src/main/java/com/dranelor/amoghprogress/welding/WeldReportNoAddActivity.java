/*
 * Form for creating a welding report header for one subcontractor. The report number is pre-filled
 * from the caller's NEW_REP_NO extra, the issue date is picked in a date dialog, and the inspector
 * spinner is filled by SpinnerHelperWelding for this project and subcontractor. Saving checks the
 * fields, posts them as form values, and on HTTP 200 or 201 sets RESULT_OK so the list screen
 * reloads.
 */
package com.dranelor.amoghprogress.welding;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.web_api.PostAsyncTask;
import com.dranelor.amoghapiandroid.welding.WeldReportNoUrls;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.helpers.SpinnerHelperWelding;
import com.dranelor.amoghprogress.models.subcon.SubconInspector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class WeldReportNoAddActivity extends AppCompatActivity  implements View.OnClickListener {
    private int subconId ;
    private String subconName;
      int shopOrField ;
    private int projectId;
    private Button btnSave;

    /**
     * Filled together with the spinner by fetchWeldInspectors; getNewTransHashMap reads the
     * selected inspector by spinner position, so the two must stay in the same order.
     */
    ArrayList<SubconInspector> inspectors = new ArrayList<>();

    TextView edtReportNo;
    EditText edtIssueDate;
    EditText edtCreateBy;
    Spinner inspectorSpinner;

    /**
     * Starts at the current date and keeps the last picked date, so reopening the picker shows the
     * previous choice.
     */
    final Calendar createDateCalendar = Calendar.getInstance();

    public WeldReportNoAddActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weld_report_no_add);

        projectId = SettingsUtility.getProject(this).projectId;

        Intent intent = getIntent();
        this.subconId = intent.getIntExtra(WeldReportNoActivity.SUBCON_ID_KEY, 0);
        this.subconName = intent.getStringExtra(WeldReportNoActivity.SUBCON_NAME_KEY);
        this.shopOrField = intent.getIntExtra("activityLocation", 0);
        String newMrirNo = intent.getStringExtra(WeldReportNoActivity.NEW_REP_NO);

        this.setTitle(String.format("Welding (%s)", subconName));

        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);

        edtReportNo = (TextView) findViewById(R.id.edtReportNo);
        edtReportNo.setText(newMrirNo);
        inspectorSpinner = (Spinner) findViewById(R.id.inspectorSpinner);
        edtIssueDate=(EditText) findViewById(R.id.edtIssueDate);
        edtCreateBy=(EditText) findViewById(R.id.edtCreateBy);

        updateCalendars();
        SpinnerHelperWelding.fetchWeldInspectors(this, projectId, subconId, inspectorSpinner,inspectors);
    }

    /**
     * Each picked date is written into createDateCalendar and shown in the issue date field, which
     * is what save later sends.
     */
    private void updateCalendars() {
        DatePickerDialog.OnDateSetListener createDate = (view, year, month, day) -> {
            createDateCalendar.set(Calendar.YEAR, year);
            createDateCalendar.set(Calendar.MONTH, month);
            createDateCalendar.set(Calendar.DAY_OF_MONTH, day);
            updateEditTextDate(createDateCalendar, edtIssueDate);
        };

        edtIssueDate.setOnClickListener(x -> {
            new DatePickerDialog(this, createDate, createDateCalendar
                    .get(Calendar.YEAR), createDateCalendar.get(Calendar.MONTH), createDateCalendar.get(Calendar.DAY_OF_MONTH)).show();
        });
    }

    private void updateEditTextDate(Calendar date_ordered, EditText edtDate) {
        // With "yyy", SimpleDateFormat still prints a four-digit year in full, so the text matches
        // what the "dd-MMM-yyyy" pattern would give.
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MMM-yyy", Locale.US);
        edtDate.setText(sdfDate.format(date_ordered.getTime()));
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.btnSave) {
            save();
        }
    }

    /**
     * Returns without a message when no inspector is selected. Otherwise it checks the report
     * number and date for blank text before posting.
     */
    private void save() {

        Spinner spinner = (Spinner) findViewById(R.id.inspectorSpinner);
        if (spinner.getSelectedItem() == null) {
            return;
        }


        Date currentTime = new Date();
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        String issueDate = sdfDate.format(currentTime);

        if (edtReportNo.getText().toString().trim().isEmpty()) {
            showToast("Enter Report number!");
            return;
        }
        if (edtIssueDate.getText().toString().trim().isEmpty()) {
            showToast("Enter date!");
            return;
        }
        if (spinner.getSelectedItem() == null) {
            showToast("Select Inspector!");
            return;
        }

        String url = WeldReportNoUrls.addReportNoUrl(this, projectId);


        HashMap<String, String> hashMap = getNewTransHashMap();

        PostAsyncTask task = new PostAsyncTask(this, hashMap, r -> {

            // Only 200 and 201 count as success. RESULT_OK is what makes WeldReportNoActivity
            // fetch its list again once this screen closes.
            if (r == 200 || r == 201) {
                showToast("Saved!");
                setResult(RESULT_OK);
            } else {
                showToast("Failed to Save!, Response: " + String.valueOf(r));
            }
        });
        task.execute(url);

    }

    @NonNull
    private HashMap<String, String> getNewTransHashMap() {
       // Values are sent untrimmed; trimming in save is only used to test for blank fields.
       String reportNo = edtReportNo.getText().toString();
        String issueDate = edtIssueDate.getText().toString();
        // The selected spinner position indexes inspectors, so the inspector list and spinner must
        // still be aligned when this runs.
        String inspectorCode = inspectors.get(inspectorSpinner.getSelectedItemPosition()).getInspectorCode();


        HashMap<String, String> hashMap = new HashMap<>();
        // Numeric ids are sent as decimal strings, and remarks is always sent empty.
        hashMap.put("proj_id", "" + projectId);
        hashMap.put("rep_no", reportNo);
        hashMap.put("create_by", edtCreateBy.getText().toString());
        hashMap.put("rep_date", issueDate);
        hashMap.put("sc_id", "" + subconId);
        hashMap.put("insp_code", inspectorCode);
        hashMap.put("remarks", "");
        return hashMap;
    }


    private void showToast(String r) {
        Toast.makeText(this, r, Toast.LENGTH_LONG).show();
    }
}
