/*
 * Creates a new fit-up report number for a subcontractor. The intent supplies a proposed report
 * number, which is displayed. The issue date comes from a DatePickerDialog, and the inspector list
 * is loaded into a spinner by SpinnerHelperWelding. On save, the inputs are checked and then
 * posted as form parameters to the add-report URL. Only HTTP 200 or 201 counts as success, and the
 * activity then sets RESULT_OK.
 */
package com.dranelor.amoghprogress.fitup;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.dranelor.amoghapiandroid.fitup.FitupReportNoUrls;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.web_api.PostAsyncTask;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.helpers.SpinnerHelperWelding;
import com.dranelor.amoghprogress.models.subcon.SubconInspector;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class FitupReportAddActivity extends AppCompatActivity implements
        View.OnClickListener{
    private int subconId;
    int shopOrField;
    private String subconName;
    private int projectId;
    TextView edtReportNo;
    EditText edtCreateBy;
    EditText edtIssueDate;
    Button btnSave;

    Spinner inspectorSpinner;

    /**
     * Filled together with inspectorSpinner, and read by the spinner's selected position when the
     * request parameters are built.
     */
    ArrayList<SubconInspector> inspectors = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);

        setContentView(R.layout.activity_fitup_report_add);
        projectId = SettingsUtility.getProject(this).projectId;

        Intent intent = getIntent();
        subconId = intent.getIntExtra("subcon_id", 0);
        subconName = intent.getStringExtra("subcon_name");
        shopOrField = intent.getIntExtra("activityLocation", 0);
        String newRepNo = intent.getStringExtra("new_rep_no");

        setTitle(String.format("Fitup (%s)", subconName));

        btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);

        edtReportNo = findViewById(R.id.edtReportNo);
        // The proposed number is shown as given in the intent, and that text is what gets posted.
        edtReportNo.setText(newRepNo);

        inspectorSpinner = findViewById(R.id.inspectorSpinner);

        edtIssueDate = findViewById(R.id.edtIssueDate);

        edtCreateBy = findViewById(R.id.edtCreateBy);

        // Must run after edtIssueDate is bound, since it attaches the click listener that opens
        // the date picker.
        updateCalendars();

        SpinnerHelperWelding.fetchFitupInspectors(this, projectId, subconId, inspectorSpinner,inspectors);
    }

    /**
     * A field initialiser, so it holds the current date and time before onCreate runs. Each pick
     * is written back here, so the dialog reopens at the last chosen date.
     */
    final Calendar createDateCalendar = Calendar.getInstance();

    private void updateCalendars() {
        String myFormat = "dd-MMM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        // Copies the picked year, month and day into the shared calendar, then rewrites the field
        // text from it.
        DatePickerDialog.OnDateSetListener issueDate = (view, year, monthOfYear, dayOfMonth) -> {
            createDateCalendar.set(Calendar.YEAR, year);
            createDateCalendar.set(Calendar.MONTH, monthOfYear);
            createDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateEditTextDate(createDateCalendar, edtIssueDate);
        };

        // Opens the picker at the calendar's current values. DatePickerDialog and Calendar both
        // count months from 0, so no adjustment is needed.
        edtIssueDate.setOnClickListener(view -> new DatePickerDialog(
                this, issueDate,
                createDateCalendar.get(Calendar.YEAR),
                createDateCalendar.get(Calendar.MONTH),
                createDateCalendar.get(Calendar.DAY_OF_MONTH)
        ).show());
    }

    private void updateEditTextDate(Calendar c, EditText editText) {
        String myFormat = "dd-MMM-yyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        // Formats with Locale.US, which gives the English short month name whatever the device
        // language is.
        editText.setText(sdf.format(c.getTime()));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSave:
                save();
                break;
            default:
                break;
        }
    }

    private void save() {
        // With no inspector selected, for example before the inspector list has loaded, save
        // returns here without a message.
        if (inspectorSpinner.getSelectedItem() == null) {
            return;
        }
        if (edtReportNo.getText().toString().trim().isEmpty()) {
            showToast("Enter Report number!");
            return;
        }
         if (edtIssueDate.getText().toString().trim().isEmpty()) {
            showToast("Enter date!");
            return;
        }
        if (inspectorSpinner.getSelectedItem() == null) {
            showToast("Select Inspector!");
            return;
        }

        String url = FitupReportNoUrls.addReportNoUrl(this,projectId);
        HashMap<String,String> params = getNewTransHashMap();

        // Only 200 and 201 count as saved. The activity stays open after RESULT_OK is set, so the
        // user leaves it to return the result.
        PostAsyncTask postAsyncTask = new PostAsyncTask(this,params,responseCode -> {
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                showToast("Saved!");
                setResult(RESULT_OK);
            }else {
                showToast("Failed to Save!, Response: " + responseCode);
            }
        });
        postAsyncTask.execute(url);
    }

    private HashMap<String, String> getNewTransHashMap() {
        String repNo = edtReportNo.getText().toString();
        String date = edtIssueDate.getText().toString();
        // Assumes inspectors and the spinner share their order, so the selected position finds the
        // inspector whose code is sent.
        String inspCode = inspectors.get(inspectorSpinner.getSelectedItemPosition()).getInspectorCode();
        String remarks = "";
        HashMap<String,String> params = new HashMap<>();
        // Numeric ids are sent as decimal strings, since every form parameter is a String.
        params.put("proj_id",""+ projectId);
        params.put("rep_no",repNo);
        params.put("create_by",edtCreateBy.getText().toString());
        params.put("rep_date",date);
        params.put("sc_id",""+ subconId);
        params.put("insp_code",inspCode);
        params.put("remarks",remarks);
        return params;
    }

    private void showToast(String msg) {
        Toast.makeText(this,msg,Toast.LENGTH_LONG).show();
    }
}
