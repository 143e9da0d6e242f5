/*
 * Records an NDT result for one weld under a report number, subcontractor, NDT type and location
 * passed in by the starting intent. The user types or scans an isometric/spool number and presses
 * Next. Two chained requests then turn it into a list of welds: getWelds looks up the isometric's
 * id, and getIsoWelds loads its welds and filters them by spool. Save sends the selected weld,
 * pass flag, film counts and today's date to the service, while Upload Image opens the document
 * scanner for the selected weld. The welds list and the weld spinner share indices, so a spinner
 * position is used directly as an index into welds.
 */
package com.dranelor.amoghprogress.nde;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import com.dranelor.amoghapiandroid.url_helper.NdtServicesUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.barcode.BarcodeScannerActivity;
import com.dranelor.amoghprogress.documents.DocScanTools;
import com.dranelor.amoghprogress.home.HomeFragment;
import com.dranelor.amoghprogress.spool.SpoolNumber;
import com.dranelor.amoghprogress.welding.WeldInformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class NdtUpdateActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code for the barcode scanner launch; onActivityResult matches on it to treat the
     * result as a scanned isometric/spool number.
     */
    final int ISO_BC_REUQEST = 1;

    // Pointers to UI.
    TextView txtReportNo;
    EditText edtIsometricNo;
    Button btnSaveNDT;
    Button btnNext;
    Button btnUploadImage;
    EditText edtTotalFilms;
    EditText edtAcceptedFilms;

    // Variables.
    int subconId;
    int ndtTypeId;
    String ndtTypeName;
    int location = 0;
    String reportNumber = "";

    // Welds.
    Spinner weldSpinner;
    List<WeldInformation> welds = new ArrayList<>();

    // Ndt pass flags.
    Spinner passFlagSpinner;
    List<PassFlag> passFlags = new ArrayList<>();

    // Project.
    int projectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        setContentView(R.layout.activity_ndt_update);

        Intent intent = getIntent();
        reportNumber = intent.getStringExtra("report_no");
        // Missing int extras default to 0. The subcontractor and NDT type ids go into the weld
        // lookup URL, and location is used only for the title.
        subconId = intent.getIntExtra("subcon_id", 0);
        ndtTypeId = intent.getIntExtra("NDT_TYPE_ID", 0);
        ndtTypeName = intent.getStringExtra("NDT_TYPE_NAME");
        location = intent.getIntExtra("activityLocation", 0);
        // The title reads as the NDT type name followed by the location title from HomeFragment in
        // brackets.
        setTitle(String.format("%s (%s)", ndtTypeName, HomeFragment.getLocationTitle(location)));
        // get controls.
        txtReportNo = (TextView)findViewById(R.id.txtReportNo);
        txtReportNo.setText(reportNumber);

        edtIsometricNo = (EditText) findViewById(R.id.edtSpoolNo);
        edtTotalFilms = (EditText) findViewById(R.id.edtTotalFilms);
        edtAcceptedFilms = (EditText) findViewById(R.id.edtAcceptedFilms);

        // Get project Info.
        projectId = SettingsUtility.getProject(this).projectId;

        // Camera.
        ImageView imgView = (ImageView)findViewById(R.id.cameraImageView);
        imgView.setOnClickListener(this);

        // Specs.
        weldSpinner = (Spinner)findViewById(R.id.weldSpinner);
        passFlagSpinner = (Spinner)findViewById(R.id.passFlagSpinner);
        // Pass flags are loaded synchronously here, so the pass flag spinner has its three entries
        // before any button can be pressed.
        loadPassFlags();

        btnSaveNDT = (Button)findViewById(R.id.btnSaveNDT);
        btnSaveNDT.setOnClickListener(this);

        btnNext = (Button)findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        btnUploadImage = (Button)findViewById(R.id.btnUploadImage);
        btnUploadImage.setOnClickListener(this);


    }

    /**
     * Builds three fixed pass flags and shows their names in the spinner in the same order, so a
     * spinner position maps straight to passFlags; e.g. choosing Reshoot at position 2 sends id 3.
     * Entries are appended to the list, so this runs once per activity instance.
     */
    private void loadPassFlags() {
        // "Accept", "Reject", "Reshoot"
        passFlags.add(new PassFlag(1, "Accept"));
        passFlags.add(new PassFlag(2, "Reject"));
        passFlags.add(new PassFlag(3, "Reshoot"));

        int index = 0;
        String[] passValues = new String[passFlags.size()];
        for (PassFlag passFlag : passFlags) {
            passValues[index] = passFlag.getName();
            index++;
        }

        ArrayAdapter<CharSequence> weldAdapter = new ArrayAdapter(getApplicationContext(), android.R.layout.simple_spinner_item, passValues);
        weldAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        passFlagSpinner.setAdapter(weldAdapter);
        weldAdapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
        // One listener serves the camera image, Next, Save and Upload Image by matching the view
        // id.
        switch (v.getId()) {
            case R.id.cameraImageView:
                showCameraScanner(ISO_BC_REUQEST);
                break;

            case R.id.btnNext:
                getWelds();
                break;

            case R.id.btnSaveNDT:
                // Save is ignored while no weld is selected, which is the case until Next has
                // loaded welds.
                if (weldSpinner.getSelectedItem() == null)
                    return;

                saveNDT();
                break;

            case R.id.btnUploadImage:
                if (weldSpinner.getSelectedItem() == null) {
                    Toast.makeText(this, "Select weld Number!", Toast.LENGTH_LONG).show();
                    return;
                }


                // The spinner position indexes welds because the spinner adapter was built from
                // that list in order.
                WeldInformation welding = welds.get(weldSpinner.getSelectedItemPosition());
                // The scan intent receives the document type chosen for this NDT type name, the
                // selected weld, the displayed report number and the weld's title.
                startActivity(DocScanTools.GetIntent(this, DocScanTools.showScanDocNDE(ndtTypeName), welding, txtReportNo.getText().toString(), welding.getTitle()));

                break;
        }
    }

    private void showCameraScanner(int requestCode) {
        // Start Camera.
        Intent cameraIntent = new Intent(NdtUpdateActivity.this, BarcodeScannerActivity.class);
        startActivityForResult(cameraIntent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with the barcode request code is used. The scanned text
        // replaces the isometric/spool field, and the user still has to press Next to load welds.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ISO_BC_REUQEST) {
                String resultValue = data.getStringExtra("barcode_value");
                edtIsometricNo.setText(resultValue);
            }
        }
    }

    /**
     * Starts the two-step weld lookup. It validates the typed value, splits it with SpoolNumber
     * into an isometric title and a spool number, and asks the service for the isometric's id. On
     * success it hands the id and spool number to getIsoWelds.
     */
    private void getWelds() {

        String value = edtIsometricNo.getText().toString();

        //validation
        if (value.isEmpty()) {
            Toast.makeText(this, "Enter isometric/spool no!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Web Service Call to get welds data.

        // Separate iso and spool.
        SpoolNumber spoolNumber = new SpoolNumber();
        spoolNumber.parseFromString(value);

        String isoTitle = spoolNumber.getIsoTitle();
        String spoolNo = spoolNumber.getSpool();

        // get Iso ID from database.
        GetAsyncTask task = new GetAsyncTask(this, result -> {

                    // clear welds.
                    welds.clear();
                    // Clears welds and detaches the spinner adapter before reading the response,
                    // so welds from an earlier isometric cannot stay selectable if this lookup
                    // fails or finds nothing.
                    weldSpinner.setAdapter(null);

                    try {
                        JSONObject json = new JSONObject(result);
                        int isoId = json.getInt("IsoId");

                        // An IsoId of 0 is read as not found: a message is shown, no weld request
                        // is made, and the spinner stays empty.
                        if (isoId == 0) {
                            Toast.makeText(getApplicationContext(), "Isometric not found!", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Get Welds.
                        getIsoWelds(isoId, spoolNo);

                    } catch (Exception e) {
                        // Parse errors here are only logged; the user sees no message and the
                        // spinner stays empty.
                        e.printStackTrace();
                    }

                });
        String ISO_URL = IsometricServiceUrls.getIsoIdURL(getApplicationContext(), projectId, isoTitle);
        task.execute(ISO_URL);
    }


    /**
     * Fetches the isometric's welds from a URL scoped by project, subcontractor, isometric id and
     * NDT type. It keeps the rows matching the spool number and shows their joint numbers in the
     * weld spinner.
     */
    private void getIsoWelds(int isoId, String spoolNo) {
        // Populate Welds for given Iso ID
        GetAsyncTask task = new GetAsyncTask(this, result -> {

                    // clear welds.
                    welds.clear();

                    try {
                        JSONArray jArray = new JSONArray(result);

                        for(int i = 0; i < jArray.length(); i++)
                        {
                            JSONObject jObject = jArray.getJSONObject(i);

                            String spoolNum = jObject.getString("spoolNo");
                            boolean showEntry = false;
                            // A blank spool number keeps every row; otherwise only rows whose
                            // spoolNo equals it exactly, case included, are kept. For example,
                            // with spool "2" a row with spoolNo "02" is skipped.
                            if (TextHelper.isNullOrEmptyOrSpace(spoolNo)) {
                                // show all spools
                                showEntry = true;
                            }
                            else {
                                if (spoolNum.equals(spoolNo))
                                    showEntry = true;
                                else
                                    continue;
                            }

                            if (!showEntry)
                                continue;

                            WeldInformation weld = new WeldInformation();
                            // Each weld keeps the ids the save request needs later: jointId and
                            // ndeReqId both go into saveNdtReportURL.
                            weld.setJointId(jObject.getInt("jointId"));
                            weld.setSubconId(jObject.getInt("subconId"));
                            weld.setJointNo(jObject.getString("jointNo"));
                            weld.setTitle(jObject.getString("title"));
                            weld.setSpoolNo(spoolNum);
                            weld.setJointType(jObject.getString("jointType"));
                            weld.setNdeReqId(jObject.getInt("ndeReqId"));
                            weld.setNdeReqNo(jObject.getString("ndeReqNo"));

                            welds.add(weld);
                        }


                        // Welds Spinner Show.
                        int index = 0;
                        // Labels are built in the order of welds, so spinner position i shows
                        // welds.get(i).getJointNo().
                        String[] weldValues = new String[welds.size()];
                        for (WeldInformation weld : welds) {
                            weldValues[index] = weld.getJointNo();
                            index++;
                        }
                        ArrayAdapter<CharSequence> weldAdapter = new ArrayAdapter(getApplicationContext(), android.R.layout.simple_spinner_item, weldValues);
                        weldAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        weldSpinner.setAdapter(weldAdapter);
                        weldAdapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        // If parsing stops part way, the adapter is never set. The spinner then
                        // stays empty as getWelds left it, even though welds may hold some
                        // entries.
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Could not load welds!", Toast.LENGTH_LONG).show();
                    }

                });
        String URL = NdtServicesUrls.getWeldsNdtNotDoneURL(getApplicationContext(), projectId, subconId, isoId, ndtTypeId);
        task.execute(URL);
    }



    /**
     * Builds the save URL from the selected weld, today's date, the pass flag and the two film
     * counts. It reports the outcome from the numberOfRows value the service returns.
     */
    private void saveNDT() {
        // Repeats the check from onClick, so this method does nothing whenever no weld is
        // selected.
        if (weldSpinner.getSelectedItem() == null)
            return;

        // The callback is created first but runs only after the execute call at the end of this
        // method, once the response arrives.
        GetAsyncTask task = new GetAsyncTask(this, result -> {

                    try {
                        JSONObject json = new JSONObject(result);
                        int numRows = json.getInt("numberOfRows");
                        // More than zero affected rows counts as saved; zero or a negative value
                        // shows the not-saved message.
                        if (numRows > 0) {
                            Toast.makeText(getApplicationContext(), "NDT Report saved successfully!!", Toast.LENGTH_LONG).show();
                        }
                        else {
                            Toast.makeText(getApplicationContext(), "NDT Report Not Saved!!", Toast.LENGTH_LONG).show();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Could not confirm whether the NDT Report was saved!", Toast.LENGTH_LONG).show();
                    }

                });

        Date today = new Date();
        // The pattern gives day, abbreviated month and four-digit year, in English months.
        SimpleDateFormat simpleDataFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        String reportDate = simpleDataFormat.format(today);

        // An empty film field counts as 0; otherwise Integer.parseInt reads the text, e.g. "12"
        // gives 12.
        int totalFilms = 0;
        if (!edtTotalFilms.getText().toString().isEmpty())
            totalFilms = Integer.parseInt(edtTotalFilms.getText().toString());

        int acceptedFilms = 0;
        if (!edtAcceptedFilms.getText().toString().isEmpty())
            acceptedFilms = Integer.parseInt(edtAcceptedFilms.getText().toString());

        WeldInformation weld = welds.get(weldSpinner.getSelectedItemPosition());
        String token = SettingsUtility.getWebServiceToken(this);
        // The report number comes from the label set from the intent extra. The pass flag id is
        // found through the spinner position, e.g. Accept at position 0 sends id 1.
        String URL = NdtServicesUrls.saveNdtReportURL(getApplicationContext(), token,  projectId, weld.getNdeReqId(),
                weld.getJointId(), txtReportNo.getText().toString(), reportDate, passFlags.get(passFlagSpinner.getSelectedItemPosition()).getId(),
                totalFilms, acceptedFilms);
        task.execute(URL);
    }

}
