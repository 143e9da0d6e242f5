/*
 * Lists the paint requests for one painting activity, project and subcontractor, fetched from the
 * server. allRequests holds the full reply. filteredRequests and the adapter-backed
 * requestsItemsList hold what is shown, kept index-aligned by addItemToFilteredItems. The search
 * box narrows the shown rows, and tapping a row opens SpoolPaintReqItemsActivity for that request.
 * The floating button, shown only when a setting allows it, opens SpoolPaintNewReqActivity with a
 * suggested next request number and refetches when that screen returns OK. A static helper also
 * supplies the catalogue of painting activities.
 */
package com.dranelor.amoghprogress.spl_paint;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.WindowCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.adapters.ImageItemListAdapter;
import com.dranelor.amoghprogress.models.CommonIdNameItem;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;
import com.dranelor.amoghprogress.models.subcon.SubconRequestNumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpoolPaintReqActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Intent extra keys shared with the screens this one starts; the activity, name and subcon
     * keys match those SpoolPaintReportItemsActivity reads.
     */
    public static final String ACTIVITY_CODE_EXTRA = "activity_id";
    public static final String ACTIVITY_NAME_EXTRA = "activity_name";
    public static final String SUBCON_ID_EXTRA = "subcon_id";

    public static final String REQUEST_ID_EXTRA = "request_id";
    public static final String REQUEST_NO_EXTRA = "request_no";


    /**
     * Painting activity codes, sent as the activity id extra and listed by getPaintingActivities.
     */
    public static final int ACTIVITY_CODE_SPL_BLASTING = 1;
    public static final int ACTIVITY_CODE_SPL_PRIMER = 2;
    public static final int ACTIVITY_CODE_SPL_INTERMEDIATE = 3;
    public static final int ACTIVITY_CODE_SPL_FINAL = 4;
    public static final int ACTIVITY_CODE_SPL_COATING = 5;
    public static final int ACTIVITY_CODE_SPL_GALVANIZING = 6;


    public static final int ACTIVITY_CODE_SPL_PICKLING_PASSV = 7;

    private final int NEW_PAINT_REQUEST_CODE = 1200;

    /**
     * Used only for the default first number, "PNT-REQ-0001".
     */
    String reportPrefix = "PNT-REQ-";

    FloatingActionButton fab;


    ListView list;

    ImageItemListAdapter listAdapter;


    int projectId = 0;
    int activityId = 0;
    String activityName = "";
    int subconId = 0;


    /**
     * allRequests keeps the server's order. Row position N in the list maps to filteredRequests
     * index N.
     */
    ArrayList<SubconRequestNumber> allRequests = new ArrayList<>();
    List<SubconRequestNumber> filteredRequests = new ArrayList<>();

    ArrayList<ImageAndTextItemModel> requestsItemsList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        setContentView(R.layout.activity_spool_paint_req);


        projectId = SettingsUtility.getProject(this).projectId;

        Intent i = getIntent();
        activityId = i.getIntExtra(ACTIVITY_CODE_EXTRA, 0);
        activityName = i.getStringExtra(ACTIVITY_NAME_EXTRA);
        subconId = i.getIntExtra(SUBCON_ID_EXTRA, 0);

        this.setTitle(activityName);

        list = (ListView) findViewById(R.id.listview);

        listAdapter = new ImageItemListAdapter(this, requestsItemsList);

        list.setAdapter(listAdapter);


        list.setOnItemClickListener(
                (parent, view, position, id) -> {
                    // Valid only because every rebuild clears and refills filteredRequests and
                    // requestsItemsList together.
                    SubconRequestNumber selItem = filteredRequests.get(position);
                    showSpools(selItem);
                }
        );

        fab = (FloatingActionButton) findViewById(R.id.fab);
        if (SettingsUtility.getSpoolMoveEditEnabled(this)) {
            fab.setOnClickListener(view -> {
                // The suggestion is computed from allRequests at tap time, so it reflects the last
                // fetch.
                String newReqNo = suggestNewRequestNo();
                Intent i1 = new Intent(SpoolPaintReqActivity.this, SpoolPaintNewReqActivity.class);

                i1.putExtra(ACTIVITY_CODE_EXTRA, activityId);
                i1.putExtra(ACTIVITY_NAME_EXTRA, activityName);
                i1.putExtra(SUBCON_ID_EXTRA, subconId);

                i1.putExtra(REQUEST_NO_EXTRA, newReqNo);
                startActivityForResult(i1, NEW_PAINT_REQUEST_CODE);
            });
        } else {
            fab.hide();
        }


        fetchRequestNumbers();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_menu, menu);

        MenuItem myActionMenuItem = menu.findItem(R.id.action_search);

        SearchView searchView = (SearchView) myActionMenuItem.getActionView();

        // Submitting and typing both refilter, so the list follows each keystroke.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                searchRequests(newText);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchRequests(newText);
                return true;
            }
        });
        return true;
    }

    private void showSpools(SubconRequestNumber req) {

        String reqNo = req.getRequestNumber();

        int reqId = req.getRequestId();

        Intent i = new Intent(SpoolPaintReqActivity.this, SpoolPaintReqItemsActivity.class);
        i.putExtra(ACTIVITY_CODE_EXTRA, activityId);
        i.putExtra(ACTIVITY_NAME_EXTRA, activityName);
        i.putExtra(SUBCON_ID_EXTRA, subconId);
        i.putExtra(REQUEST_ID_EXTRA, reqId);

        i.putExtra(REQUEST_NO_EXTRA, reqNo);
        startActivity(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only an OK result from the new-request screen triggers a refetch.
        if (requestCode == NEW_PAINT_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                fetchRequestNumbers();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * The callback empties all three lists before parsing. On any parse failure allRequests is
     * cleared again, dropping entries parsed before the error, so the list stays empty and a toast
     * is shown. An empty URL sends nothing and leaves the current list as it is.
     */
    private void fetchRequestNumbers() {

        //Call WebMethod in background

        String url = "";

        GetAsyncTask getAsyncTask = new GetAsyncTask(SpoolPaintReqActivity.this, result -> {


            allRequests.clear();
            filteredRequests.clear();
            requestsItemsList.clear();

            try {
                JSONArray arr = new JSONArray(result);

                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);

                    SubconRequestNumber item = new SubconRequestNumber();

                    item.setRequestNumber(obj.getString("requestNumber"));
                    item.setRequestDate(obj.getString("requestDate"));
                    item.setSeqNo(obj.getInt("seqNo"));
                    item.setSubconId(obj.getInt("subconId"));
                    item.setRequestId(obj.getInt("requestId"));

                    allRequests.add(item);

                }

                // Shows at most the first 100 requests in server order.
                showTop100();
                listAdapter.notifyDataSetChanged();

            } catch (Exception ex) {
                ex.printStackTrace();
                allRequests.clear();
                listAdapter.notifyDataSetChanged();
                showToast("Could not load requests!");
            }

        });


        url = SpoolPaintServiceUrls.getRequestNumberUrl(getApplicationContext(), activityId, projectId, subconId);

        if (!url.isEmpty()) {
            getAsyncTask.execute(url);
        }


    }

    /**
     * Picks the request with the highest seqNo. Collections.max throws on an empty list, so the
     * only caller checks the size first.
     */
    private int findMaxRequestNumber() {

        int maxSeqNo = 0;

        SubconRequestNumber maxRequest = Collections.max(allRequests, (obj1, obj2) -> {
            if (obj1.getSeqNo() == obj2.getSeqNo())
                return 0;

            if (obj1.getSeqNo() < obj2.getSeqNo()) {
                return -1;
            }

            if (obj1.getSeqNo() > obj2.getSeqNo()) {
                return 1;
            }

            return 0;
        });

        maxSeqNo = maxRequest.getSeqNo();


        return maxSeqNo;
    }

    /**
     * Worked example: the highest seqNo is 7 and that request is "PNT-REQ-0007", giving
     * "PNT-REQ-0008". The suffix comes from seqNo plus one, not from the old text, so "ABC-12"
     * with seqNo 12 gives "ABC-0013". %04d pads but does not truncate, so 12345 gives "-12345". No
     * requests, or a top seqNo of 0, gives "PNT-REQ-0001".
     */
    private String suggestNewRequestNo() {


        int maxSeqNo = 0;
        if (allRequests.size() > 0) {
            maxSeqNo = findMaxRequestNumber();
        }


        String newreqNo = reportPrefix + "0001";


        boolean foundItem = false;

        if (maxSeqNo > 0) {
            for (SubconRequestNumber request : allRequests
            ) {
                if (request.getSeqNo() == maxSeqNo) {
                    newreqNo = request.getRequestNumber();
                    foundItem = true;
                    break;
                }
            }
        }

        if (foundItem) {
            int position = newreqNo.lastIndexOf("-");
            // Needs a hyphen after the first character. Otherwise the highest request's number is
            // returned as it stands.
            if (position > 0) {
                maxSeqNo = maxSeqNo + 1;
                String postFix = String.format(Locale.US, "-%04d", maxSeqNo);
                newreqNo = newreqNo.substring(0, position) + postFix;
            }


        }

        return newreqNo;
    }


    /**
     * Returns entries in code order. When excludeCoating is true, only pickling and passivation
     * (code 7) is left out; Coating (code 5) is always included.
     */
    public static ArrayList<CommonIdNameItem> getPaintingActivities(boolean excludeCoating) {
        ArrayList<CommonIdNameItem> activities = new ArrayList<>();


        activities.add(new CommonIdNameItem(ACTIVITY_CODE_SPL_BLASTING, "External Blasting"));
        activities.add(new CommonIdNameItem(ACTIVITY_CODE_SPL_PRIMER, "Primer Painting"));
        activities.add(new CommonIdNameItem(ACTIVITY_CODE_SPL_INTERMEDIATE, "Intermediate Painting"));
        activities.add(new CommonIdNameItem(ACTIVITY_CODE_SPL_FINAL, "Final Painting"));
        activities.add(new CommonIdNameItem(ACTIVITY_CODE_SPL_COATING, "Coating"));
        activities.add(new CommonIdNameItem(ACTIVITY_CODE_SPL_GALVANIZING, "Galvanizing"));

        if (!excludeCoating) {
            activities.add(new CommonIdNameItem(ACTIVITY_CODE_SPL_PICKLING_PASSV, "Pickling and Passivation"));
        }


        return activities;
    }


    @Override
    public void onClick(View v) {
        // Only the back button id is handled, and it finishes the screen.
        switch (v.getId()) {

            case R.id.btnBack:
                finish();
                break;

        }
    }


    private void showSelectSubconToast() {
        Toast.makeText(this, "Select Subcon!", Toast.LENGTH_LONG).show();
    }

    private void showToast(String msg) {
        Toast.makeText(SpoolPaintReqActivity.this, msg, Toast.LENGTH_LONG).show();
    }

    private void searchRequests(String keyword) {


        // A blank or all-space query restores the first-100 view instead of filtering.
        if (keyword.trim().isEmpty()) {
            showTop100();
            return;
        }

        filterTransmittals(keyword);
    }

    /**
     * Case-insensitive substring match on the request number over all requests, with no 100-row
     * cap. For example, "req-00" matches "PNT-REQ-0012".
     */
    private void filterTransmittals(String keyword) {
        filteredRequests.clear();
        requestsItemsList.clear();

        List<SubconRequestNumber> filteredList = allRequests.stream()
                .filter(a -> a.getRequestNumber().toLowerCase().contains(keyword.toLowerCase()))
                .collect(Collectors.toList());


        for (SubconRequestNumber item : filteredList
        ) {

            addItemToFilteredItems(item);

        }

        listAdapter.notifyDataSetChanged();


    }


    private void showTop100() {
        filteredRequests.clear();
        requestsItemsList.clear();
        // Caps the count at 100, so a list of 40 shows all 40.
        int max = allRequests.size() < 100 ? allRequests.size() : 100;
        // subList is a view of allRequests; it is used at once and not kept.
        List<SubconRequestNumber> filteredList = allRequests.subList(0, max);

        for (SubconRequestNumber item : filteredList
        ) {

            addItemToFilteredItems(item);

        }

        listAdapter.notifyDataSetChanged();

    }

    private void addItemToFilteredItems(SubconRequestNumber req) {

        filteredRequests.add(req);

        ImageAndTextItemModel item = new ImageAndTextItemModel(MenuItemType.SpoolPiece, req.getRequestNumber(), R.drawable.nextgreen);
        item.setId(req.getRequestId());
        // Request rows have an empty subtitle and carry the request id as the item id.
        item.setSubTitle("");

        requestsItemsList.add(item);

    }


}
