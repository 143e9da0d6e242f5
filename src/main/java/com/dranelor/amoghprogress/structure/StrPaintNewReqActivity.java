/*
 * Shows a form for creating a paint request. The request number is prefilled from the launching
 * intent, the date is prefilled with today, and the subcontractor spinner is loaded for the
 * project. Create validates the fields and sends them in one GET request, and a reply reporting
 * saved rows locks the form. Leaving through the Back button or the back key returns RESULT_OK
 * only if a successful save locked the form; otherwise it returns RESULT_CANCELED.
 */
package com.dranelor.amoghprogress.structure;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghapiandroid.painting.StrPaintingServiceUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.helpers.SpinnerHelper;
import com.dranelor.amoghprogress.helpers.UiHelper;
import com.dranelor.amoghprogress.models.subcon.Subcontractor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class StrPaintNewReqActivity extends AppCompatActivity implements View.OnClickListener {

    Spinner subconSpinner;
    EditText edtRequestNo;
    EditText edtPaintCode;
    EditText edtRequestDate;
    Button btnCreate;
    Button btnBack;

    // member variables
    int projectId = 0;
    /**
     * Taken from the intent extra request_no and used only to prefill the number field.
     */
    String suggestReqNo = "";
    /**
     * Stays zero until the spinner reports a selection; saveToServer refuses to send while it is
     * zero.
     */
    int subconId = 0;
    private String wsToken = "";
    /**
     * Starts at now, matching the prefilled date, and keeps each picked date so the picker reopens
     * on it.
     */
    final Calendar calendar1 = Calendar.getInstance();
    /**
     * Filled by SpinnerHelper; onItemSelected reads it by spinner position, so it must match the
     * spinner's item order.
     */
    ArrayList<Subcontractor> subcons = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        setContentView(R.layout.activity_str_paint_new_req);
        this.setTitle("New Paint Request");
        projectId = SettingsUtility.getProject(this).projectId;
        wsToken = SettingsUtility.getWebServiceToken(this);

        edtRequestNo = (EditText) findViewById(R.id.edtRequestNo);
        edtPaintCode = (EditText) findViewById(R.id.edtPaintCode);
        edtRequestDate = (EditText) findViewById(R.id.edtRequestDate);

        btnCreate = (Button) findViewById(R.id.btnCreate);
        btnCreate.setOnClickListener(this);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        Intent intent = getIntent();
        suggestReqNo = intent.getStringExtra("request_no");
        edtRequestNo.setText(suggestReqNo);

        subconSpinner = (Spinner) findViewById(R.id.subconSpinner);
        SpinnerHelper.fetchSubConsAll(this, projectId, subconSpinner, subcons, 0);
        subconSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                subconId = subcons.get(i).getSubconId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // One formatter serves both the prefilled date and the picker listener, so both write the
        // same dd-MMM-yyyy text.
        SimpleDateFormat ddMMMyyyy = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        String todayText = ddMMMyyyy.format(new Date());
        edtRequestDate.setText(todayText);

        final DatePickerDialog.OnDateSetListener date1 = (view, year, monthOfYear, dayOfMonth) -> {
            calendar1.set(Calendar.YEAR, year);
            calendar1.set(Calendar.MONTH, monthOfYear);
            calendar1.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            Date newDate = calendar1.getTime();
            String strDate = ddMMMyyyy.format(newDate);
            edtRequestDate.setText(strDate);
        };
        edtRequestDate.setOnClickListener(v -> new DatePickerDialog(
                StrPaintNewReqActivity.this, date1,
                calendar1.get(Calendar.YEAR),
                calendar1.get(Calendar.MONTH),
                calendar1.get(Calendar.DAY_OF_MONTH)
        ).show());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnCreate) {
            saveToServer();
        } else if (id == R.id.btnBack) {
            setSaveDataResult();
            finish();
        }
    }

    private void saveToServer() {
        // Checks run in the order subcontractor, number, date, paint code; the first failure shows
        // a toast and nothing is sent. The text fields are checked with
        // TextHelper.isNullOrEmptyOrSpace.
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

        String paintCode = edtPaintCode.getText().toString();
        if (TextHelper.isNullOrEmptyOrSpace(paintCode)) {
            showToast("Paint code not found!");
            return;
        }

        GetAsyncTask getDataService = new GetAsyncTask(StrPaintNewReqActivity.this, result -> {
            try {
                JSONObject jsonResp = new JSONObject(result);
                // A numberOfRows above zero counts as saved. In that case every input and the
                // Create button are passed to UiHelper.disableView, and setSaveDataResult later
                // reads the number field's enabled state as the saved flag.
                int numberOfRows = jsonResp.getInt("numberOfRows");
                if (numberOfRows > 0) {
                    UiHelper.disableView(subconSpinner);
                    UiHelper.disableView(edtRequestNo);
                    UiHelper.disableView(edtRequestDate);
                    UiHelper.disableView(edtPaintCode);
                    UiHelper.disableView(btnCreate);
                    showToast("Request saved!");
                } else {
                    showToast("Not saved!");
                }
            } catch (Exception e) {
                // A reply that cannot be parsed shows a message and leaves the form editable.
                e.printStackTrace();
                showToast("Save status unknown! Please check before trying again.");
            }
        });
        getDataService.execute(
                StrPaintingServiceUrls.createRequestUrl(getApplicationContext(),
                        wsToken, projectId, subconId, paintCode, requestNo, requestDate));
    }

    private void showToast(String mess) {
        Toast.makeText(this, mess, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // The result is set before finishing, so the caller gets it whichever way the screen is
        // closed.
        setSaveDataResult();
        finish();
        super.onBackPressed();
    }

    private void setSaveDataResult() {
        // edtRequestNo is passed to UiHelper.disableView only in the success branch of
        // saveToServer, so its enabled state tells whether a request was saved during this visit.
        if (!edtRequestNo.isEnabled()) {
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
    }
}
