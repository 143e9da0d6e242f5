/*
 * Shows the joints recorded against one weld report as a list sorted by joint number, and lets the
 * user add a joint when editing is allowed. onCreate reads the report, subcontractor, location and
 * inspection code from the launching intent, binds the adapter to adapterItems, decides whether
 * the add button is shown, and then calls fetchItems. fetchItems downloads the joints as a JSON
 * array, rebuilds allItems in sorted order, and addItemsToAdapter copies allItems into
 * adapterItems so that a list position refers to the same joint in both lists. When the add screen
 * returns RESULT_OK, onActivityResult fetches the joints again so the new one appears.
 */
package com.dranelor.amoghprogress.welding;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghapiandroid.welding.WeldReportNoJoint;
import com.dranelor.amoghapiandroid.welding.WeldReportNoUrls;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.adapters.ImageItemListAdapter;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeldReportNoJointsActivity extends AppCompatActivity {

    /**
     * Intent extra key for a boolean; when the caller passes true, the add button is hidden.
     */
    public static final String READ_ONLY_KEY = "read_only";
    /**
     * Request code that showAddNewItem passes to startActivityForResult; onActivityResult reloads
     * only for this code together with RESULT_OK.
     */
    public static final int ADD_REQUEST_CODE = 2001;

    int subconId, reportId, projectId, shopOrField;
    String subconName, reportNo, inspCode;
    boolean isReadonly = false;

    ListView list;
    FloatingActionButton fab;
    ImageItemListAdapter adapter;

    /**
     * Parsed joints, sorted by joint number once loaded; adapterItems holds one display model per
     * joint in the same order.
     */
    ArrayList<WeldReportNoJoint> allItems = new ArrayList<>();
    ArrayList<ImageAndTextItemModel> adapterItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weld_report_no_joints);

        Intent intent = getIntent();
        // Missing integer extras default to 0 and missing strings to null; reportNo is used both
        // as the title and in the joints URL.
        subconId = intent.getIntExtra("subcon_id", 0);
        subconName = intent.getStringExtra("subcon_name");

        reportId = intent.getIntExtra("rep_id", 0);
        reportNo = intent.getStringExtra("rep_no");

        shopOrField = intent.getIntExtra("activityLocation",0);
        isReadonly = intent.getBooleanExtra(READ_ONLY_KEY, false);
        inspCode = intent.getStringExtra("insp_code");

        setTitle(reportNo);

        // The project id from settings is combined with reportNo to build the URL that fetchItems
        // requests.
        projectId = SettingsUtility.getProject(this).projectId;


        list = findViewById(R.id.listview);
        // The adapter wraps adapterItems itself, so changes to that list appear once
        // notifyDataSetChanged is called.
        adapter = new ImageItemListAdapter(this, adapterItems);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            WeldReportNoJoint joint = allItems.get(position);
        });

        fab = findViewById(R.id.fab);
        // The button is active only when the spool move edit setting is on and the screen was not
        // opened read only; otherwise it is hidden.
        if(SettingsUtility.getSpoolMoveEditEnabled(this) && !isReadonly) {
            fab.setOnClickListener(v -> {
                showAddNewItem();
            });
        } else {
            fab.hide();
        }

        fetchItems();
    }

    private void showAddNewItem() {
        // Passes on the same report, subcontractor, location and inspection code, so the add
        // screen works on this report's data.
        Intent intent = new Intent(this, JointWeldingActivity.class);
        intent.putExtra("rep_id", reportId);
        intent.putExtra("rep_no", reportNo);
        intent.putExtra("subcon_id", subconId);
        intent.putExtra("subcon_name", subconName);

        intent.putExtra("activityLocation", shopOrField);
        intent.putExtra("insp_code", inspCode);
        startActivityForResult(intent, ADD_REQUEST_CODE);
    }


    /**
     * Rebuilds the rows from allItems; it runs after the sort, so the rows appear in joint-number
     * order.
     */
    private void addItemsToAdapter() {
        adapterItems.clear();
        for(WeldReportNoJoint item : allItems) {
            addToAdapterItems(item);
        }
        adapter.notifyDataSetChanged();
    }


    private void fetchItems() {
        // In the response callback, both lists are cleared and the view refreshed before parsing,
        // so old rows disappear even if parsing then fails.
        GetAsyncTask getAsyncTask = new GetAsyncTask(this, response -> {
            allItems.clear();
            adapterItems.clear();
            adapter.notifyDataSetChanged();
            try {
                JSONArray spools = new JSONArray(response);
                for(int i=0; i<spools.length(); i++) {
                    JSONObject insp = spools.getJSONObject(i);
                    WeldReportNoJoint weldReportNoJoint = new WeldReportNoJoint();
                    weldReportNoJoint.updateFromJson(insp);
                    allItems.add(weldReportNoJoint);
                }
                // The comparison is a case-insensitive text compare, not a numeric one, so "A10"
                // sorts before "A2" because '1' comes before '2'.
                Collections.sort(allItems, (o1, o2) -> o1.getJoint_no().compareToIgnoreCase(o2.getJoint_no()));
                addItemsToAdapter();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(WeldReportNoJointsActivity.this, "Could not load joints", Toast.LENGTH_LONG).show();
            }
        });
        getAsyncTask.execute(WeldReportNoUrls.getJoints(this, projectId, reportNo));
    }

    private void addToAdapterItems(WeldReportNoJoint item) {
        // Each row shows the joint title with a fixed drawable, uses the joint id as its id and
        // the sheet as its subtitle.
        ImageAndTextItemModel model = new ImageAndTextItemModel(MenuItemType.SpoolPiece,item.getJointTitle(), R.drawable.nextgreen);
        model.setId(item.getJoint_id());
        model.setSubTitle(item.getSheet());
        adapterItems.add(model);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the add screen leaves the list untouched; only a successful result triggers a
        // reload.
        if(requestCode==ADD_REQUEST_CODE && resultCode==RESULT_OK) {
            fetchItems();
        }
    }

}
