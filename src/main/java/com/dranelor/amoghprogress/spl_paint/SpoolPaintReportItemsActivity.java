/*
 * Builds the list of spools for one paint report and saves it to the server. Typed or scanned text
 * goes through addSpoolToList, then getSpoolId and then findPaintRequestNumberAndAddToList. These
 * make two chained web lookups that end in addSpoolToItems. That method fills spoolNumbers and the
 * adapter-backed spoolsItemList side by side. Save-all sends one update per unsaved spool through
 * saveToServer. onSaveReply counts the replies in pendingSaves and failedSaves and reports once
 * the last one arrives. Report number and date come from the launching intent and are stamped on
 * every spool.
 */
package com.dranelor.amoghprogress.spl_paint;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghapiandroid.url_helper.IsometricServiceUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.adapters.ImageItemListAdapter;
import com.dranelor.amoghprogress.barcode.BarcodeScannerActivity;
import com.dranelor.amoghprogress.helpers.UiHelper;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;
import com.dranelor.amoghprogress.spool.SpoolNumber;
import com.dranelor.amoghprogress.spool.SpoolWithRequestNo;

import java.util.ArrayList;

import org.json.JSONObject;

public class SpoolPaintReportItemsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Row of action buttons; onSaveReply disables it after a save-all in which every spool saved.
     */
    LinearLayout llButtons;

    ImageView saveAllImageView;

    ImageView addItemImageView;

    ImageView clearImageView;

    /**
     * Request code for the barcode scanner; onActivityResult acts only on a result carrying this
     * code.
     */
    private final int SPOOL_BC_REQUEST = 1;

    EditText edtSpoolNo;

    TextView txtReportNo;

    /**
     * Read from the intent in onCreate; addSpoolToList refuses to add anything while the report
     * number is null, empty or blank.
     */
    String reportNo = "";
    String reportDate = "";

    private int projectId = 0;
    private int subconId = 0;
    private int activityId = 0;
    private String activityName = "";
    private String wsToken = "";


    /**
     * Resolved spools, unique by spool id; kept index-aligned with spoolsItemList because
     * addSpoolToItems appends to both together.
     */
    ArrayList<SpoolWithRequestNo> spoolNumbers = new ArrayList<>();

    /**
     * Spools whose save reply reported at least one row; save-all skips any spool found here, so a
     * second tap resends only the failures.
     */
    ArrayList<SpoolWithRequestNo> savedSpools = new ArrayList<>();

    /**
     * Replies still outstanding, and failures so far, in the current save-all; both are reset each
     * time saveAllAndClose runs.
     */
    private int pendingSaves = 0;
    private int failedSaves = 0;


    ArrayList<ImageAndTextItemModel> spoolsItemList = new ArrayList<>();

    ListView listview;

    ImageItemListAdapter spoolsListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        setContentView(R.layout.activity_spool_paint_report_items);

        Intent i = getIntent();
        activityId = i.getIntExtra("activity_id", 0);
        activityName = i.getStringExtra("activity_name");
        subconId = i.getIntExtra("subcon_id", 0);
        reportNo = i.getStringExtra("rep_no");
        reportDate = i.getStringExtra("rep_date");

        this.setTitle(activityName);

        // Project id and web-service token come from stored settings and go into the lookup and
        // save URLs.
        projectId = SettingsUtility.getProject(this).projectId;
        wsToken = SettingsUtility.getWebServiceToken(this);

        llButtons = (LinearLayout) findViewById(R.id.llButtons);

        saveAllImageView = (ImageView) findViewById(R.id.saveAllImageView);
        addItemImageView = (ImageView) findViewById(R.id.addItemImageView);
        clearImageView = (ImageView) findViewById(R.id.clearImageView);
        ImageView cameraImageView = (ImageView) findViewById(R.id.cameraImageView);
        cameraImageView.setOnClickListener(this);
        saveAllImageView.setOnClickListener(this);


        addItemImageView.setOnClickListener(this);
        clearImageView.setOnClickListener(this);

        listview = (ListView) findViewById(R.id.listview);

        // The adapter shows spoolsItemList directly, so every change to that list must be followed
        // by notifyDataSetChanged.
        spoolsListAdapter = new ImageItemListAdapter(this, spoolsItemList);

        listview.setAdapter(spoolsListAdapter);


        txtReportNo = (TextView) findViewById(R.id.txtReportNo);

        // Header shows the report number, then "/ ", then the report date.
        txtReportNo.setText(reportNo + "/ " + reportDate);

        edtSpoolNo = (EditText) findViewById(R.id.edtSpoolNo);


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.cameraImageView:
                showCameraScanner(SPOOL_BC_REQUEST);
                break;
            case R.id.addItemImageView:
                // The field may hold several lines, for example pasted text, which addSpoolToList
                // splits into separate lookups.
                addSpoolToList(edtSpoolNo.getText().toString());
                break;
            case R.id.clearImageView:
                edtSpoolNo.setText("");
                break;
            case R.id.saveAllImageView:
                saveAllAndClose();
                break;
        }


    }

    /**
     * Each line is looked up on its own, and the lookups run concurrently, so rows appear in the
     * order replies arrive. For example, "A\r\nB" gives "A" and "B". "A\n" gives only "A", because
     * split drops trailing empty strings. A blank line in the middle reaches getSpoolId as "" and
     * produces the "Enter spool number!" toast.
     */
    private void addSpoolToList(String spoolNo) {
        // Every added spool carries the report number as received (the label also shows the date).
        String repNo = reportNo;

        if (TextHelper.isNullOrEmptyOrSpace(repNo)) {
            Toast.makeText(SpoolPaintReportItemsActivity.this, "Report number not found!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!spoolNo.contains("\n")) {
            getSpoolId(spoolNo, repNo, reportDate);
        } else {

            String[] spools = spoolNo.split("\\r?\\n");

            for (String spool : spools) {
                getSpoolId(spool, repNo, reportDate);
            }
        }

    }

    /**
     * A spool whose id is already listed is ignored without a message. The caller refreshes the
     * adapter after this returns.
     */
    private void addSpoolToItems(SpoolWithRequestNo spool) {

        for (SpoolNumber item : spoolNumbers
        ) {
            if (item.getId() == spool.getId()) {
                return;
            }
        }

        spoolNumbers.add(spool);

        ImageAndTextItemModel item = new ImageAndTextItemModel(MenuItemType.SpoolPiece, spool.getTitle(), R.drawable.spoolpiece);

        item.setId(spool.getId());
        // The row's subtitle is the paint request number found by the second lookup.
        item.setSubTitle(spool.getRequestNo());

        spoolsItemList.add(item);

    }


    /**
     * Sends one update per spool not yet saved, all in flight at once. count runs 1..max, e.g. three spools are
     * sent as 1/3, 2/3, 3/3. An empty list sends nothing and shows nothing. The screen stays open.
     */
    private void saveAllAndClose() {

        ArrayList<SpoolWithRequestNo> toSave = new ArrayList<>();
        for (SpoolWithRequestNo spool : spoolNumbers) {
            if (!savedSpools.contains(spool)) toSave.add(spool);
        }

        int max = toSave.size();
        int count = 0;
        pendingSaves = max;
        failedSaves = 0;

        for (SpoolWithRequestNo spool : toSave
        ) {
            count += 1;
            saveToServer(spool, count, max);
        }


    }


    /**
     * The callback calls onSaveReply once per reply. A missing "numberOfRows" key, unparsable JSON
     * or a zero count all report false.
     */
    private void saveToServer(SpoolWithRequestNo spool, int count, int max) {

        GetAsyncTask getAsyncTask = new GetAsyncTask(SpoolPaintReportItemsActivity.this, result -> {

            boolean saved = false;
            try {


                JSONObject obj = new JSONObject(result);

                // Only a positive row count counts as saved. Zero rows or a parse error count as
                // a failed spool.
                int numRows = obj.getInt("numberOfRows");

                if (numRows > 0) {
                    saved = true;
                    savedSpools.add(spool);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            onSaveReply(saved);
        });

        // The URL carries the spool's own report number, report date and request id, all set while
        // the spool was being resolved.
        String url = SpoolPaintServiceUrls.updateSpoolPaintReportUrl(getApplicationContext(), wsToken, activityId,
                projectId, spool.getId(), spool.getReportNo(), spool.getReportDate(), spool.getRequestId());

        getAsyncTask.execute(url);


    }


    /**
     * Worked example: three spools are sent and one fails. pendingSaves goes 3, 2, 1, 0, and
     * failedSaves ends at 1, so only "1 spool(s) could not be saved!" appears. The message waits
     * for the last reply, however the replies are ordered.
     */
    private void onSaveReply(boolean saved) {
        if (!saved) failedSaves += 1;
        pendingSaves -= 1;
        // Success is shown only once every reply has arrived and all of them saved.
        if (pendingSaves > 0) return;
        if (failedSaves == 0) {
            UiHelper.disableView(llButtons);

            showToast("Painting report saved successfully!");
        } else {
            showToast(failedSaves + " spool(s) could not be saved!");
        }
    }


    private void showCameraScanner(int requestCode) {

        Intent intent = new Intent(SpoolPaintReportItemsActivity.this, BarcodeScannerActivity.class);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled scan leaves the text field unchanged.
        if (resultCode != RESULT_OK)
            return;

        if (requestCode == SPOOL_BC_REQUEST) {
            String textValue = data.getStringExtra("barcode_value");


            // The scan only fills the field; the spool is added when the add button is tapped.
            edtSpoolNo.setText(textValue);


        }
    }


    /**
     * Rejects empty text. Otherwise SpoolNumber.parseFromString splits the text into iso title,
     * sheet and spool, and text with no spool part is rejected. It then asks the server for the
     * spool id by project, iso title and spool. A positive id becomes a SpoolWithRequestNo,
     * stamped with the given report number and date, and is handed on for the request lookup.
     */
    private void getSpoolId(String spoolNo, String reportNumber, String reportDt) {


        if (spoolNo.isEmpty()) {
            Toast.makeText(SpoolPaintReportItemsActivity.this, "Enter spool number!", Toast.LENGTH_SHORT).show();
            return;
        }

        SpoolNumber spoolNumber = new SpoolNumber();

        spoolNumber.parseFromString(spoolNo);


        if (TextHelper.isNullOrEmptyOrSpace(spoolNumber.getSpool())) {
            Toast.makeText(SpoolPaintReportItemsActivity.this, "Spool not found!!", Toast.LENGTH_SHORT).show();
            return;
        }


        String isoTitle = spoolNumber.getIsoTitle();
        String spool = spoolNumber.getSpool();


        GetAsyncTask getAsyncTask = new GetAsyncTask(SpoolPaintReportItemsActivity.this, result -> {

            try {

                JSONObject obj = new JSONObject(result);

                // A reply without "SpoolId" throws, is caught and only printed, so no toast is
                // shown.
                int spoolId = obj.getInt("SpoolId");

                if (spoolId > 0) {

                    SpoolWithRequestNo newSpool = new SpoolWithRequestNo();

                    newSpool.setIsoTitle(spoolNumber.getIsoTitle());
                    newSpool.setSheet(spoolNumber.getSheet());
                    newSpool.setSpool(spoolNumber.getSpool());
                    newSpool.setId(spoolId);
                    newSpool.setReportNo(reportNumber);
                    newSpool.setReportDate(reportDt);

                    findPaintRequestNumberAndAddToList(newSpool);


                } else {
                    showToast("Spool not found!");
                }


            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });

        String url = IsometricServiceUrls.getSpoolIdURL(getApplicationContext(), projectId, isoTitle, spool);

        getAsyncTask.execute(url);


    }

    /**
     * Second lookup, which finds the paint request for the spool id under the current activity and
     * project. The request's id and name are stored on the spool before it is listed. After each
     * add, the ListView height is recomputed from its children.
     */
    private void findPaintRequestNumberAndAddToList(SpoolWithRequestNo spool) {
        GetAsyncTask getAsyncTask = new GetAsyncTask(SpoolPaintReportItemsActivity.this, result -> {

            try {

                JSONObject obj = new JSONObject(result);

                int itemId = obj.getInt("itemId");

                if (itemId > 0) {

                    String reqNo = obj.getString("itemName");


                    spool.setRequestId(itemId);
                    spool.setRequestNo(reqNo);

                    addSpoolToItems(spool);
                    spoolsListAdapter.notifyDataSetChanged();

                    UiHelper.setListViewHeightBasedOnChildren(listview);


                } else {
                    showToast("Request number not found!");
                }


            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });



        String url = SpoolPaintServiceUrls.getRequestNumberBySpoolId(getApplicationContext(), activityId,
                projectId,
                spool.getId());

        getAsyncTask.execute(url);


    }


    private void showToast(String msg) {
        Toast.makeText(SpoolPaintReportItemsActivity.this, msg, Toast.LENGTH_LONG).show();
    }


}
