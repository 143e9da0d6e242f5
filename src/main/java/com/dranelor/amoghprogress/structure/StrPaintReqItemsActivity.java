/*
 * Edits the members of one paint request. fetchItems loads the members already saved in the
 * request into requestMembers and the visible list. Typed or scanned member numbers are each
 * looked up by tag, and new members are queued in newMembers after a duplicate check against both
 * lists. saveAllAndClose then sends one add call per queued member and moves any member the server
 * rejects back into the queue. Going back always reports RESULT_OK to the caller.
 */
package com.dranelor.amoghprogress.structure;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghapiandroid.model.StrMemberDetail;
import com.dranelor.amoghapiandroid.painting.StrPaintingServiceUrls;
import com.dranelor.amoghapiandroid.structure.StrBarcodeUtility;
import com.dranelor.amoghapiandroid.url_helper.StructureServiceUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.adapters.ImageItemListAdapter;
import com.dranelor.amoghprogress.barcode.BarcodeScannerActivity;
import com.dranelor.amoghprogress.helpers.UiHelper;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StrPaintReqItemsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code for the barcode scanner, whose result is written into txtMemberNo.
     */
    private final int SPOOL_BC_REQUEST = 1100;
    ImageItemListAdapter itemsAdapter;
    ListView list;
    EditText txtMemberNo;
    ImageView addItemImageView, saveAllImageView, clearImageView;
    private int projectId = 0, subconId = 0;
    private String wsToken = "";
    private int paintRequestId = 0;
    /**
     * requestMembers holds members already saved, or sent for saving; newMembers holds members
     * added on this screen but not yet sent. listItems holds the rows of both, which the adapter
     * draws.
     */
    ArrayList<StructurePaintReqItem> requestMembers = new ArrayList<>();
    ArrayList<StructurePaintReqItem> newMembers = new ArrayList<>();
    ArrayList<ImageAndTextItemModel> listItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        setContentView(R.layout.activity_str_paint_req_items);

        Intent intent = getIntent();
        subconId = intent.getIntExtra(StrPaintReqActivity.SUBCON_ID_EXTRA, 0);
        paintRequestId = intent.getIntExtra(StrPaintReqActivity.REQUEST_ID_EXTRA, 0);
        String requestNo = intent.getStringExtra(StrPaintReqActivity.REQUEST_NO_EXTRA);

        // The title shows the request number, passed through shortenText with a limit of 24.
        setTitle(TextHelper.shortenText(requestNo, 24));

        projectId = SettingsUtility.getProject(this).projectId;

        wsToken = SettingsUtility.getWebServiceToken(this);

        saveAllImageView = findViewById(R.id.saveAllImageView);
        addItemImageView = findViewById(R.id.addItemImageView);
        clearImageView = findViewById(R.id.clearImageView);
        txtMemberNo = findViewById(R.id.txtMemberNo);
        ImageView cameraImageView = findViewById(R.id.cameraImageView);
        cameraImageView.setOnClickListener(this);
        saveAllImageView.setOnClickListener(this);
        addItemImageView.setOnClickListener(this);
        clearImageView.setOnClickListener(this);

        list = findViewById(R.id.listview);

        itemsAdapter = new ImageItemListAdapter(this, listItems);
        list.setAdapter(itemsAdapter);

        fetchItems();

    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        switch (viewId) {
            case R.id.addItemImageView:
                addMemberToList(txtMemberNo.getText().toString());
                break;
            case R.id.cameraImageView:
                showCameraScanner(SPOOL_BC_REQUEST);
                break;
            case R.id.saveAllImageView:
                saveAllAndClose();
                break;
            case R.id.clearImageView:
                txtMemberNo.setText("");
                break;
        }
    }

    private void addMemberToList(String memberNo) {
        // Single-line input is one code. Multi-line input, for example a scan holding several
        // codes, is split on LF or CRLF, and each line is read and looked up separately.
        if (!memberNo.contains("\n")) {
            String scannedMember = memberNo;
            memberNo = StrBarcodeUtility.getMemberNoFromQrCode(scannedMember);
            getMemberIdAndAddToList(memberNo);
        } else {
            String[] lines = memberNo.split("\\r?\\n");
            for (String line : lines) {
                memberNo = StrBarcodeUtility.getMemberNoFromQrCode(line);
                getMemberIdAndAddToList(memberNo);
            }
        }
    }

    private void addMemberToItems(StructurePaintReqItem member) {
        for (StructurePaintReqItem rm : requestMembers) {
            // Members match on member id only; a member already in either list is ignored without
            // a message.
            if (rm.getMbrId() == member.getMbrId()) {
                return;
            }
        }

        for (StructurePaintReqItem pitem : newMembers) {
            if (pitem.getMbrId() == member.getMbrId()) {
                return;
            }
        }

        newMembers.add(member);
        addMemberToListItems(member);
    }

    private void saveAllAndClose() {
        // The queue is copied and cleared, and the members are moved into requestMembers before
        // any reply arrives. Failed members come back through restoreUnsaved, and an empty queue
        // sends nothing.
        ArrayList<StructurePaintReqItem> pending = new ArrayList<>(newMembers);
        newMembers.clear();
        requestMembers.addAll(pending);
        int count = pending.size();
        int idx = 0;

        for (StructurePaintReqItem item : pending) {
            // idx counts from 1, so the last member sent has idx equal to count; replies are
            // handled in whatever order they return.
            saveToServer(item, ++idx, count);
        }
    }

    private void restoreUnsaved(StructurePaintReqItem item) {
        requestMembers.remove(item);
        // The contains check keeps a member from being queued twice if a failure is reported for
        // it more than once.
        if (!newMembers.contains(item)) {
            newMembers.add(item);
        }
        Toast.makeText(this, "Member " + item.getMemberNo() + " was not saved!",
                Toast.LENGTH_SHORT).show();
    }

    private void saveToServer(StructurePaintReqItem inspItem, int idx, int count) {
        GetAsyncTask task = new GetAsyncTask(this, result -> {
            try {
                JSONObject json = new JSONObject(result);
                int rows = json.getInt("numberOfRows");
                // A row count of zero or less means the server added nothing, so the member goes
                // back to the queue.
                if (rows <= 0) {
                    restoreUnsaved(inspItem);
                }

                // Lock the buttons once the last item has been saved
                if (rows > 0 && idx == count) {
                    final LinearLayout llButtons = findViewById(R.id.llButtons);
                    UiHelper.disableView(llButtons);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                restoreUnsaved(inspItem);
            }
        });

        double totalMapMoviX = 0;

        // The extra number sent with each item is always 0.
        String url = StrPaintingServiceUrls.addRequestItemUrl(getApplicationContext(), wsToken,
                projectId, paintRequestId, inspItem.getMbrId(), totalMapMoviX);
        task.execute(url);
    }

    private void showCameraScanner(int requestCode) {
        Intent intent = new Intent(this, BarcodeScannerActivity.class);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // The scanned value only fills the text field; the user still presses add, which also
            // handles a multi-line scan.
            if (requestCode == SPOOL_BC_REQUEST) {
                String barcodeValue = data.getStringExtra("barcode_value");
                txtMemberNo.setText(barcodeValue);
            }
        }
    }

    private void getMemberIdAndAddToList(String mark) {
        // The empty check runs on the parsed member number, so a blank line in multi-line input
        // also shows this message.
        if (mark.isEmpty()) {
            Toast.makeText(this, "Enter member number!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Use the part after the first '/' as the tag number
        String tagNos = mark;
        if (mark.contains("/")) {
            // Only the first slash is removed: X/Y/Z gives Y/Z, and an input without a slash is
            // sent whole.
            tagNos = mark.substring(mark.indexOf("/") + 1);
        }

        GetAsyncTask task = new GetAsyncTask(this, result -> {
            try {
                JSONObject json = new JSONObject(result);

                StrMemberDetail item = new StrMemberDetail();
                item.parseJSON(json);

                int itemId = item.getMbrId();
                // A lookup that returns no member with a positive id adds nothing and clears
                // nothing, so the typed text stays for correction.
                if (itemId > 0) {
                    StructurePaintReqItem inspItem = new StructurePaintReqItem();
                    inspItem.setDwgNo(item.getDwgNo());
                    inspItem.setMemberNo(item.getMemberNo());
                    inspItem.setMbrId(item.getMbrId());
                    inspItem.setRequestId(paintRequestId);

                    addMemberToItems(inspItem);

                    // The field is cleared after every accepted lookup, so multi-line input clears
                    // it after its first accepted member.
                    txtMemberNo.setText("");
                    itemsAdapter.notifyDataSetChanged();
                    UiHelper.setListViewHeightBasedOnChildren(list);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });

        String url = StructureServiceUrls.getMemberDetailByTagUrl(getApplicationContext(),
                projectId, tagNos);
        task.execute(url);
    }

    private void fetchItems() {

        GetAsyncTask task = new GetAsyncTask(this, result -> {

            // Both member lists are emptied before parsing, so only the server's rows count as
            // saved.
            newMembers.clear();
            requestMembers.clear();

            try {
                JSONArray jarray = new JSONArray(result);
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject j = jarray.getJSONObject(i);

                    StructurePaintReqItem item = new StructurePaintReqItem();
                    // These keys start with a capital letter. A missing key throws, which keeps
                    // the rows read so far; the catch refreshes the adapter and shows a message.
                    item.setRequestId(j.getInt("RequestId"));
                    item.setMbrId(j.getInt("MbrId"));
                    item.setDwgNo(j.getString("DwgNo"));
                    item.setMemberNo(j.getString("MemberNo"));
                    item.setRfid(j.getString("Rfid"));

                    requestMembers.add(item);

                    addMemberToListItems(item);
                }

                itemsAdapter.notifyDataSetChanged();

            } catch (Exception ex) {
                ex.printStackTrace();
                itemsAdapter.notifyDataSetChanged();
                Toast.makeText(this, "Could not load request members", Toast.LENGTH_SHORT).show();
            }
        });

        String url = StrPaintingServiceUrls.getRequestItems(getApplicationContext(), projectId, paintRequestId);
        // The request is skipped when the URL helper returns an empty string, which leaves the
        // list empty.
        if (!url.isEmpty()) {
            task.execute(url);
        }
    }

    private void addMemberToListItems(StructurePaintReqItem item) {
        // Each row is titled with the member number, uses a fixed beam icon, and has the member id
        // as its id.
        final ImageAndTextItemModel model = new ImageAndTextItemModel(MenuItemType.AssemblyStatus,
                item.getMemberNo(), R.drawable.hbeam);
        model.setId(item.getMbrId());
        model.setSubTitle("");
        listItems.add(model);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The caller always receives RESULT_OK, with an empty intent, whether or not anything was
        // saved.
        setResult(RESULT_OK, intent);

        super.onBackPressed();
    }
}
