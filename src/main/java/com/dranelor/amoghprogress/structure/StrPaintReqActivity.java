/*
 * Shows the paint requests of one subcontractor in the current project and lets the user search
 * them, open one, or start a new one. fetchRequestNumbers loads every request from the painting
 * service into allRequests, and showTop100 or filterItems copies a subset into two parallel lists.
 * filteredRequests holds the records and requestsItemsList holds the rows the adapter draws, so a
 * clicked row index points to the same record in both. The floating button opens the new-request
 * screen with a suggested next number, and a RESULT_OK return from that screen reloads the list.
 */
package com.dranelor.amoghprogress.structure;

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
import com.dranelor.amoghapiandroid.painting.StrPaintingServiceUrls;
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

public class StrPaintReqActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent extra keys shared with the new-request and request-items screens; REQUEST_NO_EXTRA
     * carries both the suggested new number and the number of an opened request.
     */
    public static final String ACTIVITY_NAME_EXTRA = "activity_name";
    public static final String ACTIVITY_CODE_EXTRA = "activity_id";
    public static final String REQUEST_NO_EXTRA = "request_no";
    public static final String REQUEST_ID_EXTRA = "request_id";

    public static final String SUBCON_ID_EXTRA = "subcon_id";
    public static final String REPORT_NO_EXTRA = "report_no";
    public static final String REPORT_DATE_EXTRA = "report_date";

    /**
     * Codes paired with display names in getPaintingActivities, in this order.
     */
    public static final int ACTIVITY_CODE_STR_BLASTING = 1;
    public static final int ACTIVITY_CODE_STR_PRIMER = 2;
    public static final int ACTIVITY_CODE_STR_FINAL = 3;
    public static final int ACTIVITY_CODE_STR_PAINT_INSP = 4;
    private final int NEW_PAINT_REQUEST_CODE = 1200;
    ListView list;
    /**
     * Used only to build the first suggested number, when no earlier request with a positive
     * sequence number exists.
     */
    String reportPrefix = "PNT-REQ-";
    int projectId = 0, subconId = 0;

    /**
     * allRequests is the full server result in server order; the other two lists are rebuilt from
     * it on every load, search or reset.
     */
    ArrayList<SubconRequestNumber> allRequests = new ArrayList<>();
    List<SubconRequestNumber> filteredRequests = new ArrayList<>();
    ArrayList<ImageAndTextItemModel> requestsItemsList = new ArrayList<>();
    FloatingActionButton fab;
    ImageItemListAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        setContentView(R.layout.activity_str_paint_req);

        // The project comes from saved settings; a missing subcontractor extra leaves subconId at
        // 0, which is still sent in the request URL.
        projectId = SettingsUtility.getProject(this).projectId;

        Intent intent = getIntent();
        subconId = intent.getIntExtra(SUBCON_ID_EXTRA, 0);

        setTitle("Paint Request");

        list = findViewById(R.id.listview);

        // The adapter is given requestsItemsList itself, so clearing and refilling that list and
        // then calling notifyDataSetChanged is how every refresh reaches the screen.
        listAdapter = new ImageItemListAdapter(this, requestsItemsList);
        list.setAdapter(listAdapter);
        list.setOnItemClickListener((adapterView, view, i, l) -> {
            // Valid only because addItemToFilteredItems appends to filteredRequests and
            // requestsItemsList together, keeping their indexes aligned.
            SubconRequestNumber item = filteredRequests.get(i);
            showItems(item);
        });

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(view -> {
            // Computed at click time, so it reflects the last completed load of allRequests.
            String newNumber = suggestNewRequestNo();
            Intent newIntent = new Intent(this, StrPaintNewReqActivity.class);
            newIntent.putExtra(REQUEST_NO_EXTRA, newNumber);
            startActivityForResult(newIntent, NEW_PAINT_REQUEST_CODE);
        });
        findViewById(R.id.btnBack).setOnClickListener(this);

        fetchRequestNumbers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) menuItem.getActionView();

        // Both submitting and each change of text re-run the search, so the list narrows as the
        // user types.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchRequests(query);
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

    private void showItems(SubconRequestNumber item) {
        String reqNo = item.getRequestNumber();
        int reqId = item.getRequestId();

        Intent intent = new Intent(this, StrPaintReqItemsActivity.class);
        intent.putExtra(SUBCON_ID_EXTRA, subconId);
        intent.putExtra(REQUEST_ID_EXTRA, reqId);
        intent.putExtra(REQUEST_NO_EXTRA, reqNo);

        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only when the new-request screen reports success; a cancelled screen leaves the
        // current list as it is.
        if (requestCode == NEW_PAINT_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                fetchRequestNumbers();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void fetchRequestNumbers() {
        GetAsyncTask task = new GetAsyncTask(this, result -> {

            // All three lists are emptied first so a reload replaces the data instead of appending
            // to it.
            allRequests.clear();
            filteredRequests.clear();
            requestsItemsList.clear();

            try {
                JSONArray jarray = new JSONArray(result);
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject j = jarray.getJSONObject(i);
                    SubconRequestNumber record = new SubconRequestNumber();
                    record.setRequestNumber(j.getString("requestNumber"));
                    record.setRequestDate(j.getString("requestDate"));
                    record.setSeqNo(j.getInt("seqNo"));
                    record.setSubconId(j.getInt("subconId"));
                    record.setRequestId(j.getInt("requestId"));

                    allRequests.add(record);
                }
                // If parsing throws partway through, this line is skipped: allRequests keeps the
                // rows read so far, but the visible lists stay empty until the next search or
                // reload.
                showTop100();

                listAdapter.notifyDataSetChanged();

            } catch (Exception ex) {
                ex.printStackTrace();
                listAdapter.notifyDataSetChanged();
                showToast("Could not load paint requests");
            }
        });

        String url = StrPaintingServiceUrls.getRequestNumbersUrl(getApplicationContext(), projectId, subconId);
        task.execute(url);
    }

    private int findMaxRequestNumber() {
        // Orders records by seqNo. Collections.max throws on an empty list, so the only caller
        // checks the size first.
        SubconRequestNumber maxId = Collections.max(allRequests, (o1, o2) -> {
            if (o1.getSeqNo() == o2.getSeqNo())
                return 0;

            if (o1.getSeqNo() < o2.getSeqNo())
                return -1;

            if (o1.getSeqNo() > o2.getSeqNo())
                return 1;

            return 0;
        });

        return maxId.getSeqNo();
    }

    private String suggestNewRequestNo() {
        // Example: for sequence numbers 2 and 7, where the record with 7 is numbered SUB-A-0007,
        // lastIndexOf finds the dash before 0007 and the result is SUB-A-0008. With no requests,
        // or a maximum of 0 or less, the result is PNT-REQ-0001.
        int seqNo = (allRequests.size() > 0) ? findMaxRequestNumber() : 0;

        String newNo = reportPrefix + "0001";
        boolean hasPrevNo = false;
        if (seqNo > 0) {
            for (SubconRequestNumber rn : allRequests) {
                if (rn.getSeqNo() == seqNo) {
                    hasPrevNo = true;
                    newNo = rn.getRequestNumber();
                    break;
                }
            }
        }

        // Reuse the prefix of the latest request number and bump its sequence part
        if (hasPrevNo) {
            int pos = newNo.lastIndexOf("-");
            // A number with no dash, or with a dash only at index 0, is returned unchanged as the
            // suggestion.
            if (pos > 0) {
                // %04d pads to four digits, but a sequence of 10000 or more prints every digit.
                String newNoStr = String.format(Locale.US, "-%04d", (seqNo + 1));
                newNo = newNo.substring(0, pos) + newNoStr;
            }
        }

        return newNo;
    }

    /**
     * Builds a new list on each call, holding the four activity codes with their display names.
     */
    public static ArrayList<CommonIdNameItem> getPaintingActivities(boolean isDemoMode) {
        ArrayList<CommonIdNameItem> items = new ArrayList<>();

        items.add(new CommonIdNameItem(ACTIVITY_CODE_STR_BLASTING, "External Blasting"));
        items.add(new CommonIdNameItem(ACTIVITY_CODE_STR_PRIMER, "Primer Painting"));
        items.add(new CommonIdNameItem(ACTIVITY_CODE_STR_FINAL, "Final Painting"));
        items.add(new CommonIdNameItem(ACTIVITY_CODE_STR_PAINT_INSP, "Painting Inspection"));

        return items;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        // Only the back button is registered with this listener.
        if (viewId == R.id.btnBack) {
            finish();
        }
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    private void searchRequests(String filterText) {
        // A blank or whitespace-only query restores the first 100 requests instead of running a
        // filter.
        if (filterText.trim().isEmpty()) {
            showTop100();
            return;
        }

        filterItems(filterText);
    }

    private void filterItems(String filterText) {
        filteredRequests.clear();
        requestsItemsList.clear();

        // Case-insensitive substring match on the request number. It searches all loaded requests
        // and returns every match, not only the first 100.
        List<SubconRequestNumber> filteredList =
                allRequests.stream().filter(r -> r.getRequestNumber()
                        .toLowerCase().contains(filterText.toLowerCase()))
                        .collect(Collectors.toList());

        for (SubconRequestNumber item :
                filteredList) {
            addItemToFilteredItems(item);
        }

        listAdapter.notifyDataSetChanged();
    }

    private void showTop100() {
        filteredRequests.clear();
        requestsItemsList.clear();

        // Caps the default view at the first 100 records in server order; for example, 250 loaded
        // requests show indexes 0 to 99.
        int maxCount = (allRequests.size() < 100) ? allRequests.size() : 100;

        for (SubconRequestNumber item : allRequests.subList(0, maxCount)) {
            addItemToFilteredItems(item);
        }

        listAdapter.notifyDataSetChanged();
    }

    private void addItemToFilteredItems(SubconRequestNumber item) {
        filteredRequests.add(item);

        // Each row shows the request number with a fixed icon and an empty subtitle, and its id is
        // the request id.
        ImageAndTextItemModel model = new ImageAndTextItemModel(MenuItemType.SpoolPiece,
                item.getRequestNumber(), R.drawable.nextgreen);

        model.setId(item.getRequestId());
        model.setSubTitle("");
        requestsItemsList.add(model);
    }
}
