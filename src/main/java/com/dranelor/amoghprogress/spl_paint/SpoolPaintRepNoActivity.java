/*
 * Lists the paint report numbers of one subcontractor in the current project and is the entry
 * point to adding, updating, approving and previewing them. The reports are fetched from a web
 * endpoint, sorted by report number, and the first 100 are shown; the search box narrows the list
 * by report number. Tapping a row opens a small dialog whose buttons start the update, approval or
 * web preview screen for that report. The floating button opens the add screen with a suggested
 * next number, and a successful add reloads the list.
 */
package com.dranelor.amoghprogress.spl_paint;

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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuProvider;
import androidx.core.view.WindowCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.painting.SpoolPaintReportNoUrls;
import com.dranelor.amoghapiandroid.spl_paint.SpoolPaintRepNo;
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
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpoolPaintRepNoActivity extends AppCompatActivity {

    public static final String SUBCON_NAME_EXTRA = "subcon_name";
    public static final String SUBCON_ID_EXTRA = "subcon_id";
    public static final String SUBCON_SHORT_EXTRA = "subcon_short";
    public static final String REP_NO_EXTRA = "rep_no";
    public static final String REP_DATE_EXTRA = "rep_date";
    public static final String REP_ID_EXTRA = "rep_id";
    /**
     * Matched in onActivityResult to tell the add screen's answer apart from any other result.
     */
    static final int ADD_REQUEST_CODE = 1300;

    /**
     * Only used when no fetched report yields a number, giving the fallback suggestion
     * "PNT-REP-0001".
     */
    String reportPrefix = "PNT-REP-";

    ListView list;
    ImageItemListAdapter adapter;

    FloatingActionButton fab;

    int projectId = 0;
    int subconId = 0;
    String subconName = "";
    String subconShort = "";

    /**
     * allItems holds every fetched report; filteredItems and adapterItems hold the shown rows and
     * always grow together, so row position i in the list is filteredItems.get(i).
     */
    ArrayList<SpoolPaintRepNo> allItems = new ArrayList<>();
    List<SpoolPaintRepNo> filteredItems = new ArrayList<>();
    ArrayList<ImageAndTextItemModel> adapterItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(this.getWindow(), true);
        setContentView(R.layout.activity_spool_paint_rep_no);

        Intent i = getIntent();
        subconId = i.getIntExtra(SUBCON_ID_EXTRA, 0);
        subconName = i.getStringExtra(SUBCON_NAME_EXTRA);
        subconShort = i.getStringExtra(SUBCON_SHORT_EXTRA);

        this.setTitle("Paint Report | " + subconName);

        // Shared by the fetch URL and the preview URL.
        projectId = SettingsUtility.getProject(this).projectId;

        list = findViewById(R.id.listview);
        adapter = new ImageItemListAdapter(this, adapterItems);
        list.setAdapter(adapter);

        // The click position indexes filteredItems, which relies on addToFilteredItems keeping it
        // aligned with adapterItems.
        list.setOnItemClickListener((adapter, v, position, id) -> {
            showSelectAction(filteredItems.get(position));
        });

        fab = findViewById(R.id.fab);
        // With editing turned off in settings the add button is hidden, so the add screen cannot
        // be reached from here.
        if (SettingsUtility.getSpoolMoveEditEnabled(this)) {
            fab.setOnClickListener(i1 -> {
                showAddNewTrans();
            });
        } else {
            fab.hide();
        }

        // The fetch is asynchronous; the list stays empty until its callback fills it.
        fetchReportNos();
        addMenuProvider();
    }

    private void showAddNewTrans() {
        Intent i = new Intent(this, SpoolPaintRepAddActivity.class);
        i.putExtra(SUBCON_ID_EXTRA, subconId);
        i.putExtra(SUBCON_NAME_EXTRA, subconName);
        i.putExtra(SUBCON_SHORT_EXTRA, subconShort);
        i.putExtra(REP_NO_EXTRA, suggestNewReportNo());

        startActivityForResult(i, ADD_REQUEST_CODE);
    }

    /**
     * Takes the highest sequence number, finds the report that carries it, keeps its text before
     * the last dash and appends that number plus one, padded to four digits: max 12 on
     * "PNT-REP-0012" gives "PNT-REP-0013". With no reports, or a maximum of zero or less,
     * "PNT-REP-0001" is returned.
     */
    private String suggestNewReportNo() {
        int maxRepNo = 0;

        if (allItems.size() > 0) {
            maxRepNo = findMaxReportNumber();
        }

        String suggestedRepNo = reportPrefix + "0001";
        boolean repNoFound = false;

        if (maxRepNo > 0) {
            for (SpoolPaintRepNo i : allItems) {
                if (i.getSeq_no_int() == maxRepNo) {
                    suggestedRepNo = i.getRep_no();
                    repNoFound = true;
                    break;
                }
            }
        }

        if (repNoFound) {
            // If the found number has no dash past its first character, the suggestion is that
            // existing number unchanged.
            int dashIndex = suggestedRepNo.lastIndexOf("-");
            if (dashIndex > 0) {
                suggestedRepNo = suggestedRepNo.substring(0, dashIndex)
                        + String.format(Locale.US, "-%04d", maxRepNo + 1);
            }
        }

        return suggestedRepNo;
    }

    private int findMaxReportNumber() {
        // Orders by the integer sequence number; Collections.max throws on an empty list, which is
        // why suggestNewReportNo checks the size first.
        SpoolPaintRepNo maxItem = Collections.max(allItems, new Comparator<SpoolPaintRepNo>() {
            public int compare(SpoolPaintRepNo e1, SpoolPaintRepNo e2) {
                if (e1.getSeq_no_int() == e2.getSeq_no_int()) {
                    return 0;
                } else if (e1.getSeq_no_int() < e2.getSeq_no_int()) {
                    return -1;
                } else if (e1.getSeq_no_int() > e2.getSeq_no_int()) {
                    return 1;
                }
                return 0;
            }
        });

        return maxItem.getSeq_no_int();
    }

    /**
     * Both submitting and every keystroke run the search, so the list follows the text as it is
     * typed.
     */
    private void addMenuProvider() {
        addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                menuInflater.inflate(R.menu.search_menu, menu);

                SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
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
            public boolean onMenuItemSelected(MenuItem menuItem) {
                // Every menu selection is reported as handled.
                return true;
            }
        });
    }

    /**
     * Each of the three buttons starts its screen for the tapped report and then dismisses the
     * dialog.
     */
    private void showSelectAction(final SpoolPaintRepNo item) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(SpoolPaintRepNoActivity.this);
        final View actionDialogView = getLayoutInflater().inflate(R.layout.spl_paint_rep_popup, null);
        builder.setView(actionDialogView);

        builder.setNegativeButton("Cancel", (dialogInterface, i) -> dialogInterface.cancel());

        final AlertDialog dialog = builder.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // The dialog is fixed at 250 by 200 dp, converted to pixels for the window attributes.
        lp.width = UiHelper.dpsToPixel(this, 250);
        lp.height = UiHelper.dpsToPixel(this, 200);

        dialog.getWindow().setAttributes(lp);

        Button btnUpdateReport = actionDialogView.findViewById(R.id.btnUpdateReport);
        Button btnApproval = actionDialogView.findViewById(R.id.btnApproval);
        Button btnPreview = actionDialogView.findViewById(R.id.btnPreview);

        // The update screen gets the report's creation date as its report date.
        btnUpdateReport.setOnClickListener(v -> {
            Intent i = new Intent(this, SpoolPaintRepUpdateActivity.class);
            i.putExtra(SUBCON_ID_EXTRA, subconId);
            i.putExtra(SUBCON_NAME_EXTRA, subconName);
            i.putExtra(SUBCON_SHORT_EXTRA, subconShort);
            i.putExtra(REP_NO_EXTRA, item.getRep_no());
            i.putExtra(REP_DATE_EXTRA, item.getCreate_date());
            startActivity(i);
            dialog.dismiss();
        });

        // 42 is the activity type of the spool paint report
        btnApproval.setOnClickListener(v -> {
            // The approval screen identifies the report by its id and number under the trans keys.
            Intent i = new Intent(this, EApprovalActivity.class);
            i.putExtra("activity_id", AppActivityID.TYPE_PAINT_REPORT_NO);
            i.putExtra("trans_id", item.getRep_id());
            i.putExtra("trans_no", item.getRep_no());
            startActivity(i);
            dialog.dismiss();
        });

        btnPreview.setOnClickListener(v -> {
            // The preview URL is built from the project, the report type and the report number,
            // then opened in the in-app web view.
            String url = WebReportUrl.getWebReportUrl(this, projectId,
                    42, item.getRep_no());
            Intent i = new Intent(this, WebViewActivity.class);
            i.putExtra("url", url);
            startActivity(i);
            dialog.dismiss();
        });
    }

    /**
     * A blank or whitespace-only query returns to the first 100 reports instead of filtering.
     */
    private void searchItem(String query) {
        final String qry = query.trim();

        if (qry.isEmpty()) {
            showTop100();
        } else {
            filterItems(qry);
        }
    }

    /**
     * Case-insensitive substring match on the report number, keeping allItems' sorted order and
     * with no 100-row cap; "0012" matches "PNT-REP-0012".
     */
    private void filterItems(String query) {
        filteredItems.clear();
        adapterItems.clear();

        List<SpoolPaintRepNo> filtered = allItems.stream()
                .filter(x -> x.getRep_no().toLowerCase().contains(query.toLowerCase()))
                .collect(Collectors.toList());

        for (SpoolPaintRepNo item : filtered) {
            addToFilteredItems(item);
        }

        adapter.notifyDataSetChanged();
    }

    private void showTop100() {
        filteredItems.clear();
        adapterItems.clear();

        // Caps the shown rows at 100: 250 reports show indices 0 to 99, 30 reports show all 30.
        int maxRows = allItems.size() < 100 ? allItems.size() : 100;
        List<SpoolPaintRepNo> filtered = allItems.subList(0, maxRows);

        for (SpoolPaintRepNo item : filtered) {
            addToFilteredItems(item);
        }

        adapter.notifyDataSetChanged();
    }

    private void fetchReportNos() {
        // The endpoint is chosen by project and subcontractor, so only this subcontractor's
        // reports are loaded.
        String url = SpoolPaintReportNoUrls.GetMasterRepNos(this, projectId, subconId);

        GetAsyncTask task = new GetAsyncTask(this, result -> {
            // Clears rows and refreshes before parsing. If the response is not a JSON array, the
            // list stays empty and an error message is shown.
            allItems.clear();
            adapterItems.clear();

            adapter.notifyDataSetChanged();

            try {
                JSONArray items = new JSONArray(result);
                for (int i = 0; i < items.length(); i++) {
                    JSONObject jo = items.getJSONObject(i);
                    final SpoolPaintRepNo item = new SpoolPaintRepNo();
                    item.updateFromJson(jo);
                    allItems.add(item);
                }

                // Sorting is by report number text, not by sequence number; zero-padded numbers
                // with the same prefix still come out in numeric order.
                allItems.sort((x1, x2) -> x1.getRep_no().compareToIgnoreCase(x2.getRep_no()));

                // Any search text still in the box is not reapplied; the list resets to the first
                // 100.
                showTop100();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(SpoolPaintRepNoActivity.this, "Could not load the report list",
                        Toast.LENGTH_LONG).show();
            }
        });
        task.execute(url);
    }

    /**
     * Keeps the report and its row at the same index; the row shows the report number as title,
     * the creation date as subtitle and carries the report id.
     */
    private void addToFilteredItems(SpoolPaintRepNo item) {
        filteredItems.add(item);

        ImageAndTextItemModel listItem = new ImageAndTextItemModel(MenuItemType.SpoolPiece, item.getRep_no(), R.drawable.nextgreen);
        listItem.setId(item.getRep_id());
        listItem.setSubTitle(item.getCreate_date());
        adapterItems.add(listItem);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The add screen answers RESULT_OK once a report was saved, and the list reloads to show it.
        if (requestCode == ADD_REQUEST_CODE && resultCode == RESULT_OK) {
            fetchReportNos();
        }
    }
}
