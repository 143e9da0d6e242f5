/*
 * Lists the fitup reports of one subcontractor, fetched from the server, and lets the user search
 * them, open a report's actions or add a new one. onCreate starts two independent requests: one
 * fills allItems with the reports, and one loads the per-subcontractor prefixes that decide
 * reportPrefix. allItems keeps the full sorted list. filteredItems and adapterItems are rebuilt
 * together, index for index, so a clicked row position picks the matching report. Tapping the add
 * button builds the next report number from the highest seq_no plus the prefix and opens the add
 * screen. A successful return from that screen reloads the list.
 */
package com.dranelor.amoghprogress.fitup;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.dranelor.amoghapiandroid.fitup.FitupReportNo;
import com.dranelor.amoghapiandroid.fitup.FitupReportNoUrls;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.url_helper.BasicTablesServiceUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.adapters.ImageItemListAdapter;
import com.dranelor.amoghprogress.e_approval.EApprovalActivity;
import com.dranelor.amoghprogress.helpers.UiHelper;
import com.dranelor.amoghprogress.mat_piping.WebReportUrl;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;
import com.dranelor.amoghprogress.models.subcon.SubconReportPrefix;
import com.dranelor.amoghprogress.web_view.WebViewActivity;
import com.dranelor.amoghprogress.common.AppActivityID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class FitupReportNoActivity extends AppCompatActivity {
    public static final String SUBCON_ID_KEY = "subcon_id";
    public static final String SUBCON_NAME_KEY = "subcon_name";
    public static final String SUBCON_SHORT_NAME_KEY = "short_name_sc";
    public static final String REP_ID_KEY = "rep_id";
    public static final String REP_NO_KEY = "rep_no";
    public static final String REP_DATE_KEY = "rep_date";
    public static final String INSP_CODE_KEY = "insp_code";
    /**
     * Request code for the add screen; onActivityResult matches it to know that a save happened
     * and the list must be reloaded.
     */
    public static final int ADD_REQUEST_CODE = 2001;
    /**
     * Extra key that carries the generated report number to the add screen.
     */
    public static final String NEW_REP_NO = "new_rep_no";
    int projectId = 0, subconId = 0;
    String subconName = "", subconShortName = "";
    /**
     * Read from the "activityLocation" extra and passed on unchanged to the add and joints
     * screens.
     */
    int shopOrField = 0;
    /**
     * Every fetched report, sorted by rep_no ignoring case; searches, the first-100 view and the
     * next-number calculation all read from it.
     */
    ArrayList<FitupReportNo> allItems = new ArrayList<>();
    /**
     * Kept parallel to adapterItems, so the click listener can use a row position as an index
     * here.
     */
    List<FitupReportNo> filteredItems = new ArrayList<>();
    ListView list;
    ImageItemListAdapter adapter;
    FloatingActionButton fab;
    ArrayList<ImageAndTextItemModel> adapterItems = new ArrayList<>();
    private String fitupWeldingContinuous = "N";
    ArrayList<SubconReportPrefix> reportPrefixes = new ArrayList<>();
    /**
     * Default used until the prefixes load, and kept when no prefix record matches this
     * subcontractor.
     */
    private String reportPrefix = "REP-";
    /**
     * Set when the prefix response cannot be parsed; while true, adding a report is refused.
     */
    private boolean prefixLoadFailed = false;
    /**
     * Set when the report list response cannot be parsed; while true, adding a report is refused.
     */
    private boolean reportNosLoadFailed = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        setContentView(R.layout.activity_fitup_report_no);
        Intent intent = getIntent();
        subconId = intent.getIntExtra(SUBCON_ID_KEY, 0);
        subconName = intent.getStringExtra(SUBCON_NAME_KEY);
        subconShortName = intent.getStringExtra(SUBCON_SHORT_NAME_KEY);
        shopOrField = intent.getIntExtra("activityLocation", 0);
        setTitle("Fitup | " + subconName);
        // Project id from settings, used in both request URLs and in the preview URL.
        projectId = SettingsUtility.getProject(this).projectId;
        list = findViewById(R.id.listview);
        adapter = new ImageItemListAdapter(FitupReportNoActivity.this, adapterItems);
        list.setAdapter(adapter);
        // The position is valid for filteredItems only because addToFilteredItems appends to it
        // and to adapterItems together.
        list.setOnItemClickListener((parent, view, position, id)
                        -> showSelectAction(filteredItems.get(position)));
        fab = findViewById(R.id.fab);
        // The add button is shown only when the spool move edit setting is enabled; otherwise it
        // is hidden and has no listener.
        if (SettingsUtility.getSpoolMoveEditEnabled(this))
            fab.setOnClickListener(view -> showAddNewTrans());
        else
            fab.hide();
        // The two requests run independently and may finish in either order. The new number is
        // built from whatever list and prefix are loaded when the button is tapped, unless a load
        // failed.
        fetchReportNos();
        fetchFitupWeldingPrefixes();
        addMenuProvider();
    }

    private void addMenuProvider() {
        this.addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                menuInflater.inflate(R.menu.search_menu, menu);
                // Both submitting and every text change call searchItem, so the list filters as
                // the user types.
                SearchView mSearch = (SearchView) menu.findItem(R.id.action_search).getActionView();
                mSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        searchItem(query);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        searchItem(newText);
                        return true;
                    }
                });
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // Returning true consumes every menu selection; no item triggers an action here.
                return true;
            }
        });
    }

    private void showSelectAction(FitupReportNo selectedItem) {
        AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.mrv_actions_popup, null);

        mDialogBuilder.setView(dialogView);

        mDialogBuilder.setNegativeButton("Cancel",
                (dialog, id) -> dialog.cancel());

        final AlertDialog mDialogClick = mDialogBuilder.show();
        // The transparent window background lets the popup layout draw its own shape, and the
        // window is then sized to 250 by 200 dp.
        mDialogClick.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copying the current window attributes first means only width and height change when they
        // are set back.
        params.copyFrom(mDialogClick.getWindow().getAttributes());
        int dialogWidth = UiHelper.dpsToPixel(this, 250);
        int dialogHeight = UiHelper.dpsToPixel(this, 200);
        params.width = dialogWidth;
        params.height = dialogHeight;
        mDialogClick.getWindow().setAttributes(params);

        Button btnItems = dialogView
                .findViewById(R.id.btnItems);
        Button btnApproval = dialogView
                .findViewById(R.id.btnApproval);
        Button btnPreview = dialogView
                .findViewById(R.id.btnPreview);
        btnItems.setOnClickListener(viewItems -> {
            showSubItems(selectedItem);
            mDialogClick.dismiss();
        });
        btnApproval.setOnClickListener(view -> {
            Intent approvalIntent = new Intent(FitupReportNoActivity.this, EApprovalActivity.class);
            // The approval screen gets the daily fitup activity type together with the selected
            // report's id and number.
            approvalIntent.putExtra("activity_id", AppActivityID.TYPE_DAILY_FITUP);
            approvalIntent.putExtra("trans_id", selectedItem.getRep_id());
            approvalIntent.putExtra("trans_no", selectedItem.getRep_no());
            startActivity(approvalIntent);
            mDialogClick.dismiss();
        });
        btnPreview.setOnClickListener(view -> {
            String url = WebReportUrl.getWebReportUrl(this, projectId, 20, selectedItem.getRep_id());
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
            mDialogClick.dismiss();
        });
    }

    private void showAddNewTrans() {
        // Without both loads, the next number could repeat an existing one or use the wrong
        // prefix, so the add screen is not opened.
        if (prefixLoadFailed || reportNosLoadFailed) {
            Toast.makeText(this, "Report data could not be loaded. Reopen this screen to add a report.",
                    Toast.LENGTH_LONG).show();
            return;
        }
        // The number is computed at tap time from whatever list and prefix are loaded at that
        // moment.
        String newRepNo = getNewReportNo();
        Intent intent = new Intent(this, FitupReportAddActivity.class);
        intent.putExtra(SUBCON_ID_KEY, subconId);
        intent.putExtra(SUBCON_NAME_KEY, subconName);
        intent.putExtra("activityLocation", shopOrField);
        intent.putExtra(NEW_REP_NO, newRepNo);
        // Started for a result so that onActivityResult can reload the list after a save.
        startActivityForResult(intent, ADD_REQUEST_CODE);
    }

    private String getNewReportNo() {
        // Starts from 0 when there are no reports, so the first number is sequence 1. Example:
        // with the highest seq_no at 17 and prefix "FT-", the result is "FT-0018"; with no reports
        // and no prefix match, it is "REP-0001".
        int newSequence = 0;
        if (allItems.size() > 0)
            newSequence = findMaxReportNumber();
        // %04d zero-pads to at least four digits but does not truncate, so 12345 stays five
        // digits. Locale.US keeps the digits ASCII.
        return reportPrefix + String.format(Locale.US, "%04d", ++newSequence);
    }

    private int findMaxReportNumber() {
        // The comparator orders reports by seq_no ascending, so Collections.max returns a report
        // with the highest seq_no. It needs a non-empty list, which getNewReportNo checks first.
        FitupReportNo reportNo = Collections.max(allItems, (reportNo1, reportNo2) -> {
            if (reportNo1.getSeq_no() == reportNo2.getSeq_no())
                return 0;
            else if (reportNo1.getSeq_no() < reportNo2.getSeq_no())
                return -1;
            else if (reportNo1.getSeq_no() > reportNo2.getSeq_no())
                return 1;
            return 0;
        });
        // The sequence comes from seq_no, not from the digits inside rep_no, so a change of prefix
        // does not reset the count.
        return reportNo.getSeq_no();
    }

    private void findFitupReportPrefix() {
        // Resetting to the default first means a missing match never leaves a prefix from an
        // earlier call in place.
        reportPrefix = "REP-";
        if (reportPrefixes.size() == 0)
            return;
        // The loop variable hides the field, so the field is written through this.reportPrefix.
        // The first record with this subconId wins, and later duplicates are ignored.
        for (SubconReportPrefix reportPrefix :
                reportPrefixes) {
            if (reportPrefix.getSubconId() != subconId)
                continue;
            fitupWeldingContinuous = reportPrefix.getFitupWeldingContinuous();
            this.reportPrefix = reportPrefix.getFitupPrefix();
            break;
        }
    }

    private void fetchFitupWeldingPrefixes() {
        GetAsyncTask getRequest = new GetAsyncTask(this, result -> {
            // Clearing before parsing means a failure part-way leaves only the records read so
            // far, with prefixLoadFailed set.
            reportPrefixes.clear();
            prefixLoadFailed = false;
            try {
                JSONArray array = new JSONArray(result);
                for (int index = 0; index < array.length(); index++) {
                    JSONObject jsonObject = array.getJSONObject(index);
                    SubconReportPrefix model = new SubconReportPrefix();
                    model.setSubconId(jsonObject.getInt("subconId"));
                    model.setSubconName(jsonObject.getString("subconName"));
                    model.setFitupPrefix(jsonObject.getString("fitupPrefix"));
                    model.setWeldingPrefix(jsonObject.getString("weldingPrefix"));
                    model.setFitupWeldingContinuous(jsonObject.getString("fitupWeldingContinuous"));
                    reportPrefixes.add(model);
                }
                // The prefix is chosen only after every record has parsed, so a failed parse keeps
                // the default "REP-".
                findFitupReportPrefix();
            } catch (Exception e) {
                e.printStackTrace();
                prefixLoadFailed = true;
            }
        });
        getRequest.execute(BasicTablesServiceUrls.getSubconReportPrefixURL(projectId));
    }

    private void showSubItems(FitupReportNo selectedItem) {
        Intent intent = new Intent(this, FitupReportJointsActivity.class);
        intent.putExtra(REP_ID_KEY, selectedItem.getRep_id());
        intent.putExtra(REP_NO_KEY, selectedItem.getRep_no());
        intent.putExtra(REP_DATE_KEY, selectedItem.getRep_date());
        intent.putExtra(SUBCON_ID_KEY, selectedItem.getSc_id());
        intent.putExtra(SUBCON_NAME_KEY, selectedItem.getSub_con_name());
        intent.putExtra("activityLocation", shopOrField);
        intent.putExtra(INSP_CODE_KEY, selectedItem.getInsp_code());
        startActivity(intent);
    }

    private void searchItem(String searchText) {
        // An empty or blank query restores the first-100 view instead of matching every report.
        if (searchText.trim().isEmpty()) {
            showTop100();
            return;
        }
        filterItems(searchText);
    }

    private void filterItems(String searchText) {
        filteredItems.clear();
        adapterItems.clear();
        // A case-insensitive substring match on rep_no across all reports, not just the 100 shown,
        // and the result is not capped. Example: "ab" matches "REP-AB12".
        List<FitupReportNo> filtered = allItems.stream().filter(item -> item.getRep_no().toLowerCase().contains(searchText.toLowerCase()))
                .collect(Collectors.toList());
        for (FitupReportNo fitupNo : filtered
        ) {
            addToFilteredItems(fitupNo);
        }
        adapter.notifyDataSetChanged();
    }

    private void showTop100() {
        filteredItems.clear();
        adapterItems.clear();
        // At most 100 rows are shown, taken from the start of the sorted allItems. Example: with
        // 250 reports, rows 0 to 99 are shown.
        int count = allItems.size() < 100 ? allItems.size() : 100;
        for (FitupReportNo reportNo : allItems.subList(0, count)
        ) {
            addToFilteredItems(reportNo);
        }
        adapter.notifyDataSetChanged();
    }

    private void fetchReportNos() {
        GetAsyncTask getRequest = new GetAsyncTask(this, result -> {
            // The list and the adapter rows are emptied right away, so a reload never shows stale
            // rows. After a parse failure, the screen stays empty.
            allItems.clear();
            reportNosLoadFailed = false;
            adapterItems.clear();
            adapter.notifyDataSetChanged();
            try {
                JSONArray array = new JSONArray(result);
                for (int index = 0; index < array.length(); index++) {
                    JSONObject jsonObject = array.getJSONObject(index);
                    FitupReportNo originDto = new FitupReportNo();
                    originDto.updateFromJson(jsonObject);
                    allItems.add(originDto);
                }
                // A lexical sort ignoring case, so the first 100 are the alphabetically first
                // report numbers, not the newest.
                allItems.sort((left, right) -> left.getRep_no().compareToIgnoreCase(right.getRep_no()));
                showTop100();
            } catch (Exception e) {
                e.printStackTrace();
                reportNosLoadFailed = true;
            }
        });
        getRequest.execute(FitupReportNoUrls.getAllUrl(this, projectId, subconId));
    }

    private void addToFilteredItems(FitupReportNo fitupNo) {
        filteredItems.add(fitupNo);
        // Each row shows rep_no as the title and rep_date as the subtitle, with the report id as
        // the item id and a fixed icon.
        ImageAndTextItemModel itemModel = new ImageAndTextItemModel(MenuItemType.SpoolPiece, fitupNo.getRep_no(),
                R.drawable.nextgreen);
        itemModel.setId(fitupNo.getRep_id());
        itemModel.setSubTitle(fitupNo.getRep_date());
        adapterItems.add(itemModel);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Reloads the whole report list when the add screen returns after saving a report.
        if (requestCode == ADD_REQUEST_CODE && resultCode == RESULT_OK) {
            fetchReportNos();
        }
    }
}
