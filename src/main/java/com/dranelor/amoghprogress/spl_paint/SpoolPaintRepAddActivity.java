/*
 * Adds a paint report number for the current project and a subcontractor. onCreate prefills the
 * number from the rep_no extra and today's date, and wires a date picker; Create validates the
 * fields, builds a form map from them and posts it to the URL from SpoolPaintReportNoUrls. The
 * post callback receives an HTTP status, and a 200 or 201 disables the form. When the screen
 * closes, setSaveDataResult reports OK only if that success happened.
 */
package com.dranelor.amoghprogress.spl_paint;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghapiandroid.painting.SpoolPaintReportNoUrls;
import com.dranelor.amoghapiandroid.web_api.PostAsyncTask;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.helpers.UiHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class SpoolPaintRepAddActivity extends AppCompatActivity implements View.OnClickListener {
    EditText edtRequestNo, edtRequestDate, edtCreateBy;
    Button btnCreate, btnBack;

    int projectId = 0;
    String suggestReqNo = "";
    int subconId = 0;

    private String wsToken = "";

    /**
     * Holds the last picked date so the picker reopens on it; it starts at the current time.
     */
    final Calendar calendar1 = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        setContentView(R.layout.activity_spool_paint_rep_add);

        wsToken = SettingsUtility.getWebServiceToken(this);

        edtRequestNo = findViewById(R.id.edtRequestNo);
        edtRequestDate = findViewById(R.id.edtRequestDate);
        edtCreateBy = findViewById(R.id.edtCreateBy);

        btnCreate = findViewById(R.id.btnCreate);
        btnCreate.setOnClickListener(this);

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        Intent intent = getIntent();
        // Without rep_no in the intent, suggestReqNo is null and the number field starts empty.
        suggestReqNo = intent.getStringExtra("rep_no");
        subconId = intent.getIntExtra("subcon_id", 0);


        setTitle("Paint Report");

        edtRequestNo.setText(suggestReqNo);

        projectId = SettingsUtility.getProject(this).projectId;

        // Locale.US fixes English month abbreviations, giving one text form: two-digit day,
        // three-letter month, four-digit year.
        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        String current_date = sdf.format(new Date());
        edtRequestDate.setText(current_date);

        final DatePickerDialog.OnDateSetListener dp_listener = (view, year, month, dayOfMonth) -> {
            calendar1.set(Calendar.YEAR, year);
            calendar1.set(Calendar.MONTH, month);
            calendar1.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            Date calDate = calendar1.getTime();
            edtRequestDate.setText(sdf.format(calDate));
        };
        edtRequestDate.setOnClickListener(view -> new DatePickerDialog(this, dp_listener, calendar1.get(Calendar.YEAR), calendar1.get(Calendar.MONTH),
                calendar1.get(Calendar.DAY_OF_MONTH)
        ).show());

    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btnBack) {
            // Setting the result before finish lets the caller see whether a report was added.
            setSaveDataResult();
            finish();
        } else if (viewId == R.id.btnCreate) {
            saveToServer();
        }
    }

    private void saveToServer() {
        // subconId is 0 when the intent had no subcon_id, so no report is posted without a
        // subcontractor.
        if (subconId == 0) {
            showToast("Sucon not found!");
            return;
        }
        String reportNo = edtRequestNo.getText().toString();
        if (TextHelper.isNullOrEmptyOrSpace(reportNo)) {
            showToast("Request number not found!");
            return;
        }

        String requestDate = edtRequestDate.getText().toString();

        if (TextHelper.isNullOrEmptyOrSpace(requestDate)) {
            showToast("Request date not found!");
            return;
        }

        String requestUrl = SpoolPaintReportNoUrls.GetAddRepNo(this, projectId);
        // The map reads the fields again, so it holds the same values just validated.
        HashMap<String, String> requestData = getNewRepNoHashMap();

        PostAsyncTask postAsyncTask = new PostAsyncTask(this,
                requestData,
                result -> {
                    // Only 200 and 201 count as success; any other status is shown to the user and
                    // leaves the form editable so the post can be retried.
                    if (result != 200 && result != 201) {
                        showToast("Failed to Save!, Response: " + result);
                        return;
                    }
                    // The number field's disabled state is what setSaveDataResult checks; the
                    // created-by field stays editable.
                    UiHelper.disableView(edtRequestNo);
                    UiHelper.disableView(edtRequestDate);
                    UiHelper.disableView(btnCreate);
                    showToast("Saved!");
                });

        postAsyncTask.execute(requestUrl);

    }

    /**
     * Builds the form body for the post: project and subcontractor ids as decimal strings, the
     * report number, the date text as shown, the creator text and empty remarks.
     */
    private HashMap<String, String> getNewRepNoHashMap() {
        String reportNo = edtRequestNo.getText().toString();
        String createDate = edtRequestDate.getText().toString();
        HashMap<String, String> repNoRequest = new HashMap<>();
        repNoRequest.put("proj_id", String.valueOf(projectId));
        repNoRequest.put("rep_no", reportNo);
        repNoRequest.put("create_date", createDate);
        repNoRequest.put("create_by", edtCreateBy.getText().toString());
        repNoRequest.put("sc_id", String.valueOf(subconId));
        repNoRequest.put("remarks", "");
        return repNoRequest;
    }

    private void showToast(String messageText) {
        Toast.makeText(this, messageText, Toast.LENGTH_LONG).show();
    }


    @Override
    public void onBackPressed() {
        setSaveDataResult();
        finish();
        super.onBackPressed();
    }

    private void setSaveDataResult() {
        // Only a successful post disables the number field, so it serves as the saved flag for the
        // caller.
        if (!edtRequestNo.isEnabled()) {
            setResult(AppCompatActivity.RESULT_OK);
        } else {
            setResult(AppCompatActivity.RESULT_CANCELED);
        }
    }
}
