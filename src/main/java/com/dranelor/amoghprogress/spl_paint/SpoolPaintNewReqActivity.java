/*
 * Creates a new request record on the server for one activity and subcontractor. onCreate reads
 * the activity, the suggested request number and the subcontractor from the launching intent,
 * prefills the number and today's date, and wires a date picker. Create validates the fields and
 * sends them through a GET URL built by SpoolPaintServiceUrls, and a success disables the form. On
 * leaving, the disabled state of the number field tells the caller whether a request was saved.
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
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.helpers.UiHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class SpoolPaintNewReqActivity extends AppCompatActivity implements View.OnClickListener {
    EditText edtRequestNo, edtRequestDate;
    Button btnCreate, btnBack;

    int projectId = 0;
    int activityId = 0;
    String activityName = "";
    String suggestReqNo = "";
    int subconId = 0;

    private String wsToken = "";

    /**
     * Keeps the last date picked so the picker reopens on it; it starts at the current time.
     */
    final Calendar calendar1 = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        setContentView(R.layout.activity_spool_paint_req_new);

        wsToken = SettingsUtility.getWebServiceToken(this);

        edtRequestNo = findViewById(R.id.edtRequestNo);
        edtRequestDate = findViewById(R.id.edtRequestDate);

        btnCreate = findViewById(R.id.btnCreate);
        btnCreate.setOnClickListener(this);

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        Intent intent = getIntent();
        activityId = intent.getIntExtra("activity_id", 0);
        // If activity_name or request_no is absent from the intent, these strings are null.
        activityName = intent.getStringExtra("activity_name");
        suggestReqNo = intent.getStringExtra("request_no");
        subconId = intent.getIntExtra("subcon_id", 0);

        setTitle(activityName);

        edtRequestNo.setText(suggestReqNo);

        // Activities 1 to 4 share the "Paint Request" heading and any other id uses its own name;
        // this title replaces the one set just above.
        String reqPageTitle = activityName;
        if (activityId == 1 || activityId == 2
            || activityId == 3 || activityId == 4) {
            reqPageTitle = "Paint Request";
        }
        setTitle("Create | " + reqPageTitle);

        projectId = SettingsUtility.getProject(this).projectId;

        // Locale.US keeps the month abbreviation in English whatever the device language, so the
        // text sent to the server always has one form: two-digit day, three-letter month,
        // four-digit year.
        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        String current_date = sdf.format(new Date());
        edtRequestDate.setText(current_date);
        // The picker's month is zero-based, the same as Calendar.MONTH, so it is stored without
        // adjustment.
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
            // The result must be set before finish so the caller receives it.
            setSaveDataResult();
            finish();
        } else if (viewId == R.id.btnCreate) {
            saveToServer();
        }
    }

    private void saveToServer() {
        // subconId defaults to 0 when the intent has no subcon_id, so 0 means no subcontractor was
        // passed.
        if (subconId == 0) {
            showToast("Sucon not found!");
            return;
        }
        String requestNo = edtRequestNo.getText().toString();
        if (TextHelper.isNullOrEmptyOrSpace(requestNo)) {
            showToast("Request number not found!");
            return;
        }

        String requestDate = edtRequestDate.getText().toString();

        if (TextHelper.isNullOrEmptyOrSpace(requestDate)) {
            showToast("Request date not found!");
            return;
        }

        String requestUrl = SpoolPaintServiceUrls.createRequestUrl(getApplicationContext(), wsToken, activityId, projectId, subconId, requestNo, requestDate);

        // The callback parses the response as JSON; text that is not JSON or a missing or
        // non-numeric numberOfRows falls into the catch and is reported as not saved.
        GetAsyncTask getAsyncTask = new GetAsyncTask(this, result -> {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int numberOfRows = jsonObject.getInt("numberOfRows");
                if (numberOfRows > 0) {
                    // Disabling the number field marks the request as saved for setSaveDataResult,
                    // and disabling Create stops a second submission.
                    UiHelper.disableView(edtRequestNo);
                    UiHelper.disableView(edtRequestDate);
                    UiHelper.disableView(btnCreate);
                    showToast("Request saved!");
                } else {
                    showToast("Not saved!");
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast("Not saved!");
            }
        });

        getAsyncTask.execute(requestUrl);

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
        // The number field is disabled only after a successful save, so its state decides OK
        // versus cancelled.
        if (!edtRequestNo.isEnabled()) {
            setResult(AppCompatActivity.RESULT_OK);
        } else {
            setResult(AppCompatActivity.RESULT_CANCELED);
        }
    }
}
