/*
 * Records welding for one pipe joint, and optionally its fit-up, under a report number passed in
 * by the starting intent. The user types or scans an isometric/spool number, which is resolved to
 * an iso id and then to the joints still pending. Choosing a joint loads its heat numbers and
 * matching WPS numbers, and choosing a WPS selects its weld process and loads the welders for it.
 * Each spinner is filled from a list field in the same order, so a spinner's selected position is
 * read back from that list. Welders are gathered per pass into a joint list, and saving sends the
 * fit-up, then the welding report, then one request per welder, then a final joint-table update.
 */
package com.dranelor.amoghprogress.welding;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dranelor.amoghapiandroid.ServiceUtility;
import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghapiandroid.url_helper.IsometricServiceUrls;
import com.dranelor.amoghapiandroid.url_helper.SubconWiseServiceUrls;
import com.dranelor.amoghapiandroid.url_helper.WeldUpdateServiceUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghapiandroid.welding.WeldingWelderInformation;
import com.dranelor.amoghprogress.PdfViewerActivity2;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.adapters.ImageItemListAdapter;
import com.dranelor.amoghprogress.barcode.BarcodeScannerActivity;
import com.dranelor.amoghprogress.documents.DocScanTools;
import com.dranelor.amoghprogress.fitup.FitupUpdateHelper;
import com.dranelor.amoghprogress.helpers.SpinnerHelper;
import com.dranelor.amoghprogress.helpers.SpinnerHelperWelding;
import com.dranelor.amoghprogress.home.HomeFragment;
import com.dranelor.amoghprogress.mat_piping.HeatNumber;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;
import com.dranelor.amoghprogress.models.subcon.SubconInspector;
import com.dranelor.amoghprogress.spool.SpoolNumber;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click and item-selection listener for several of its own views; onClick and
 * onItemSelected branch on the view id.
 */
public class JointWeldingActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    Button btnGetWelds;
    Spinner weldSpinner;
    EditText edtIsometricNo;
    TextView txtJointInfo;
    Spinner welderSpinner;
    Spinner weldPassSpinner;
    Spinner weldProcessSpinner;
    ImageView addWelderImageView;
    ListView welderListView;
    ImageItemListAdapter weldersAdapter;
    /**
     * Location from the intent extra; 1 picks the shop joint endpoints in getWeldsEndPoint and any
     * other value the field ones, and it also feeds the screen title.
     */
    int location = 0;
    TextView txtReportNo;
    TextView txtMtcPDF1, txtMtcPDF2, txtWelderPDF;
    EditText edtFitupDate, edtWeldDate;
    FitupUpdateHelper fitupUpdateHelper;
    /**
     * Display rows for the welder list, kept at the same indexes as jointWelders: addWelder
     * appends to both and deleteWelder removes the same position from both.
     */
    ArrayList<ImageAndTextItemModel> welderListItems = new ArrayList<>();
    private int projectId;
    String reportNumber = "";
    /**
     * Joints shown in weldSpinner, in the same order, so the spinner's selected position indexes
     * this list. getWelds clears it before each lookup and getIsoWelds fills it.
     */
    List<WeldInformation> welds = new ArrayList<>();
    CheckBox chkShowFitupEntry;
    LinearLayout fitupInspectorLinearLayout, heatNoLinearLayout;
    Spinner heatNo1Spinner, heatNo2Spinner;
    Spinner wpsNoSpinner;
    /**
     * Filled by SpinnerHelperWelding together with fitupInspectorSpinner; updateDatabaseFitup
     * reads the inspector code at the spinner's selected position.
     */
    ArrayList<SubconInspector> fitupInspectos = new ArrayList<>();
    /**
     * Hold the last picked fit-up and welding dates, so each picker reopens on the date chosen
     * before; both start at the current time.
     */
    final Calendar fitupCalendar = Calendar.getInstance();
    final Calendar weldingCalendar = Calendar.getInstance();
    private String weldInspCode;
    Button btnSaveWelding;
    CheckBox cbManualHeatEntry;
    EditText edtHeatNo1;
    EditText edtHeatNo2;

    /**
     * Welders offered for the selected WPS, parallel to welderSpinner; replaced by each
     * fetchWelders response.
     */
    ArrayList<WeldingWelderInformation> allWelders = new ArrayList<>();
    /**
     * Welders assigned to this joint, one entry per welder and pass; this list is what the save
     * sends.
     */
    ArrayList<WeldingWelderInformation> jointWelders = new ArrayList<>();
    /**
     * Fixed pass list built by updatePasses: index 0 is the "All" entry with id 99 and indexes 1
     * to 4 are the real passes, which checkAndAddWelder depends on.
     */
    ArrayList<WeldingPass> passes = new ArrayList<>();
    /**
     * Process titles, used directly as the weldProcessSpinner data, so spinner positions match
     * this list.
     */
    ArrayList<String> weldProcesses = new ArrayList<>();
    /**
     * WPS entries parallel to wpsNoSpinner, rebuilt by fetchWpsNumbers.
     */
    ArrayList<WpsNumber> wpsNumbers = new ArrayList<>();

    private int subconId;
    /**
     * Heat numbers for the joint's two materials; SpinnerHelper fills each with its spinner, and
     * fetchHeatNumbers clears one when that material id is 0.
     */
    ArrayList<HeatNumber> heatNos1 = new ArrayList<>();
    ArrayList<HeatNumber> heatNos2 = new ArrayList<>();
    Spinner fitupInspectorSpinner;
    /**
     * Request code for the barcode scan; onActivityResult ignores results with any other code.
     */
    private final int ISO_BC_REUQEST = 1;
    Button btnUploadImage;
    /**
     * Swaps between picking heat numbers from spinners and typing them. Turning manual entry on
     * seeds each text field with its spinner's current choice, or empties it when there is none;
     * turning it off leaves the typed text hidden, since the readers check cbManualHeatEntry to
     * pick the source.
     */
    private void toggleHeatEntryMode(boolean useManualInput) {
        heatNo1Spinner.setVisibility(useManualInput ? View.GONE : View.VISIBLE);
        heatNo2Spinner.setVisibility(useManualInput ? View.GONE : View.VISIBLE);
        edtHeatNo1.setVisibility(useManualInput ? View.VISIBLE : View.GONE);
        edtHeatNo2.setVisibility(useManualInput ? View.VISIBLE : View.GONE);

        if (useManualInput) {
            // copy selected values into edit texts
            if (heatNo1Spinner.getSelectedItem() != null) {
                edtHeatNo1.setText(heatNo1Spinner.getSelectedItem().toString());
            } else {
                edtHeatNo1.setText("");
            }

            if (heatNo2Spinner.getSelectedItem() != null) {
                edtHeatNo2.setText(heatNo2Spinner.getSelectedItem().toString());
            } else {
                edtHeatNo2.setText("");
            }
        }
    }

    /**
     * Wires the PDF links to their spinners: a link gets its click handler only after its spinner
     * has reported a selection, so tapping it before then does nothing. Each later selection
     * replaces the handler with an identical one.
     */
    private void setSpinnersItemSelected() {
        heatNo1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                txtMtcPDF1.setOnClickListener(v -> showMtcPdfIntent(1));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        heatNo2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                txtMtcPDF2.setOnClickListener(v -> showMtcPdfIntent(2));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        welderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                txtWelderPDF.setOnClickListener(v -> showWelderPdfIntent());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Replaces the activity listener set in onCreate, so the WPS branch of onItemSelected is
        // called from here and the welder list is then reloaded for the chosen WPS.
        wpsNoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                JointWeldingActivity.this.onItemSelected(adapterView, view, i, l);
                fetchWelders();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Builds the welder PDF path from the project id and the welder id found at the spinner's
     * position in allWelders, then opens it through viewPdfUrlIntent.
     */
    private void showWelderPdfIntent() {
        if (welderSpinner.getSelectedItem() == null) return;
        WeldingWelderInformation welder = allWelders.get(welderSpinner.getSelectedItemPosition());

        String url = ServiceUtility.getBaseUrlProjectApi(getApplicationContext()) +
                "PDF/WelderPDF/" + projectId + "/" + welder.getWelderId();
        viewPdfUrlIntent(url);
    }


    /**
     * Looks up the MTC PDF for heat number 1 or 2 of the selected joint; heatCaseNo picks the
     * field and is also sent as a path segment. The heat number comes from the text field in
     * manual mode and from the spinner otherwise.
     */
    private void showMtcPdfIntent(int heatCaseNo) {
        if (weldSpinner.getSelectedItem() == null) return;

        String heatNoText = "";

        if (cbManualHeatEntry != null && cbManualHeatEntry.isChecked()) {
            // Get from EditTexts
            if (heatCaseNo == 1) {
                heatNoText = edtHeatNo1.getText().toString().trim();
            } else {
                heatNoText = edtHeatNo2.getText().toString().trim();
            }
        } else {
            // Get from Spinners
            if (heatCaseNo == 1 && heatNo1Spinner.getSelectedItem() != null) {
                heatNoText = heatNo1Spinner.getSelectedItem().toString();
            } else if (heatCaseNo == 2 && heatNo2Spinner.getSelectedItem() != null) {
                heatNoText = heatNo2Spinner.getSelectedItem().toString();
            }
        }

        // A blank heat number, including one that is only spaces, sends no request.
        if (TextHelper.isNullOrEmptyOrSpace(heatNoText)) return;

        // The heat number is percent-encoded before it becomes a path segment, so '%', '+' and
        // '/' stay literal. On an encoding failure no PDF is requested.
        try {
            // For example "AB 12/3" becomes "AB+12%2F3" from URLEncoder, which writes spaces as
            // '+', and then "AB%2012%2F3" after the replace, since a '+' in a path would be read
            // literally.
            heatNoText = URLEncoder.encode(heatNoText, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return;
        }

        // The joint is taken from welds at the weld spinner's position, which matches because both
        // share one order.
        WeldInformation weld = welds.get(weldSpinner.getSelectedItemPosition());

        String url = ServiceUtility.getBaseUrlProjectApi(getApplicationContext()) +
                "PDF/JointHeatNoMtcPDF/" + projectId + "/" + weld.getJointId() + "/" + heatCaseNo + "/" + heatNoText + "/";

        viewPdfUrlIntent(url);
    }

    /**
     * Asks the server for the PDF location and opens it in PdfViewerActivity2. The response has
     * its double quotes and newlines stripped, so a JSON-quoted string turns into a bare URL; an
     * empty response opens nothing.
     */
    private void viewPdfUrlIntent(String url) {
        GetAsyncTask asyncTask = new GetAsyncTask(this, result -> {
            try {
                if (!result.isEmpty()) {
                    result = result.replace("\"", "");
                    result = result.replaceAll("\\n", "");
                    Intent intent = new Intent(this, PdfViewerActivity2.class);
                    intent.putExtra("pdf_url", result);
                    intent.putExtra("title", "View PDF");
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        asyncTask.execute(url);
    }

    /**
     * Binds both date fields, fills each with today's date, and makes a tap open a date picker
     * that writes the chosen date back in the same pattern. Locale.US keeps the three-letter month
     * in English whatever the device language, so the saved text has one form.
     */
    private void updateCalendars() {
        final String myFormat = "dd-MMM-yyyy"; // format for date
        final SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        edtFitupDate = findViewById(R.id.edtFitupDate);
        edtWeldDate = findViewById(R.id.edtWeldDate);

        String todayDate = sdf.format(new Date());
        edtFitupDate.setText(todayDate);
        edtWeldDate.setText(todayDate);

        // DatePickerDialog reports a zero-based month, the same as Calendar.MONTH, so it is stored
        // without adjustment.
        final DatePickerDialog.OnDateSetListener fitupDate = (view, year, monthOfYear, dayOfMonth) -> {
            fitupCalendar.set(Calendar.YEAR, year);
            fitupCalendar.set(Calendar.MONTH, monthOfYear);
            fitupCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            edtFitupDate.setText(sdf.format(fitupCalendar.getTime()));
        };

        edtFitupDate.setOnClickListener(v -> new DatePickerDialog(JointWeldingActivity.this, fitupDate, fitupCalendar
                .get(Calendar.YEAR), fitupCalendar.get(Calendar.MONTH),
                fitupCalendar.get(Calendar.DAY_OF_MONTH)).show());

        final DatePickerDialog.OnDateSetListener weldingDate = (view, year, monthOfYear, dayOfMonth) -> {
            weldingCalendar.set(Calendar.YEAR, year);
            weldingCalendar.set(Calendar.MONTH, monthOfYear);
            weldingCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            edtWeldDate.setText(sdf.format(weldingCalendar.getTime()));
        };

        edtWeldDate.setOnClickListener(v -> new DatePickerDialog(JointWeldingActivity.this, weldingDate, weldingCalendar
                .get(Calendar.YEAR), weldingCalendar.get(Calendar.MONTH),
                weldingCalendar.get(Calendar.DAY_OF_MONTH)).show());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joint_welding);

        // The project and the intent extras are read before any view setup, because the fit-up
        // visibility, joint lookup and title below all use them.
        projectId = SettingsUtility.getProject(this).projectId;
        Intent intent = getIntent();
        location = intent.getIntExtra("activityLocation", 0);
        reportNumber = intent.getStringExtra("rep_no");
        subconId = intent.getIntExtra("subcon_id", 0);
        weldInspCode = intent.getStringExtra("insp_code");

        txtMtcPDF1 = findViewById(R.id.txtMtcPDF1);
        txtMtcPDF2 = findViewById(R.id.txtMtcPDF2);
        txtWelderPDF = findViewById(R.id.txtWelderPDF);
        // Created once here; updateDatabaseFitup hands the fit-up save to it with the current
        // selections.
        fitupUpdateHelper = new FitupUpdateHelper(this, projectId);

        fitupInspectorLinearLayout = findViewById(R.id.fitupInspectorLinearLayout);
        heatNoLinearLayout = findViewById(R.id.heatNoLinearLayout);
        fitupInspectorSpinner = findViewById(R.id.fitupInspectorSpinner);
        heatNo1Spinner = findViewById(R.id.heatNo1Spinner);
        heatNo2Spinner = findViewById(R.id.heatNo2Spinner);
        cbManualHeatEntry = findViewById(R.id.cbManualHeatEntry);
        edtHeatNo1 = findViewById(R.id.edtHeatNo1);
        edtHeatNo2 = findViewById(R.id.edtHeatNo2);

        // Starts in spinner mode; the checkbox listener below switches modes from then on.
        toggleHeatEntryMode(false);

        cbManualHeatEntry.setOnCheckedChangeListener((buttonView, isChecked) -> {
            toggleHeatEntryMode(isChecked);
        });


        chkShowFitupEntry = findViewById(R.id.chkShowFitupEntry);
        // Applies the checkbox's starting state by hand, since the listener set below reacts only
        // to later changes.
        boolean showFitupLayout = chkShowFitupEntry.isChecked();
        setFitupEntryVisibility(showFitupLayout);


        chkShowFitupEntry.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setFitupEntryVisibility(isChecked);
        });


        txtReportNo = findViewById(R.id.txtReportNo);
        txtReportNo.setText(reportNumber);


        // The title names the location, so the user can tell shop from field screens.
        this.setTitle(String.format("Welding (%s)", HomeFragment.getLocationTitle(location)));

        txtJointInfo = findViewById(R.id.txtJointInfo);
        txtJointInfo.setText("");

        welderSpinner = findViewById(R.id.welderSpinner);
        weldSpinner = findViewById(R.id.weldSpinner);
        weldSpinner.setOnItemSelectedListener(this);

        edtIsometricNo = findViewById(R.id.edtSpoolNo);

        ImageView cameraImageView = findViewById(R.id.cameraImageView);
        cameraImageView.setOnClickListener(this);

        btnGetWelds = findViewById(R.id.btnNext);
        btnGetWelds.setOnClickListener(this);

        welderListView = findViewById(R.id.welderListView);

        // The adapter reads welderListItems directly, so changes to that list show after
        // notifyDataSetChanged.
        weldersAdapter = new ImageItemListAdapter(this, welderListItems);
        weldersAdapter.setShowDelete(true);
        weldersAdapter.setDeleteRowListener(this::deleteWelder);

        welderListView.setAdapter(weldersAdapter);


        weldPassSpinner = findViewById(R.id.weldPassSpinner);
        weldPassSpinner.setOnItemSelectedListener(this);
        // Builds the pass list once; it appends, so calling it again would list every pass twice.
        updatePasses();

        weldProcessSpinner = findViewById(R.id.weldProcessSpinner);
        // Weld processes do not depend on the joint, so they are fetched once at start.
        fetchWeldProcesses();


        addWelderImageView = findViewById(R.id.addWelderImageView);
        addWelderImageView.setOnClickListener(this);


        wpsNoSpinner = findViewById(R.id.wpsNoSpinner);
        wpsNoSpinner.setOnItemSelectedListener(this);

        btnSaveWelding = findViewById(R.id.btnSaveWelding);
        btnSaveWelding.setOnClickListener(this);

        btnUploadImage = findViewById(R.id.btnUploadImage);
        btnUploadImage.setOnClickListener(this);

        // This must run after all the spinners are bound. For wpsNoSpinner it replaces the
        // activity listener set in onCreate and hands on to it, so choosing a WPS selects its
        // weld process and calls fetchWelders.
        setSpinnersItemSelected();

        updateCalendars();
    }

    /**
     * Guards the save in order: a joint must be selected, at least one welder assigned, and the
     * joint must not report isUnderSWN; the first failed check shows a toast and stops the save.
     */
    private boolean checkBeforeSave() {
        if (weldSpinner.getSelectedItem() == null) {
            Toast.makeText(this, "Should Select a Joint!!", Toast.LENGTH_LONG).show();
            return false;
        }
        if (jointWelders.isEmpty()) {
            Toast.makeText(this, "Should Select Welders!!", Toast.LENGTH_LONG).show();
            return false;
        }

        if (welds.get(weldSpinner.getSelectedItemPosition()).isUnderSWN()) {
            Toast.makeText(this, "Weld is Under SWN!!", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addWelderImageView:
                checkAndAddWelder();
                break;
            case R.id.cameraImageView:
                showCameraScanner(ISO_BC_REUQEST);
                break;
            case R.id.btnNext:
                getWelds();
                break;
            case R.id.btnSaveWelding:
                if (!checkBeforeSave())
                    return;

                // Fit-up is sent first and welding second; updateDatabaseFitup returning early,
                // with fit-up entry hidden or no heat number 1, does not stop the welding save.
                updateDatabaseFitup();
                updateDatabaseWelding();
                break;
            case R.id.btnUploadImage:
                if (weldSpinner.getSelectedItem() == null)
                    return;

                WeldInformation weld = welds.get(weldSpinner.getSelectedItemPosition());

                // Opens the document scan for the selected joint under the report number shown on
                // screen.
                Intent intent = DocScanTools.GetIntent(this, 6, weld,
                        txtReportNo.getText().toString(), weld.getTitle());
                startActivity(intent);
                break;
        }
    }


    /**
     * Showing the fit-up section loads the fit-up inspectors, reloads the joints because
     * getWeldsEndPoint picks a fit-up-pending list while the box is checked, and clears both heat
     * spinners so old heat numbers are not shown. Hiding only collapses the two sections.
     */
    private void setFitupEntryVisibility(boolean show) {
        if (show) {
            fitupInspectorLinearLayout.setVisibility(View.VISIBLE);
            heatNoLinearLayout.setVisibility(View.VISIBLE);
            SpinnerHelperWelding.fetchFitupInspectors(this,  projectId, subconId, fitupInspectorSpinner, fitupInspectos);
            getWelds();
            heatNo1Spinner.setAdapter(null);
            heatNo2Spinner.setAdapter(null);
        } else {
            fitupInspectorLinearLayout.setVisibility(View.GONE);
            heatNoLinearLayout.setVisibility(View.GONE);
        }
    }

    private void showCameraScanner(int requestCode) {
        Intent intent = new Intent(this, BarcodeScannerActivity.class);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Only a successful scan with ISO_BC_REUQEST fills the isometric field; the joints are not
     * fetched until btnNext is pressed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK)
            return;

        if (requestCode != ISO_BC_REUQEST)
            return;

        String barcodeNo = data.getStringExtra("barcode_value");
        edtIsometricNo.setText(barcodeNo);
    }


    /**
     * Handles the weld spinner directly and the WPS spinner through its own listener. A new joint
     * shows its size and thickness, loads heat numbers for both materials and refreshes the WPS
     * list, whose selection then reloads the welders.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.weldSpinner) {

            WeldInformation weld = welds.get(position);
            txtJointInfo.setText(weld.getSizeAndThkDescription());

            fetchHeatNumbers(weld);
            fetchWpsNumbers();

        } else if (parent.getId() == R.id.wpsNoSpinner) {
            WpsNumber wpsNumber = wpsNumbers.get(wpsNoSpinner.getSelectedItemPosition());

            // Selects the weld process whose title equals the WPS's process exactly; if none
            // matches, the current process stays selected.
            for (int i = 0; i < weldProcessSpinner.getAdapter().getCount(); i++) {
                if (weldProcessSpinner.getAdapter().getItem(i).toString().equals(wpsNumber.getWeldProcess())) {
                    weldProcessSpinner.setSelection(i);
                    break;
                }
            }

        }
    }

    /**
     * Each side of the joint is handled on its own, so a joint with one known material still gets
     * heat numbers for that side.
     */
    private void fetchHeatNumbers(WeldInformation weld) {

        int matId1 = weld.getMatId1();
        int matId2 = weld.getMatId2();

        // A material id of 0 means there is nothing to look up. That heat spinner is emptied, so
        // the previous joint's heat numbers are not kept.
        if (matId1 != 0) {
            SpinnerHelper.fetchHeatNumbers(this,  projectId, subconId,
                    matId1, heatNo1Spinner, heatNos1);
        } else {
            heatNos1.clear();
            heatNo1Spinner.setAdapter(null);
        }

        if (matId2 != 0) {
            SpinnerHelper.fetchHeatNumbers(this,  projectId, subconId,
                    matId2, heatNo2Spinner, heatNos2);
        } else {
            heatNos2.clear();
            heatNo2Spinner.setAdapter(null);
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Asks for confirmation, then removes the tapped row. The row position comes from the delete
     * view's parent, and that position is removed from jointWelders and welderListItems alike to
     * keep them aligned before the list height is recomputed.
     */
    public void deleteWelder(View v) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle("Delete");
        adb.setMessage("Delete welder?");
        adb.setPositiveButton("YES", (dialog, which) -> {

            dialog.dismiss();

            // The parent is the row view, which the list can map to a position.
            int position = welderListView.getPositionForView((View) v.getParent());
            jointWelders.remove(position);
            welderListItems.remove(position);
            weldersAdapter.notifyDataSetChanged();
            setListViewHeightBasedOnChildren(welderListView);
        });
        adb.setNegativeButton("NO", (dialog, which) -> {
            dialog.dismiss();
        });
        adb.create().show();

    }


    private void updatePasses() {
        passes.add(new WeldingPass(99, "All"));
        passes.add(new WeldingPass(1, "Root"));
        passes.add(new WeldingPass(2, "Hot"));
        passes.add(new WeldingPass(3, "Fill"));
        passes.add(new WeldingPass(4, "Cap"));

        int i = 0;
        String[] items = new String[passes.size()];
        for (WeldingPass item : passes) {
            items[i] = item.getName();
            i++;
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_item, items);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        weldPassSpinner.setAdapter(dataAdapter);
        dataAdapter.notifyDataSetChanged();
    }


    /**
     * Needs a welder, a pass and a process selected; each missing one shows its own toast.
     * Positions are read from passes and weldProcesses, which match their spinners.
     */
    private void checkAndAddWelder() {
        if (welderSpinner.getSelectedItem() == null) {
            Toast.makeText(this, "Select welder!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (weldPassSpinner.getSelectedItem() == null) {
            Toast.makeText(this, "Select welding pass!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (weldProcessSpinner.getSelectedItem() == null) {
            Toast.makeText(this, "Select weld process!", Toast.LENGTH_SHORT).show();
            return;
        }

        WeldingPass welderPass = passes.get(weldPassSpinner.getSelectedItemPosition());

        String weldProcess = weldProcesses.get(weldProcessSpinner.getSelectedItemPosition());

        // pass 99 ("All") adds the welder for every real pass
        if (welderPass.getPassId() == 99) {
            // Only the last of the four calls refreshes the list, so the adapter update and height
            // measuring run once for all four rows.
            addWelder(passes.get(1), weldProcess, false);
            addWelder(passes.get(2), weldProcess, false);
            addWelder(passes.get(3), weldProcess, false);
            addWelder(passes.get(4), weldProcess, true);
        } else {
            addWelder(welderPass, weldProcess, true);
        }

    }

    /**
     * Copies the welder chosen in welderSpinner into a new entry with the given pass and process.
     * The contains check uses WeldingWelderInformation equality, and an entry equal to one already
     * listed is skipped. With notifyAdapter false the row is added but not yet shown.
     */
    private void addWelder(WeldingPass welderPass, String weldProcess, boolean notifyAdapter) {
        WeldingWelderInformation welderInfo = allWelders.get(welderSpinner.getSelectedItemPosition());

        WeldingWelderInformation jointWelder = new WeldingWelderInformation();
        jointWelder.setPassId(welderPass.getPassId());
        jointWelder.setWelderId(welderInfo.getWelderId());
        jointWelder.setWelderCode(welderInfo.getWelderCode());
        jointWelder.setWelderName(welderInfo.getWelderName());
        jointWelder.setWelderProcess(weldProcess);

        if (!jointWelders.contains(jointWelder)) {
            jointWelders.add(jointWelder);
            ImageAndTextItemModel model = new ImageAndTextItemModel(MenuItemType.Welder, jointWelder.getWelderCode(), R.drawable.welder);
            model.setSubTitle(welderPass.getName());
            welderListItems.add(model);
            if (notifyAdapter) {
                weldersAdapter.notifyDataSetChanged();
                setListViewHeightBasedOnChildren(welderListView);
            }
        }
    }

    /**
     * Sizes the list to show every row at once: each row is measured at the list's width with open
     * height, and the total plus dividers and padding becomes its layout height. For example three
     * rows of 60 px, a 2 px divider and 8 px top and bottom padding give 180 + 4 + 16 = 200 px.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        ImageItemListAdapter listAdapter = (ImageItemListAdapter) listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            if (listItem == null) {
                listItem = listAdapter.getView(i, null, listView);
            }
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence the count minus one.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1)) + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
        listView.requestLayout();
    }


    /**
     * Loads WPS numbers for the selected joint's size and thickness. If the joint already carries
     * a WPS number, only entries with exactly that number are kept; otherwise every entry is
     * listed. The spinner is rebuilt from the kept list so its positions match wpsNumbers.
     */
    private void fetchWpsNumbers() {
        if (weldSpinner.getSelectedItem() == null)
            return;

        WeldInformation weldInfo = welds.get(weldSpinner.getSelectedItemPosition());
        String wpsNo = weldInfo.getWpsNo();
        boolean wpsNoNotNull = !TextHelper.isNullOrEmptyOrSpace(wpsNo);

        GetAsyncTask getAsyncTask = new GetAsyncTask(this, new GetAsyncTask.TaskListener() {
            @Override
            public void onFinished(String result) {
                wpsNumbers.clear();

                try {
                    JSONArray jsonArray = new JSONArray(result);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        WpsNumber wpsNumber = WpsNumber.fromJson(jsonObject);
                        if (wpsNoNotNull) {
                            if (wpsNumber.getWpsNo().equals(wpsNo)) {
                                wpsNumbers.add(wpsNumber);
                            }
                        } else {
                            wpsNumbers.add(wpsNumber);
                        }

                    }


                    int i = 0;
                    String[] items = new String[wpsNumbers.size()];
                    for (WpsNumber item : wpsNumbers) {
                        items[i] = item.getWpsNo();
                        i++;
                    }

                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_item, items);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    wpsNoSpinner.setAdapter(dataAdapter);
                    dataAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        double weldSize = weldInfo.getJointSize();
        double weldThk = weldInfo.getJointThk();
        String wpsNoURL = SubconWiseServiceUrls.getWpsNumbersURL(getApplicationContext(),
                projectId, subconId, weldSize, weldThk);
        getAsyncTask.execute(wpsNoURL);
    }

    private void getWelds() {
        String isoSpool = edtIsometricNo.getText().toString();
        if (isoSpool.isEmpty()) {
            Toast.makeText(this, "Enter isometric/spool no!", Toast.LENGTH_SHORT).show();
            return;
        }

        // SpoolNumber splits the typed text into an isometric title and a spool; only the title
        // finds the iso id, and the spool filters joints in getIsoWelds.
        SpoolNumber spoolNumber = new SpoolNumber();
        spoolNumber.parseFromString(isoSpool);


        String isoNo = spoolNumber.getIsoTitle();
        String spoolNo = spoolNumber.getSpool();

        GetAsyncTask getAsyncTask = new GetAsyncTask(this, result -> {
            // The old joints are dropped as soon as a response arrives, so an unknown isometric or
            // a parse failure leaves the joint spinner empty.
            welds.clear();
            weldSpinner.setAdapter(null);
            try {
                JSONObject jsonObject = new JSONObject(result);
                int isoId = jsonObject.getInt("IsoId");
                // An iso id of 0 is read as no matching isometric, and no joint request follows.
                if (isoId == 0) {
                    Toast.makeText(getApplicationContext(), "Isometric not found!", Toast.LENGTH_SHORT).show();
                    return;
                }

                getIsoWelds(isoId, spoolNo);

            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        String isoIdURL = IsometricServiceUrls.getIsoIdURL(getApplicationContext(),
                projectId, isoNo);
        getAsyncTask.execute(isoIdURL);


    }

    /**
     * Appends to welds without clearing it, relying on getWelds having done so. A blank spool
     * keeps every joint of the isometric; otherwise only joints whose spoolNo equals it exactly
     * are kept.
     */
    private void getIsoWelds(int isoId, String thisSpoolNo) {
        GetAsyncTask getAsyncTask = new GetAsyncTask(this, result -> {
            try {
                JSONArray jsonArray = new JSONArray(result);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String spoolNo = jsonObject.getString("spoolNo");
                    if (TextHelper.isNullOrEmptyOrSpace(thisSpoolNo) || spoolNo.equals(thisSpoolNo)) {
                        WeldInformation weld = WeldInformation.fromJson(jsonObject);
                        weld.setSpoolNo(spoolNo);
                        welds.add(weld);
                    }
                }


                // The spinner shows joint numbers in the order of welds, keeping positions
                // aligned.
                int i = 0;
                String[] items = new String[welds.size()];
                for (WeldInformation item : welds) {
                    items[i] = item.getJointNo();
                    i++;
                }

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_item, items);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                weldSpinner.setAdapter(dataAdapter);
                dataAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        String weldsAPI = getWeldsEndPoint(isoId);
        getAsyncTask.execute(weldsAPI);
    }

    /**
     * Chooses one of four joint lists by two switches: location 1 for shop and any other value for
     * field, and the fit-up checkbox for joints still needing fit-up versus joints still needing
     * welding.
     */
    private String getWeldsEndPoint(int isoId) {
        if (location == 1) {
            if (chkShowFitupEntry.isChecked()) {
                return SubconWiseServiceUrls.getShopWeldsFitupNotDoneURL(getApplicationContext(),
                        projectId, subconId, isoId);
            } else {
                return SubconWiseServiceUrls.getShopWeldsWeldingNotDoneURL(getApplicationContext()
                        , projectId, subconId, isoId);
            }
        } else {
            if (chkShowFitupEntry.isChecked()) {
                return SubconWiseServiceUrls.getFieldWeldsFitupNotDoneURL(getApplicationContext(),
                        projectId, subconId, isoId);
            } else {
                return SubconWiseServiceUrls.getFieldWeldsWeldingNotDoneURL(getApplicationContext(),
                        projectId, subconId, isoId);
            }
        }
    }


    /**
     * Fills weldProcesses and uses that list itself as the spinner data. The list is cleared when
     * the response arrives.
     */
    private void fetchWeldProcesses() {
        GetAsyncTask getAsyncTask = new GetAsyncTask(this, result -> {
            weldProcesses.clear();
            try {
                JSONArray jsonArray = new JSONArray(result);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String title = jsonObject.getString("title");
                    weldProcesses.add(title);
                }
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_item, weldProcesses);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                weldProcessSpinner.setAdapter(dataAdapter);
                dataAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        String url = WeldUpdateServiceUrls.getWeldProcessesURL(getApplicationContext(), projectId);
        getAsyncTask.execute(url);
    }

    /**
     * Needs both a WPS and a joint selected; it sends the WPS id with the joint's size and
     * thickness, and replaces allWelders and the welder spinner from the response. Welders already
     * in jointWelders are kept.
     */
    private void fetchWelders() {

        if (wpsNoSpinner.getSelectedItem() == null)
            return;
        if (weldSpinner.getSelectedItem() == null)
            return;

        WpsNumber wpsNo = wpsNumbers.get(wpsNoSpinner.getSelectedItemPosition());

        WeldInformation weld = welds.get(weldSpinner.getSelectedItemPosition());

        GetAsyncTask getAsyncTask = new GetAsyncTask(this, new GetAsyncTask.TaskListener() {
            @Override
            public void onFinished(String result) {
                allWelders.clear();
                try {
                    JSONArray jsonArray = new JSONArray(result);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        WeldingWelderInformation welder = new WeldingWelderInformation();
                        welder.setWelderId(jsonObject.getInt("welderId"));
                        welder.setWelderCode(jsonObject.getString("welderCode"));
                        welder.setWelderName(jsonObject.getString("welderName"));

                        allWelders.add(welder);
                    }


                    int i = 0;
                    String[] items = new String[allWelders.size()];
                    for (WeldingWelderInformation item : allWelders) {
                        items[i] = item.getWelderCode();
                        i++;
                    }

                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_item, items);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    welderSpinner.setAdapter(dataAdapter);
                    dataAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        double weldSize = weld.getJointSize();
        double weldThk = weld.getJointThk();
        String weldersURL = SubconWiseServiceUrls.getWeldersByWpsURL(getApplicationContext(),
                projectId, subconId, wpsNo.getWpsId(), weldSize, weldThk);
        getAsyncTask.execute(weldersURL);
    }

    /**
     * Saves fit-up only while fit-up entry is shown and heat number 1 is non-blank; heat number 2
     * may be empty. Heat numbers come from the text fields in manual mode and from the spinners
     * otherwise, trimmed either way. The inspector code stays empty when no inspector is selected.
     */
    private void updateDatabaseFitup() {
        String fitupInspectorCode = "";

        if (fitupInspectorSpinner.getSelectedItem() != null) {
            fitupInspectorCode = fitupInspectos.get(fitupInspectorSpinner.getSelectedItemPosition()).getInspectorCode();
        }

        if (!chkShowFitupEntry.isChecked())
            return;

        String heatNo1 = "";
        String heatNo2 = "";

        if (cbManualHeatEntry != null && cbManualHeatEntry.isChecked()) {
            // Use typed heat numbers
            if (edtHeatNo1 != null) heatNo1 = edtHeatNo1.getText().toString().trim();
            if (edtHeatNo2 != null) heatNo2 = edtHeatNo2.getText().toString().trim();
        } else {
            // Use selected spinner value
            if (heatNo1Spinner.getSelectedItem() != null) {
                heatNo1 = heatNo1Spinner.getSelectedItem().toString().trim();
            }

            if (heatNo2Spinner.getSelectedItem() != null) {
                heatNo2 = heatNo2Spinner.getSelectedItem().toString().trim();
            }
        }

        if (heatNo1.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Enter Heat No-1!", Toast.LENGTH_SHORT).show();
            return;
        }

        fitupUpdateHelper.saveFitup(
                subconId,
                reportNumber,
                weldSpinner,
                fitupInspectorCode,
                heatNo1,
                heatNo2,
                welds,
                edtFitupDate.getText().toString()
        );
    }


    /**
     * Sends the welding report for the selected joint. A positive numberOfRows marks the result OK
     * and starts one welder request per joint welder, flagging only the final one as last; zero
     * rows or an unreadable response shows a not-saved toast and sends no welders.
     */
    private void updateDatabaseWelding() {
        GetAsyncTask asyncTask = new GetAsyncTask(this, result -> {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int noOfRows = jsonObject.getInt("numberOfRows");
                if (noOfRows > 0) {
                    // The report's joints list reloads when this screen returns.
                    setResult(RESULT_OK);
                    if (jointWelders.size() > 0) {
                        int i = 0;
                        for (WeldingWelderInformation welder : jointWelders) {
                            i += 1;
                            boolean isLast = i == jointWelders.size();
                            updateDatabaseWelders(welder, isLast);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Welding Report Saved!!", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Weld Report Not Saved!!", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Weld Report Not Saved!!", Toast.LENGTH_LONG).show();
            }
        });

        // The WPS number is sent empty when no WPS is selected.
        String wpsNo = "";

        if (wpsNoSpinner.getSelectedItem() != null) {
            wpsNo = wpsNumbers.get(wpsNoSpinner.getSelectedItemPosition()).getWpsNo();
        }

        WeldInformation weld = welds.get(weldSpinner.getSelectedItemPosition());

        String token = SettingsUtility.getWebServiceToken(this);
        String url = WeldUpdateServiceUrls.saveWeldingReportURL(getApplicationContext(), token, projectId,
                subconId, weld.getJointId(), reportNumber,
                edtWeldDate.getText().toString(), weldInspCode, wpsNo);

        asyncTask.execute(url);
    }

    /**
     * Sends one welder with its pass and process. Its response is not checked; only the call
     * flagged isLast goes on to updateDatabaseJointTableWelders, so that update is requested once
     * per save.
     */
    private void updateDatabaseWelders(WeldingWelderInformation welder, Boolean isLast) {
        GetAsyncTask asyncTask = new GetAsyncTask(this, result -> {
            try {
                if (isLast) {
                    updateDatabaseJointTableWelders();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // The joint is read from the spinner when the request is built, so it is whichever joint
        // is selected at that moment.
        WeldInformation weld = welds.get(weldSpinner.getSelectedItemPosition());
        String token = SettingsUtility.getWebServiceToken(this);
        String url = WeldUpdateServiceUrls.saveJointWelderURL(getApplicationContext(), token, projectId,
                weld.getJointId(), "O", reportNumber, weldInspCode, welder.getWelderId(), welder.getPassId(), welder.getWelderProcess());

        asyncTask.execute(url);
    }

    /**
     * Final step of the save; its numberOfRows decides whether the user sees the success toast or
     * the not-saved toast.
     */
    private void updateDatabaseJointTableWelders() {
        GetAsyncTask asyncTask = new GetAsyncTask(this, result -> {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int noOfRows = jsonObject.getInt("numberOfRows");
                if (noOfRows > 0) {
                    Toast.makeText(getApplicationContext(), "Weld Report saved successfully!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Weld Report Not Saved!!", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Weld Report Not Saved!!", Toast.LENGTH_LONG).show();
            }
        });

        WeldInformation weld = welds.get(weldSpinner.getSelectedItemPosition());
        String token = SettingsUtility.getWebServiceToken(this);
        String url = WeldUpdateServiceUrls.saveJointTableWelderColumnsURL(getApplicationContext(), token, projectId,
                weld.getJointId());

        asyncTask.execute(url);
    }
}
