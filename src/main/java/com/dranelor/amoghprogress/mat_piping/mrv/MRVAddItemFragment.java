/*
 * Provides the form for adding one item to an MRV whose id and number arrive in the fragment
 * arguments. On the first view creation it inflates the layout, reads the project from settings
 * and starts two GET requests that fill the item-code and MTC-code autocomplete lists. Save
 * validates the fields, turns the typed codes into ids by exact match against those loaded lists,
 * builds a string form map and POSTs it. On status 200 or 201 it flags the owning MRV items list,
 * held through a weak reference, to refetch. The inflated view is cached and handed back on later
 * creations, which also flags that list to refetch.
 */
package com.dranelor.amoghprogress.mat_piping.mrv;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghapiandroid.mat_piping.mrv.MrvUrls;
import com.dranelor.amoghapiandroid.url_helper.MTCServiceUrls;
import com.dranelor.amoghapiandroid.url_helper.MaterialCodeServiceUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghapiandroid.web_api.PostAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.mat_piping.MTCMaster;
import com.dranelor.amoghprogress.mat_piping.MaterialCode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own Save and Back buttons.
 */
public class MRVAddItemFragment extends Fragment implements View.OnClickListener {
    int projectId = 0;
    int mrvId = 0;
    private String wsToken =  "";
    private String mrvNumber = "";
    TextView txtTransNo;
    EditText edtMrItem, edtPoItem;
    AutoCompleteTextView edtItemCode;
    /**
     * Filled by checkInputs through setSelectedMatId and sent as mat_id; 0 means the typed item
     * code matched no loaded code.
     */
    int selectedMatId = 0;
    /**
     * Kept in step with materialCodes: both are rebuilt together after sorting, so index i in one
     * matches index i in the other.
     */
    List<MaterialCode> materialCodeItems = new ArrayList<>();
    List<String> materialCodes = new ArrayList<>();
    ArrayAdapter<String> itemCodesAdapter;
    AutoCompleteTextView edtMtcCode;
    /**
     * Resolved the same way as selectedMatId, but the MTC code is never required, so 0 is posted
     * as tc_id when nothing matches.
     */
    int selectedMtcId = 0;
    List<MTCMaster> mtcItems = new ArrayList<>();
    List<String> mtcCodes = new ArrayList<>();
    ArrayAdapter<String> mtcCodesAdapter;
    EditText edtRcvdQty, edtActualLen, edtSrnNo, edtSrnQty, edtIrnNo;
    Button btnSave, btnBack;
    /**
     * Null until setMrvItemsFragment is called; every use checks both for null and for a cleared
     * reference before calling the items list.
     */
    @Nullable
    private WeakReference<MRVItemsFragment> mrvItemsFragment = null;

    public void setMrvItemsFragment(MRVItemsFragment fragment) {
        this.mrvItemsFragment = new WeakReference<>(fragment);
    }

    public MRVAddItemFragment() {
        // Required empty public constructor
    }

    /**
     * Kept across onCreateView calls so a return to this screen keeps the typed values and does
     * not refetch the code lists.
     */
    View fragmentView = null;

    /**
     * The id and number go into the arguments so that onCreate can read them back.
     */
    public static MRVAddItemFragment newInstance(int trans_id, String trans_no) {
        MRVAddItemFragment fragment = new MRVAddItemFragment();
        Bundle args = new Bundle();
        args.putInt("mrv_id", trans_id);
        args.putString("mrv_no", trans_no);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            mrvId = bundle.getInt("mrv_id");
            mrvNumber = bundle.getString("mrv_no");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        if(activity instanceof ActiveDeviceActivity) {
            ((ActiveDeviceActivity)activity).setActionBarTitle(mrvNumber);
        }
        // Inflate the layout for this fragment
        if(fragmentView != null) {
            // The cached view is being reused, so the items list is flagged to refetch before the
            // form is shown again.
            MRVItemsFragment itemsFragment = mrvItemsFragment != null ? mrvItemsFragment.get() : null;
            if(itemsFragment != null) {
                itemsFragment.setNeedsFetchData();
            }
            return fragmentView;
        }

        fragmentView = inflater.inflate(R.layout.fragment_mrv_add_item, container, false);
        // Project is read only on the first inflate; every URL built later uses this projectId.
        projectId = SettingsUtility.getProject(getActivity()).projectId;
        wsToken = SettingsUtility.getWebServiceToken(getActivity());

        txtTransNo = (TextView)fragmentView.findViewById(R.id.txtTransNo);
        txtTransNo.setText(mrvNumber);

        edtMrItem = (EditText) fragmentView.findViewById(R.id.edtMrItem);
        edtPoItem = (EditText) fragmentView.findViewById(R.id.edtPoItem);
        edtItemCode = (AutoCompleteTextView) fragmentView.findViewById(R.id.edtItemCode);
        // Each view field is assigned before its fetch starts, because that fetch's callback puts
        // its adapter on the field.
        fetchMaterialCodes();
        edtMtcCode = (AutoCompleteTextView) fragmentView.findViewById(R.id.edtMtcCode);
        fetchMtcNumbers();
        edtRcvdQty = (EditText) fragmentView.findViewById(R.id.edtRcvdQty);
        edtActualLen = (EditText) fragmentView.findViewById(R.id.edtActualLen);
        edtSrnNo = (EditText) fragmentView.findViewById(R.id.edtSrnNo);
        edtSrnQty = (EditText) fragmentView.findViewById(R.id.edtSrnQty);
        edtIrnNo = (EditText) fragmentView.findViewById(R.id.edtIrnNo);

        btnSave = (Button) fragmentView.findViewById(R.id.btnSave);
        btnBack = (Button) fragmentView.findViewById(R.id.btnBack);
        btnSave.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        return fragmentView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnSave) {
            saveToServer();
        } else if (id == R.id.btnBack) {
            goBack();
        }
    }

    private void goBack() {
        ActiveDeviceActivity activityObj = (ActiveDeviceActivity) getActivity();
        activityObj.getDeviceAdapter().customFragmentGoBack(activityObj);
    }

    /**
     * Checks run in a fixed order and the first failure shows its toast and returns false; MTC
     * code, SRN and IRN are optional. Resolving the two ids here is a side effect that
     * getNewItemHashMap depends on, so it must run first.
     */
    private Boolean checkInputs() {
        if(TextHelper.isNullOrEmptyOrSpace(edtItemCode.getText().toString())) {
            Toast.makeText(getContext(), "Item Code not found!", Toast.LENGTH_LONG).show();
            return false;
        }
        // A non-blank code must also equal a loaded code exactly and case-sensitively: a lowercase
        // spelling of a listed uppercase code gives 0 and the toast, as does any code typed before
        // the list has loaded.
        setSelectedMatId();
        setSelectedMtcId();
        if(selectedMatId <= 0) {
            Toast.makeText(getContext(), "Item Code not found!", Toast.LENGTH_LONG).show();
            return false;
        }
        if(TextHelper.isNullOrEmptyOrSpace(edtMrItem.getText().toString())) {
            Toast.makeText(getContext(), "MR Item not found!", Toast.LENGTH_LONG).show();
            return false;
        }
        if(TextHelper.isNullOrEmptyOrSpace(edtPoItem.getText().toString())) {
            Toast.makeText(getContext(), "PO Item not found!", Toast.LENGTH_LONG).show();
            return false;
        }
        if(TextHelper.isNullOrEmptyOrSpace(edtRcvdQty.getText().toString())) {
            Toast.makeText(getContext(), "Received Qty not found!", Toast.LENGTH_LONG).show();
            return false;
        }
        if(TextHelper.isNullOrEmptyOrSpace(edtActualLen.getText().toString())) {
            Toast.makeText(getContext(), "Actual length not found!", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void saveToServer() {
        Boolean isValid = checkInputs();
        if(!isValid) return;

        final HashMap<String, String> hashMap = getNewItemHashMap();

        // Any status other than 200 or 201 is reported with its code. The form is left as it is
        // after a save.
        PostAsyncTask postAsyncTask = new PostAsyncTask(getActivity(), hashMap, (statusCode) -> {
            try {
                boolean isSaved = statusCode == 200 || statusCode == 201;
                if (isSaved) {
                    MRVItemsFragment itemsFragment = mrvItemsFragment != null ? mrvItemsFragment.get() : null;
                    if (itemsFragment != null) {
                        itemsFragment.setNeedsFetchData();
                    }
                    Toast.makeText(getActivity(), "MR Item Saved!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "Failed to Save MRV Item!, Response: " + statusCode, Toast.LENGTH_SHORT).show();
                }
            } catch(Exception e) {
                // An exception thrown inside the handler is printed and not passed on.
                e.printStackTrace();
            }
        } );
        String url = MrvUrls.addMrvItemUrl(getContext(), projectId);
        postAsyncTask.execute(url);
    }

    private void setSelectedMatId() {
        Predicate<MaterialCode> predicate = mc -> mc.getMatCode1().equals(edtItemCode.getText().toString());
        // The first match in the list's sorted order wins when two materials share a code; no
        // match maps to 0.
        selectedMatId = filter(materialCodeItems, predicate).stream().findFirst().map( MaterialCode::getMatId ).orElse(0);
    }

    private void setSelectedMtcId() {
        Predicate<MTCMaster> predicate = mtc -> mtc.getTc_code().equals(edtMtcCode.getText().toString());
        selectedMtcId = filter(mtcItems, predicate).stream().findFirst().map( MTCMaster::getTc_id ).orElse(0);
    }

    /**
     * Every value is sent as a string, with ints turned into text by concatenation. heat_no and
     * remarks are always empty and status_id is always "0". A blank or whitespace-only SRN qty
     * becomes "0", while SRN and IRN numbers go as typed, even if empty.
     */
    private HashMap<String, String> getNewItemHashMap() {
        final HashMap<String, String> hashMap = new HashMap<>();

        hashMap.put("mat_rcv_id", "" + mrvId);
        hashMap.put("mat_id", "" + selectedMatId);
        hashMap.put("po_item", edtPoItem.getText().toString());
        hashMap.put("mr_item", edtMrItem.getText().toString());
        hashMap.put("recv_qty", edtRcvdQty.getText().toString());
        hashMap.put("heat_no", "");
        hashMap.put("act_len", edtActualLen.getText().toString());
        hashMap.put("tc_id", ""+selectedMtcId);
        hashMap.put("status_id", "0");
        hashMap.put("remarks", "");
        String srnQty = edtSrnQty.getText().toString();
        srnQty = TextHelper.isNullOrEmptyOrSpace(srnQty) ? "0" : srnQty;
        hashMap.put("srn_no", edtSrnNo.getText().toString());
        hashMap.put("srn_qty", srnQty);
        hashMap.put("irn_no", edtIrnNo.getText().toString());

        return hashMap;
    }

    /**
     * A one-method interface, so the lambdas in the two setSelected methods can implement it.
     */
    public interface Predicate <T>{
        boolean apply(T element);
    }

    /**
     * Returns a new ArrayList of the matching elements in the target's iteration order and leaves
     * target unchanged; empty input gives an empty result.
     */
    public static <T> Collection <T> filter(Collection <T> target, Predicate <T> predicate) {
        Collection <T> result = new ArrayList<>();
        for (T element: target) {
            if (predicate.apply(element)) {
                result.add(element);
            }
        }
        return result;
    }

    private void fetchMaterialCodes() {
        GetAsyncTask getTransmittalsAsyncTask = new GetAsyncTask(getActivity(), (result) -> {
            // Both lists are cleared first so a repeated load does not duplicate entries; if
            // parsing fails they stay empty and every item code then fails validation.
            materialCodeItems.clear();
            materialCodes.clear();
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    MaterialCode item = new MaterialCode();
                    item.updateFromJson(json);
                    materialCodeItems.add(item);
                }

                // Case-insensitive sort, so suggestions appear alphabetically; materialCodes is
                // filled after the sort and so keeps the same order as materialCodeItems.
                materialCodeItems.sort((p1, p2) -> p1.getMatCode1().compareToIgnoreCase(p2.getMatCode1()));
                // Display Item Codes
                for (MaterialCode p : materialCodeItems) {
                    materialCodes.add(p.getMatCode1());
                }

                itemCodesAdapter = new ArrayAdapter<String>(getActivity(), R.layout.autocomplete_simple_blue, materialCodes);
                // Suggestions start only after three characters have been typed.
                edtItemCode.setThreshold(3);
                edtItemCode.setAdapter(itemCodesAdapter);
                edtItemCode.setTextColor(Color.BLACK);
                itemCodesAdapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
                // The toast is shown only while the fragment is still attached to an activity.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Failed to load Item Codes!", Toast.LENGTH_LONG).show();
                }
            }
        });
        String url = MaterialCodeServiceUrls.getItemCodesAllUrl(getContext(), projectId);
        // With an empty URL no request is made and both lists stay empty.
        if (!url.isEmpty())
            getTransmittalsAsyncTask.execute(url);
    }

    private void fetchMtcNumbers() {
        // Same load pattern as fetchMaterialCodes, for MTC records keyed by their TC code.
        GetAsyncTask getTransmittalsAsyncTask = new GetAsyncTask(getActivity(), (result) -> {
            mtcItems.clear();
            mtcCodes.clear();
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    MTCMaster item = new MTCMaster();
                    item.updateFromJson(json);
                    mtcItems.add(item);
                }

                // Sorted case-insensitively by TC code so mtcCodes, built just below, keeps the
                // same order as mtcItems.
                mtcItems.sort((p1, p2) -> p1.getTc_code().compareToIgnoreCase(p2.getTc_code()));
                // Display TC Numbers
                for (MTCMaster p : mtcItems) {
                    mtcCodes.add(p.getTc_code());
                }

                mtcCodesAdapter = new ArrayAdapter<String>(getActivity(), R.layout.autocomplete_simple_blue, mtcCodes);
                edtMtcCode.setThreshold(3);
                edtMtcCode.setAdapter(mtcCodesAdapter);
                edtMtcCode.setTextColor(Color.BLACK);
                mtcCodesAdapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Failed to load MTC Codes!", Toast.LENGTH_LONG).show();
                }
            }
        });
        String url = MTCServiceUrls.getAllMtcUrl(getContext(), projectId);
        if (!url.isEmpty())
            getTransmittalsAsyncTask.execute(url);
    }
}
