/*
 * Lets the user pick a painting activity and a subcontractor, then opens the paint request screen
 * with both choices. onCreate fills a radio group from the activity list and a spinner from the
 * project's subcontractors, and the two listeners copy the current choices into activityId,
 * activityName and subconId. onClick checks that an activity is chosen and the spinner has a
 * selection before starting SpoolPaintReqActivity with the chosen values as extras.
 */
package com.dranelor.amoghprogress.spl_paint;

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
import com.dranelor.amoghprogress.helpers.UiHelper;
import com.dranelor.amoghprogress.models.CommonIdNameItem;
import com.dranelor.amoghprogress.models.subcon.Subcontractor;

import java.util.ArrayList;

public class SpoolPaintCategoryActivity extends AppCompatActivity
    implements View.OnClickListener {

    RadioGroup rgActivity;

    Button btnBack, btnNext;

    private final int NEW_PAINT_REQUEST_CODE = 1200;
    String reportPrefix = "REP-";
    int forRequest = 1;

    /**
     * Holds the activities in the same order as the radio buttons, so a button's position in
     * rgActivity is its index here.
     */
    ArrayList<CommonIdNameItem> itemsList = new ArrayList<>();

    int projectId = 0;
    int activityId = 0;
    String activityName = "";
    int subconId = 0;
    /**
     * Filled by SpinnerHelper.fetchSubConsAll; spinner positions are used as indexes into this
     * list, so it must stay in step with the spinner's items.
     */
    ArrayList<Subcontractor> subcons = new ArrayList<>();

    Spinner subconSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        setContentView(R.layout.activity_spool_paint_category);

        setTitle("Spool Painting");

        rgActivity = findViewById(R.id.rgActivity);

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        projectId = SettingsUtility.getProject(this).projectId;

        updateActivityRadioGroup();

        // select activity
        rgActivity.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            // checkedId is the item id that was set as the button id, so it is turned back into a
            // child position because item ids need not match list indexes. Example: if the second
            // button has id 5, checkedId 5 gives index 1 and itemsList.get(1).
            View radioButton = rgActivity.findViewById(checkedId);
            int index = rgActivity.indexOfChild(radioButton);
            this.activityId = itemsList.get(index).getItemId();
            this.activityName = itemsList.get(index).getItemName();

            // Next is disabled while activity 7 is selected and re-enabled for any other choice.
            if (this.activityId == 7) {
                UiHelper.disableView(btnNext);
            } else {
                UiHelper.enableView(btnNext);
            }
        });

        // select subcon
        subconSpinner = findViewById(R.id.subconSpinner);
        SpinnerHelper.fetchSubConsAll(this, projectId, subconSpinner, subcons, 0);
        subconSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                subconId = subcons.get(i).getSubconId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

    }

    private void updateActivityRadioGroup() {
        // forRequest is 1, so the activity list is requested with the flag true.
        itemsList = SpoolPaintReqActivity.getPaintingActivities((forRequest == 1));

        for (CommonIdNameItem item : itemsList) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(item.getItemName());
            // Using the item id as the view id lets the change listener receive it as checkedId.
            radioButton.setId(item.getItemId());
            rgActivity.addView(radioButton);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btnBack) {
            finish();
        } else if (viewId == R.id.btnNext) {
            // activityId stays 0 until a radio button is checked, so 0 means nothing chosen.
            if (activityId <= 0) {
                showSelectActivityToast();
            } else if (subconSpinner.getSelectedItem() == null) {
                showSelectSubconToast();
            } else {
                // Reads the subcontractor again at click time from the spinner position, so the
                // value sent matches what is shown even if the selection listener did not fire.
                subconId = subcons.get(subconSpinner.getSelectedItemPosition()).getSubconId();
                if (activityId == 7) { // activity 7 has no request screen
                    showToast("No request option for activity!");
                } else {
                    Intent nextActivityIntent = new Intent(this, SpoolPaintReqActivity.class);
                    // These extra keys carry the choices to the next screen, which must read the
                    // same names.
                    nextActivityIntent.putExtra("activity_id", activityId);
                    nextActivityIntent.putExtra("activity_name", activityName);
                    nextActivityIntent.putExtra("subcon_id", subconId);

                    startActivity(nextActivityIntent);
                }
            }
        }

    }

    private void showSelectActivityToast() {
        Toast.makeText(this, "Select activity!", Toast.LENGTH_LONG).show();
    }

    private void showSelectSubconToast() {
        Toast.makeText(this, "Select Subcon!", Toast.LENGTH_LONG).show();
    }

    private void showToast(String messageText) {
        Toast.makeText(this, messageText, Toast.LENGTH_LONG).show();
    }
}
