package com.dranelor.amoghprogress.flange_joint;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

/**
 * Flange joint entry for one step and report, opened by FlangeJointReportNoActivity. Shows the
 * step as its title and the report number and date as its subtitle.
 */
public class FlangeJointScanActivity extends AppCompatActivity {

    int activityId = 0;
    String activityName = "";
    String reportDate = "";
    String reportNo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);

        Intent intent = getIntent();
        activityId = intent.getIntExtra(FlangeJointReportNoActivity.ACTIVITY_CODE_EXTRA, 0);
        activityName = intent.getStringExtra(FlangeJointReportNoActivity.ACTIVITY_NAME_EXTRA);
        reportDate = intent.getStringExtra(FlangeJointReportNoActivity.REPORT_DATE_EXTRA);
        reportNo = intent.getStringExtra(FlangeJointReportNoActivity.REPORT_NO_EXTRA);

        setTitle(activityName);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(reportNo + " | " + reportDate);
        }
    }
}
