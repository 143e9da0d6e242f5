/*
 * Lets a user collect spools for one job-card material issue and post them to the server. Typed or
 * scanned text is split into lines, and each line is parsed into a spool reference. Each reference
 * is resolved to a spool id by a GET request. A resolved spool is appended to two parallel lists,
 * spools for the data and itemsList for the adapter, unless it is already listed or among the
 * spool ids passed in as arguments. Saving sends one POST per listed spool and removes each
 * accepted spool from both lists; after the last answer it flags the linked spool list fragment to
 * reload and navigates back if nothing failed.
 */
package com.dranelor.amoghprogress.mat_piping.JcMiv;

import static android.app.Activity.RESULT_OK;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dranelor.amoghapiandroid.JcMiv.JobcardMivSpool;
import com.dranelor.amoghapiandroid.JcMiv.JobcardMivUrls;
import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghapiandroid.url_helper.IsometricServiceUrls;
import com.dranelor.amoghapiandroid.url_helper.SpoolServiceUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghapiandroid.web_api.PostAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.adapters.ImageItemListAdapter;
import com.dranelor.amoghprogress.barcode.BarcodeScannerActivity;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class JobcardMivAddSpoolFragment extends Fragment implements View.OnClickListener {

    /**
     * Request code for the camera scanner. Its result only fills the spool field, so the user
     * still has to tap add to look the spool up.
     */
    private final int SPL_BC_REUQEST_CAMERA = 1000;
    /**
     * Request code whose result is added to the list at once, one spool per line of the returned
     * text.
     */
    private final int SPL_BC_REUQEST_ZEBRA = 1001;

    TextView txtTransNo;
    EditText edtSpoolNo;

    ImageView cameraImageView;
    ImageView saveAllImageView;
    ImageView addItemImageView;
    ImageView clearImageView;
    ListView list;

    ArrayList<String> foundTags;
    ImageItemListAdapter adapter;

    private int issueId;
    private String mivNo;
    private int subConId;
    private String wsToken;
    /**
     * spools and itemsList stay index-aligned: addSpoolItem appends to both, and a successful save
     * removes the same index from both. So row n in the adapter is spools.get(n).
     */
    ArrayList<JobcardMivSpool> spools;
    ArrayList<ImageAndTextItemModel> itemsList;

    int projectId;

    /**
     * Spool ids already on this issue, taken from the arguments; addSpoolItem rejects any spool
     * whose id is in this list.
     */
    private ArrayList<Integer> spoolIds;
    /**
     * Held weakly so this screen does not keep the spool list fragment alive. get() can return
     * null, and it is checked before use.
     */
    private WeakReference<JobcardMivSpoolFragment> spoolItemsFragment;

    /**
     * Number of save requests that have answered in the current save run, whether they succeeded
     * or failed; saveAllAndClose resets it.
     */
    private int saveDoneCount;
    private boolean saveFailed;

    boolean isReadOnly;
    /**
     * Sets defaults so the lists are non-null and the fields are usable even when no arguments are
     * supplied.
     */
    public JobcardMivAddSpoolFragment() {
        this.projectId = 0;
        this.isReadOnly = false;
        this.wsToken = "";
        this.subConId = 0;
        this.issueId = 0;
        this.mivNo = "";
        this.spoolIds = new ArrayList<Integer>();
        this.foundTags = new ArrayList<>();
        this.spools = new ArrayList<JobcardMivSpool>();
        this.itemsList = new ArrayList<>();
        this.spoolItemsFragment = null;
        fragmentView = null;
    }

    public void setSpoolItemsFragment(JobcardMivSpoolFragment fragment){
        this.spoolItemsFragment = new WeakReference<>(fragment);
    }

    /**
     * Packs the arguments under the keys that onCreate reads back. spoolIds are the ids to treat
     * as already present on the issue.
     */
    public static JobcardMivAddSpoolFragment newInstance(int mrv_id, String mrv_no, int subcon_id, boolean isReadOnly, ArrayList<Integer> spoolIds) {
        JobcardMivAddSpoolFragment fragment = new JobcardMivAddSpoolFragment();
        Bundle args = new Bundle();
        args.putInt("mrv_id", mrv_id);
        args.putString("mrv_no", mrv_no);
        args.putInt("subcon_id", subcon_id);
        args.putBoolean("is_read_only", isReadOnly);
        args.putIntegerArrayList("mrv_items_ids", spoolIds);
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.issueId = bundle.getInt("mrv_id");
            this.mivNo = bundle.getString("mrv_no");
            this.subConId = bundle.getInt("subcon_id");
            this.isReadOnly = bundle.getBoolean("is_read_only");
            this.spoolIds = bundle.getIntegerArrayList("mrv_items_ids");
        }
    }

    View fragmentView;
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        FragmentActivity activity = getActivity();
        if(activity instanceof ActiveDeviceActivity){
            ActiveDeviceActivity adActivity = (ActiveDeviceActivity)activity;
            adActivity.setActionBarTitle("Add Spool");
        }

        // A view kept from an earlier call is returned unchanged, so spools collected before
        // navigating away stay in the list. The title above is still set on every call.
        if(fragmentView != null) return fragmentView;

        fragmentView = inflater.inflate(R.layout.fragment_jobcard_miv_add_spool, container, false);
        // projectId comes from saved settings and goes into every lookup URL and save URL.
        this.projectId = SettingsUtility.getProject(getActivity()).projectId;

        this.wsToken = SettingsUtility.getWebServiceToken(getActivity());
        this.txtTransNo = fragmentView.findViewById(R.id.txtTransNo);
        this.txtTransNo.setText(this.mivNo);
        this.edtSpoolNo = fragmentView.findViewById(R.id.edtSpoolNo);

        this.cameraImageView = fragmentView.findViewById(R.id.cameraImageView);
        this.saveAllImageView = fragmentView.findViewById(R.id.saveAllImageView);
        this.addItemImageView = fragmentView.findViewById(R.id.addItemImageView);
        this.clearImageView = fragmentView.findViewById(R.id.clearImageView);
        this.cameraImageView.setOnClickListener(this);
        this.saveAllImageView.setOnClickListener(this);
        this.addItemImageView.setOnClickListener(this);
        this.clearImageView.setOnClickListener(this);

        this.list = (ListView) fragmentView.findViewById(R.id.listview);
        this.adapter = new ImageItemListAdapter(getActivity(), itemsList);
        this.list.setAdapter(adapter);

        return fragmentView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cameraImageView:
                showScanner();
                break;
            case R.id.saveAllImageView:
                saveAllAndClose();
                break;
            case R.id.addItemImageView:
                // The field may hold several lines; addSpoolsToList looks up each line separately.
                addSpoolsToList(this.edtSpoolNo.getText().toString());
                break;
            case R.id.clearImageView:
                this.edtSpoolNo.setText("");
                break;
        }
    }

    private void showScanner(){
        Intent intent = new Intent(getActivity(), BarcodeScannerActivity.class);
        startActivityForResult(intent, SPL_BC_REUQEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans are ignored, and data is read only after RESULT_OK.
        if(resultCode != RESULT_OK) return;

        if (requestCode == SPL_BC_REUQEST_CAMERA) {
            String bcValue = data.getStringExtra("barcode_value");
            edtSpoolNo.setText(bcValue);
        }
        else if(requestCode == SPL_BC_REUQEST_ZEBRA){
            String barcodeData = data.getStringExtra("barcode_value");
            addSpoolsToList(barcodeData);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With an empty list the loop never runs, so no request is sent, no reload is flagged and the
     * screen stays open. count is fixed before the loop, so every callback compares against the
     * same total.
     */
    private void saveAllAndClose(){
        int i = 0;
        int count = spools.size();
        saveDoneCount = 0;
        saveFailed = false;
        for(JobcardMivSpool spool: spools){
            i++;
            saveToServer(spool, i, count);
        }
    }

    /**
     * i is the 1-based position of the spool in the loop. The list is refreshed once every
     * request has answered, and the screen closes only if none of them failed.
     */
    private void saveToServer(JobcardMivSpool spool, int i, int maxCount){
        final HashMap<String, String> itemHashMap = getNewItemHashMap(spool);
        new PostAsyncTask(getActivity(), itemHashMap, (result) ->{
            try{
                saveDoneCount++;
                // result is the status code from PostAsyncTask, and only 200 and 201 count as
                // success. A failed spool stays in both lists, so a later save run sends it again.
                if(result != 200 && result != 201){
                    saveFailed = true;
                    Toast.makeText(getActivity(), "Failed to Save MIV Spool!, Response: " + String.valueOf(result), Toast.LENGTH_SHORT).show();
                }else{
                    // The spool is looked up by object rather than by i because earlier removals
                    // shift positions. With spools A, B and C, once A is removed, C sits at index
                    // 1, not 2.
                    int index = spools.indexOf(spool);
                    if(index >= 0){
                        spools.remove(index);
                        itemsList.remove(index);
                        adapter.notifyDataSetChanged();
                    }
                }
                // This runs once, on the last answer, in whatever order the answers arrive.
                // Example: 3 spools with 2 accepted and 1 rejected; after the third callback the
                // spool list is flagged to reload, but the screen stays open with the rejected
                // spool still listed.
                if(saveDoneCount == maxCount){
                    JobcardMivSpoolFragment itemsFragment = spoolItemsFragment != null ? spoolItemsFragment.get() : null;
                    if(itemsFragment != null){
                        itemsFragment.setNeedsFetchData();
                    }
                    if(!saveFailed){
                        Toast.makeText(getActivity(), "MIV Spool Saved!", Toast.LENGTH_SHORT).show();
                        goBack();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }).execute(JobcardMivUrls.addSpooUrl(getContext(), projectId));
    }
    /**
     * Form fields for one POST: the issue id from the arguments, the spool's resolved id and an
     * empty remarks value.
     */
    private HashMap<String, String> getNewItemHashMap(JobcardMivSpool spool){
        HashMap<String, String> itemHashMap = new HashMap<>();
        itemHashMap.put("issue_id", this.issueId + "");
        itemHashMap.put("spl_id", spool.getSpl_id() + "");
        itemHashMap.put("remarks", "");
        return itemHashMap;
    }


    /**
     * Assumes the host is an ActiveDeviceActivity, whose device adapter performs the back
     * navigation.
     */
    private void goBack(){
        ActiveDeviceActivity activity = (ActiveDeviceActivity)getActivity();
        activity.getDeviceAdapter().customFragmentGoBack(activity);
    }

    /**
     * Single-line input is passed through unchanged; otherwise the text is split on LF or CRLF and
     * each piece is looked up. For lines A, an empty line and B, the empty piece shows the
     * enter-spool toast. Trailing line breaks yield no empty pieces because String.split drops
     * trailing empty strings.
     */
    private void addSpoolsToList(String s) {
        if(!s.contains("\n")) {
            getSpoolIdAndAddToList(s);
            return;
        }

        String[] values = s.split("\\r?\\n");
        for(String val:values){
            getSpoolIdAndAddToList(val);
        }
    }

    /**
     * Empty input shows a toast and stops. Otherwise the text is parsed into a drawing
     * (getIso_title1) and a spool number, and only a non-blank spool number leads to the server
     * lookup.
     */
    private void getSpoolIdAndAddToList(String spoolTitle) {
        if(spoolTitle.isEmpty()) {
            Toast.makeText(this.getActivity(), "Enter spool number!", Toast.LENGTH_SHORT).show();
            return;
        }

        JobcardMivSpool spoolInfo = new JobcardMivSpool();
        spoolInfo.parseFromString(spoolTitle);
        if(TextHelper.isNullOrEmptyOrSpace(spoolInfo.getSpool())){
            Toast.makeText(this.getActivity(), "Spool not found!!", Toast.LENGTH_SHORT).show();
            return;
        }

        final String drawing = spoolInfo.getIso_title1();
        final String spoolNo = spoolInfo.getSpool();
        // The callback adds the spool only when the response carries a positive SpoolId. A zero
        // id, a non-JSON body or a missing key adds nothing and shows no message, because the
        // exception is only printed.
        GetAsyncTask task = new GetAsyncTask(this.getActivity(), (result) -> {
            try{
                JSONObject obj = new JSONObject(result);
                int spoolId = obj.getInt("SpoolId");
                if(spoolId > 0){
                    spoolInfo.setSpl_id(spoolId);
                    addSpoolItem(spoolInfo);
                    adapter.notifyDataSetChanged();
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        });

        String url = IsometricServiceUrls.getSpoolInfoByIsoSpoolURL(getContext(), projectId, drawing, spoolNo);
        task.execute(url);
    }

    /**
     * Silently drops a spool whose id is already listed or is among the ids passed in, so a
     * repeated scan is not saved twice.
     */
    private void addSpoolItem(JobcardMivSpool spool) {
        for(JobcardMivSpool spl: this.spools){
            if(spl.getSpl_id() == spool.getSpl_id()){
                return;
            }
        }

        for (Integer id : this.spoolIds) {
            if(id == spool.getSpl_id()){
                return;
            }
        }

        this.spools.add(spool);

        // Appended right after spools.add so that both lists keep the same order; the row id
        // mirrors the spool id.
        ImageAndTextItemModel titleItem = new ImageAndTextItemModel(MenuItemType.SpoolPiece, spool.getTitle(), R.drawable.spoolpiece);
        titleItem.setSubTitle("");
        titleItem.setId(spool.getSpl_id());
        this.itemsList.add(titleItem);
    }

    /**
     * Resolves an RFID tag to a spool title on the server. A non-blank title is fed back through
     * getSpoolIdAndAddToList, so tag scans go through the same parsing, lookup and duplicate
     * checks as typed text.
     */
    private void getSpoolTitle(String barcode){
        if(TextHelper.isNullOrEmptyOrSpace(barcode)){
            return;
        }
        //Check spool no. from scanned tag.
        GetAsyncTask task = new GetAsyncTask(this.getActivity(), (result) -> {
            try{

                JSONObject obj = new JSONObject(result);
                int spoolId = obj.getInt("SpoolId");
                String title = obj.getString("Title");
                if(!TextHelper.isNullOrEmptyOrSpace(title)){
                    getSpoolIdAndAddToList(title);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        });
        String url = SpoolServiceUrls.getSpoolTitleByRfid(getContext(), projectId, barcode);
        task.execute(url);
    }

}
