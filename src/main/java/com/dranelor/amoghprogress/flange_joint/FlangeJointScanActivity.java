package com.dranelor.amoghprogress.flange_joint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.dranelor.amoghapiandroid.helper.DateUtility;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghapiandroid.url_helper.FlangeJointServiceUrl;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.barcode.BarcodeScannerActivity;
import com.dranelor.amoghprogress.localdb.FlangeEntryHistoryDbHelper;
import com.dranelor.amoghprogress.localdb.FlangeJointReportHistory;

import java.util.Date;

import org.json.JSONObject;

/**
 * Flange joint entry for one step and report, opened by FlangeJointReportNoActivity. Shows the
 * step as its title and the report number and date as its subtitle. A joint's "iso / joint" code,
 * typed or scanned, is looked up and its details shown; Save records the step on it under the
 * report (the torque report also stores the typed torque value on the joint) and writes the entry
 * to the local history.
 */
public class FlangeJointScanActivity extends AppCompatActivity implements View.OnClickListener {

    int activityId = 0;
    String activityName = "";
    String reportDate = "";
    String reportNo = "";

    private int projectId = 0;
    private String wsToken = "";

    /**
     * Request code for the barcode scan. onActivityResult matches on it to put the scanned value
     * into the joint field.
     */
    private final int JOINT_BC_REQUEST = 1001;

    EditText edtJointNo, edtTorqueValue;
    TextView txtJointInfo;

    /**
     * The joint whose code was entered last. It is enabled once its details have loaded, and only
     * then can it be saved.
     */
    FlangeJointNumber joint = new FlangeJointNumber();
    FlangeJointInformation jointInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        setContentView(R.layout.activity_flange_joint_scan);

        Intent intent = getIntent();
        activityId = intent.getIntExtra(FlangeJointReportNoActivity.ACTIVITY_CODE_EXTRA, 0);
        activityName = intent.getStringExtra(FlangeJointReportNoActivity.ACTIVITY_NAME_EXTRA);
        reportDate = intent.getStringExtra(FlangeJointReportNoActivity.REPORT_DATE_EXTRA);
        reportNo = intent.getStringExtra(FlangeJointReportNoActivity.REPORT_NO_EXTRA);

        setTitle(activityName);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(reportNo + " | " + reportDate);
        }

        projectId = SettingsUtility.getProject(this).projectId;
        wsToken = SettingsUtility.getWebServiceToken(this);

        edtJointNo = findViewById(R.id.edtJointNo);
        txtJointInfo = findViewById(R.id.txtJointInfo);

        // Only the torque report takes a torque value.
        edtTorqueValue = findViewById(R.id.edtTorqueValue);
        edtTorqueValue.setVisibility(activityId == FlangeJointReportNoActivity.ACTIVITY_CODE_TORQUE_REP1 ? View.VISIBLE : View.GONE);

        findViewById(R.id.cameraImageView).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.cameraImageView) {
            startActivityForResult(new Intent(this, BarcodeScannerActivity.class), JOINT_BC_REQUEST);
        } else if (id == R.id.btnNext) {
            findJoint();
        } else if (id == R.id.btnSave) {
            save();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed scan leaves the joint field unchanged.
        if (resultCode != Activity.RESULT_OK)
            return;

        if (requestCode == JOINT_BC_REQUEST) {
            edtJointNo.setText(data.getStringExtra("barcode_value"));
        }
    }

    /**
     * Works in two steps: resolve the "iso / joint" code to a joint id, then load that joint's
     * details. The previous joint is dropped first, so a failed lookup leaves nothing to save.
     */
    private void findJoint() {
        joint = new FlangeJointNumber();
        jointInfo = null;
        txtJointInfo.setText("");

        joint.parseFromString(edtJointNo.getText().toString());
        if (TextHelper.isNullOrEmptyOrSpace(joint.getIsoTitle()) || TextHelper.isNullOrEmptyOrSpace(joint.getJointNo())) {
            Toast.makeText(this, "Enter iso / joint no!", Toast.LENGTH_SHORT).show();
            return;
        }

        GetAsyncTask getAsyncTask = new GetAsyncTask(this, result -> {
            try {
                JSONObject obj = new JSONObject(result);
                int jointId = obj.getInt(FlangeJointNumber.JOINT_ID_KEY);
                // A JointId of 0 means no joint of that number on that isometric.
                if (jointId == 0) {
                    Toast.makeText(getApplicationContext(), "Joint not found!", Toast.LENGTH_SHORT).show();
                    return;
                }
                joint.setId(jointId);
                fetchJointDetail();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        getAsyncTask.execute(FlangeJointServiceUrl.getFlangeJointIdUrl(getApplicationContext(), projectId, joint.getIsoTitle(), joint.getJointNo()));
    }

    private void fetchJointDetail() {
        GetAsyncTask getAsyncTask = new GetAsyncTask(this, result -> {
            try {
                JSONObject obj = new JSONObject(result);
                FlangeJointInformation info = new FlangeJointInformation();
                info.setIsoId(obj.getInt(FlangeJointNumber.ISO_ID_KEY));
                info.setJointId(obj.getInt(FlangeJointNumber.JOINT_ID_KEY));
                info.setIsoTitle(obj.getString(FlangeJointNumber.ISO_TITLE_KEY));
                info.setJointNo(obj.getString(FlangeJointNumber.JOINT_NO_KEY));
                info.setSheetNo(obj.getString(FlangeJointNumber.SHEET_NO_KEY));
                info.setTorqueValue(obj.getDouble(FlangeJointNumber.TORQUE_VAL_KEY));
                info.setCleanDate(obj.getString(FlangeJointNumber.CLEAN_DATE_KEY));
                info.setAlignDate(obj.getString(FlangeJointNumber.ALIGN_DATE_KEY));
                info.setTightenDate(obj.getString(FlangeJointNumber.TIGHTEN_DATE_KEY));
                info.setLeakTestDate(obj.getString(FlangeJointNumber.LEAK_TEST_DATE_KEY));
                // The three torque reports come as TorqueReportNo1..3 and TorqueReportDate1..3.
                info.setTorqueReportNo1(obj.getString(FlangeJointNumber.TORQUE_REPORT_NO_KEY + 1));
                info.setTorqueReportDate1(obj.getString(FlangeJointNumber.TORQUE_REPORT_DATE_KEY + 1));
                info.setTorqueReportNo2(obj.getString(FlangeJointNumber.TORQUE_REPORT_NO_KEY + 2));
                info.setTorqueReportDate2(obj.getString(FlangeJointNumber.TORQUE_REPORT_DATE_KEY + 2));
                info.setTorqueReportNo3(obj.getString(FlangeJointNumber.TORQUE_REPORT_NO_KEY + 3));
                info.setTorqueReportDate3(obj.getString(FlangeJointNumber.TORQUE_REPORT_DATE_KEY + 3));

                jointInfo = info;
                joint.setTorqueValue(info.getTorqueValue());
                joint.setEnabled(true);
                edtTorqueValue.setText(String.valueOf(info.getTorqueValue()));
                showJointInfo(info);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        getAsyncTask.execute(FlangeJointServiceUrl.getFlangeJointDetailURL(getApplicationContext(), projectId, joint.getIsoTitle(), joint.getJointNo()));
    }

    private void showJointInfo(FlangeJointInformation info) {
        StringBuilder text = new StringBuilder();
        text.append(info.getIsoTitle()).append(" / ").append(info.getJointNo()).append(" (Sheet ").append(info.getSheetNo()).append(")");
        text.append("\nTorque value: ").append(info.getTorqueValue());
        text.append("\nCleaning: ").append(info.getCleanDate());
        text.append("\nAlignment: ").append(info.getAlignDate());
        text.append("\nTightening: ").append(info.getTightenDate());
        text.append("\nTorque reports:");
        String[][] torqueReports = {{info.getTorqueReportNo1(), info.getTorqueReportDate1()},
                {info.getTorqueReportNo2(), info.getTorqueReportDate2()},
                {info.getTorqueReportNo3(), info.getTorqueReportDate3()}};
        for (String[] report : torqueReports) {
            if (!TextHelper.isNullOrEmptyOrSpace(report[0]))
                text.append(" ").append(report[0]).append(" (").append(report[1]).append(")");
        }
        text.append("\nLeak test: ").append(info.getLeakTestDate());
        txtJointInfo.setText(text.toString());
    }

    /**
     * The torque report first stores the typed torque value on the joint, with its dates and torque
     * reports as loaded, then records the report; the other steps record the report only.
     */
    private void save() {
        if (!joint.isEnabled()) {
            Toast.makeText(this, "Find the joint first!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (activityId != FlangeJointReportNoActivity.ACTIVITY_CODE_TORQUE_REP1) {
            updateReport(joint.getTorqueValue());
            return;
        }

        final double torqueValue;
        try {
            torqueValue = Double.parseDouble(edtTorqueValue.getText().toString().trim());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Enter torque value!", Toast.LENGTH_SHORT).show();
            return;
        }

        String url = FlangeJointServiceUrl.UpdateFlangeJointUrl(getApplicationContext(), projectId, wsToken, joint.getId(), torqueValue,
                jointInfo.getCleanDate(), jointInfo.getAlignDate(), jointInfo.getTightenDate(), jointInfo.getLeakTestDate(),
                jointInfo.getTorqueReportNo1(), jointInfo.getTorqueReportDate1(),
                jointInfo.getTorqueReportNo2(), jointInfo.getTorqueReportDate2(),
                jointInfo.getTorqueReportNo3(), jointInfo.getTorqueReportDate3());
        GetAsyncTask getAsyncTask = new GetAsyncTask(this, result -> {
            if (savedRows(result) > 0)
                updateReport(torqueValue);
            else
                Toast.makeText(getApplicationContext(), "Failed to save!", Toast.LENGTH_SHORT).show();
        });
        getAsyncTask.execute(url);
    }

    private void updateReport(double torqueValue) {
        String url = FlangeJointServiceUrl.updateFlangeReportUrl(getApplicationContext(), wsToken, activityId, projectId, joint.getId(), reportNo, reportDate, torqueValue);
        GetAsyncTask getAsyncTask = new GetAsyncTask(this, result -> {
            if (savedRows(result) > 0) {
                addToHistory(torqueValue);
                Toast.makeText(getApplicationContext(), "Flange Report Saved", Toast.LENGTH_SHORT).show();
                // Reloaded, so the joint shows the step just recorded.
                fetchJointDetail();
            } else {
                Toast.makeText(getApplicationContext(), "Failed to save!", Toast.LENGTH_SHORT).show();
            }
        });
        getAsyncTask.execute(url);
    }

    /**
     * The numberOfRows of an update's answer, 0 when it can't be read.
     */
    private static int savedRows(String result) {
        try {
            return new JSONObject(result).getInt("numberOfRows");
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    private void addToHistory(double torqueValue) {
        FlangeJointReportHistory history = new FlangeJointReportHistory();
        history.setActId(activityId);
        history.setActName(activityName);
        history.setCreateDate(new Date());
        history.setJointId(joint.getId());
        history.setJointTitle(joint.getJointTitle());
        history.setReportNo(reportNo);
        history.setReportDate(DateUtility.getDateFromString(reportDate));
        history.setTorqueValue(String.valueOf(torqueValue));
        new FlangeEntryHistoryDbHelper(this).addOne(history);
    }
}
