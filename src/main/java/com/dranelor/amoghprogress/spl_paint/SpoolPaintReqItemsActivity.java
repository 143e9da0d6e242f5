/*
 * Shows the spools attached to one paint request and lets the user add more by typing, pasting
 * several lines or scanning a barcode, then saves the new ones to the server. onCreate reads the
 * request from the intent and calls fetchRequestSpools, which fills requestSpools with items the
 * server already holds. Each entered number is resolved to a spool id by getSpoolIdAndAddToList.
 * Spools not already held go into newSpools, and each gets a row in spoolsItemList.
 * saveAllAndClose sends each pending spool through saveToServer, whose callbacks move it into
 * requestSpools or put it back into newSpools.
 */
package com.dranelor.amoghprogress.spl_paint;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.dranelor.amoghprogress.spool.SpoolRequestItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpoolPaintReqItemsActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView saveAllImageView, addItemImageView, clearImageView;
    EditText txtSpoolNo;
    /**
     * Request code for the barcode scanner; onActivityResult only reads results carrying this
     * code.
     */
    private final int SPOOL_BC_REQUEST = 1100;
    ListView list;
    private int projectId = 0, activityId = 0;
    private String activityName = "";
    private int subconId = 0;
    private String wsToken = "";
    private int paintRequestId = 0;
    /**
     * Spools the server already lists for this request, either fetched at start or confirmed by a
     * save; addSpoolToItems skips any id found here.
     */
    ArrayList<SpoolRequestItem> requestSpools = new ArrayList<>();
    /**
     * Spools looked up but not yet saved; saveAllAndClose drains it, and failed saves are added
     * back so a later save retries them.
     */
    ArrayList<SpoolRequestItem> newSpools = new ArrayList<>();
    ImageItemListAdapter spoolsListAdapter;
    /**
     * Rows backing spoolsListAdapter; rows are only appended, one for each spool added to
     * requestSpools by the fetch or to newSpools.
     */
    ArrayList<ImageAndTextItemModel> spoolsItemList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        setContentView(R.layout.activity_spool_paint_req_items);

        Intent intent = getIntent();
        activityId = intent.getIntExtra("activity_id", 0);
        activityName = intent.getStringExtra("activity_name");
        subconId = intent.getIntExtra("subcon_id", 0);
        paintRequestId = intent.getIntExtra("request_id", 0);
        setTitle(TextHelper.shortenText(intent.getStringExtra("request_no"), 24));

        projectId = SettingsUtility.getProject(this).projectId;
        wsToken = SettingsUtility.getWebServiceToken(this);

        saveAllImageView = findViewById(R.id.saveAllImageView);
        addItemImageView = findViewById(R.id.addItemImageView);
        clearImageView = findViewById(R.id.clearImageView);
        txtSpoolNo = findViewById(R.id.txtSpoolNo);

        ImageView cameraImageView = findViewById(R.id.cameraImageView);
        cameraImageView.setOnClickListener(this);

        saveAllImageView.setOnClickListener(this);
        addItemImageView.setOnClickListener(this);
        clearImageView.setOnClickListener(this);

        list = findViewById(R.id.listview);
        // The adapter must exist before fetchRequestSpools runs, because its callback notifies it.
        spoolsListAdapter = new ImageItemListAdapter(this, spoolsItemList);
        list.setAdapter(spoolsListAdapter);


        fetchRequestSpools();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cameraImageView:
                showCameraScanner(SPOOL_BC_REQUEST);
                break;
            case R.id.addItemImageView: {
                addSpoolToList(txtSpoolNo.getText().toString());
                break;
            }
            case R.id.clearImageView: {
                txtSpoolNo.setText("");
                break;
            }
            case R.id.saveAllImageView: {
                saveAllAndClose();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Input without a newline costs one lookup; otherwise each line is looked up on its own, so
     * "A-1\r\nB-2" becomes "A-1" and "B-2". An inner blank line, as in "A\n\nB", yields an empty
     * entry that triggers the "Enter spool number!" toast.
     */
    private void addSpoolToList(String spoolNoList) {
        if (!spoolNoList.contains("\n")) {
            getSpoolIdAndAddToList(spoolNoList);
            return;
        }
        String[] lines = spoolNoList.split("\\r?\\n");
        for (String spoolNo : lines) {
            getSpoolIdAndAddToList(spoolNo);
        }
    }


    /**
     * Dedupes by spool id, first against saved spools and then against pending ones, so scanning
     * the same spool twice adds only one row and one pending save.
     */
    private void addSpoolToItems(SpoolRequestItem spoolItem) {
        //check into fetched spools
        for (SpoolRequestItem spool : requestSpools) {
            if (spool.getSpoolId() == spoolItem.getSpoolId()) {
                return;
            }
        }

        boolean existing = false;
        for (SpoolRequestItem spool : newSpools) {
            if (spool.getSpoolId() == spoolItem.getSpoolId()) {
                existing = true;
                break;
            }
        }

        if (!existing) {
            newSpools.add(spoolItem);
            addSpoolToListItems(spoolItem);
        }
    }

    private void saveAllAndClose() {
        int counter = 0;
        // The pending list is copied and cleared before any request goes out, so callbacks that
        // add failures back to newSpools leave only the failed spools pending. With nothing
        // pending, no request is sent.
        ArrayList<SpoolRequestItem> toSave = new ArrayList<>(newSpools);
        newSpools.clear();
        int totalitems = toSave.size();
        for (SpoolRequestItem spool : toSave) {
            // Items are numbered 1 to totalitems in send order; responses may arrive in any order.
            counter++;
            saveToServer(spool, counter, totalitems);
        }
    }

    private void saveToServer(SpoolRequestItem spoolItem, int counter, int totalitems) {
        GetAsyncTask readWebService = new GetAsyncTask(this, result -> {
            try {
                JSONObject jsonObj = new JSONObject(result);
                int numRows = jsonObj.getInt("numberOfRows");
                // A numberOfRows above zero counts as saved; zero, or a response that cannot be
                // parsed as that JSON, leaves the spool pending.
                if (numRows > 0) {
                    requestSpools.add(spoolItem);
                } else {
                    newSpools.add(spoolItem);
                    Toast.makeText(this, "Spool not saved!", Toast.LENGTH_SHORT).show();
                }
                // The button row is disabled only when the response for the item numbered
                // totalitems is in and no spool is left unsaved.
                if (counter == totalitems && newSpools.isEmpty()) {
                    LinearLayout llButtons = findViewById(R.id.llButtons);
                    UiHelper.disableView(llButtons);
                }
            } catch (Exception e) {
                e.printStackTrace();
                newSpools.add(spoolItem);
                Toast.makeText(this, "Spool not saved!", Toast.LENGTH_SHORT).show();
            }
        });
        // The add call carries the web service token; the lookup and fetch calls do not.
        String url = SpoolPaintServiceUrls.addRequestItemUrl(getApplicationContext(), wsToken, activityId, projectId, spoolItem.getSpoolId(), paintRequestId);
        readWebService.execute(url);
    }

    private void showCameraScanner(int REQUEST_CODE) {
        Intent intent = new Intent(this, BarcodeScannerActivity.class);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == SPOOL_BC_REQUEST) {
            // The scanned value only fills the text box; the user still taps the add icon to look
            // it up.
            String code = data.getStringExtra("barcode_value");
            txtSpoolNo.setText(code);
        }
    }


    private void getSpoolIdAndAddToList(String spoolNumber) {
        if (spoolNumber.isEmpty()) {
            Toast.makeText(this, "Enter spool number!", Toast.LENGTH_SHORT).show();
            return;
        }
        // SpoolNumber splits the typed text into iso title, sheet and spool parts; a blank spool
        // part stops here without a server call.
        SpoolNumber spoolNoObj = new SpoolNumber();
        spoolNoObj.parseFromString(spoolNumber);
        if (TextHelper.isNullOrEmptyOrSpace(spoolNoObj.getSpool())) {
            Toast.makeText(this, "Spool not found!!", Toast.LENGTH_SHORT).show();
            return;
        }
        String isoTitle = spoolNoObj.getIsoTitle();
        String spool = spoolNoObj.getSpool();

        GetAsyncTask readWebService = new GetAsyncTask(this, result -> {
            try {
                JSONObject jsonObj = new JSONObject(result);
                // A SpoolId of zero or less means no match, and nothing is added. A missing key
                // throws, the exception is printed, and no toast is shown.
                int spoolId2 = jsonObj.getInt("SpoolId");
                if (spoolId2 > 0) {
                    SpoolRequestItem spoolItem = new SpoolRequestItem();
                    // The item is built from the parsed input rather than from the server reply,
                    // which only supplies the id.
                    spoolItem.setIsoTitle1(spoolNoObj.getIsoTitle());
                    spoolItem.setSheetNo(spoolNoObj.getSheet());
                    spoolItem.setPieceNo(spoolNoObj.getSpool());
                    spoolItem.setSpoolId(spoolId2);
                    spoolItem.setRequestId(paintRequestId);
                    addSpoolToItems(spoolItem);
                    spoolsListAdapter.notifyDataSetChanged();
                    // Recomputes the ListView height after the new row.
                    UiHelper.setListViewHeightBasedOnChildren(list);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        String url = IsometricServiceUrls.getSpoolIdURL(getApplicationContext(), projectId, isoTitle, spool);
        readWebService.execute(url);
    }

    private void fetchRequestSpools() {
        GetAsyncTask readWebService = new GetAsyncTask(this, result -> {
            // Both spool lists are emptied before parsing, so any pending spools are dropped when
            // this response arrives.
            newSpools.clear();
            requestSpools.clear();
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    SpoolRequestItem spoolItem = new SpoolRequestItem();
                    // Every listed field is read with getInt or getString, so an entry missing one
                    // throws and stops the loop; entries already parsed stay listed.
                    spoolItem.setRequestId(jsonObj.getInt("RequestId"));
                    spoolItem.setSpoolId(jsonObj.getInt("SpoolId"));
                    spoolItem.setIsoTitle1(jsonObj.getString("IsoTitle1"));
                    spoolItem.setSheetNo(jsonObj.getString("SheetNo"));
                    spoolItem.setPieceNo(jsonObj.getString("PieceNo"));
                    requestSpools.add(spoolItem);
                    addSpoolToListItems(spoolItem);
                }
                spoolsListAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        String url = SpoolPaintServiceUrls.getRequestItems(getApplicationContext(), activityId, projectId, paintRequestId);
        // An empty URL means no request, and the lists stay as they are.
        if (!url.isEmpty()) {
            readWebService.execute(url);
        }
    }

    private void addSpoolToListItems(SpoolRequestItem spoolItem) {
        // Adds only the data row; callers must call notifyDataSetChanged for it to appear.
        ImageAndTextItemModel item = new ImageAndTextItemModel(MenuItemType.SpoolPiece, spoolItem.getTitle(), R.drawable.nextgreen);
        item.setId(spoolItem.getSpoolId());
        item.setSubTitle("");
        spoolsItemList.add(item);
    }

    @Override
    public void onBackPressed() {
        // Going back always reports RESULT_OK with an empty intent, whether or not anything was
        // saved.
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
    }

}
