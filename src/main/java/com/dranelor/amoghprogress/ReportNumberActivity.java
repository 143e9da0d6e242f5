/*
 * Lets the user pick a subcontractor and a report number for a fitup, welding or NDE report, then
 * opens the matching report screen. onCreate starts three independent downloads: the subcontractor
 * list, the fitup/welding prefixes and the NDE prefixes. Choosing a subcontractor in the spinner
 * sets subconId and reads the prefix tables for it. It then downloads that subcontractor's
 * existing report numbers into reportItems and reportNumbers. The add dialog proposes the next
 * number from the prefix and the highest sequence number, and the pick dialog lists the existing
 * numbers as radio buttons. showNext passes the chosen number and subcontractor on to
 * FitupActivity or JointWeldingActivity.
 */
package com.dranelor.amoghprogress;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.ndt.NDTReportUrls;
import com.dranelor.amoghapiandroid.url_helper.BasicTablesServiceUrls;
import com.dranelor.amoghapiandroid.url_helper.SubconReportUpdateUrls;
import com.dranelor.amoghapiandroid.url_helper.SubconWiseServiceUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.fitup.FitupActivity;
import com.dranelor.amoghprogress.models.subcon.SubconReportNumber;
import com.dranelor.amoghprogress.models.subcon.SubconReportPrefix;
import com.dranelor.amoghprogress.models.subcon.Subcontractor;
import com.dranelor.amoghprogress.nde.NdeReportPrefix;
import com.dranelor.amoghprogress.nde.SelectNdtActivity;
import com.dranelor.amoghprogress.welding.JointWeldingActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportNumberActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Values expected in the REPORT_TYPE_KEY extra; they choose the prefix table, the report list
     * URL and the next screen.
     */
    public static final int REPORT_FITUP = 1;
    public static final int REPORT_WELD = 2;
    public static final int REPORT_NDE = 3;

    public static final String SUBCON_ID_KEY = "SUBCON_ID";
    public static final String SUBCON_NAME_KEY = "SUBCON_NAME";
    public static final String REPORT_TYPE_KEY = "REPORT_TYPE";
    public static final String REPORT_NUMBER_KEY = "REPORT_NO";
    public static final String TITLE_KEY = "title";

    ImageView pickItemImageView;
    ImageView addImageView;
    Spinner subconSpinner;
    AutoCompleteTextView autoCompleteTextView;
    Button btnNext;
    ArrayAdapter<String> autoCompleteAdapter;

    private int projectId = 0;

    /**
     * Taken from the "activityLocation" extra; fetchSubcons keeps fabrication subcontractors when
     * it is 1 and site subcontractors when it is 2, and it is passed on unchanged to the next
     * screen.
     */
    int location = 0;

    ArrayList<SubconReportPrefix> reportPrefixes = new ArrayList<>();
    ArrayList<NdeReportPrefix> ndePrefixes = new ArrayList<>();

    /**
     * "Y" or "N" as copied from the matching SubconReportPrefix; getReportsServiceURL reads it to
     * choose between the combined fitup/welding list and the separate lists.
     */
    private String fitupWeldingContinuous = "N";
    /**
     * Starts each number built in showNewReportNo; findFitupWeldReportPrefix and
     * findNdeReportPrefix overwrite it for the selected subcontractor.
     */
    private String reportPrefix = "REP-";
    private int reportType = 0;
    private int ndtTypeId = 0;
    private String ndtTypeName = "";

    private int subconId = 0;
    private String subconName = "";

    /**
     * Holds the downloaded report records, sorted with the highest seqNo first; reportNumbers
     * holds their numbers in the same order and is the list behind autoCompleteAdapter.
     */
    List<SubconReportNumber> reportItems = new ArrayList<>();

    private List<String> reportNumbers = new ArrayList<>();
    /**
     * Kept in the same order as the spinner's names, so a spinner position indexes straight into
     * this list.
     */
    List<Subcontractor> subcons = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);

        setContentView(R.layout.activity_report_number);

        setTitle("Report Number");

        projectId = SettingsUtility.getProject(this).projectId;

        final Intent intent = getIntent();
        location = intent.getIntExtra("activityLocation", 0);
        reportType = intent.getIntExtra(REPORT_TYPE_KEY, 0);
        ndtTypeId = intent.getIntExtra(SelectNdtActivity.NDT_TYPE_ID_KEY, 0);

        String title = intent.getStringExtra(TITLE_KEY);
        if (title != null && !title.isEmpty()) {
            setTitle(title);
        }

        subconSpinner = findViewById(R.id.subconSpinner);
        subconSpinner.setOnItemSelectedListener(this);
        fetchSubcons();

        autoCompleteTextView = findViewById(R.id.autoCompleteTextView);
        // The adapter is built on reportNumbers itself, which fetchReportNumbers refills in place
        // before calling notifyDataSetChanged.
        autoCompleteAdapter = new ArrayAdapter<>(this, R.layout.autocomplete_simple_blue, reportNumbers);
        autoCompleteTextView.setThreshold(1); //will start working from first character
        autoCompleteTextView.setAdapter(autoCompleteAdapter);
        autoCompleteTextView.setTextColor(Color.BLACK);

        addImageView = findViewById(R.id.addImageView);
        addImageView.setOnClickListener(v -> {
            showNewReportNo();
        });

        pickItemImageView = findViewById(R.id.pickItemImageView);
        pickItemImageView.setOnClickListener(v -> {
            showReportNumbersDialog();
        });

        btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        // These downloads and fetchSubcons run independently, so their results may arrive in any
        // order; showNewReportNo calls findReportPrefix again so the prefix is read from whatever
        // tables are loaded at that moment.
        fetchFitupWeldingPrefixes();
        fetchNdeReportPrefixes();
    }

    /**
     * Proposes the next report number as the prefix plus the highest seqNo plus one, zero-padded
     * to four digits. For example, prefix "FU-" with a highest seqNo of 41 gives "FU-0042", and an
     * empty list gives "FU-0001". The user can edit the proposal, and OK copies it into the report
     * number field.
     */
    private void showNewReportNo() {
        findReportPrefix();
        int maxSeqNo = 0;

        // Collections.max throws on an empty collection, so the maximum is only looked up when
        // records exist.
        if (reportItems.size() > 0) {
            maxSeqNo = findMaxReportNumber();
        }

        String reportNo = reportPrefix + String.format(Locale.US, "%04d", (maxSeqNo + 1));

        AlertDialog.Builder alert = new AlertDialog.Builder(ReportNumberActivity.this);
        alert.setTitle("Report Number:");

        LinearLayout lila1 = new LinearLayout(this);
        lila1.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(30, 20, 20, 20);
        final EditText newItemEditText = new EditText(this);
        newItemEditText.setLayoutParams(layoutParams);
        newItemEditText.setGravity(Gravity.TOP | Gravity.LEFT);
        newItemEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        newItemEditText.setLines(1);
        newItemEditText.setMaxLines(1);
        newItemEditText.setText(reportNo);
        lila1.addView(newItemEditText);

        alert.setView(lila1);

        alert.setPositiveButton("OK", (dialog, whichButton) -> {

            autoCompleteTextView.setText(newItemEditText.getText().toString());
        });

        alert.setNegativeButton("Cancel", (dialog, whichButton) -> {
            // Canceled.
            dialog.cancel();
        });

        alert.show();
    }

    /**
     * Returns the largest seqNo in reportItems by comparing seqNo values numerically. Callers must
     * ensure the list is not empty.
     */
    private int findMaxReportNumber() {
        SubconReportNumber maxReportNumberRecord = Collections.max(reportItems,
                (a, b) -> {
                    if (a.getSeqNo() == b.getSeqNo())
                        return 0;
                    else if (a.getSeqNo() < b.getSeqNo())
                        return -1;
                    else if (a.getSeqNo() > b.getSeqNo())
                        return 1;
                    return 0;
                });

        return maxReportNumberRecord.getSeqNo();
    }

    /**
     * Any other report type leaves reportPrefix as it was.
     */
    private void findReportPrefix() {
        if (reportType == REPORT_FITUP || reportType == REPORT_WELD) {
            findFitupWeldReportPrefix();
        } else if (reportType == REPORT_NDE) {
            findNdeReportPrefix();
        }
    }

    /**
     * Resets the prefix to "REP-", then takes the first entry whose subconId matches and copies
     * its fitup or welding prefix and its continuous flag. When no entry matches, the prefix stays
     * "REP-" and fitupWeldingContinuous keeps its earlier value.
     */
    private void findFitupWeldReportPrefix(){
        reportPrefix = "REP-";
        if (reportPrefixes.size() == 0) {
            return;
        }

        for (SubconReportPrefix subconReportPrefix: reportPrefixes ) {
            if(subconReportPrefix.getSubconId() != subconId){
                continue;
            }
            fitupWeldingContinuous = subconReportPrefix.getFitupWeldingContinuous();
            if(reportType == REPORT_FITUP){
                reportPrefix = subconReportPrefix.getFitupPrefix();
            }else if(reportType == REPORT_WELD){
                reportPrefix = subconReportPrefix.getWeldingPrefix();
            }
            break;
        }
    }

    /**
     * Like the fitup/welding lookup, but an entry must match both the subcontractor and the NDT
     * type id from the intent; with no match the prefix is "NDE-".
     */
    private void findNdeReportPrefix(){
        reportPrefix = "NDE-";
        for (NdeReportPrefix ndeReportPrefix: ndePrefixes ) {
            if(ndeReportPrefix.getSubconId() != subconId || ndeReportPrefix.getNdeTypeId() != ndtTypeId){
                continue;
            }

            reportPrefix = ndeReportPrefix.getReportPrefix();
            break;
        }
    }

    private void fetchSubcons() {
        GetAsyncTask fetchSubconsAsyncTask = new GetAsyncTask(this, result -> {
            // The list is cleared before parsing, so a parse error leaves it empty or holding only
            // the rows read before the error.
            subcons.clear();

            try {
                JSONArray array = new JSONArray(result);
                for(int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);

                    String isFab = obj.getString("isFab");
                    String isSite = obj.getString("isSite");

                    // Only rows whose flag matches the screen's location are kept, so the spinner
                    // and subcons hold the same filtered rows.
                    if ((isFab.equals("Y") && (location == 1)) || (isSite.equals("Y") && (location == 2))) {
                        Subcontractor subcon = new Subcontractor();
                        subcon.setSubconId(obj.getInt("subconId"));
                        subcon.setName(obj.getString("name"));
                        subcon.setIsFab(isFab);
                        subcon.setIsSite(isSite);

                        subcons.add(subcon);
                    }
                }

                // Builds the spinner labels in subcons order so that onItemSelected can map a
                // position back to a subcontractor.
                int index = 0;
                String[] cnames = new String[subcons.size()];
                for (final Subcontractor sub: subcons) {
                    cnames[index] = sub.getName();
                    index = index + 1;
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
                        android.R.layout.simple_spinner_item,
                        cnames);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                subconSpinner.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        String url = SubconWiseServiceUrls.getSubcons(getApplicationContext(), this.projectId);
        fetchSubconsAsyncTask.execute(url);
    }

    private void fetchReportNumbers() {
        // Without a selected subcontractor, subconId has not been set from the spinner, so nothing
        // is requested.
        if(subconSpinner.getSelectedItem() == null) {
            return;
        }

        GetAsyncTask fetchSubconsAsyncTask = new GetAsyncTask(this, result -> {
            reportItems.clear();
            reportNumbers.clear();

            try {
                JSONArray array = new JSONArray(result);
                for(int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);

                    SubconReportNumber item = new SubconReportNumber();
                    item.setReportNumber(obj.getString("reportNumber"));
                    item.setReportDate(obj.getString("reportDate"));
                    item.setSeqNo(obj.getInt("seqNo"));

                    reportItems.add(item);
                }

                // Sorts by seqNo in descending order, so the newest number is first in both the
                // pick dialog and the autocomplete. For example, seqNos 3, 10, 7 end up as 10, 7,
                // 3.
                Collections.sort(reportItems, (a, b) -> {
                    if (a.getSeqNo() == b.getSeqNo())
                        return 0;
                    else if (a.getSeqNo() > b.getSeqNo())
                        return -1;
                    else if (a.getSeqNo() < b.getSeqNo())
                        return 1;
                    return 0;
                });

                for(SubconReportNumber rep : reportItems)
                {
                    reportNumbers.add(rep.getReportNumber());
                }

                autoCompleteAdapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        String url = getReportsServiceURL();
        // An unknown report type gives an empty URL; the request is then skipped and both lists
        // keep their previous contents.
        if (!url.isEmpty()){
            fetchSubconsAsyncTask.execute(url);
        }
    }

    private String getReportsServiceURL(){
        String url = "";

        // The continuous case is tested first, so a subcontractor flagged "Y" uses the combined
        // list for both fitup and welding instead of the separate lists below.
        if ((reportType == REPORT_FITUP || reportType == REPORT_WELD) && fitupWeldingContinuous.equals("Y")) {

            url = SubconReportUpdateUrls.geFitupWeldingReportsURL(getApplicationContext(), this.projectId, subconId);

        }else if(reportType == REPORT_FITUP){

            url = SubconReportUpdateUrls.getFitupReportsURL(getApplicationContext(), this.projectId, subconId);

        }else if(reportType == REPORT_WELD){

            url = SubconReportUpdateUrls.getWeldingReportsURL(getApplicationContext(), this.projectId, subconId);

        }else if(reportType == REPORT_NDE){
            url = NDTReportUrls.getNdeReportsURL(getApplicationContext(), this.projectId, subconId, ndtTypeId);

        }

        return url;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Clears the typed number because it belonged to the previous subcontractor, then reloads
        // the prefix and the report list for the new one.
        if(parent.getId() == R.id.subconSpinner) {
            autoCompleteTextView.setText("");
            subconId = subcons.get(position).getSubconId();
            subconName = subcons.get(position).getName();

            findReportPrefix();
            fetchReportNumbers();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Shows the downloaded report numbers as radio buttons. The list is filled once when the
     * dialog opens and again each time the checkbox changes. OK copies the text of the checked
     * button into the report number field.
     */
    private void showReportNumbersDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.radiogroup_dialog, null);
        builder.setView(dialogView);

        final RadioGroup rg = (RadioGroup) dialogView.findViewById(R.id.radio_group);
        final CheckBox checkBox = dialogView.findViewById(R.id.checkBox);
        final ProgressBar pb = dialogView.findViewById(R.id.topProgressBar);
        pb.setVisibility(View.INVISIBLE);

        checkBox.setOnCheckedChangeListener( (buttonView, isChecked) -> {

            new UpdateRadioGroupTask(checkBox, rg, pb).execute();
        });

        // Set up the buttons
        builder.setPositiveButton("OK", (dialog, which) -> {

            int checkedId = rg.getCheckedRadioButtonId();
            // getCheckedRadioButtonId returns -1 when no button is checked, and in that case the
            // field is left unchanged.
            if (checkedId >= 0) {
                RadioButton btn = (RadioButton)dialogView.findViewById(checkedId);
                autoCompleteTextView.setText(btn.getText().toString());
            }
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> {
            dialog.cancel();
        });

        builder.show();

        new UpdateRadioGroupTask(checkBox, rg, pb).execute();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnNext) {
            showNext();
        }
    }

    private void showNext() {
        if(subconSpinner.getSelectedItem() == null) {
            Toast.makeText(this, "Select subcon!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Only the emptiness check trims; the text is passed on exactly as typed.
        if(autoCompleteTextView.getText().toString().trim().isEmpty())
        {
            Toast.makeText(this, "Enter report number!", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent reportIntent = null;
        // Only fitup and welding have a next screen here, so for NDE or an unknown type the button
        // does nothing after validation.
        switch (reportType) {
            case REPORT_FITUP:
                reportIntent = new Intent(this, FitupActivity.class);
                break;
            case REPORT_WELD:
                reportIntent = new Intent(this, JointWeldingActivity.class);
                break;
            default:
                break;
        }

        if (reportIntent!= null) {
            reportIntent.putExtra(REPORT_NUMBER_KEY,autoCompleteTextView.getText().toString());
            reportIntent.putExtra(SUBCON_ID_KEY, subconId);
            reportIntent.putExtra(SUBCON_NAME_KEY, subconName);
            reportIntent.putExtra("activityLocation", location);

            startActivity(reportIntent);
        }
    }

    /**
     * Loads every subcontractor's fitup and welding prefixes for the project into reportPrefixes;
     * findFitupWeldReportPrefix searches it later.
     */
    private void fetchFitupWeldingPrefixes(){
        GetAsyncTask getReportPrefixesTask = new GetAsyncTask(this, result -> {
            reportPrefixes.clear();

            try {
                JSONArray array = new JSONArray(result);
                for(int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);

                    SubconReportPrefix item = new SubconReportPrefix();
                    item.setSubconId(obj.getInt("subconId"));
                    item.setSubconName(obj.getString("subconName"));
                    item.setFitupPrefix(obj.getString("fitupPrefix"));
                    item.setWeldingPrefix(obj.getString("weldingPrefix"));
                    item.setFitupWeldingContinuous(obj.getString("fitupWeldingContinuous"));

                    reportPrefixes .add(item);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        getReportPrefixesTask.execute(BasicTablesServiceUrls.getSubconReportPrefixURL(this.projectId));
    }

    /**
     * Loads the NDE prefixes for each subcontractor and NDT type pair into ndePrefixes, which
     * findNdeReportPrefix searches.
     */
    private void fetchNdeReportPrefixes(){
        GetAsyncTask getReportPrefixesTask = new GetAsyncTask(this, result -> {
            ndePrefixes.clear();

            try {
                JSONArray array = new JSONArray(result);
                for(int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);

                    NdeReportPrefix item = new NdeReportPrefix();
                    item.setSubconId(obj.getInt("subconId"));
                    item.setSubconName(obj.getString("subconName"));
                    item.setNdeTypeId(obj.getInt("ndeTypeId"));
                    item.setNdeTypeName(obj.getString("ndeTypeName"));
                    item.setReportPrefix(obj.getString("reportPrefix"));
                    ndePrefixes.add(item);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        getReportPrefixesTask.execute(BasicTablesServiceUrls.getNdeReportPrefixURL(this.projectId));
    }

    /**
     * Refills the dialog's radio group from reportNumbers. While the checkbox is checked it adds
     * at most the first 20 numbers; otherwise it adds all of them. doInBackground only publishes
     * indexes, and the buttons are created in onProgressUpdate on the UI thread.
     */
    public class UpdateRadioGroupTask extends AsyncTask<String, Integer, String> {
        CheckBox checkBox;
        RadioGroup rg;
        ProgressBar pb;
        int itemsCount;
        String oldTitle = "";

        public UpdateRadioGroupTask(CheckBox chkBox, RadioGroup rg, ProgressBar pb) {
            this.checkBox = chkBox;
            this.rg = rg;
            this.pb = pb;
            oldTitle = checkBox.getText().toString();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Clears the old buttons and fixes the count before any are added. For example, 35
            // numbers with the box checked give 20 buttons and a progress maximum of 20; with the
            // box unchecked they give 35.
            rg.removeAllViews();
            itemsCount = reportNumbers.size();
            if(checkBox.isChecked() && (reportNumbers.size() > 20)) {
                itemsCount = 20;
            }
            checkBox.setText("Updating...");
            // The checkbox stays disabled until onPostExecute, so the user cannot start a second
            // refill while this one is running.
            checkBox.setEnabled(false);
            pb.setMax(itemsCount);
            pb.setProgress(0);
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int rbId = values[0];

            // Index plus one, so the bar reaches itemsCount on the last button.
            pb.setProgress(rbId + 1);

            RadioButton rb = new RadioButton(ReportNumberActivity.this);
            rb.setText(reportNumbers.get(rbId));
            // Each button's id is its list index plus one; the OK handler finds the checked button
            // by this id and reads its text.
            rb.setId(rbId + 1);
            rg.addView(rb);
        }

        @Override
        protected String doInBackground(String... strings) {
            for (int i=0;i< itemsCount;i++) {

                publishProgress(i);
            }

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pb.setVisibility(View.INVISIBLE);
            checkBox.setEnabled(true);
            // Restores the label saved in the constructor before it was replaced with
            // "Updating...".
            checkBox.setText(oldTitle);
        }
    }
}
