/*
 * Records a tack-weld report for one joint. The user types or scans an isometric/spool number and
 * presses Next: getWelds asks for the isometric id, then getIsoWelds loads that isometric's joints
 * into weldSpinner. Picking a joint asks SpinnerHelper to fill the two heat-number spinners for
 * the joint's two materials. Save validates the form and posts the report number, joint id, date
 * and both heat numbers. Spinner positions are used directly as indexes into welds, heatNos1 and
 * heatNos2, and the weldsRequest counter makes sure only the latest Next press updates the joint
 * list.
 */
package com.dranelor.amoghprogress.welding;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghapiandroid.url_helper.IsometricServiceUrls;
import com.dranelor.amoghapiandroid.url_helper.SubconWiseServiceUrls;
import com.dranelor.amoghapiandroid.url_helper.WeldUpdateServiceUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghapiandroid.web_api.PostAsyncTask;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.barcode.BarcodeScannerActivity;
import com.dranelor.amoghprogress.helpers.SpinnerHelper;
import com.dranelor.amoghprogress.home.HomeFragment;
import com.dranelor.amoghprogress.mat_piping.HeatNumber;
import com.dranelor.amoghprogress.spool.SpoolNumber;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TackWeldEntryActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private int projectId;
    private int subconId;
    String reportNumber = "";
    TextView txtReportNo;
    EditText edtIsometricNo, edtWeldDate;
    LinearLayout heatNoLinearLayout;
    Spinner weldSpinner, heatNo1Spinner, heatNo2Spinner;
    Button btnGetWelds, btnSaveWelding;
    /**
     * Holds the last picked date, starting at now, so the picker reopens on the previous choice.
     */
    final Calendar weldingCalendar = Calendar.getInstance();
    List<WeldInformation> welds = new ArrayList<>();
    /**
     * Used only to build the screen title.
     */
    int location = 0;
    ArrayList<HeatNumber> heatNos1 = new ArrayList<>();
    ArrayList<HeatNumber> heatNos2 = new ArrayList<>();
    /**
     * Request code for the scanner; onActivityResult acts only on this value.
     */
    private final int ISO_BC_REUQEST = 1;
    /**
     * Generation counter. Each getWelds call raises it, and the callbacks compare it with the
     * value they captured.
     */
    private int weldsRequest = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        setContentView(R.layout.activity_tack_weld_entry);

        projectId = SettingsUtility.getProject(this).projectId;

        Intent intent = getIntent();
        // Missing extras give 0 for location and subconId. subconId is passed to every heat-number
        // and weld lookup.
        location =  intent.getIntExtra("activityLocation", 0);
        reportNumber = intent.getStringExtra("rep_no");
        subconId = intent.getIntExtra("subcon_id", 0);

        heatNoLinearLayout = findViewById(R.id.heatNoLinearLayout);
        heatNo1Spinner = findViewById(R.id.heatNo1Spinner);
        heatNo2Spinner = findViewById(R.id.heatNo2Spinner);
        txtReportNo = findViewById(R.id.txtReportNo);
        txtReportNo.setText(reportNumber);
        setTitle(String.format("Tack Weld (%s)",HomeFragment.getLocationTitle(location)));
        weldSpinner = findViewById(R.id.weldSpinner);
        weldSpinner.setOnItemSelectedListener(this);
        // The field may hold either an isometric or a spool number; SpoolNumber parses it in
        // getWelds.
        edtIsometricNo = findViewById(R.id.edtSpoolNo);
        ImageView cameraImageView = findViewById(R.id.cameraImageView);
        cameraImageView.setOnClickListener(this);
        btnGetWelds = findViewById(R.id.btnNext);
        btnGetWelds.setOnClickListener(this);
        btnSaveWelding = findViewById(R.id.btnSaveWelding);
        btnSaveWelding.setOnClickListener(this);
        // Must run after setContentView because it looks up edtWeldDate.
        updateCalendars();
    }

    private void updateCalendars(){
        // US locale keeps English month abbreviations whatever the device language. This text is
        // sent unchanged as rep_date.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        edtWeldDate =  (EditText) findViewById(R.id.edtWeldDate);
        String dt = sdf.format(new Date());
        edtWeldDate.setText(dt);
        // date picker
        DatePickerDialog.OnDateSetListener dateListener = (view1, year, monthOfYear, dayOfMonth) -> {
            weldingCalendar.set(Calendar.YEAR, year);
            weldingCalendar.set(Calendar.MONTH, monthOfYear);
            weldingCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            Date dt1 = weldingCalendar.getTime();
            edtWeldDate.setText(sdf.format(dt1));
        };
        edtWeldDate.setOnClickListener(view12 -> {
            new DatePickerDialog(this,dateListener, weldingCalendar.get(Calendar.YEAR),
                    weldingCalendar.get(Calendar.MONTH),
                    weldingCalendar.get(Calendar.DAY_OF_MONTH)).show();
        });
    }

    /**
     * Checks run in order and stop at the first failure, with a toast naming the missing item. A
     * heat spinner has no selection when its adapter was cleared for a material id of 0 or holds
     * no entries.
     */
    private boolean checkBeforeSave(){
        if(TextHelper.isNullOrEmptyOrSpace(txtReportNo.getText().toString())){
            Toast.makeText(this, "Enter Report Number!", Toast.LENGTH_LONG).show();
            return false;
        }
        if(TextHelper.isNullOrEmptyOrSpace(edtWeldDate.getText().toString())){
            Toast.makeText(this, "Enter Report Date!", Toast.LENGTH_LONG).show();
            return false;
        }

        if(heatNo1Spinner.getSelectedItem() == null){
            Toast.makeText(this,"Select Heat-No-1!", Toast.LENGTH_LONG).show();
            return false;
        }

        if(heatNo2Spinner.getSelectedItem() == null){
            Toast.makeText(this,"Select Heat-No-2!", Toast.LENGTH_LONG).show();
            return false;
        }

        if(weldSpinner.getSelectedItem() == null){
            Toast.makeText(this, "Should Select a Joint!", Toast.LENGTH_LONG).show();
            return false;
        }

        // Valid because weldSpinner's entries are built from welds in the same order, and a
        // non-null selection means welds is not empty.
        WeldInformation weld = welds.get(weldSpinner.getSelectedItemPosition());
        if(weld.isUnderSWN()){
            Toast.makeText(this, "Weld is Under SWN!!", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id ==  R.id.btnSaveWelding){
            // The post is sent only after every check passes.
            if(checkBeforeSave()) updateDatabaseWelding();
        }else if(id == R.id.btnNext){
            getWelds();
        }else if(id == R.id.cameraImageView){
            showCameraScanner(ISO_BC_REUQEST);
        }
    }

    private void showCameraScanner(int requestNumber){
        Intent intent = new Intent(TackWeldEntryActivity.this, BarcodeScannerActivity.class);
        startActivityForResult(intent,requestNumber);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan leaves the field unchanged.
        if (resultCode != RESULT_OK ) return;
        if(requestCode == ISO_BC_REUQEST){
            String barcodeValue = data.getStringExtra("barcode_value");
            // Only fills the field. The user still has to press Next to load the joints.
            edtIsometricNo.setText(barcodeValue);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if(parent.getId() == R.id.weldSpinner){
            // The position maps straight into welds because the adapter was built from that list
            // in order.
            WeldInformation weld = welds.get(position);
            fetchHeatNumbers(weld);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }

    /**
     * The two sides are handled independently. Each list is passed together with its spinner, so
     * SpinnerHelper can refill the pair that getNewItemHashMap later indexes by spinner position.
     */
    private void fetchHeatNumbers(WeldInformation weld) {
        int matId1 = weld.getMatId1();
        int matId2  = weld.getMatId2();
        // A material id of 0 means no lookup is made for that side, and its spinner is emptied.
        if(matId1 != 0){
            SpinnerHelper.fetchHeatNumbers(this,projectId,subconId,matId1,heatNo1Spinner,heatNos1);
        }else{
            heatNos1.clear();
            heatNo1Spinner.setAdapter(null);
        }
        if(matId2 != 0){
            SpinnerHelper.fetchHeatNumbers(this,projectId,subconId,matId2,heatNo2Spinner,heatNos2);
        }else{
            heatNos2.clear();
            heatNo2Spinner.setAdapter(null);
        }
    }

    private void getWelds() {
        String isoInput = edtIsometricNo.getText().toString();
        // Only an empty string is rejected, so whitespace-only input still goes through to the
        // lookup.
        if(isoInput.isEmpty()){
            Toast.makeText(this, "Enter isometric/spool no!", Toast.LENGTH_SHORT).show();
            return;
        }


        SpoolNumber spoolNumber = new SpoolNumber();
        spoolNumber.parseFromString(isoInput);

        String isometric = spoolNumber.getIsoTitle();
        // For example, pressing Next twice gives requests 1 and 2; if the reply to 1 arrives after
        // 2 started, it is dropped.
        final int request = ++weldsRequest;
        GetAsyncTask task = new GetAsyncTask(this, (response) -> {
            // Responses to older fetches are ignored.
            if(request != weldsRequest) return;
            // The old joints are cleared as soon as the latest response arrives. An unknown
            // isometric or a failed parse therefore leaves the spinner empty.
            welds.clear();
            weldSpinner.setAdapter(null);
            try{
                // Expects an object with an integer IsoId, where 0 means the isometric was not
                // found.
                JSONObject jsonObject = new JSONObject(response);
                int isoId = jsonObject.getInt("IsoId");
                if(isoId == 0){
                    Toast.makeText(this, "Isometric not found!", Toast.LENGTH_SHORT).show();
                }else {
                    String spoolNo = spoolNumber.getSpool();
                    // Chains to the weld lookup, which reuses this same generation.
                    getIsoWelds(isoId, spoolNo);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        });
        task.execute(IsometricServiceUrls.getIsoIdURL(this,projectId,isometric));
    }

    private void getIsoWelds(int isoId,String spoolNo) {
        // Captured without incrementing, so this lookup belongs to the getWelds call that started
        // it, and a newer Next press discards it.
        final int request = weldsRequest;
        GetAsyncTask task = new GetAsyncTask(this,(response)->{
            if(request != weldsRequest) return;
            try{
                JSONArray weldsArray = new JSONArray(response);
                for (int i = 0; i < weldsArray.length(); i++){
                    JSONObject jsonObject = weldsArray.getJSONObject(i);
                    String jsonSpoolNo = jsonObject.getString("spoolNo");
                    // A blank spool keeps every joint of the isometric. Otherwise the spoolNo must
                    // match exactly and case-sensitively, so spool S1 keeps only records whose
                    // spoolNo is S1.
                    if(TextHelper.isNullOrEmptyOrSpace(spoolNo) || jsonSpoolNo.equals(spoolNo)){
                        WeldInformation weld = WeldInformation.fromJson(jsonObject);
                        weld.setSpoolNo(jsonSpoolNo);
                        welds.add(weld);
                    }
                }
                // Joint numbers are taken in welds order, so spinner position i always names
                // welds.get(i).
                String[] newValues = new String[welds.size()];
                int c = 0;
                for (WeldInformation w: welds) {
                    newValues[c] = w.getJointNo();
                    c++;
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, newValues);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                weldSpinner.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            }catch (Exception ex){
                ex.printStackTrace();
            }
        });
        String url = SubconWiseServiceUrls.getWelds_TackWeld_NotDone_URL(this,projectId,subconId,isoId);
        task.execute(url);
    }

    private void updateDatabaseWelding() {
        HashMap<String,String> map = getNewItemHashMap();
        PostAsyncTask task = new PostAsyncTask(this,map,(integer) -> {
            // Only 200 and 201 count as saved. Any other code is shown in the toast, and the form
            // is left as it was in both cases.
            if(integer == 200 || integer == 201) Toast.makeText(this, "Report Saved!" , Toast.LENGTH_SHORT).show();
            else Toast.makeText(this, "Failed to Save Report!, Response: "+integer , Toast.LENGTH_SHORT).show();
        });
        String url = WeldUpdateServiceUrls.save_TackWeld_ReportURL(this, projectId);
        task.execute(url);
    }

    private HashMap<String, String> getNewItemHashMap() {
        HashMap<String,String> values = new HashMap<>();
        // Relies on checkBeforeSave having confirmed selections in all three spinners.
        WeldInformation weld = welds.get(weldSpinner.getSelectedItemPosition());
        values.put("rep_no",txtReportNo.getText().toString());
        values.put("joint_id", weld.getJointId()+"");
        values.put("rep_date",edtWeldDate.getText().toString());
        String heatNo1= heatNos1.get(heatNo1Spinner.getSelectedItemPosition()).getHeatNo();
        String heatNo2= heatNos2.get(heatNo2Spinner.getSelectedItemPosition()).getHeatNo();
        values.put("heat_no1",heatNo1);
        values.put("heat_no2",heatNo2);
        // Remarks are always sent empty.
        values.put("remarks","");
        return values;
    }
}
