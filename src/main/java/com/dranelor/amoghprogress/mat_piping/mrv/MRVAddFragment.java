/*
 * Shows a form for entering a new MRV record for one subcon and posts it to the server.
 * newInstance stores the subcon in the arguments, onCreate reads them back, and onCreateView
 * builds the view once, loads the project info, starts fetching the existing MRV numbers and fills
 * the store and PO spinners. The fetched numbers, sorted, feed both the autocomplete field and the
 * radio-button picker dialog, while the add icon proposes the next number from the highest
 * sequence seen. Pressing Next validates the form, posts the fields as a string map and, on a 200
 * or 201 reply, asks the list fragment to refetch.
 */
package com.dranelor.amoghprogress.mat_piping.mrv;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dranelor.amoghapiandroid.common.ProjectInfo;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.mat_piping.mrv.MRVMaster;
import com.dranelor.amoghapiandroid.mat_piping.mrv.MrvUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghapiandroid.web_api.PostAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.helpers.SpinnerHelper;
import com.dranelor.amoghprogress.mat_piping.POMaster;
import com.dranelor.amoghprogress.models.subcon.SubconStore;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MRVAddFragment extends Fragment implements View.OnClickListener
{

    /**
     * Filled from SettingsUtility in onCreateView; projectId goes into every URL built here and
     * projectName starts each proposed report number.
     */
    private int projectId=0;
    private String projectName="";
    /**
     * Set only from the fragment arguments in onCreate; they stay 0 or empty when the fragment is
     * created without newInstance.
     */
    private int subconId=0;
    private String subconName="";
    private String subconShortName="";

    Button btnNext, btnBack;
    View fragmentView;
    ImageView addImageView, pickItemImageView;

    TextView txtSubcon;
    EditText edtIssueDate, edtCreateBy, edtSrnNo, edtShipmentNo, edtSupplier, edtItemDesc, edtSubcobMrvNo;
    Spinner spnStore, spnPO;
    AutoCompleteTextView autoCompleteTextView;
    ArrayAdapter<String> autoCompleteAdapter;

    /**
     * Parallel to the spinners: getNewMrvHashMap uses a spinner's selected position as the index
     * into these lists, so each list must hold its entries in the same order as its spinner.
     */
    ArrayList<SubconStore> storeList =new ArrayList<>();
    ArrayList<POMaster> poNumberItems =new ArrayList<>();
    /**
     * reportItems holds the parsed MRV records sorted by number, and mrvNumbers holds their
     * numbers in the same order; mrvNumbers is the list backing autoCompleteAdapter, so it is
     * cleared and refilled in place, never replaced.
     */
    List<MRVMaster> reportItems =new ArrayList<>();
    List<String> mrvNumbers =new ArrayList<>();

    /**
     * Shared by the date picker and its callback, so the picker reopens on the last chosen date
     * and starts on the current date.
     */
    final Calendar createDateCalendar=Calendar.getInstance();

    /**
     * Held weakly so this form does not keep the list fragment alive; it may be null when never
     * set or when the list fragment has been collected.
     */
    private WeakReference<MRVFragment> masterFragment =null;
    public void setMasterFragment(MRVFragment masterFragment){
        this.masterFragment=new WeakReference<MRVFragment>(masterFragment);}

    /**
     * The argument keys written here must match the keys read in onCreate.
     */
    public static MRVAddFragment newInstance(int subconId, String subconName, String subconShortName)
    {
        MRVAddFragment myFragment = new MRVAddFragment();
        Bundle args = new Bundle();
        args.putInt("subcon_id", subconId);
        args.putString("subcon_name", subconName);
        args.putString("subcon_short_name", subconShortName);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null){
            subconId=arguments.getInt("subcon_id");
            subconName=arguments.getString("subcon_name");
            subconShortName=arguments.getString("subcon_short_name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        FragmentActivity activity = getActivity();
        if(activity instanceof ActiveDeviceActivity)
            ((ActiveDeviceActivity)activity).setActionBarTitle("Add MRV");

        // The view is built once and reused when the fragment returns from the back stack, so
        // typed values and fetched lists survive; the title above is still reset on every call.
        if(fragmentView!=null)
            return fragmentView;

        fragmentView = inflater.inflate(R.layout.fragment_mrv_add, container, false);

        ProjectInfo projectInfo = SettingsUtility.getProject(getActivity());
        projectId=projectInfo.projectId;
        projectName=projectInfo.projectName;

        txtSubcon=(TextView)fragmentView.findViewById(R.id.txtSubcon);
        txtSubcon.setText(subconName);
        edtIssueDate=(EditText)fragmentView.findViewById(R.id.edtIssueDate);
        spnStore=(Spinner) fragmentView.findViewById(R.id.spnStore);
        spnPO =(Spinner) fragmentView.findViewById(R.id.spnPO);
        edtCreateBy=(EditText) fragmentView.findViewById(R.id.edtCreateBy);
        edtSrnNo=(EditText)fragmentView.findViewById(R.id.edtSrnNo);
        edtShipmentNo=(EditText) fragmentView.findViewById(R.id.edtShipmentNo);
        edtSupplier =(EditText)fragmentView.findViewById(R.id.edtSupplier);
        edtItemDesc=(EditText)fragmentView.findViewById(R.id.edtItemDesc);
        edtSubcobMrvNo =(EditText) fragmentView.findViewById(R.id.edtSubcobMrvNo);

        autoCompleteTextView = (AutoCompleteTextView)fragmentView.findViewById(R.id.autoCompleteTextView);
        // ArrayAdapter keeps a reference to mrvNumbers, which lets fetchMrvNumbers update
        // suggestions by editing that list and calling notifyDataSetChanged; a threshold of 1
        // shows suggestions after the first typed character.
        autoCompleteAdapter = new ArrayAdapter<String>(getActivity(), R.layout.autocomplete_simple_blue, mrvNumbers);
        autoCompleteTextView.setThreshold(1);
        autoCompleteTextView.setAdapter(autoCompleteAdapter);
        autoCompleteTextView.setTextColor(Color.BLACK);

        // Started before the click handlers are attached, but the lists stay empty until the
        // request returns, so the picker dialog or the add icon can run against an empty list.
        fetchMrvNumbers();

        updateCalendars();

        addImageView =(ImageView)fragmentView.findViewById(R.id.addImageView);
        addImageView.setOnClickListener(v -> showNewReportNo());

        pickItemImageView =(ImageView)fragmentView.findViewById(R.id.pickItemImageView);
        pickItemImageView.setOnClickListener(v -> showReportNumbersDialog());

        btnNext=(Button)fragmentView.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        btnBack=(Button)fragmentView.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        initSpinners();

        return fragmentView;
    }


    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.btnBack:
                goBack();
                break;
            case R.id.btnNext:
                    saveMRV();
                break;
            default:
                break;
        }
    }

    /**
     * Hands back navigation to the activity's device adapter; this relies on the host activity
     * being an ActiveDeviceActivity.
     */
    private void goBack(){
        ActiveDeviceActivity activity = (ActiveDeviceActivity) getActivity();
        activity.getDeviceAdapter().customFragmentGoBack(activity);
        return;
    }

    /**
     * Attaches a picker to the issue date field; a chosen date is written into createDateCalendar
     * and then shown in the field in the dd-MMM-yyy form.
     */
    private void updateCalendars() {
        final DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
            createDateCalendar.set(Calendar.YEAR, year);
            createDateCalendar.set(Calendar.MONTH, monthOfYear);
            createDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateEditTextDate(createDateCalendar,edtIssueDate);
        };
        edtIssueDate.setOnClickListener(view -> {
            new DatePickerDialog(getActivity(), date,
                    createDateCalendar.get(Calendar.YEAR),
                    createDateCalendar.get(Calendar.MONTH),
                    createDateCalendar.get(Calendar.DAY_OF_MONTH)).show();
        });
    }

    /**
     * Skipped when the fragment is detached; storeList and poNumberItems are handed to
     * SpinnerHelper with their spinners, and getNewMrvHashMap later reads them by selected
     * position.
     */
    private void initSpinners(){
        FragmentActivity activity = getActivity();
        if(activity==null)
            return;

        SpinnerHelper.fetchStores(activity, projectId, spnStore, storeList, subconId);
        SpinnerHelper.fetchPoNumbers(activity, projectId, spnPO, poNumberItems);

        return;
    }

    /**
     * The checks run in order, sequence number, then date, then store, and stop at the first
     * failure with a toast, so nothing is posted until all three pass.
     */
    private void saveMRV() {
        String mrv_seq = autoCompleteTextView.getText().toString().trim();
        String date_from = edtIssueDate.getText().toString();

        if (mrv_seq.isEmpty()) {
            Toast.makeText(getActivity(), "Enter sequence number!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (date_from.isEmpty()) {
            Toast.makeText(getActivity(), "Enter date!", Toast.LENGTH_SHORT).show();
            return;
        }

        // getSelectedItemPosition returns -1 when the spinner has no selection, for example before
        // the store list has loaded.
        if (spnStore.getSelectedItemPosition()<0) {
            showToast("Store not found!");
            return;
        }

        String posturl = MrvUrls.mrvAddUrl(getContext(), projectId);
        HashMap<String, String> postHashMap = getNewMrvHashMap();
        // The application context is taken before the request so the callback's toasts do not
        // depend on the fragment still being attached when the reply arrives.
        final Context appContext = getActivity().getApplicationContext();
        PostAsyncTask postAsyncTask = new PostAsyncTask(getActivity(), postHashMap, (Integer status_code) -> {
            // Only 200 and 201 count as success; any other code, for example 400, shows "Failed to
            // Save MRV!, Response: 400" and leaves the list fragment untouched.
            if(status_code != 200 && status_code != 201) {
                Toast.makeText(appContext,"Failed to Save MRV!, Response: "+String.valueOf(status_code),Toast.LENGTH_SHORT).show();
                return;
            }else{
                // On success the list fragment is only flagged to refetch later; this form stays
                // open with its values.
                if(masterFragment!=null){
                    MRVFragment master = masterFragment.get();
                    if(master!=null)
                        master.setNeedsFetchData();
                }
                Toast.makeText(appContext,"MRV Saved!",Toast.LENGTH_SHORT).show();
                return;
            }
        });
        postAsyncTask.execute(posturl);
    }

    // Returns HashMap for new MRV
    private HashMap<String, String> getNewMrvHashMap()
    {
        // Every value is sent as a string; fields with no input control here, delivery point, ship
        // mode and remarks, are always sent empty.
        String mat_rcv_no=autoCompleteTextView.getText().toString();
        String recv_date=edtIssueDate.getText().toString();
        String recv_by=edtCreateBy.getText().toString();
        // Reads storeList at the selected spinner position; saveMRV has already rejected position
        // -1 before this runs.
        String store_id ="" + storeList.get(spnStore.getSelectedItemPosition()).getStoreId();
        String ship_no=edtShipmentNo.getText().toString();
        // With no PO selected the position is -1 and po_id is sent as "0".
        int po_id = 0;
        if(spnPO.getSelectedItemPosition()>=0)
            po_id= poNumberItems.get(spnPO.getSelectedItemPosition()).po_id;
        String po_no="" + po_id;
        String srn_no=edtSrnNo.getText().toString();
        String item_descr=edtItemDesc.getText().toString();
        String subcon_mrv_no =edtSubcobMrvNo.getText().toString();
        String delivery_point="";
        String ship_mode="";
        String supplier=edtSupplier.getText().toString();
        String remarks="";

        HashMap<String,String> hm=new HashMap<String,String>();
        hm.put("mat_rcv_no",mat_rcv_no);
        hm.put("recv_date",recv_date);
        hm.put("recv_by",recv_by);
        hm.put("store_id",store_id);
        hm.put("ship_no",ship_no);
        hm.put("po_id",po_no);
        hm.put("srn_no",srn_no);
        hm.put("item_descr",item_descr);
        hm.put("subcon_mrv_no", subcon_mrv_no);
        hm.put("delivery_point",delivery_point);
        hm.put("ship_mode",ship_mode);
        hm.put("supplier",supplier);
        hm.put("remarks",remarks);

        return hm;
    }

    private void closeWindow(int mrv_id, String mrv_no,String mrv_date){
        Intent returnIntent = new Intent();
        returnIntent.putExtra("mrv_id",mrv_id);
        returnIntent.putExtra("mrv_no",mrv_no);
        returnIntent.putExtra("mrv_date",mrv_date);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, returnIntent);
        if(getParentFragmentManager().getBackStackEntryCount()>0)
            getParentFragmentManager().popBackStackImmediate();
    }
    private void fetchMrvNumbers(){
        // The callback clears both lists before parsing, so a failed or partial parse leaves them
        // empty or partly filled rather than holding the previous result.
        GetAsyncTask getAsyncTask = new GetAsyncTask(getActivity(), (String result) ->{
            reportItems.clear();
            mrvNumbers.clear();
            try {
                JSONArray jsonArray = new JSONArray(result);
                for(int i=0; i < jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    MRVMaster reportMaster =new MRVMaster();
                    reportMaster.updateFromJson(jsonObject);
                    reportItems.add(reportMaster);
                }
                // Sorted case-insensitively by number so the suggestions and the picker list both
                // appear in alphabetical order.
                Collections.sort(reportItems, (a, b) -> (a.getMat_rcv_no().compareToIgnoreCase(b.getMat_rcv_no())));
                for (MRVMaster item : reportItems) {
                    mrvNumbers.add(item.getMat_rcv_no());
                }
                autoCompleteAdapter.notifyDataSetChanged();
            } catch (Exception err) {
                err.printStackTrace();
                showToast("Failed to load MRV numbers!");
            }
        });
        String url = MrvUrls.mrvMasterUrl(getContext(), projectId, subconId);
        // An empty URL skips the request, leaving the lists as they were.
        if (!url.isEmpty()) {
            getAsyncTask.execute(url);
        }
    }

    /**
     * Rebuilds the picker's radio group from mrvNumbers: doInBackground only publishes the indices
     * 0 to itemsCount minus 1, and each radio button is created in onProgressUpdate on the UI
     * thread, with the progress bar advancing one step per number.
     */
    private class UpdateRadioGroupTask extends AsyncTask<String, Integer, String> {
        int itemsCount;
        String oldTitle="";
        CheckBox checkBox;
        RadioGroup radioGroup;
        ProgressBar progressBar;

        private UpdateRadioGroupTask(CheckBox checkBox, RadioGroup radioGroup, ProgressBar progressBar) {
            this.checkBox = checkBox;
            this.radioGroup = radioGroup;
            this.progressBar =progressBar;
            // The checkbox text is saved here and restored in onPostExecute after showing
            // "Updating..." while the list is rebuilt.
            this.oldTitle=checkBox.getText().toString();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing first means each run, including one started by toggling the checkbox,
            // replaces the list instead of appending to it.
            radioGroup.removeAllViews();
            itemsCount =mrvNumbers.size();
            // when checked, only the first 20 numbers are listed
            if(checkBox.isChecked() && mrvNumbers.size()>20)
                itemsCount=20;
            checkBox.setText("Updating...");
            // The checkbox is disabled during a rebuild, so it cannot start a second task while
            // one is running.
            checkBox.setEnabled(false);
            progressBar.setMax(itemsCount);
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... i) {
            // radio button ids start at 1
            i[0]++;
            progressBar.setProgress(i[0]);
            RadioButton radioButton = new RadioButton(getContext());
            radioButton.setText(mrvNumbers.get(i[0]-1));
            radioButton.setId(i[0]);
            radioGroup.addView(radioButton);
        }

        @Override
        protected String doInBackground(String... strings) {
            for(int i=0; i<itemsCount; i++) {
                publishProgress(i);
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.INVISIBLE);
            checkBox.setEnabled(true);
            checkBox.setText(oldTitle);
        }
    };

    /**
     * The dialog is shown first and then filled by an UpdateRadioGroupTask; toggling the checkbox
     * starts another task that rebuilds the list with or without the 20-item limit.
     */
    private void showReportNumbersDialog(){

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater= getLayoutInflater();
        final View dialogView= inflater.inflate(R.layout.radiogroup_dialog, null);
        alert.setView(dialogView);
        RadioGroup radioGroup =(RadioGroup)dialogView.findViewById(R.id.radio_group);
        CheckBox checkBox =(CheckBox)dialogView.findViewById(R.id.checkBox);
        ProgressBar progressBar =(ProgressBar)dialogView.findViewById(R.id.topProgressBar);
        progressBar.setVisibility(View.INVISIBLE);
        checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
            UpdateRadioGroupTask dialog = new UpdateRadioGroupTask(checkBox, radioGroup, progressBar);
            dialog.execute();
            return;
        });

        alert.setPositiveButton("OK", (dialog, whichButton) -> {
            int radioSelectedId = radioGroup.getCheckedRadioButtonId();
            // Skipped when no button is checked, where the group returns -1; otherwise the chosen
            // number replaces the text in the autocomplete field.
            if(radioSelectedId>=0) {
                RadioButton radioButton = (RadioButton) dialogView.findViewById(radioSelectedId);
                autoCompleteTextView.setText(radioButton.getText().toString());
            }

        });


        alert.setNegativeButton("Cancel", (dialog, whichButton) -> {
            dialog.cancel();
        });
        alert.show();
        UpdateRadioGroupTask dialog = new UpdateRadioGroupTask(checkBox, radioGroup, progressBar);
        dialog.execute();
        return;
    }

    /**
     * Proposes the highest fetched sequence number plus one, or 1 when nothing has been fetched;
     * for example, project P1, short name ABC and a highest seq_no of 7 give P1-ABC-MRV-ST-0008,
     * and the user can edit it before OK copies it into the autocomplete field.
     */
    private void showNewReportNo(){
        int nextSeqNo = 0;
        String newNumber = "";
        if(reportItems.size()>0){
            nextSeqNo = findMaxReportNumber();
        }else{
            nextSeqNo = 0;
        }
        String prefix = projectName + "-" + subconShortName + "-MRV-ST-";
        // %04d pads to at least four digits with Locale.US digits; values past 9999 simply grow
        // wider.
        newNumber = prefix + String.format(Locale.US, "%04d", nextSeqNo + 1);

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Report Number:");

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(30, 20, 20, 20);

        LinearLayout container = new LinearLayout(getActivity());
        container.setOrientation(LinearLayout.VERTICAL);

        final EditText edit = new EditText(getActivity());
        edit.setLayoutParams(lp);
        edit.setGravity(Gravity.LEFT | Gravity.TOP);
        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        edit.setLines(1);
        edit.setMaxLines(1);
        edit.setText(newNumber);
        container.addView(edit);

        alert.setView(container);

        alert.setPositiveButton("OK", (dialog, whichButton) -> {
            autoCompleteTextView.setText(edit.getText().toString());
        });
        alert.setNegativeButton("Cancel", (dialog, whichButton) -> {
            dialog.cancel();
        });
        alert.show();
        return;
    }

    /**
     * Collections.max throws on an empty list, so this is called only after showNewReportNo has
     * checked reportItems is not empty; on equal seq_no values any one of them may be returned,
     * which does not change the result.
     */
    private int findMaxReportNumber(){
        MRVMaster maxItem = Collections.max(reportItems, (a, b) -> {
            if(a.getSeq_no() == b.getSeq_no())
                return 0;
            if(a.getSeq_no() < b.getSeq_no())
                return -1;
            if(a.getSeq_no() > b.getSeq_no())
                return 1;
            return 0;
        });
        return maxItem.getSeq_no();
    }

    /**
     * Formats in Locale.US so month abbreviations stay English; with dd-MMM-yyy the day is two
     * digits, the month is a three-letter name and the year prints in full.
     */
    private void updateEditTextDate(Calendar c, EditText editText)
    {
        String myFormat = "dd-MMM-yyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        editText.setText(sdf.format(c.getTime()));
    }

    /**
     * Shows nothing when the fragment is no longer attached to an activity, so async callbacks can
     * call it safely after the user leaves.
     */
    private void showToast(String msg){
        FragmentActivity fragmentActivity = getActivity();
        if(fragmentActivity!=null){
            Toast.makeText(fragmentActivity, msg, Toast.LENGTH_LONG).show();
        }
    }
}
