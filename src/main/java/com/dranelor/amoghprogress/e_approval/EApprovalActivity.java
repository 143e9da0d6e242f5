/*
 * Shows the approval steps of one transaction and lets the user run the next step or open its
 * report. onCreate reads the activity, category and transaction from the intent, picks formatId
 * from them, and wires both buttons and the list. It then calls fetchItems, which loads the steps
 * into approveSteps and, in the same order, display rows into itemsList for the adapter. Running a
 * step posts to the server and, on success, calls fetchItems again so the list and the run button
 * reflect the new state. The report button opens the PDF URL when the approval is complete and a
 * URL was given, and the web report otherwise.
 */
package com.dranelor.amoghprogress.e_approval;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.eapproval.ApproveProcessItem;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.url_helper.EApprovalUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghapiandroid.web_api.PostAsyncTask;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.adapters.ImageItemListAdapter;
import com.dranelor.amoghprogress.common.AppActivityID;
import com.dranelor.amoghprogress.helpers.UiHelper;
import com.dranelor.amoghprogress.mat_piping.WebReportUrl;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;
import com.dranelor.amoghprogress.web_view.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EApprovalActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Intent extra keys a caller uses to open this screen; missing ints read as 0 and the
     * completed flag as false.
     */
    public static final String ACTIVITY_ID_KEY = "activity_id";
    public static final String ACTIVITY_CAT_ID_KEY = "cat_id";
    public static final String TRANS_ID_KEY = "trans_id";
    public static final String TRANS_NO_KEY = "trans_no";
    public static final String APPRV_COMPLETED = "approval_completed";
    public static final String APPRV_PDF_URL = "approval_pdf_url";
    ImageItemListAdapter adapter;
    Button btnRunNextStep;
    Button btnViewReport;
    ListView list;

    private int activityId = 0;
    private int catId = 0;
    private int projectId = 0;
    private int transId;
    private int formatId;
    private String transNo;
    ArrayList<ApproveProcessItem> approveSteps = new ArrayList<>();
    /**
     * Kept index for index with approveSteps: fetchItems adds one entry to each per JSON element,
     * so a list position names the same step in both.
     */
    ArrayList<ImageAndTextItemModel> itemsList = new ArrayList<>();
    private boolean approvalCompleted = false;
    private String pdfUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keep the content laid out inside the system bars
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        setContentView(R.layout.activity_eapproval);

        Intent intent = getIntent();
        activityId = intent.getIntExtra(ACTIVITY_ID_KEY, 0);
        catId = intent.getIntExtra(ACTIVITY_CAT_ID_KEY, 0);
        transId = intent.getIntExtra(TRANS_ID_KEY, 0);
        transNo = intent.getStringExtra(TRANS_NO_KEY);
        approvalCompleted = intent.getBooleanExtra(APPRV_COMPLETED, false);
        // A missing PDF extra becomes an empty string, so the isEmpty test in onClick never meets
        // null.
        pdfUrl = intent.getStringExtra(APPRV_PDF_URL) != null ? intent.getStringExtra(APPRV_PDF_URL) : "";

        // RFI activities take their format from the category
        if((activityId == 51) || (activityId == 50)){
            formatId = AppActivityID.getFormatIdRFI(catId);
        } else {
            formatId = AppActivityID.getFormatId(activityId);
        }

        setTitle(transNo);

        projectId = SettingsUtility.getProject(this).projectId;

        btnRunNextStep = (Button) findViewById(R.id.btnRunNextStep);
        btnRunNextStep.setOnClickListener(this);

        btnViewReport = (Button) findViewById(R.id.btnViewReport);
        btnViewReport.setOnClickListener(this);

        // Only the label changes; if pdfUrl is empty, onClick still opens the web report.
        if(approvalCompleted){
            btnViewReport.setText("View PDF");
        }

        list = (ListView) findViewById(R.id.listview);

        adapter = new ImageItemListAdapter(this, itemsList);
        adapter.setShowAccessory(false);

        list.setAdapter(adapter);

        list.setOnItemClickListener((parent, view, position, id) -> {
            // get the clicked item
            ApproveProcessItem selectedItem = approveSteps.get(position);
        });

        fetchItems();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if(id == R.id.btnRunNextStep){
            processApproval(formatId);
        } else if (id == R.id.btnViewReport){
            if(approvalCompleted && !pdfUrl.isEmpty()){
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pdfUrl));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Chrome is tried first. When it is not installed, startActivity throws
                // ActivityNotFoundException, and the retry with no package lets the system pick
                // any app that can view the URL.
                intent.setPackage("com.android.chrome");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    intent.setPackage(null);
                    startActivity(intent);
                }
            } else {
                ShowReport();
            }
        }
    }

    private void ShowReport(){
        String webReportUrl = null;

        // these activities are reported by transaction number instead of id
        if(activityId == 20 ||
            activityId == 21 ||
            activityId == 22 ||
                activityId == 42){
            // The String or int overload is chosen by the argument: activity 21 passes transNo,
            // while activity 30, for example, passes transId.
            webReportUrl = WebReportUrl.getWebReportUrl(this, projectId, activityId, transNo);
        } else {
            webReportUrl = WebReportUrl.getWebReportUrl(this, projectId, activityId, transId);
        }

        Intent intent = new Intent(EApprovalActivity.this, WebViewActivity.class);
        intent.putExtra("url", webReportUrl);
        startActivity(intent);
    }

    private void processApproval(int formatId){
        String endPoint = EApprovalUrls.getProcessApprovalUrl(this, projectId, formatId, transId);

        // The post carries no form fields; projectId, formatId and transId travel in the URL.
        HashMap<String, String> params = new HashMap<>();

        PostAsyncTask task = new PostAsyncTask(this, params, successCode -> {
            // Both 200 and 201 count as success and trigger a reload. Any other code is shown in
            // the toast; a 500, for example, reads "Failed to Process!, Response: 500".
            if (successCode == 200 || successCode == 201) {
                fetchItems();
                Toast.makeText(EApprovalActivity.this, "Process submitted!", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(EApprovalActivity.this, "Failed to Process!, Response: " + String.valueOf(successCode), Toast.LENGTH_SHORT).show();
            }
        });
        task.execute(endPoint);

    }

    private void fetchItems(){
        String endPoint = EApprovalUrls.getItemsByTransId(this, projectId, formatId, transId);

        GetAsyncTask getJointsTask = new GetAsyncTask(this, asyncResponse -> {
            // Both lists are emptied at the start of each response, so a reload after a processed
            // step replaces the rows instead of appending to them.
            approveSteps.clear();
            itemsList.clear();
            adapter.notifyDataSetChanged();

            try {
                JSONArray breachItems = new JSONArray(asyncResponse);

                for (int i = 0; i < breachItems.length(); i++) {
                    JSONObject breach = breachItems.getJSONObject(i);
                    ApproveProcessItem processItem = ApproveProcessItem.fromJson(breach);
                    approveSteps.add(processItem);

                    addItemToFilteredItems(processItem);
                }

                //validate action buttons
                if (approveSteps.size() > 0) {
                    btnRunNextStep.setEnabled(false);
                    UiHelper.disableView(btnRunNextStep);
                }

                adapter.notifyDataSetChanged();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        getJointsTask.execute(endPoint);

    }

    private void addItemToFilteredItems(ApproveProcessItem processItem) {
        // The row title is the approver's name and email joined by ": ", with the approval date as
        // subtitle and the step's id as the row id.
        String title = processItem.getApprByName() + ": " + processItem.getApprByEmail();
        ImageAndTextItemModel item = new ImageAndTextItemModel(MenuItemType.BasicItem, title, 0);
        item.setId(processItem.getId());
        item.setSubTitle(processItem.getApprDate());
        itemsList.add(item);
    }
}
