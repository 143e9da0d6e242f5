/*
 * Shows the locally stored flange joint history rows for one creation date, which arrives as an
 * intent extra. onCreate binds the adapter to the shared itemsList. fetchItems then loads the rows
 * from the local database helper, appends one list item per row and notifies the adapter. The
 * title's item count is read only after that load, so it reflects the fetched rows.
 */
package com.dranelor.amoghprogress.flange_joint;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.adapters.ImageItemListAdapter;
import com.dranelor.amoghprogress.localdb.FlangeEntryHistoryDbHelper;
import com.dranelor.amoghprogress.localdb.FlangeJointReportHistory;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;

import java.util.ArrayList;
import java.util.List;

public class FlangeEntryHistoryActivity extends AppCompatActivity {

    /**
     * Intent extra key for the date string; the value is used unchanged as the database lookup key
     * and as the title prefix, and is null if the caller leaves it out.
     */
    public static final String EXTRA_CREATE_DATE="create_date";
    ListView list;
    ArrayList<ImageAndTextItemModel> itemsList;
    ImageItemListAdapter adapter;

    int projectId=0;
    String createDate="";
    /**
     * Starts as an empty list so that joints.size() is valid even before fetchItems replaces it.
     */
    List<FlangeJointReportHistory> joints=new ArrayList<>();

    public FlangeEntryHistoryActivity() {
        itemsList=new ArrayList<ImageAndTextItemModel>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        setContentView(R.layout.activity_flange_entry_history);

        projectId= SettingsUtility.getProject(this).projectId;
        createDate=getIntent().getStringExtra(EXTRA_CREATE_DATE);

        list=findViewById(R.id.listview);

        adapter=new ImageItemListAdapter(this,itemsList);
        list.setAdapter(adapter);

        fetchItems();
        // This must come after fetchItems; before the load the count is that of the initial empty
        // list. With three rows the title ends in "| (3) Items".
        setTitle(createDate+" | ("+joints.size()+") Items");
    }

    /**
     * Replaces joints with the rows for createDate but appends to itemsList without clearing it,
     * so each call adds its rows after those already shown.
     */
    private void fetchItems(){
        FlangeEntryHistoryDbHelper dbHelper=new FlangeEntryHistoryDbHelper(this);
        joints=dbHelper.getHistoryByDate(createDate);

        for (FlangeJointReportHistory joint:joints) {
            ImageAndTextItemModel item=new ImageAndTextItemModel(MenuItemType.EntryHistory,
                    joint.getJointTitle(),R.drawable.flangejoint);
            // The subtitle joins the activity name and report number with a slash, e.g.
            // "Cleaning/REP-0001".
            item.setSubTitle(joint.getActName()+"/"+joint.getReportNo());
            itemsList.add(item);
        }
        adapter.notifyDataSetChanged();
    }
}
