/*
 * Collects painted members for one activity and subcontractor and saves each one as a paint report
 * line on the server. Intent extras from StrPaintReportActivity set the activity and the
 * subcontractor. onCreate also starts fetchReportNumbers, which loads existing report numbers,
 * sorted by descending sequence number, for the autocomplete field, the pick dialog and the
 * next-number suggestion. Each typed or scanned member goes through a member lookup and then a
 * paint-request lookup, and is kept in memberNumbers with a matching row in memberItems.
 * saveAllAndClose sends one update request per kept member and counts the answers.
 */
package com.dranelor.amoghprogress.structure;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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
import com.dranelor.amoghprogress.models.subcon.SubconReportNumber;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class StrPaintReportItemsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code for the barcode scanner; onActivityResult handles results only when they carry
     * this code.
     */
    private final int BARCODE_REQUEST = 1;
    LinearLayout llButtons;
    ImageView cameraImageView, saveAllImageView, addItemImageView, clearImageView;
    ListView listview;
    EditText edtMemberNo;
    AutoCompleteTextView reportNoAutoCompleteTextView;
    ImageView nextReportNoImageView, pickReportNoImageView;
    EditText edtReportDate;
    String reportPrefix = "PNT-REP-";
    private int projectId = 0;
    private int activityId = 0;
    private String activityName = "";
    private int subconId = 0;
    private String wsToken = "";
    /**
     * saveAllAndClose resets these and each save response increments one of them, so their sum
     * tells when every request has answered.
     */
    private int savedCount = 0;
    private int failedCount = 0;
    ImageItemListAdapter memberAdapter;
    /**
     * Report records from the server, sorted by seqNo descending in fetchReportNumbers.
     * reportNumbers holds just their numbers in the same order and backs both the autocomplete
     * adapter and the pick dialog.
     */
    List<SubconReportNumber> reportItems = new ArrayList<>();
    private List<String> reportNumbers = new ArrayList<>();
    ArrayAdapter<String> reportNoAutoCompleteAdapter;
    /**
     * Holds the last picked date so the picker reopens on it. It starts at the current time, which
     * matches the default text put in edtReportDate.
     */
    final Calendar calendar1 = Calendar.getInstance();

    /**
     * addMemberToItems grows memberNumbers and memberItems together, one list row per distinct
     * member id. Saving reads memberNumbers, while the adapter shows memberItems.
     */
    ArrayList<StructurePaintReqItem> memberNumbers = new ArrayList<>();
    ArrayList<ImageAndTextItemModel> memberItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        setContentView(R.layout.activity_str_paint_report_items);

        Intent intent = getIntent();
        // A missing int extra falls back to 0, and a missing activity_name gives null.
        activityId = intent.getIntExtra("activity_id", 0);
        activityName = intent.getStringExtra("activity_name");
        subconId = intent.getIntExtra("subcon_id", 0);
        setTitle(activityName);

        projectId = SettingsUtility.getProject(this).projectId;
        wsToken = SettingsUtility.getWebServiceToken(this);
        llButtons = findViewById(R.id.llButtons);
        saveAllImageView = findViewById(R.id.saveAllImageView);
        addItemImageView = findViewById(R.id.addItemImageView);
        clearImageView = findViewById(R.id.clearImageView);
        cameraImageView = findViewById(R.id.cameraImageView);
        cameraImageView.setOnClickListener(this);
        saveAllImageView.setOnClickListener(this);
        addItemImageView.setOnClickListener(this);
        clearImageView.setOnClickListener(this);

        listview = findViewById(R.id.listview);
        memberAdapter = new ImageItemListAdapter(this, memberItems);
        listview.setAdapter(memberAdapter);

        reportNoAutoCompleteTextView = findViewById(R.id.reportNoAutoCompleteTextView);
        nextReportNoImageView = findViewById(R.id.nextReportNoImageView);
        pickReportNoImageView = findViewById(R.id.pickReportNoImageView);
        // Report numbers can be edited only for activity id 4. For any other id the report-number
        // controls are disabled, and addMemberToList skips the report-number check.
        if (activityId == 4) {
            reportNoAutoCompleteAdapter = new ArrayAdapter<>(this, R.layout.autocomplete_simple_blue, reportNumbers);
            // A threshold of 1 lets suggestions appear after the first typed character.
            reportNoAutoCompleteTextView.setThreshold(1);
            reportNoAutoCompleteTextView.setAdapter(reportNoAutoCompleteAdapter);
            reportNoAutoCompleteTextView.setTextColor(Color.BLACK);
            pickReportNoImageView.setOnClickListener(view -> showReportNumbersDialog());
            nextReportNoImageView.setOnClickListener(view -> showNewReportNo());
        } else {
            UiHelper.disableView(reportNoAutoCompleteTextView);
            UiHelper.disableView(nextReportNoImageView);
            UiHelper.disableView(pickReportNoImageView);
            TextView reportNoTextView = findViewById(R.id.reportNoTextView);
            UiHelper.disableView(reportNoTextView);
        }

        edtMemberNo = findViewById(R.id.edtMemberNo);
        edtReportDate = findViewById(R.id.edtReportDate);
        String format = "dd-MMM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        // The default text uses the same dd-MMM-yyyy pattern that the picker writes, so both
        // sources give one date format.
        String dateString = sdf.format(new Date());
        edtReportDate.setText(dateString);
        // Stores the picked day in calendar1 before formatting it, so the next picker opens on
        // this date.
        DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
            calendar1.set(Calendar.YEAR, year);
            calendar1.set(Calendar.MONTH, monthOfYear);
            calendar1.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            Date dt = calendar1.getTime();
            String myFormat = "dd-MMM-yyyy";
            SimpleDateFormat sdf1 = new SimpleDateFormat(myFormat, Locale.US);
            String dateStr = sdf1.format(dt);

            edtReportDate.setText(dateStr);
        };
        edtReportDate.setOnClickListener(view -> new DatePickerDialog(this, date, calendar1.get(Calendar.YEAR),
                calendar1.get(Calendar.MONTH), calendar1.get(Calendar.DAY_OF_MONTH)).show());
        // The report list stays empty until this response arrives, so a pick dialog or suggestion
        // opened earlier sees no numbers.
        fetchReportNumbers();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cameraImageView:
                showCameraScanner(BARCODE_REQUEST);
                break;
            case R.id.saveAllImageView:
                saveAllAndClose();
                break;
            case R.id.addItemImageView:
                // Uses whatever text is in edtMemberNo, including a scanned value that
                // onActivityResult placed there.
                addMemberToList(edtMemberNo.getText().toString());
                break;
            case R.id.clearImageView:
                edtMemberNo.setText("");
                break;
            default:
                break;

        }
    }

    /**
     * Checks the report number (activity id 4 only) and the date. It then looks up each line of
     * the entered text on its own after passing it through getMemberNoFromQrCode. Report number
     * and date are captured now, so editing them later does not change members already queued.
     */
    private void addMemberToList(String memberNumber) {
        String reportNo = reportNoAutoCompleteTextView.getText().toString();
        if (activityId == 4) {
            if (TextHelper.isNullOrEmptyOrSpace(reportNo)) {
                Toast.makeText(this, "Report number not found!", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        String reportDate = edtReportDate.getText().toString();
        if (TextHelper.isNullOrEmptyOrSpace(reportDate)) {
            Toast.makeText(this, "Report date not found!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!memberNumber.contains("\n")) {
            memberNumber = StrBarcodeUtility.getMemberNoFromQrCode(memberNumber);
            getMemberId(memberNumber, reportNo, reportDate);
        } else {
            // Accepts both LF and CRLF line ends, so text with either kind splits into one member
            // per line.
            final String delims = "\\r?\\n";
            String[] memberNumbers = memberNumber.split(delims);
            for (String member : memberNumbers) {
                member = StrBarcodeUtility.getMemberNoFromQrCode(member);
                getMemberId(member, reportNo, reportDate);
            }
        }
    }

    /**
     * Ignores an item whose mbrId is already listed, so adding the same member twice gives one
     * row. The caller refreshes the adapter after this returns.
     */
    private void addMemberToItems(StructurePaintReqItem item) {
        for (StructurePaintReqItem member : memberNumbers) {
            if (member.getMbrId() == item.getMbrId()) {
                return;
            }
        }
        memberNumbers.add(item);
        // The row shows the member number, keeps mbrId as its id and shows the paint request
        // number as its subtitle.
        ImageAndTextItemModel model = new ImageAndTextItemModel(MenuItemType.AssemblyStatus,
                item.getMemberNo(), R.drawable.hbeam);
        model.setId(item.getMbrId());
        model.setSubTitle(item.getRequestNo());
        memberItems.add(model);
    }

    /**
     * Starts every save at once without waiting. With two members, two requests go out with
     * totalItems 2, and the final message appears when the second answer arrives, in either order.
     * memberNumbers is not cleared, so pressing again sends every item again.
     */
    private void saveAllAndClose() {
        int itemsCount = memberNumbers.size();
        int currentIndex = 0;
        savedCount = 0;
        failedCount = 0;
        for (StructurePaintReqItem item : memberNumbers) {
            currentIndex++;
            saveToServer(item, currentIndex, itemsCount);
        }
    }

    /**
     * A response counts as saved only when it parses as JSON with numberOfRows above 0. A parse
     * error or a missing key counts as failed.
     */
    private void saveToServer(StructurePaintReqItem item, final int index, int totalItems) {
        GetAsyncTask task = new GetAsyncTask(this, asyncResponse -> {
            boolean saved = false;
            try {
                JSONObject report = new JSONObject(asyncResponse);
                int numberOfRows = report.getInt("numberOfRows");
                saved = numberOfRows > 0;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (saved) {
                savedCount++;
            } else {
                failedCount++;
            }
            // Results are reported once every started save has answered. Success needs rows > 0
            // for all items. The activity stays open, and only llButtons is disabled. An empty
            // list starts nothing and gives no feedback.
            if (savedCount + failedCount == totalItems) {
                if (failedCount == 0) {
                    UiHelper.disableView(llButtons);
                    showToast("Painting report saved successfully!");
                } else {
                    showToast(failedCount + " of " + totalItems + " items failed to save!");
                }
            }
        });
        // Each request carries the member id, the report number and date captured when the member
        // was added, and the paint request id found for it.
        task.execute(StrPaintingServiceUrls.updatePaintReportUrl(getApplicationContext(),
                wsToken,
                activityId,
                projectId,
                item.getMbrId(),
                item.getReportNo(),
                item.getReportDate(),
                item.getRequestId()));
    }

    private void showCameraScanner(int cameraRequest) {
        Intent intent = new Intent(this, BarcodeScannerActivity.class);
        startActivityForResult(intent, cameraRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans are ignored. A scanned code only fills edtMemberNo and is added when the
        // add button is pressed.
        if (resultCode != RESULT_OK) return;
        if (requestCode == BARCODE_REQUEST) {
            String code = data.getStringExtra("barcode_value");
            edtMemberNo.setText(code);
        }
    }

    /**
     * First of two chained lookups: it resolves the member tag to mbrId within the project, then
     * hands the item to findPaintRequestNumberAndAddToList. A non-positive mbrId shows a toast,
     * parse errors are only printed, and empty input shows a toast without a request.
     */
    private void getMemberId(String memberNumber, final String reportNo, final String reportDate) {
        if (!memberNumber.isEmpty()) {
            GetAsyncTask task = new GetAsyncTask(this, asyncResponse -> {
                try {
                    JSONObject report = new JSONObject(asyncResponse);
                    StrMemberDetail member = new StrMemberDetail();
                    member.parseJSON(report);
                    int mbrId = member.getMbrId();
                    if (mbrId > 0) {
                        StructurePaintReqItem item = new StructurePaintReqItem();
                        item.setMemberNo(memberNumber);
                        item.setMbrId(mbrId);
                        item.setReportNo(reportNo);
                        item.setReportDate(reportDate);
                        findPaintRequestNumberAndAddToList(item);
                    } else {
                        showToast("Member number not found!");
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
            task.execute(StructureServiceUrls.getMemberDetailByTagUrl(getApplicationContext(),
                    projectId, memberNumber));
        } else {
            Toast.makeText(this, "Enter member number!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Second lookup: finds the paint request for the member id. An itemId above 0 supplies the
     * request id and number, after which the item is added, the adapter is told to refresh and
     * UiHelper resizes the list view.
     */
    private void findPaintRequestNumberAndAddToList(StructurePaintReqItem item) {
        GetAsyncTask task = new GetAsyncTask(this, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int itemId = jsonObject.getInt("itemId");
                if (itemId > 0) {
                    String itemName = jsonObject.getString("itemName");
                    item.setRequestId(itemId);
                    item.setRequestNo(itemName);
                    addMemberToItems(item);
                    memberAdapter.notifyDataSetChanged();
                    UiHelper.setListViewHeightBasedOnChildren(listview);
                } else {
                    showToast("Request number not found!");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        task.execute(StrPaintingServiceUrls.getRequestNumberByMbrId(getApplicationContext(), projectId, item.getMbrId()));
    }

    /**
     * Clears both lists before parsing, so after any error they stay empty and a toast is shown.
     * For example, seqNo values 3, 9 and 5 end up ordered 9, 5, 3 in both reportItems and
     * reportNumbers.
     */
    private void fetchReportNumbers() {
        GetAsyncTask task = new GetAsyncTask(this, asyncResponse -> {
            reportItems.clear();
            reportNumbers.clear();
            try {
                JSONArray response = new JSONArray(asyncResponse);
                for (int i = 0; i < response.length(); i++) {
                    JSONObject reportObj = response.getJSONObject(i);
                    SubconReportNumber item = new SubconReportNumber();
                    item.setReportNumber(reportObj.getString("reportNumber"));
                    item.setReportDate(reportObj.getString("reportDate"));
                    item.setSeqNo(reportObj.getInt("seqNo"));
                    reportItems.add(item);
                }
                Collections.sort(reportItems, (lhs, rhs) -> {
                    // -1 - less than, 1 - greater than, 0 - equal, all inversed for descending
                    if (lhs.getSeqNo() == rhs.getSeqNo()) return 0;
                    if (lhs.getSeqNo() > rhs.getSeqNo()) return -1;
                    if (lhs.getSeqNo() < rhs.getSeqNo()) return 1;
                    return 0;
                });
                for (SubconReportNumber item : reportItems) {
                    reportNumbers.add(item.getReportNumber());
                }
                reportNoAutoCompleteAdapter.notifyDataSetChanged();

            } catch (Exception ex) {
                ex.printStackTrace();
                showToast("Error while loading report numbers!");
            }
        });
        task.execute(StrPaintingServiceUrls.getInspReportNumbersUrl(getApplicationContext(), projectId, subconId));
    }

    /**
     * Builds a dialog of report-number radio buttons. The first fill runs after show, and each
     * toggle of the checkbox rebuilds the list, capped at 20 while checked. OK copies the checked
     * button's text into the report-number field; with nothing checked, getCheckedRadioButtonId
     * gives -1 and nothing changes.
     */
    private void showReportNumbersDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = this.getLayoutInflater();
        final View dialogView = layoutInflater.inflate(R.layout.radiogroup_dialog, null);
        builder.setView(dialogView);

        RadioGroup rg = dialogView.findViewById(R.id.radio_group);
        CheckBox cb = dialogView.findViewById(R.id.checkBox);
        ProgressBar topProgressBar = dialogView.findViewById(R.id.topProgressBar);
        topProgressBar.setVisibility(View.INVISIBLE);
        cb.setOnCheckedChangeListener((buttonView, isChecked) -> new UpdateReportNoRadioGroupTask(cb, rg, topProgressBar).execute());
        builder.setPositiveButton(
                "OK",
                (dialog, id) -> {
                    int radioId = rg.getCheckedRadioButtonId();
                    if (radioId >= 0) {
                        RadioButton radioButton = dialogView.findViewById(radioId);
                        String value = radioButton.getText().toString();
                        reportNoAutoCompleteTextView.setText(value);
                    }
                }
        );
        builder.setNegativeButton(
                "Cancel",
                (dialog, id) -> dialog.cancel()
        );
        builder.show();
        new UpdateReportNoRadioGroupTask(cb, rg, topProgressBar).execute();
    }

    /**
     * Rebuilds a radio group from reportNumbers, one button per progress step, with the checkbox
     * disabled while it runs. Because reportNumbers is sorted by descending seqNo, the 20-item cap
     * keeps the 20 highest sequence numbers.
     */
    public class UpdateReportNoRadioGroupTask extends AsyncTask<String, Integer, String> {
        CheckBox checkBox;
        RadioGroup rg;
        ProgressBar pb;
        int itemsCount;
        String oldTitle = "";

        public UpdateReportNoRadioGroupTask(CheckBox cb, RadioGroup group, ProgressBar progressBar) {
            checkBox = cb;
            rg = group;
            pb = progressBar;
            // Captured before onPreExecute replaces the text with "Updating...", so onPostExecute
            // can put the original label back.
            oldTitle = checkBox.getText().toString();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            rg.removeAllViews();
            itemsCount = reportNumbers.size();
            // For example, 35 numbers with the box checked give 20 buttons; unchecked, they give
            // 35.
            if (checkBox.isChecked() && reportNumbers.size() > 20) {
                itemsCount = 20;
            }
            checkBox.setText("Updating...");
            checkBox.setEnabled(false);
            pb.setMax(itemsCount);
            pb.setProgress(0);
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int progress = values[0];
            pb.setProgress(progress + 1);
            RadioButton radioButton = new RadioButton(StrPaintReportItemsActivity.this);
            radioButton.setText(reportNumbers.get(progress));
            // Ids run from 1 to itemsCount, so none equals -1, the value getCheckedRadioButtonId
            // returns when nothing is checked.
            radioButton.setId(progress + 1);
            rg.addView(radioButton);
        }

        @Override
        protected String doInBackground(String... params) {
            // radio buttons are added on the UI thread in onProgressUpdate
            for (int i = 0; i < itemsCount; i++) {
                publishProgress(i);
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            pb.setVisibility(View.INVISIBLE);
            checkBox.setEnabled(true);
            checkBox.setText(oldTitle);
        }
    }

    /**
     * Finds the report with the highest seqNo and replaces the text after its last hyphen with
     * seqNo + 1, padded to four digits. For example, a highest seqNo of 7 with number PNT-REP-0007
     * gives PNT-REP-0008. No reports, or a highest seqNo of 0 or less, gives PNT-REP-0001.
     */
    private String suggestNewReportNo() {
        int maxReportNo = 0;
        if (reportItems.size() > 0) {
            maxReportNo = findMaxReportNumber();
        }
        String newReportNo = reportPrefix + "0001";
        boolean found = false;
        if (maxReportNo > 0) {
            for (SubconReportNumber report : reportItems) {
                if (report.getSeqNo() == maxReportNo) {
                    newReportNo = report.getReportNumber();
                    found = true;
                    break;
                }
            }
        }
        if (found) {
            int index = newReportNo.lastIndexOf("-");
            // A found number with no hyphen after its first character is returned unchanged.
            if (index > 0) {
                newReportNo = newReportNo.substring(0, index);
                newReportNo = newReportNo + String.format(Locale.US, "-%04d", maxReportNo + 1);
            }
        }
        return newReportNo;
    }

    /**
     * Collections.max throws on an empty list, which is why suggestNewReportNo checks the size
     * first. On ties it returns one of the equal items, and they share the same seqNo.
     */
    private int findMaxReportNumber() {
        SubconReportNumber maxItem = Collections.max(reportItems, (lhs, rhs) -> {
            if (lhs.getSeqNo() == rhs.getSeqNo()) return 0;
            if (lhs.getSeqNo() < rhs.getSeqNo()) return -1;
            if (lhs.getSeqNo() > rhs.getSeqNo()) return 1;
            return 0;
        });
        return maxItem.getSeqNo();
    }

    /**
     * Shows the suggested number in an editable one-line field. OK copies the edited text into the
     * report-number field, and Cancel leaves that field as it was.
     */
    private void showNewReportNo() {
        String reportNo = suggestNewReportNo();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Report Number:");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(30, 20, 20, 20);
        final EditText input = new EditText(this);
        input.setLayoutParams(lp);
        input.setGravity(Gravity.TOP | Gravity.LEFT);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        input.setLines(1);
        input.setMaxLines(1);
        input.setText(reportNo);
        layout.addView(input);
        builder.setView(layout);

        // Set up the buttons
        builder.setPositiveButton("OK",
                (dialog, which) -> reportNoAutoCompleteTextView.setText(input.getText().toString()));
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());

        builder.show();
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
}
