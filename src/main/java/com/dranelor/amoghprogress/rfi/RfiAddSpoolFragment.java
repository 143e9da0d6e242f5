/*
 * Collects spools typed or scanned by the user into a list, then attaches each of them to the RFI
 * given in the arguments. Added text is split into lines, and each line is parsed into an iso
 * title and a spool. The spool id is looked up on the server and appended to spools and to a
 * matching display row, unless it is already listed or already in the RFI. Save All posts one
 * request per listed spool. A shared counter and a failure flag collect the answers; on the last
 * one the caller list is flagged to reload, and the screen goes back if none failed.
 */
package com.dranelor.amoghprogress.rfi;

import android.app.Activity;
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghapiandroid.rfi.RfiUrls;
import com.dranelor.amoghapiandroid.url_helper.IsometricServiceUrls;
import com.dranelor.amoghapiandroid.url_helper.SpoolServiceUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghapiandroid.web_api.PostAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.adapters.ImageItemListAdapter;
import com.dranelor.amoghprogress.barcode.BarcodeScannerActivity;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;
import com.dranelor.amoghprogress.spool.SpoolNumber;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class RfiAddSpoolFragment extends Fragment implements View.OnClickListener {
    /**
     * Results under the first code fill the text field for editing. Results under the second code
     * are added to the list at once.
     */
    private final int SPL_BC_REUQEST_CAMERA = 1000;
    private final int SPL_BC_REUQEST_ZEBRA = 1001;

    ImageView cameraImageView;
    ImageView saveAllImageView;
    ImageView addItemImageView;
    ImageView clearImageView;
    EditText edtSpoolNo;
    TextView txtTransNo;
    ListView list;

    ImageItemListAdapter adapter;

    int projectId = 0;
    private String wsToken = "";
    private int rfiTypeId = 0;
    private int rfiId = 0;
    private String rfiNo = "";
    /**
     * Ids of spools already on the RFI, taken from the arguments in onCreate. addSpoolItem skips
     * any spool whose id appears here.
     */
    private ArrayList<Integer> rfiSpoolIds = new ArrayList<Integer>();

    /**
     * Spools to save and their display rows. addSpoolItem appends to both together, and only
     * spools is sent by Save All.
     */
    ArrayList<SpoolNumber> spools = new ArrayList<SpoolNumber>();
    ArrayList<ImageAndTextItemModel> itemsList = new ArrayList<ImageAndTextItemModel>();

    /**
     * Per-batch state, reset by saveAllAndClose and shared by every callback of that batch.
     */
    private int savesDone = 0;
    private boolean saveFailed = false;

    /**
     * Weak, so this fragment does not keep the list screen alive. It is null if
     * setRfiSpoolsFragment was never called; then nothing is told to reload.
     */
    private WeakReference<RfiSpoolsFragment> rfiSpoolsFragment = null;

    public RfiAddSpoolFragment() {
        // Required empty public constructor
    }

    public void setRfiSpoolsFragment(RfiSpoolsFragment rfiSpoolsFragment) {
        this.rfiSpoolsFragment = new WeakReference<>(rfiSpoolsFragment);
    }

    /**
     * Stores the values under the keys that onCreate reads back. The type id is stored under
     * "cat_id".
     */
    public static RfiAddSpoolFragment newInstance(int rfiId, int rfiTypeId,
            String rfiNo, ArrayList<Integer> rfiSpoolIds) {
        RfiAddSpoolFragment fragment = new RfiAddSpoolFragment();
        Bundle args = new Bundle();
        args.putInt("rfi_id", rfiId);
        args.putInt("cat_id", rfiTypeId);
        args.putString("rfi_no", rfiNo);
        args.putIntegerArrayList("rfi_items", rfiSpoolIds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null) {
            rfiId = bundle.getInt("rfi_id");
            rfiTypeId = bundle.getInt("cat_id");
            rfiNo = bundle.getString("rfi_no");
            rfiSpoolIds = bundle.getIntegerArrayList("rfi_items");
        }
    }

    View fragmentView = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        // Set on every call, even when the cached view is returned, so the title comes back after
        // navigating back.
        if(activity instanceof ActiveDeviceActivity) {
            ((ActiveDeviceActivity)activity).setActionBarTitle("Spool:" + rfiNo);
        }
        // Inflate the layout for this fragment
        if(fragmentView != null) return fragmentView;
        // Inflated only once; later calls return the same view with the same list and adapter, so
        // the token and project id are read only on the first call.
        fragmentView = inflater.inflate(R.layout.fragment_rfi_add_spool, container, false);
        projectId = SettingsUtility.getProject(getActivity()).projectId;
        // The token is read once, when the view is first created.
        wsToken = SettingsUtility.getWebServiceToken(getActivity());
        txtTransNo = fragmentView.findViewById(R.id.txtTransNo);
        txtTransNo.setText(rfiNo);
        edtSpoolNo = fragmentView.findViewById(R.id.edtSpoolNo);
        cameraImageView = fragmentView.findViewById(R.id.cameraImageView);
        saveAllImageView = fragmentView.findViewById(R.id.saveAllImageView);
        addItemImageView = fragmentView.findViewById(R.id.addItemImageView);
        clearImageView = fragmentView.findViewById(R.id.clearImageView);
        cameraImageView.setOnClickListener(this);
        saveAllImageView.setOnClickListener(this);
        addItemImageView.setOnClickListener(this);
        clearImageView.setOnClickListener(this);

        list = fragmentView.findViewById(R.id.listview);

        // The adapter wraps itemsList itself. Rows appear by appending to that list and then
        // calling notifyDataSetChanged.
        adapter = new ImageItemListAdapter(getActivity(), itemsList);
        list.setAdapter(adapter);

        return fragmentView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.addItemImageView:
                // The field may hold several numbers, one per line. Each one is looked up on its
                // own.
                String spoolNos = edtSpoolNo.getText().toString();
                addSpoolsToList(spoolNos);
                break;
            case R.id.cameraImageView:
                Intent intent = new Intent(getActivity(), BarcodeScannerActivity.class);
                startActivityForResult(intent, SPL_BC_REUQEST_CAMERA);
                break;
            case R.id.clearImageView:
                // Clears only the text field; spools already in the list stay and will still be
                // saved.
                edtSpoolNo.setText("");
                break;
            case R.id.saveAllImageView:
                saveAllAndClose();
                break;
            default:
                break;
        }
    }

    private void goBack() {
        // The host must be an ActiveDeviceActivity; going back is delegated to its device adapter.
        ActiveDeviceActivity activity = ((ActiveDeviceActivity)getActivity());
        activity.getDeviceAdapter().customFragmentGoBack(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan changes nothing.
        if(resultCode != Activity.RESULT_OK) return;
        if(requestCode == SPL_BC_REUQEST_CAMERA) {
            String barcode = data.getStringExtra("barcode_value");
            edtSpoolNo.setText(barcode);
        }
        else if(requestCode == SPL_BC_REUQEST_ZEBRA) {
            String barcode = data.getStringExtra("barcode_value");
            addSpoolsToList(barcode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With an empty list, total is 0 and no request is sent, so no answer ever arrives: the list
     * is not reloaded and the screen does not go back.
     */
    private void saveAllAndClose() {
        int total = spools.size();
        int i = 0;
        savesDone = 0;
        saveFailed = false;
        // All requests start at once, and their answers may come back in any order. Example: three
        // spools answered 201, 500 and 200. savesDone reaches 3 on the last answer with saveFailed
        // true, so the list reloads, the toast shows, and the screen stays.
        for(SpoolNumber spool : spools) {
            i++;
            saveToServer(spool, i, total);
        }
    }

    private void saveToServer(SpoolNumber spool, int currentIndex, int total) {
        HashMap<String, String> data = new HashMap<>();
        data.put("rfi_id", "" + rfiId);
        data.put("spool_id", "" + spool.getId());
        PostAsyncTask postAsyncTask = new PostAsyncTask(getActivity(), data, new PostAsyncTask.PostStatus() {

            @Override
            public void statusCallback(Integer statusCode) {
                try {
                    // The result is checked once every request has answered, in whatever order
                    // they arrive. The list reloads either way, so the saved ones show; the
                    // screen navigates back only if all of them succeeded.
                    savesDone++;
                    // A null status, meaning no HTTP answer, counts as a failure just like a
                    // non-2xx code.
                    if(statusCode == null || (statusCode != 200 && statusCode != 201)) {
                        saveFailed = true;
                    }
                    // Within one batch the counter hits total exactly once, so reloading and going
                    // back happen on the final answer only.
                    if(savesDone == total) {
                        RfiSpoolsFragment spoolsFragment = rfiSpoolsFragment != null ? rfiSpoolsFragment.get() : null;
                        if(spoolsFragment != null) {
                            spoolsFragment.setNeedsFetchData();
                        }
                        if(!saveFailed) {
                            goBack();
                        }
                        else {
                            Toast.makeText(getActivity(), "Some spools could not be saved!", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        String addItemUrl = RfiUrls.addSpoolUrl(getContext(), projectId);
        postAsyncTask.execute(addItemUrl);
    }

    private void addSpoolsToList(String spoolIsoName) {
        // Example: "A-1\r\nA-2" splits into "A-1" and "A-2", each with its own lookup. An empty
        // middle line, as in "A-1\n\nA-2", reaches the empty check and shows the "Enter spool
        // number!" toast.
        if(spoolIsoName.contains("\n")) {
            String[] allSpools = spoolIsoName.split("\\r?\\n");
            for(String spool : allSpools) {
                getSpoolIdAndAddToList(spool);
            }
        }
        else {
            getSpoolIdAndAddToList(spoolIsoName);
        }
    }
    private void getSpoolIdAndAddToList(String spoolIsoName) {
        // Only an empty string is rejected here. Text whose parsed spool part is blank is rejected
        // by the next check.
        if(spoolIsoName.isEmpty()) {
            Toast.makeText(getActivity(), "Enter spool number!", Toast.LENGTH_SHORT).show();
            return;
        }

        SpoolNumber spool = new SpoolNumber();
        spool.parseFromString(spoolIsoName);

        if(TextHelper.isNullOrEmptyOrSpace(spool.getSpool())) {
            Toast.makeText(getActivity(), "Spool not found!!", Toast.LENGTH_SHORT).show();
            return;
        }

        String spoolIso = spool.getIsoTitle();
        String spoolName = spool.getSpool();

        // The callback fills in the captured SpoolNumber with the id and flags from the answer
        // before adding it.
        GetAsyncTask getAsyncTask = new GetAsyncTask(getActivity(), new GetAsyncTask.AsyncResponse() {

            @Override
            public void processFinish(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int spoolId = jsonObject.getInt("SpoolId");

                    // A SpoolId of 0 or less means the spool was not found; nothing is added and
                    // no message is shown.
                    if(spoolId > 0) {
                        spool.setId(spoolId);
                        spool.setHoldYN(jsonObject.getString("HoldYN"));
                        spool.setSwnYN(jsonObject.getString("SwnYN"));
                        // notifyDataSetChanged runs even when addSpoolItem skipped a duplicate,
                        // which is harmless.
                        addSpoolItem(spool);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        String spoolInfoUrl = IsometricServiceUrls.getSpoolInfoByIsoSpoolURL(getContext(), projectId, spoolIso, spoolName);
        getAsyncTask.execute(spoolInfoUrl);
    }

    private void addSpoolItem(SpoolNumber spoolNumber) {
        // Duplicates are detected by server id. The same spool entered in two different text forms
        // is therefore listed only once.
        for(SpoolNumber item : spools) {
            if(item.getId() == spoolNumber.getId()) {
                return;
            }
        }
        for(Integer item : rfiSpoolIds) {
            if(item == spoolNumber.getId()) {
                return;
            }
        }
        spools.add(spoolNumber);

        String spoolSwn = spoolNumber.getSwnYN();
        String spoolHold = spoolNumber.getHoldYN();

        // Example: SwnYN "Y" and HoldYN "N" give spoolpiece_swn with the row disabled. Both "N"
        // give spoolpiece with the row enabled. Only a spool with neither flag set to "Y" gets an
        // enabled row.
        boolean enabled = false;
        int imgId = R.drawable.spoolpiece;

        if(spoolSwn.equals("Y") && spoolHold.equals("Y")) {
            imgId = R.drawable.spoolpiece_swn_hold;
        }
        else if(spoolSwn.equals("Y")) {
            imgId = R.drawable.spoolpiece_swn;
        }
        else if(spoolHold.equals("Y")) {
            imgId = R.drawable.spoolpiece_hold;
        }
        else {
            enabled = true;
        }

        // The row shows the spool's title with an empty subtitle and carries the spool id.
        ImageAndTextItemModel model = new ImageAndTextItemModel(MenuItemType.SpoolPiece, spoolNumber.getTitle(), imgId);
        model.setId(spoolNumber.getId());
        model.setSubTitle("");
        model.setEnabled(enabled);

        itemsList.add(model);
    }

    /**
     * Looks up a spool's title from the given number. If a non-blank title comes back, it is fed
     * into the normal add path, which looks the id up again.
     */
    private void getSpoolTitle(String spoolNo) {
        if(TextHelper.isNullOrEmptyOrSpace(spoolNo)) return;
        GetAsyncTask getAsyncTask = new GetAsyncTask(getActivity(), new GetAsyncTask.AsyncResponse() {

            @Override
            public void processFinish(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Its value is not kept, but getInt throws when SpoolId is missing or not
                    // numeric, and the catch then drops the whole answer.
                    jsonObject.getInt("SpoolId");
                    String spoolTitle = jsonObject.getString("Title");

                    if(!TextHelper.isNullOrEmptyOrSpace(spoolTitle)) {
                        getSpoolIdAndAddToList(spoolTitle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The URL is built from the project id and the raw number passed in.
        String spoolInfoUrl = SpoolServiceUrls.getSpoolTitleByRfid(getContext(), projectId, spoolNo);
        getAsyncTask.execute(spoolInfoUrl);
    }
}
