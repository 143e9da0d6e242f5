/*
 * Form for creating one NDE report, with the number suggested by the list screen, today's date and
 * a creator name, which it posts to the server. After a 200 or 201 response the number, date and
 * create button are disabled. setSaveDataResult reads that disabled state when the user leaves
 * through Back, answering RESULT_OK to the list screen so the list reloads, or RESULT_CANCELED
 * otherwise.
 */
package com.dranelor.amoghprogress.nde;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghapiandroid.ndt.NDTReportUrls;
import com.dranelor.amoghapiandroid.web_api.PostAsyncTask;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.helpers.UiHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class NdeReportNoAddActivity extends AppCompatActivity implements View.OnClickListener {

    EditText edtReportNo;
    EditText edtCreateBy;
    EditText edtReportDate;

    Button btnCreate;
    Button btnBack;

    int location;

    int projectId = 0;
    private String wsToken;

    int subconId;
    String subconName;
    String subconShort;
    private int ndtTypeId;
    private String ndtTypeName;

    /**
     * Suggested number from the list screen; the user may still edit it before saving.
     */
    String suggestReqNo="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(this.getWindow(), true);
        setContentView(R.layout.activity_nde_report_no_add);

        wsToken= SettingsUtility.getWebServiceToken(this);

        Intent intent=getIntent();
        suggestReqNo=intent.getStringExtra("report_no");
        subconId =intent.getIntExtra("subcon_id",0);
        subconId =intent.getIntExtra("subcon_id",0);
        ndtTypeId = intent.getIntExtra("NDT_TYPE_ID", 0);
        ndtTypeName = intent.getStringExtra("NDT_TYPE_NAME");
        location=intent.getIntExtra("activityLocation",0);

        edtReportNo = (EditText) findViewById(R.id.edtReportNo);
        edtReportDate = (EditText) findViewById(R.id.edtReportDate);
        edtCreateBy = (EditText) findViewById(R.id.edtCreateBy);

        btnCreate = (Button) findViewById(R.id.btnCreate);
        btnCreate.setOnClickListener(this);

        btnBack =findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        setTitle("NDT Report");

        edtReportNo.setText(suggestReqNo);

        projectId = SettingsUtility.getProject(this).projectId;

        // Day, English month abbreviation and four-digit year; the same text is posted as
        // rep_date.
        final SimpleDateFormat dtFormatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        String formattedDate = dtFormatter.format(new Date());
        edtReportDate.setText(formattedDate);

        // Writes the picked day into calendar1 and shows it formatted, so the next picker opens on
        // the last chosen date.
        final DatePickerDialog.OnDateSetListener date1 = (view, year, monthOfYear, dayOfMonth) -> {
            calendar1.set(Calendar.YEAR, year);
            calendar1.set(Calendar.MONTH, monthOfYear);
            calendar1.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            Date date = calendar1.getTime();

            edtReportDate.setText(dtFormatter.format(date));
        };
        edtReportDate.setOnClickListener(v -> {
            new DatePickerDialog(NdeReportNoAddActivity.this, date1, calendar1
                    .get(Calendar.YEAR), calendar1.get(Calendar.MONTH),
                    calendar1.get(Calendar.DAY_OF_MONTH)).show();
        });
    }


    /**
     * Declared after onCreate but initialised when the object is built, before onCreate runs, so
     * the picker lambdas can use it; it starts at the current time.
     */
    final Calendar calendar1 = Calendar.getInstance();
    @Override
    public void onClick(View v)
    {
        int id=v.getId();
        if(id == R.id.btnBack){
            setSaveDataResult();
            finish();
        }
        else if(id == R.id.btnCreate){
            saveToServer();
        }
    }


    /**
     * Checks that the sub-con id is non-zero and that the number and date are not blank; each
     * failure shows a toast and returns without sending anything. The creator name is not checked.
     */
    private void saveToServer()  {

        if(subconId ==0){
            showToast("Sub-con not found!");
            return;
        }
        if(TextHelper.isNullOrEmptyOrSpace(edtReportNo.getText().toString())){
            showToast("Report number not found!");
            return;
        }else if(TextHelper.isNullOrEmptyOrSpace(edtReportDate.getText().toString())){
            showToast("Report date not found!");
            return;
        }

        String url = NDTReportUrls.getAddMasterURL(this, projectId);

        HashMap<String, String> formData = getNewRepNoHashMap();

        PostAsyncTask postAsyncTask = new PostAsyncTask(this, formData, output -> {
            // Only 200 and 201 count as saved; any other code is shown in the toast and the fields
            // stay editable for a retry.
            if (output == 200 || output == 201) {

                // Disabling the number field is the saved marker that setSaveDataResult reads;
                // disabling the button stops the same report from being posted twice.
                UiHelper.disableView(edtReportNo);
                UiHelper.disableView(edtReportDate);
                UiHelper.disableView(btnCreate);

                showToast( "NDT Report Saved!");
            } else {
                showToast( "Failed to Save NDT Report!, Response: " + output);
            }
        });
        postAsyncTask.execute(url);
    }

    @NonNull
    private HashMap<String, String> getNewRepNoHashMap() {
        String reportNo = edtReportNo.getText().toString();
        String reportDate = edtReportDate.getText().toString();
        HashMap<String, String> formData = new HashMap<>();
        formData.put("proj_id", String.valueOf(projectId));
        formData.put("rep_no", reportNo);
        formData.put("rep_date", reportDate);
        formData.put("create_by", edtCreateBy.getText().toString());
        formData.put("sc_id", String.valueOf(subconId));
        formData.put("nde_type_id", String.valueOf(ndtTypeId));
        formData.put("remarks", "");
        return formData;
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // The result must be set before finish so the list screen receives it.
        setSaveDataResult();
        finish();
        super.onBackPressed();
    }

    private void setSaveDataResult() {
        // A disabled report number field means the report was saved
        if (edtReportNo.isEnabled()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK);
        }
    }
}
