/*
 * Shows a subcontractor's welding reports, lets the user search them, act on one, or start a new
 * one. onCreate reads the subcontractor and location extras, then starts two web fetches: the
 * report list fills allItems (sorted by rep_no, first 100 shown) and the prefix list sets
 * reportPrefix, which getNewReportNo uses. filteredItems and adapterItems are rebuilt together so
 * a list position maps straight to a report. Tapping a row may first fetch a PDF URL for approved
 * reports, then opens an action dialog leading to the joints, approval or preview screens. When
 * the add screen returns RESULT_OK, the list is fetched again.
 */
package com.dranelor.amoghprogress.welding;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghapiandroid.url_helper.BasicTablesServiceUrls;
import com.dranelor.amoghapiandroid.url_helper.EApprovalUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghapiandroid.welding.WeldReportNo;
import com.dranelor.amoghapiandroid.welding.WeldReportNoUrls;
import com.dranelor.amoghprogress.PdfViewerActivity2;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.adapters.ImageItemListAdapter;
import com.dranelor.amoghprogress.common.AppActivityID;
import com.dranelor.amoghprogress.e_approval.EApprovalActivity;
import com.dranelor.amoghprogress.helpers.UiHelper;
import com.dranelor.amoghprogress.mat_piping.WebReportUrl;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;
import com.dranelor.amoghprogress.models.subcon.SubconReportPrefix;
import com.dranelor.amoghprogress.web_view.WebViewActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeldReportNoActivity extends AppCompatActivity {

    public static final String SUBCON_ID_KEY = "subcon_id";
    public static final String SUBCON_NAME_KEY = "subcon_name";
    public static final String SUBCON_SHORT_NAME_KEY = "short_name_sc";
    public static final String REP_NO_KEY = "rep_no";
    public static final String REP_ID_KEY = "rep_id";
    public static final String NEW_REP_NO = "new_rep_no";
    public static final String INSP_CODE_KEY = "insp_code";
    ListView list;
    FloatingActionButton fab;

    ImageItemListAdapter adapter;
    int projectId = 0;
    int subconId = 0;
    String subconName = "";
    String subconShortName = "";
    /**
     * Not used for logic here; it is read from the "activityLocation" extra and passed on under
     * the same key to the add and joints screens.
     */
    int shopOrField = 0;
    ArrayList<WeldReportNo> allItems = new ArrayList<>();
    /**
     * Reports backing the visible rows, in row order; the click handler indexes it by row
     * position, so it must stay the same length and order as adapterItems.
     */
    List<WeldReportNo> filteredItems = new ArrayList<>();
    ArrayList<ImageAndTextItemModel> adapterItems = new ArrayList<>();
    private String fitupWeldingContinuous = "N";
    ArrayList<SubconReportPrefix> reportPrefixes = new ArrayList<>();
    /**
     * Default used until the prefix fetch succeeds and finds this subcontractor, so a report
     * number made before then starts with "REP-".
     */
    private String reportPrefix = "REP-";

    /**
     * Matched in onActivityResult to reload the list only after the add screen reports success.
     */
    public static final int ADD_REQUEST_CODE = 2001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weld_report_no);

        Intent intent = getIntent();
        subconId = intent.getIntExtra(SUBCON_ID_KEY, 0);
        subconName = intent.getStringExtra(SUBCON_NAME_KEY);
        subconShortName = intent.getStringExtra(SUBCON_SHORT_NAME_KEY);
        shopOrField = intent.getIntExtra("activityLocation", 0);

        String activityTitle = "Welding | " + subconName;
        setTitle(activityTitle);

        projectId = SettingsUtility.getProject(this).projectId;

        list = (ListView) findViewById(R.id.listview);
        adapter = new ImageItemListAdapter(this, adapterItems);
        list.setAdapter(adapter);

        // pos is valid for filteredItems because addToFilteredItems appends to it and to
        // adapterItems in the same step.
        list.setOnItemClickListener((adapterView, view, pos, id) -> {
            WeldReportNo itemSelected = filteredItems.get(pos);
            findPdfUrlAndShowSelection(itemSelected);
        });

        fab = (FloatingActionButton) findViewById(R.id.fab);
        // Creating reports is gated on the spool-move edit setting; with it off, the add button is
        // hidden and showAddNewTrans is unreachable.
        boolean editEnabled = SettingsUtility.getSpoolMoveEditEnabled(this);
        if (editEnabled) {
            fab.setOnClickListener(view -> showAddNewTrans());
        } else {
            fab.hide();
        }

        // The list and prefix requests both start here, and each callback writes only its own
        // state; getNewReportNo reads both, so it gives the final number only after both have
        // loaded.
        fetchReportNos();

        fetchFitupWeldingPrefixes();

        addMenuProvider();
    }

    /**
     * Numbers come from the numeric seq_no, not from the rep_no text; with prefix "WLD-" and a
     * highest seq_no of 41 the result is "WLD-0042". An empty list gives number 1, and %04d only
     * sets a minimum width, so 10000 prints all five digits.
     */
    private String getNewReportNo() {
        // next number after the highest seq_no, zero-padded to 4 digits after the prefix, e.g. REP-0001
        int maxRepNo = 0;
        if (allItems.size() > 0) {
            maxRepNo = findMaxReportNumber();
        }
        return reportPrefix + String.format(Locale.US, "%04d", maxRepNo + 1);
    }

    /**
     * Collections.max throws on an empty collection, which is why getNewReportNo checks the size
     * before calling this. The comparator orders by seq_no alone, so on a tie it does not matter
     * which report is returned.
     */
    private int findMaxReportNumber() {
        WeldReportNo maxReportNo = Collections.max(allItems, (reportNo1, reportNo2) -> {
            if (reportNo1.getSeq_no() == reportNo2.getSeq_no()) {
                return 0;
            } else if (reportNo1.getSeq_no() < reportNo2.getSeq_no()) {
                return -1;
            } else if (reportNo1.getSeq_no() > reportNo2.getSeq_no()) {
                return 1;
            }
            return 0;
        });

        return maxReportNo.getSeq_no();
    }

    /**
     * Resets to the default first, so a subcontractor with no matching entry gets "REP-" even if
     * an earlier call found a prefix. Only the first entry with this subconId is used.
     */
    private void findReportPrefix() {
        reportPrefix = "REP-";
        if (reportPrefixes.size() == 0) {
            return;
        }
        for (SubconReportPrefix prefix : reportPrefixes) {
            if (prefix.getSubconId() == subconId) {
                fitupWeldingContinuous = prefix.getFitupWeldingContinuous();
                reportPrefix = prefix.getWeldingPrefix();
                break;
            }
        }

    }

    /**
     * Each array element must hold all five keys, or getInt/getString throw. The exception is only
     * printed, so findReportPrefix is skipped and reportPrefix keeps its current value.
     */
    private void fetchFitupWeldingPrefixes() {
        String url = BasicTablesServiceUrls.getSubconReportPrefixURL(projectId);
        GetAsyncTask fetcher = new GetAsyncTask(this, r -> {
            // Cleared before parsing so a repeated fetch replaces the entries instead of adding
            // duplicates.
            reportPrefixes.clear();
            try {
                JSONArray jsonArray = new JSONArray(r);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    SubconReportPrefix item = new SubconReportPrefix();
                    item.setSubconId(jsonObject.getInt("subconId"));
                    item.setSubconName(jsonObject.getString("subconName"));
                    item.setFitupPrefix(jsonObject.getString("fitupPrefix"));
                    item.setWeldingPrefix(jsonObject.getString("weldingPrefix"));
                    item.setFitupWeldingContinuous(jsonObject.getString("fitupWeldingContinuous"));
                    reportPrefixes.add(item);
                }
                findReportPrefix();

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        fetcher.execute(url);
    }

    /**
     * Adds the search action to the app bar. Both submitting and typing go through searchItem, so
     * the list updates on every keystroke.
     */
    private void addMenuProvider() {
        addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                menuInflater.inflate(R.menu.search_menu, menu);
                MenuItem searchItem = menu.findItem(R.id.action_search);
                SearchView searchView = (SearchView) searchItem.getActionView();

                // Filter the list on submit and while typing
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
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
                // Returning true marks every menu item as handled, including ones this provider
                // does not act on.
                return true;
            }
        });
    }

    /**
     * The PDF endpoint is queried only for reports with a non-blank approval completion date;
     * other reports open the dialog at once with an empty pdfUrl, which makes Preview use the web
     * report.
     */
    private void findPdfUrlAndShowSelection(WeldReportNo itemSelected) {
        if (TextHelper.isNullOrEmptyOrSpace(itemSelected.getApprv_complt_date())) {
            showSelectAction(itemSelected, "");
        } else {
            int transId = itemSelected.getRep_id();

            int activityId = AppActivityID.getFormatId(AppActivityID.TYPE_DAILY_WELDING);

            String url = EApprovalUrls.getPdfUrl(this, projectId, activityId, transId);
            GetAsyncTask task = new GetAsyncTask(this, r -> {
                try {
                    if (!TextHelper.isNullOrEmptyOrSpace(r)) {
                        // Strips JSON string quotes and line breaks so a quoted string body
                        // becomes a bare URL. The result is accepted only if it starts with "http"
                        // in any letter case; anything else falls back to an empty pdfUrl.
                        String pdfUrl = r.replace("\"", "")
                                .replace("\n", "");
                        if (pdfUrl.toLowerCase().startsWith("http")) {
                            showSelectAction(itemSelected, pdfUrl);
                            return;
                        }
                    }
                    showSelectAction(itemSelected, "");
                } catch (Exception e) {
                    // On an exception the user sees a toast and no dialog opens.
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                }

            });
            task.execute(url);
        }
    }

    /**
     * Builds the action dialog for one report, using pdfUrl to choose between the PDF viewer and
     * the web report. An empty pdfUrl means no PDF is available.
     */
    private void showSelectAction(WeldReportNo itemSelected, String pdfUrl) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.mrv_actions_popup, null);
        alertDialog.setView(view);

        DialogInterface.OnClickListener onOptionsSelect = (dialogInterface, i) -> dialogInterface.cancel();

        alertDialog.setNegativeButton("Cancel", onOptionsSelect);

        AlertDialog ad = alertDialog.show();
        // The window background is made transparent and the window is sized to a fixed 250 x 200
        // dp, converted to pixels for the device density.
        ad.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(ad.getWindow().getAttributes());
        params.width = UiHelper.dpsToPixel(this, 250);
        params.height = UiHelper.dpsToPixel(this, 200);
        ad.getWindow().setAttributes(params);

        Button btnItems = (Button) view.findViewById(R.id.btnItems);
        Button btnApprovalOrT = (Button) view.findViewById(R.id.btnApproval);
        Button btnPreview = (Button) view.findViewById(R.id.btnPreview);
        // Only the label changes; the click handler below decides the target from pdfUrl and the
        // approval date.
        if (!pdfUrl.isEmpty())
            btnPreview.setText("View PDF");

        btnItems.setOnClickListener(x -> {
            showSubItems(itemSelected);
            ad.dismiss();
        });


        // Hands the approval screen the welding activity type plus the report's id and number,
        // which identify the report there.
        btnApprovalOrT.setOnClickListener(x -> {
            Context context = this;
            Intent intent = new Intent(context, EApprovalActivity.class);
            intent.putExtra("activity_id", AppActivityID.TYPE_DAILY_WELDING);
            intent.putExtra("trans_id", itemSelected.getRep_id());
            intent.putExtra("trans_no", itemSelected.getRep_no());
            startActivity(intent);
            ad.dismiss();
        });

        boolean approvalCompleted = !TextHelper.isNullOrEmptyOrSpace(itemSelected.getApprv_complt_date());
        btnPreview.setOnClickListener(x -> {

            // Falls back to the web report when the report is not approved or no PDF URL was
            // found; the PDF viewer opens only when both conditions are met.
            if (!approvalCompleted || pdfUrl.isEmpty()) {
                Context c = this;
                String webReportURL = WebReportUrl.getWebReportUrl(c, projectId, 21, itemSelected.getRep_id());
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", webReportURL);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, PdfViewerActivity2.class);
                intent.putExtra("pdf_url", pdfUrl);
                intent.putExtra("title", itemSelected.getRep_no());
                startActivity(intent);
            }
            ad.dismiss();
        });

    }


    /**
     * The proposed number is computed from the reports loaded right now and passed to the add
     * screen, where it is pre-filled. A RESULT_OK reply is caught by onActivityResult.
     */
    private void showAddNewTrans() {
        String newMrirNo = getNewReportNo();

        Intent intent = new Intent(this, WeldReportNoAddActivity.class);
        intent.putExtra(SUBCON_ID_KEY, subconId);
        intent.putExtra(SUBCON_NAME_KEY, subconName);
        intent.putExtra("activityLocation", shopOrField);
        intent.putExtra(NEW_REP_NO, newMrirNo);
        startActivityForResult(intent, ADD_REQUEST_CODE);

    }

    /**
     * Approved reports open their joints as read-only. The report's own subcontractor id and name
     * are sent, not the ones this screen was opened with.
     */
    private void showSubItems(WeldReportNo selectedTrans) {
        String aprc = selectedTrans.getApprv_complt_date();
        boolean approvalCompleted = !TextHelper.isNullOrEmptyOrSpace(aprc);

        Intent intent = new Intent(this, WeldReportNoJointsActivity.class);
        intent.putExtra(REP_ID_KEY, selectedTrans.getRep_id());
        intent.putExtra(REP_NO_KEY, selectedTrans.getRep_no());
        intent.putExtra(SUBCON_ID_KEY, selectedTrans.getSc_id());
        intent.putExtra(SUBCON_NAME_KEY, selectedTrans.getSub_con_name());
        intent.putExtra("activityLocation", shopOrField);
        intent.putExtra(INSP_CODE_KEY, selectedTrans.getInsp_code());
        intent.putExtra("read_only", approvalCompleted);
        startActivity(intent);

    }

    /**
     * An empty or whitespace-only query restores the default view of the first 100 reports instead
     * of matching everything.
     */
    private void searchItem(String query) {
        if (query.trim().isEmpty()) {
            showTop100();
        } else {
            filterItems(query);
        }
    }

    /**
     * Case-insensitive substring match on rep_no across all loaded reports. Unlike the default
     * view, the results are not capped at 100.
     */
    private void filterItems(String query) {
        filteredItems.clear();
        adapterItems.clear();

        List<WeldReportNo> filteredList = allItems.stream()
                .filter(m -> m.getRep_no().toLowerCase().contains(query.toLowerCase()))
                .collect(Collectors.toList());
        for (WeldReportNo transPending : filteredList) {
            addToFilteredItems(transPending);
        }
        adapter.notifyDataSetChanged();
    }

    private void showTop100() {
        filteredItems.clear();
        adapterItems.clear();
        // Caps the view at 100 rows: 250 loaded reports show 100, and 37 show all 37. Because
        // allItems is sorted by rep_no, these are the first 100 numbers in that order.
        int endIndex = allItems.size() < 100 ? allItems.size() : 100;
        List<WeldReportNo> top100 = allItems.subList(0, endIndex);

        for (WeldReportNo transPending : top100) {
            addToFilteredItems(transPending);

        }
        adapter.notifyDataSetChanged();
    }


    private void fetchReportNos() {
        String url = WeldReportNoUrls.getAllUrl(this, projectId, subconId);
        GetAsyncTask task = new GetAsyncTask(this, r -> {
            // The list is emptied before parsing, so if the response fails to parse the screen
            // stays empty apart from the error toast.
            allItems.clear();

            adapterItems.clear();
            adapter.notifyDataSetChanged();

            try {
                JSONArray jsonArray = new JSONArray(r);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    WeldReportNo transPending = WeldReportNo.fromJson(jsonItem);
                    allItems.add(transPending);
                }
                // Case-insensitive text sort on rep_no; with zero-padded numbers "REP-0009" comes
                // before "REP-0010", matching numeric order.
                allItems.sort((o1, o2) -> {
                    return o1.getRep_no().compareToIgnoreCase(o2.getRep_no());
                });
                showTop100();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        task.execute(url);
    }

    /**
     * Appends to filteredItems and adapterItems together to keep their indexes aligned. Approved
     * reports get the PDF icon and others the green arrow, with the report date as the subtitle.
     */
    private void addToFilteredItems(WeldReportNo transPending) {
        filteredItems.add(transPending);
        int icon = R.drawable.nextgreen;
        if (!TextHelper.isNullOrEmptyOrSpace(transPending.getApprv_complt_date())) {
            icon = R.drawable.pdf_icon;
        }

        ImageAndTextItemModel itemModel = new ImageAndTextItemModel(MenuItemType.SpoolPiece, transPending.getRep_no(), icon);
        itemModel.setId(transPending.getRep_id());
        itemModel.setSubTitle(transPending.getRep_date());
        adapterItems.add(itemModel);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled add screen or any other request code leaves the current list untouched.
        if (requestCode == ADD_REQUEST_CODE && resultCode == RESULT_OK) {
            fetchReportNos();
        }
    }
}
