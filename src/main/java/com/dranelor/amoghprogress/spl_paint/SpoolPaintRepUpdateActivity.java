/*
 * Lets the user pick a painting activity for an existing paint report and then opens the report
 * items screen for it. The subcontractor and report number received from the list screen are
 * shown, and one radio button is added per painting activity. Choosing a button sets the activity
 * id and name, and Next passes them on with the incoming subcontractor, report number and date;
 * Back closes the screen.
 */
package com.dranelor.amoghprogress.spl_paint;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.models.CommonIdNameItem;

import java.util.ArrayList;

public class SpoolPaintRepUpdateActivity extends AppCompatActivity implements View.OnClickListener {
    String reportPrefix = "PNT-REP-";

    int projectId = 0;
    int subconId = 0;
    int activityId = 0;
    String reportNo = "";
    String reportDate = "";
    String subconName = "";
    String activityName = "";

    Button btnNext, btnBack;
    RadioGroup rgActivity;

    /**
     * Radio button i corresponds to entry i here, since the buttons are added in list order.
     */
    ArrayList<CommonIdNameItem> itemsList = new ArrayList<>(); // Master list of items

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowCompat.setDecorFitsSystemWindows(this.getWindow(), true);
        setContentView(R.layout.activity_spool_paint_report_upd);

        setTitle("Spool Painting");

        Intent i = getIntent();
        // These keys are the same strings as the extras constants of SpoolPaintRepNoActivity.
        subconId = i.getIntExtra("subcon_id", 0);
        subconName = i.getStringExtra("subcon_name");
        reportNo = i.getStringExtra("rep_no");
        reportDate = i.getStringExtra("rep_date");

        ((TextView)this.findViewById(R.id.subconTextView)).setText(subconName);
        ((TextView)this.findViewById(R.id.repNoTextView)).setText(reportNo);

        rgActivity = findViewById(R.id.rgActivity);

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        projectId = SettingsUtility.getProject(this).projectId;

        updateActivityRadioGroup();

        // Registered after the buttons are added; the checked view's child index is used to look
        // up the activity in itemsList.
        rgActivity.setOnCheckedChangeListener(
                (group, checkedId) -> {
                    View rb = rgActivity.findViewById(checkedId);
                    int radioId = rgActivity.indexOfChild(rb);
                    activityId = itemsList.get(radioId).getItemId();
                    activityName = itemsList.get(radioId).getItemName();
                }
        );
    }

    private void updateActivityRadioGroup() {
        itemsList = SpoolPaintReqActivity.getPaintingActivities(false);
        for (CommonIdNameItem item : itemsList) {
            RadioButton rb = new RadioButton(this);
            rb.setText(item.getItemName());
            // The activity's own id becomes the button's view id.
            rb.setId(item.getItemId());
            rgActivity.addView(rb);
        }
    }

    @Override
    public void onClick(View view) {
        int btnId = view.getId();

        if(btnId == R.id.btnBack) {
            finish();
            return;
        } else if (btnId == R.id.btnNext) {
            // activityId stays 0 until a button is checked, so Next does nothing but warn until an
            // activity is chosen.
            if (activityId <= 0) {
                showSelectActivityToast();
                return;
            }

            Intent i = new Intent(this, SpoolPaintReportItemsActivity.class);
            i.putExtra("activity_id", activityId);
            i.putExtra("activity_name", activityName);
            i.putExtra("subcon_id", subconId);
            i.putExtra("subcon_name", subconName);
            i.putExtra("rep_no", reportNo);
            i.putExtra("rep_date", reportDate);

            // This screen is not finished, so going back from the items screen returns here with
            // the choice kept.
            startActivity(i);
            return;
        }
    }

    private void showSelectActivityToast() {
        Toast.makeText(this, "Select activity!", Toast.LENGTH_LONG).show();
    }

    private void showSelectSubconToast() {
        Toast.makeText(this, "Select Subcon!", Toast.LENGTH_LONG).show();
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
}
