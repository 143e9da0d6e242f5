/*
 * Lists the NDE report numbers for one sub-contractor and NDT type, filters them from the toolbar
 * search box, offers update, approval and preview actions for a tapped report, and starts the add
 * screen with a suggested next number. onCreate reads the sub-con and type from the launching
 * intent and then starts two independent downloads: one fills ndePrefixes and picks reportPrefix,
 * the other fills allItems. filteredItems and adapterItems are always rebuilt together through
 * addToFilteredItems, so a list position points at the same report in both. When the add screen
 * answers RESULT_OK, the report numbers are downloaded again.
 */
package com.dranelor.amoghprogress.nde;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuProvider;
import androidx.core.view.WindowCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.ndt.NDTReportNo;
import com.dranelor.amoghapiandroid.ndt.NDTReportUrls;
import com.dranelor.amoghapiandroid.url_helper.BasicTablesServiceUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.adapters.ImageItemListAdapter;
import com.dranelor.amoghprogress.e_approval.EApprovalActivity;
import com.dranelor.amoghprogress.helpers.UiHelper;
import com.dranelor.amoghprogress.mat_piping.WebReportUrl;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;
import com.dranelor.amoghprogress.web_view.WebViewActivity;
import com.dranelor.amoghprogress.common.AppActivityID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class NdeReportNoActivity extends AppCompatActivity {
    /**
     * Request code that onActivityResult matches to recognise the answer from the add screen.
     */
    static final int ADD_REQUEST_CODE = 2001;

    ListView list;

    ImageItemListAdapter adapter;

    int location;
    int projectId;
    int subconId;

    String subconName;

    String subconShort;
    private int ndtTypeId = 0;
    private String ndtTypeName= "";

    /**
     * Rows of the prefix table for the whole project; findNdeReportPrefix searches them for this
     * sub-con and type.
     */
    ArrayList<NdeReportPrefix> ndePrefixes = new ArrayList<>();
    /**
     * Prefix used for suggested numbers. It keeps this initial value until the prefix download
     * completes, then it becomes the matching row's prefix or the "NDE-" fallback.
     */
    private String reportPrefix = "REP-";
    /**
     * Set when the prefix download or parse fails; it is never reset here because the prefixes are
     * fetched only once.
     */
    private boolean prefixFailed = false;
    /**
     * Reset at the start of every report-number callback and set again if parsing fails;
     * showAddNewTrans refuses while either flag is true.
     */
    private boolean reportNosFailed = false;
    /**
     * Every report for this sub-con and type, sorted case-insensitively by rep_no after each load.
     */
    ArrayList<NDTReportNo> allItems = new ArrayList<>();
    /**
     * Reports currently on screen; index i here matches index i in adapterItems.
     */
    List<NDTReportNo> filteredItems = new ArrayList<>();

    private List<String> reportNumbers = new ArrayList<>();
    /**
     * The adapter holds this same list, so it is cleared and refilled in place and each change is
     * followed by notifyDataSetChanged.
     */
    ArrayList<ImageAndTextItemModel> adapterItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(this.getWindow(), true);
        setContentView(R.layout.activity_nde_report_no);

        Intent intent=getIntent();
        location = intent.getIntExtra("activityLocation",0);
        subconId = intent.getIntExtra("subcon_id",0);
        subconName= intent.getStringExtra("subcon_name");
        subconShort= intent.getStringExtra("subcon_short");
        ndtTypeId= intent.getIntExtra("NDT_TYPE_ID", 0);
        ndtTypeName = intent.getStringExtra("NDT_TYPE_NAME");
        setTitle(ndtTypeName + " | " + subconName);
        // The project comes from saved settings, not from the intent, and is used in every URL
        // built here.
        projectId = SettingsUtility.getProject(this).projectId;

        list = (ListView) findViewById(R.id.listview);

        adapter = new ImageItemListAdapter(this, adapterItems);
        list.setAdapter(adapter);

        // The clicked position indexes filteredItems directly, which works only because it is
        // filled in step with adapterItems.
        list.setOnItemClickListener((parent, view, position, id) ->
                showSelectAction(filteredItems.get(position))
        );

        FloatingActionButton fabAdd = findViewById(R.id.fab);
        fabAdd.setOnClickListener(v-> showAddNewTrans());


        // Both requests run asynchronously and neither waits for the other, so their callbacks can
        // arrive in either order.
        fetchNdeReportPrefixes();
        fetchReportNos();
        addMenuProvider();
    }

    /**
     * Shows a fixed-size popup whose three buttons each open another screen for the chosen report
     * and then close the popup.
     */
    private void showSelectAction(NDTReportNo no) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        final View popupView = getLayoutInflater().inflate(R.layout.spl_paint_rep_popup, null);

        dialogBuilder.setView(popupView);
        dialogBuilder.setNegativeButton(("Cancel"), (dialog, whichButton) -> dialog.cancel());

        AlertDialog alertDialog = dialogBuilder.show();
        // Transparent window background so only the popup layout's own shape is visible; the size
        // is then fixed at 250 by 200 dp, converted to pixels.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams lp= new WindowManager.LayoutParams();
        lp.copyFrom(alertDialog.getWindow().getAttributes());
        lp.width= UiHelper.dpsToPixel(this,250);
        lp.height=UiHelper.dpsToPixel(this,200);
        alertDialog.getWindow().setAttributes(lp);
        Button btnUpdate =popupView.findViewById(R.id.btnUpdateReport);
        Button btnApproval =popupView.findViewById(R.id.btnApproval);
        Button btnPreview =popupView.findViewById(R.id.btnPreview);

        // The update screen gets the same sub-con and type extras as this screen plus the report's
        // number, id and date.
        btnUpdate .setOnClickListener(v->{
            Intent intent=new Intent(this,NdtUpdateActivity.class);
            attachBundleExtra(intent);
            intent.putExtra("report_no",no.getRep_no());
            intent.putExtra("report_id",no.getRep_id());
            intent.putExtra("report_date",no.getRep_date());
            startActivity(intent);
            alertDialog.dismiss();
        });
        btnApproval.setOnClickListener(v->{
            Intent intent=new Intent(this, EApprovalActivity.class);
            // The approval screen identifies the transaction by the NDT report activity type and
            // the report's id and number.
            intent.putExtra("activity_id", AppActivityID.TYPE_NDT_REPORT_NO);
            intent.putExtra("trans_id", no.getRep_id());
            intent.putExtra("trans_no", no.getRep_no());
            startActivity(intent);
            alertDialog.dismiss();
        });
        btnPreview.setOnClickListener(v->{
            // Builds the web report address for this project and report number and opens it in the
            // in-app web view.
            String reportUrl = WebReportUrl.getWebReportUrl(this, projectId, 22, no.getRep_no());
            Intent intent=new Intent(this, WebViewActivity.class);
            intent.putExtra("url", reportUrl);
            startActivity(intent);
            alertDialog.dismiss();
        });
    }

    /**
     * Suggests the next number as prefix + (highest seq_no + 1) padded to four digits. Example:
     * prefix "UT-" and a highest seq_no of 41 give "UT-0042"; with no reports maxNo stays 0 and
     * the result is "UT-0001". Padding only widens, so 12345 gives "UT-12346".
     */
    private void showAddNewTrans() {

        // Blocks the add screen when either download failed, since the prefix or the highest
        // number could be wrong.
        if (reportNosFailed || prefixFailed) {
            Toast.makeText(this, "Report data could not be loaded. Please reopen this screen.", Toast.LENGTH_LONG).show();
            return;
        }
        int maxNo = 0;
        if(allItems.size() > 0){
            maxNo = findMaxReportNumber();
        }
        // Locale.US keeps the padded digits ASCII regardless of device language.
        String newReqNo = reportPrefix + String.format(Locale.US, "%04d", maxNo + 1);
        Intent intent = new Intent(this, NdeReportNoAddActivity.class);
        attachBundleExtra(intent);
        intent.putExtra("report_no", newReqNo);
        // Started for a result so onActivityResult can reload the list after a save.
        startActivityForResult(intent, ADD_REQUEST_CODE);
    }

    /**
     * Passes on the six context extras this screen read in onCreate, so child screens work on the
     * same sub-con and type.
     */
    private void attachBundleExtra(Intent intent) {
        intent.putExtra("subcon_id",subconId);
        intent.putExtra("subcon_name",subconName);
        intent.putExtra("subcon_short",subconShort);
        intent.putExtra("activityLocation",location);
        intent.putExtra("NDT_TYPE_ID", ndtTypeId);
        intent.putExtra("NDT_TYPE_NAME", ndtTypeName);
    }

    /**
     * Adds the search action to the toolbar; both submitting and every text change call
     * searchItem, so the list filters while typing.
     */
    private void addMenuProvider() {
        addMenuProvider(new MenuProvider() {

            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                menuInflater.inflate(R.menu.search_menu, menu);
                MenuItem searchItem = menu.findItem(R.id.action_search);
                SearchView searchView = (SearchView) searchItem.getActionView();
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String s) {
                        searchItem(s);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String s) {
                        searchItem(s);
                        return true;
                    }
                });
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                return true;
            }
        });
    }

    /**
     * A blank or whitespace-only query restores the first 100 reports; any other query filters the
     * whole list.
     */
    private void searchItem(String query) {
        if(query.trim().isEmpty()) {
            showTop100();
            return;
        }

        filterItems(query);
    }

    /**
     * Case-insensitive substring match on the report number over all loaded reports, with no
     * 100-row cap. Example: "07" matches both "UT-0007" and "UT-0070".
     */
    private void filterItems(String query) {
        filteredItems.clear();
        adapterItems.clear();

        List<NDTReportNo> filteredItemsTemp = allItems.stream()
                .filter(x -> x.getRep_no().toLowerCase().contains(query.toLowerCase()))
                .collect(Collectors.toList());
        for (NDTReportNo item: filteredItemsTemp) {
            addToFilteredItems(item);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the first 100 reports in sorted order; count is capped at the list size so subList
     * never goes past the end, and an empty list gives an empty screen.
     */
    private void showTop100() {
        filteredItems.clear();
        adapterItems.clear();

        int count = allItems.size() < 100 ? allItems.size() : 100;
        for (NDTReportNo item: allItems.subList(0, count)) {
            addToFilteredItems(item);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Downloads this sub-con's reports for the NDT type and replaces everything held before, so
     * calling it again after a save fully reloads the list.
     */
    private void fetchReportNos() {
        GetAsyncTask asyncTask = new GetAsyncTask(this, result -> {
            reportNosFailed = false;
            allItems.clear();
            adapterItems.clear();
            reportNumbers.clear();
            // Notifies right after clearing, so if parsing fails the ListView shows the emptied
            // list rather than stale rows.
            adapter.notifyDataSetChanged();
            try {
                JSONArray jResults = new JSONArray(result);

                for (int i = 0; i < jResults.length(); i++) {
                    JSONObject jsonObject = jResults.getJSONObject(i);
                    NDTReportNo item = new NDTReportNo();
                    item.updateFromJson(jsonObject);
                    allItems.add(item);
                }

                // Sorts by report number ignoring case; this is the order showTop100 shows, while
                // numbering suggestions use seq_no instead.
                allItems.sort((s1, s2) ->
                        s1.getRep_no().compareToIgnoreCase(s2.getRep_no())
                );

                for (NDTReportNo item: allItems) {
                    reportNumbers.add(item.getRep_no());
                }

                showTop100();

            } catch (Exception e) {
                e.printStackTrace();
                reportNosFailed = true;
                Toast.makeText(this, "Report numbers could not be loaded.", Toast.LENGTH_LONG).show();
            }
        });

        String url = NDTReportUrls.getNdeReportsURL(getApplicationContext(), projectId, subconId, ndtTypeId);
        asyncTask.execute(url);
    }

    /**
     * Returns the highest seq_no_int, for example 12 from 3, 12 and 7. Collections.max throws on
     * an empty collection, so the caller only calls this when allItems has entries.
     */
    private int findMaxReportNumber() {
        NDTReportNo maxOfAll = Collections.max(allItems, (lhs, rhs) -> {
            if(lhs.getSeq_no_int() == rhs.getSeq_no_int()) return 0;
            if(lhs.getSeq_no_int() < rhs.getSeq_no_int()) return -1;
            if(lhs.getSeq_no_int() > rhs.getSeq_no_int()) return 1;
            return 0;
        });
        return maxOfAll.getSeq_no_int();
    }

    /**
     * The first row matching both the sub-con id and the NDT type id wins; if none matches, the
     * "NDE-" fallback stays.
     */
    private void findNdeReportPrefix() {

        // Fallback prefix when no entry matches this sub-con and NDE type
        reportPrefix = "NDE-";
        for(NdeReportPrefix row: ndePrefixes){
            if(row.getSubconId() == subconId
                    && row.getNdeTypeId() == ndtTypeId) {
                reportPrefix = row.getReportPrefix();
                break;
            }
        }
    }

    /**
     * Downloads the prefix table for the project; each row must have all five keys, because getInt
     * and getString throw when one is missing, which is caught below and sets prefixFailed.
     */
    private void fetchNdeReportPrefixes() {
        GetAsyncTask asyncTask = new GetAsyncTask(this, result -> {
            ndePrefixes.clear();
            try {
                JSONArray jResults = new JSONArray(result);

                for (int i = 0; i < jResults.length(); i++) {
                    JSONObject jsonObject = jResults.getJSONObject(i);

                    NdeReportPrefix rRow = new NdeReportPrefix();

                    rRow.setSubconId(jsonObject.getInt("subconId"));
                    rRow.setSubconName(jsonObject.getString("subconName"));
                    rRow.setNdeTypeId(jsonObject.getInt("ndeTypeId"));
                    rRow.setNdeTypeName(jsonObject.getString("ndeTypeName"));
                    rRow.setReportPrefix(jsonObject.getString("reportPrefix"));

                    ndePrefixes.add(rRow);
                }

                // Runs only after every row parsed; on an error reportPrefix keeps its initial
                // value, but prefixFailed then blocks adding.
                findNdeReportPrefix();

            } catch (Exception e) {
                e.printStackTrace();
                prefixFailed = true;
                Toast.makeText(this, "Report prefixes could not be loaded.", Toast.LENGTH_LONG).show();
            }
        });
        String url = BasicTablesServiceUrls.getNdeReportPrefixURL(projectId);
        asyncTask.execute(url);
    }

    /**
     * Keeps the two lists in step; every row gets the same item type and icon, with the report
     * date as subtitle.
     */
    private void addToFilteredItems(NDTReportNo item) {
        filteredItems.add(item);
        ImageAndTextItemModel adapterItem = new ImageAndTextItemModel(MenuItemType.SpoolPiece, item.getRep_no(), R.drawable.nextgreen);
        adapterItem.setSubTitle(item.getRep_date());
        adapterItems.add(adapterItem);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The add screen answers RESULT_OK once a report was saved, and the list reloads to show it.
        if (requestCode == ADD_REQUEST_CODE && resultCode == RESULT_OK) {
            fetchReportNos();
        }
    }
}
