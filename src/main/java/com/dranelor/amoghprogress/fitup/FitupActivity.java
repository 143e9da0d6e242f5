/*
 * Records a fit-up for one weld on an existing report. The user types or scans an isometric
 * number, then getWelds looks up its id and chains to getIsoWelds, which loads the welds still
 * awaiting fit-up for this subcontractor and fills weldSpinner. Picking a weld shows its size and
 * thickness and loads heat numbers for each of its two materials into the heat spinners. Saving
 * takes the heat numbers from the spinners or from the manual fields and passes them, with the
 * report data from the intent, to FitupUpdateHelper. The welds list and the spinner's items share
 * the same order, so spinner positions index straight into welds.
 */
package com.dranelor.amoghprogress.fitup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghapiandroid.url_helper.IsometricServiceUrls;
import com.dranelor.amoghapiandroid.url_helper.SubconWiseServiceUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.barcode.BarcodeScannerActivity;
import com.dranelor.amoghprogress.documents.DocScanTools;
import com.dranelor.amoghprogress.helpers.SpinnerHelper;
import com.dranelor.amoghprogress.home.HomeFragment;
import com.dranelor.amoghprogress.mat_piping.HeatNumber;
import com.dranelor.amoghprogress.spool.SpoolNumber;
import com.dranelor.amoghprogress.welding.WeldInformation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FitupActivity extends AppCompatActivity implements
        View.OnClickListener,
        AdapterView.OnItemSelectedListener {
    TextView txtReportNo, txtJointInfo;
    Button btnGetWelds, btnSaveFitup, btnUploadImage;
    Spinner weldSpinner;
    CheckBox cbManualHeatEntry;
    EditText edtHeatNo1, edtHeatNo2;
    EditText edtIsometricNo;
    Spinner heatNo1Spinner, heatNo2Spinner;
    private int projectId = 0;
    String reportNumber = "";
    private int subconId = 0;
    /**
     * 1 selects the shop-weld URL in getIsoWelds; any other value selects the field-weld URL.
     */
    int location = 0;
    private String inspCode;
    String reportDate = "";


    /**
     * Request code that onActivityResult matches to route a scanned barcode into the isometric
     * field.
     */
    private final int ISO_BC_REUQEST = 1001;

    /**
     * Rebuilt on every load, and kept in the same order as the spinner items, because both the
     * weld handlers and the save path read it by spinner position.
     */
    List<WeldInformation> welds = new ArrayList<>();

    /**
     * Per-material heat number lists, passed to SpinnerHelper along with the matching spinner, and
     * cleared here when a weld has no material on that side.
     */
    ArrayList<HeatNumber> heatNos1 = new ArrayList<>();
    ArrayList<HeatNumber> heatNos2 = new ArrayList<>();

    FitupUpdateHelper fitupUpdateHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);

        setContentView(R.layout.activity_fitup);
        projectId = SettingsUtility.getProject(this).projectId;

        Intent intent = getIntent();
        reportNumber = intent.getStringExtra("rep_no");
        reportDate = intent.getStringExtra("rep_date");
        subconId = intent.getIntExtra("subcon_id", 0);
        location = intent.getIntExtra("activityLocation", 0);
        inspCode = intent.getStringExtra("insp_code");
        // The same location code picks the title text here and the shop or field weld query later.
        String locationText = HomeFragment.getLocationTitle(location);
        setTitle(String.format("Fit-up (%s)", locationText));

        txtReportNo = findViewById(R.id.txtReportNo);
        txtReportNo.setText(reportNumber);


        txtJointInfo = findViewById(R.id.txtJointInfo);
        txtJointInfo.setText("");

        weldSpinner = findViewById(R.id.weldSpinner);
        weldSpinner.setOnItemSelectedListener(this);

        cbManualHeatEntry = findViewById(R.id.cbManualHeatEntry);
        edtHeatNo1 = findViewById(R.id.edtHeatNo1);
        edtHeatNo2 = findViewById(R.id.edtHeatNo2);

        // Switching modes swaps which heat inputs are visible, and the save path reads from
        // whichever set is shown.
        cbManualHeatEntry.setOnCheckedChangeListener((buttonView, checked) -> {
            toggleHeatEntryMode(checked);
        });

        heatNo1Spinner = findViewById(R.id.heatNo1Spinner);
        heatNo2Spinner = findViewById(R.id.heatNo2Spinner);


        // Holds the full isometric text. getWelds splits it into the isometric title and an
        // optional spool number.
        edtIsometricNo = findViewById(R.id.edtSpoolNo);

        ImageView scannerImg = findViewById(R.id.cameraImageView);
        scannerImg.setOnClickListener(this);

        btnGetWelds = findViewById(R.id.btnNext);
        btnGetWelds.setOnClickListener(this);

        btnSaveFitup = findViewById(R.id.btnSaveFitup);
        btnSaveFitup.setOnClickListener(this);

        btnUploadImage = findViewById(R.id.btnUploadImage);
        btnUploadImage.setOnClickListener(this);

        // Built after projectId is read, because the helper receives the current project id.
        fitupUpdateHelper = new FitupUpdateHelper(this, projectId);
    }

    /**
     * Only one pair of heat inputs is visible at a time. Both branches clear the text fields, so
     * typed heat numbers do not carry over when the mode is switched either way.
     */
    private void toggleHeatEntryMode(boolean manualEntry) {
        heatNo1Spinner.setVisibility(manualEntry ? View.GONE : View.VISIBLE);
        heatNo2Spinner.setVisibility(manualEntry ? View.GONE : View.VISIBLE);
        edtHeatNo1.setVisibility(manualEntry ? View.VISIBLE : View.GONE);
        edtHeatNo2.setVisibility(manualEntry ? View.VISIBLE : View.GONE);

        if (manualEntry) {
            edtHeatNo1.setText("");
            edtHeatNo2.setText("");
        } else {
            edtHeatNo1.setText("");
            edtHeatNo2.setText("");
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.cameraImageView: {
                showCameraScanner(ISO_BC_REUQEST);
            }
            break;
            case R.id.btnNext:
                getWelds();
                break;

            case R.id.btnUploadImage: {
                // With no weld selected, the button does nothing and shows no message.
                if (weldSpinner.getSelectedItem() == null)
                    break;

                // Valid only while the spinner adapter was built from this welds list in the same
                // order.
                WeldInformation weld = welds.get(weldSpinner.getSelectedItemPosition());

                // 5 is the fit-up document type
                Intent intent = DocScanTools.GetIntent(
                        this,
                        5,
                        weld,
                        txtReportNo.getText().toString(),
                        weld.getTitle());

                startActivity(intent);
            }
            break;

            case R.id.btnSaveFitup: {
                // A missing weld is refused here with a message, before checkBeforeSave refuses a
                // weld under SWN with its own.
                if (weldSpinner.getSelectedItem() == null) {
                    Toast.makeText(this, "Select Weld Number!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!checkBeforeSave())
                    return;
                String heatNo1 = "";
                String heatNo2 = "";

                // The checkbox decides the source: in manual mode the spinner choices are ignored,
                // and in spinner mode the typed text is ignored.
                if (cbManualHeatEntry != null && cbManualHeatEntry.isChecked()) {
                    heatNo1 = edtHeatNo1 != null ? edtHeatNo1.getText().toString().trim() : "";
                    heatNo2 = edtHeatNo2 != null ? edtHeatNo2.getText().toString().trim() : "";
                } else {
                    if (heatNo1Spinner != null && heatNo1Spinner.getSelectedItem() != null) {
                        heatNo1 = heatNo1Spinner.getSelectedItem().toString().trim();
                    }
                    if (heatNo2Spinner != null && heatNo2Spinner.getSelectedItem() != null) {
                        heatNo2 = heatNo2Spinner.getSelectedItem().toString().trim();
                    }
                }

                // Only Heat No-1 is required. For a weld whose matId2 is 0, heatNo2Spinner has no
                // adapter, so heatNo2 stays "" and the save still goes ahead.
                if (heatNo1.isEmpty()) {
                    Toast.makeText(this, "Enter Heat No-1!", Toast.LENGTH_SHORT).show();
                    return;
                }
                fitupUpdateHelper.saveFitup(subconId, reportNumber, weldSpinner, inspCode, heatNo1, heatNo2, welds, reportDate);
                // The report's joints list reloads when this screen returns.
                setResult(RESULT_OK);
            }
            break;

        }
    }

    /**
     * Returns false either with no selected weld or with a weld flagged underSWN, and shows a
     * toast only in the second case.
     */
    private boolean checkBeforeSave() {
        if (weldSpinner.getSelectedItem() == null)
            return false;
        WeldInformation weld = welds.get(weldSpinner.getSelectedItemPosition());
        if (weld.isUnderSWN()) {
            Toast.makeText(this, "Weld is Under SWN!!", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void showCameraScanner(int code) {
        Intent intent = new Intent(this, BarcodeScannerActivity.class);
        startActivityForResult(intent, code);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan returns without reading data, so the isometric field keeps its current
        // text.
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            case ISO_BC_REUQEST: {
                String barcodeValue = data.getStringExtra("barcode_value");
                edtIsometricNo.setText(barcodeValue);
            }
            break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.weldSpinner:
                // position indexes welds directly. Each new selection replaces the joint info text
                // and both heat spinners.
                WeldInformation weldInformation = welds.get(position);
                txtJointInfo.setText(weldInformation.getSizeAndThkDescription());
                fetchHeatNumbers(weldInformation);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        switch (parent.getId()) {
            case R.id.weldSpinner:
                break;
        }
    }

    private void getWelds() {
        // First of two chained requests: this one resolves the isometric id, and its callback
        // calls getIsoWelds.
        String isoNo = edtIsometricNo.getText().toString();
        if (isoNo.isEmpty()) {
            Toast.makeText(this, "Enter isometric no!", Toast.LENGTH_SHORT).show();
            return;
        }

        SpoolNumber spoolNumber = new SpoolNumber();
        // For example, text that carries a spool part yields both an isometric title and a spool.
        // Without one, spoolNo stays blank and getIsoWelds keeps every joint.
        spoolNumber.parseFromString(isoNo);
        String isoNoonly = spoolNumber.getIsoTitle();
        String spoolNo = spoolNumber.getSpool();

        GetAsyncTask getAsyncTask = new GetAsyncTask(this, response -> {
            // Clears the welds and the spinner before checking the id, so a failed lookup leaves
            // no welds from the previous isometric on screen.
            welds.clear();
            weldSpinner.setAdapter(null);
            try {
                JSONObject obj = new JSONObject(response);
                int isoId = obj.getInt("IsoId");
                // An IsoId of 0 means the isometric was not found. The chain stops here with the
                // spinner left empty.
                if (isoId == 0) {
                    Toast.makeText(
                            getApplicationContext(),
                            "Isometric not found!",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                getIsoWelds(isoId, spoolNo);
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(
                        getApplicationContext(),
                        "Could not load isometric!",
                        Toast.LENGTH_SHORT).show();

            }
        });
        getAsyncTask.execute(IsometricServiceUrls.getIsoIdURL(getApplicationContext(),
                projectId, isoNoonly));

    }

    private void getIsoWelds(int isoId, String spoolNo) {
        // Picks the shop or field variant of the fit-up-not-done weld query, both scoped to
        // project, subcontractor and isometric.
        String url = (location == 1) ?
                SubconWiseServiceUrls.getShopWeldsFitupNotDoneURL(getApplicationContext(),
                        projectId, subconId, isoId) :
                SubconWiseServiceUrls.getFieldWeldsFitupNotDoneURL(getApplicationContext(),
                        projectId, subconId, isoId);

        GetAsyncTask getAsyncTask = new GetAsyncTask(this, response -> {
            welds.clear();
            try {
                JSONArray arr = new JSONArray(response);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    String spoolNoOfJoint = obj.getString("spoolNo");
                    // A blank spool keeps all joints. Otherwise only joints whose spoolNo exactly
                    // equals it (case-sensitive) are kept, so with spool "S1" a joint on "s1" is
                    // skipped.
                    if (!TextHelper.isNullOrEmptyOrSpace(spoolNo)) {
                        if (!spoolNoOfJoint.equals(spoolNo))
                            continue;
                    }
                    WeldInformation weldInfo = new WeldInformation();
                    weldInfo.setJointId(obj.getInt("jointId"));
                    weldInfo.setSubconId(obj.getInt("subconId"));
                    weldInfo.setJointNo(obj.getString("jointNo"));
                    // Stores the parsed spool value, not the joint's own spoolNo, so it is blank
                    // whenever no spool was given.
                    weldInfo.setSpoolNo(spoolNo);
                    weldInfo.setTitle(obj.getString("title"));
                    weldInfo.setMatId1(obj.getInt("matId1"));
                    weldInfo.setMatId2(obj.getInt("matId2"));
                    weldInfo.setJointSize(obj.getDouble("jointSize"));
                    weldInfo.setJointThk(obj.getDouble("jointThk"));
                    weldInfo.setUnderSWN(obj.getBoolean("underSWN"));
                    welds.add(weldInfo);
                }

                // The names are built from the filtered welds in list order, which keeps spinner
                // position i matched to welds.get(i).
                String[] jointNos = new String[welds.size()];
                int i = 0;
                for (WeldInformation weld : welds) {
                    jointNos[i++] = weld.getJointNo();
                }
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getApplicationContext(),
                        android.R.layout.simple_spinner_item, jointNos);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                weldSpinner.setAdapter(dataAdapter);
                dataAdapter.notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(
                        getApplicationContext(),
                        "Could not load welds!",
                        Toast.LENGTH_SHORT).show();
            }
        });
        getAsyncTask.execute(url);
    }

    /**
     * A material id of 0 means no material on that side. Its spinner is emptied, so the previous
     * weld's heat numbers are not kept.
     */
    private void fetchHeatNumbers(WeldInformation weld) {
        // Get mat IDs from the selected weld
        int mat1Id = weld.getMatId1();
        int mat2Id = weld.getMatId2();

        // Fetch heat numbers for mat ID 1
        if (mat1Id != 0) {
            // The selected weld's matId1 picks which heat numbers fill the first spinner and its
            // list.
            SpinnerHelper.fetchHeatNumbers(this, projectId, subconId, mat1Id, heatNo1Spinner, heatNos1);
        } else {
            heatNos1.clear();
            heatNo1Spinner.setAdapter(null);
        }

        // Fetch heat numbers for mat ID 2
        if (mat2Id != 0) {
            // Same as side 1, but using matId2, the second spinner and its own list.
            SpinnerHelper.fetchHeatNumbers(this, projectId, subconId, mat2Id, heatNo2Spinner, heatNos2);
        } else {
            heatNos2.clear();
            heatNo2Spinner.setAdapter(null);
        }
    }


}
