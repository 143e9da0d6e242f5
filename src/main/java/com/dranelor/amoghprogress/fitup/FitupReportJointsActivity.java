/*
 * Shows the joints already on one fit-up report. fetchItems requests them by project and report
 * number, sorts them by joint number ignoring case, and maps each one to a list row showing its
 * title and sheet. The add button appears only when the spool-move-edit setting is on. It opens
 * FitupActivity with this report's details, and a RESULT_OK coming back triggers a fresh fetch.
 */
package com.dranelor.amoghprogress.fitup;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.fitup.FitupReportNoJoint;
import com.dranelor.amoghapiandroid.fitup.FitupReportNoUrls;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.adapters.ImageItemListAdapter;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FitupReportJointsActivity extends AppCompatActivity {
    /**
     * onActivityResult checks for this code to tell a return from FitupActivity apart from other
     * results.
     */
    public static final int ADD_REQUEST_CODE = 2001;
    int subconId;
    int shopOrField;
    String subconName;
    String reportNo;

    int projectId = 0;

    ListView list;

    FloatingActionButton fab;

    ImageItemListAdapter adapter;

    /**
     * Two parallel lists: allItems holds the parsed joints, adapterItems holds their display rows
     * in the same order, so row i is joint i.
     */
    ArrayList<FitupReportNoJoint> allItems = new ArrayList<>();
    ArrayList<ImageAndTextItemModel> adapterItems = new ArrayList<>();

    String reportDate;
    int reportId;
    String inspCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        setContentView(R.layout.activity_fitup_report_joints);

        Intent intent = getIntent();
        subconId = intent.getIntExtra("subcon_id", 0);
        subconName = intent.getStringExtra("subcon_name");
        reportId = intent.getIntExtra("rep_id", 0);
        reportNo = intent.getStringExtra("rep_no");
        reportDate = intent.getStringExtra("rep_date");
        shopOrField = intent.getIntExtra("activityLocation", 0);
        inspCode = intent.getStringExtra("insp_code");

        setTitle(reportNo);

        projectId = SettingsUtility.getProject(this).projectId;

        list = findViewById(R.id.listview);
        adapter = new ImageItemListAdapter(this, adapterItems);
        list.setAdapter(adapter);

        // Relies on the row order matching allItems, which addItemsToAdapter keeps after sorting.
        list.setOnItemClickListener((adapterView, view, i, l) -> {
            FitupReportNoJoint item = allItems.get(i);
        });

        fab = findViewById(R.id.fab);

        // When the setting is off the button is hidden, so joints cannot be added from this
        // screen.
        if (SettingsUtility.getSpoolMoveEditEnabled(this)) {
            fab.setOnClickListener(view -> showAddNewItem());
        } else
            fab.hide();

        fetchItems();
    }

    private void showAddNewItem() {
        Intent intent = new Intent(this, FitupActivity.class);
        intent.putExtra("rep_id", reportId);
        // These extras use the keys FitupActivity reads: rep_no, rep_date, subcon_id, insp_code
        // and activityLocation.
        intent.putExtra("rep_no", reportNo);
        intent.putExtra("rep_date", reportDate);
        intent.putExtra("subcon_id", subconId);
        intent.putExtra("subcon_name", subconName);
        intent.putExtra("insp_code", inspCode);
        intent.putExtra("activityLocation", shopOrField);
        startActivityForResult(intent, ADD_REQUEST_CODE);
    }

    private void addItemsToAdapter() {
        adapterItems.clear();
        for (FitupReportNoJoint it : allItems) {
            addToAdapterItems(it);
        }
        adapter.notifyDataSetChanged();
    }

    private void fetchItems() {
        GetAsyncTask getAsyncTask = new GetAsyncTask(this, response -> {
            // Both lists are emptied and the adapter told before parsing, so a failed response
            // leaves an empty list rather than stale rows.
            allItems.clear();
            adapterItems.clear();
            adapter.notifyDataSetChanged();
            try {
                JSONArray arr = new JSONArray(response);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject r = arr.getJSONObject(i);
                    FitupReportNoJoint joint = new FitupReportNoJoint();
                    joint.updateFromJson(r);
                    allItems.add(joint);
                }
                // compareToIgnoreCase compares text, not numbers, so "j10" comes before "J2"
                // because the character '1' is less than '2'.
                allItems.sort((first, second) ->
                        first.getJoint_no().compareToIgnoreCase(second.getJoint_no())
                );

                addItemsToAdapter();
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(this, "Could not load joints", Toast.LENGTH_LONG).show();
            }
        });
        getAsyncTask.execute(FitupReportNoUrls.getJoints(this, projectId, reportNo));
    }

    private void addToAdapterItems(FitupReportNoJoint item) {
        // Each row uses the joint title, a fixed green arrow icon and the sheet as subtitle, and
        // carries the joint id.
        ImageAndTextItemModel it = new ImageAndTextItemModel(
                MenuItemType.SpoolPiece,
                item.getJointTitle(),
                R.drawable.nextgreen);
        it.setId(item.getJoint_id());
        it.setSubTitle(item.getSheet());
        adapterItems.add(it);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only after a save path in FitupActivity set RESULT_OK. Backing out without
        // saving leaves the list as it is.
        if (requestCode == ADD_REQUEST_CODE && resultCode == RESULT_OK) {
            fetchItems();
        }
    }
}
