/*
 * Lets the user pick a painting activity and a subcontractor, then opens
 * StrPaintReportItemsActivity with both choices. onCreate fills a radio group from
 * StrPaintReqActivity.getPaintingActivities(false), and SpinnerHelper fills the subcontractor
 * spinner for the current project. Selection listeners copy the chosen ids into fields. The Next
 * button checks those fields, reads the spinner's position again, and passes activity_id,
 * activity_name and subcon_id as intent extras.
 */
package com.dranelor.amoghprogress.structure;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.helpers.SpinnerHelper;
import com.dranelor.amoghprogress.models.CommonIdNameItem;
import com.dranelor.amoghprogress.models.subcon.Subcontractor;

import java.util.ArrayList;

public class StrPaintReportActivity extends AppCompatActivity implements View.OnClickListener {
    RadioGroup rgActivity;
    Button btnBack, btnNext;
    String reportPrefix = "PNT-REP-";
    ArrayList<CommonIdNameItem> itemsList = new ArrayList<>();
    int projectId = 0;
    /**
     * Zero means no activity has been chosen yet, and onClick rejects Next while activityId is
     * zero or less.
     */
    int activityId = 0;
    String activityName = "";
    int subconId = 0;
    Spinner subconSpinner;
    ArrayList<Subcontractor> subcons = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        setContentView(R.layout.activity_str_paint_report);
        setTitle("Paint Report Update");

        rgActivity = findViewById(R.id.rgActivity);
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        projectId = SettingsUtility.getProject(this).projectId;
        updateActivityRadioGroup();
        // Maps the checked button back to itemsList by its index among rgActivity's children. This
        // lines up only while the group's children are exactly the buttons that
        // updateActivityRadioGroup added, in list order.
        rgActivity.setOnCheckedChangeListener((group, checkedId) -> {
            View radioButton = rgActivity.findViewById(checkedId);
            int radioSelectedId = rgActivity.indexOfChild(radioButton);
            activityId = itemsList.get(radioSelectedId).getItemId();
            activityName = itemsList.get(radioSelectedId).getItemName();
        });

        subconSpinner = findViewById(R.id.subconSpinner);
        // The spinner listener below and onClick both look up subcons by spinner position, so they
        // rely on subcons holding the entries in the spinner's order.
        SpinnerHelper.fetchSubConsAll(this, projectId, subconSpinner, subcons, 0);
        subconSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                subconId = subcons.get(position).getSubconId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Replaces itemsList and adds one radio button per item, using the item id as the view id. It
     * runs once in onCreate, before the change listener is attached.
     */
    private void updateActivityRadioGroup() {
        itemsList = StrPaintReqActivity.getPaintingActivities(false);
        for (CommonIdNameItem item : itemsList) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(item.getItemName());
            radioButton.setId(item.getItemId());
            rgActivity.addView(radioButton);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnNext:
                if (activityId <= 0) {
                    showSelectActivityToast();
                    break;
                } else if (subconSpinner.getSelectedItem() != null) {
                    // The current spinner position is read again here, so subconId matches the
                    // shown entry even if onItemSelected has not fired.
                    subconId = subcons.get(subconSpinner.getSelectedItemPosition()).getSubconId();
                } else {
                    showSelectSubconToast();
                    break;
                }

                // These extra keys are the ones StrPaintReportItemsActivity.onCreate reads, so a
                // rename must change both places.
                Intent intent = new Intent(this, StrPaintReportItemsActivity.class);
                intent.putExtra("activity_id", activityId);
                intent.putExtra("activity_name", activityName);
                intent.putExtra("subcon_id", subconId);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void showSelectActivityToast() {
        showToast("Select activity!");
    }
    private void showSelectSubconToast() {
        showToast("Select Subcon!");
    }
    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
}
