/*
 * Shows a form that adds one item to a material receipt voucher (MRV), given the voucher's id and
 * number. On the first view creation it reads the project id from settings and starts two GET
 * requests. Their callbacks fill the material-code and MTC lists, sort each list ignoring case,
 * and attach the codes as autocomplete suggestions. Save checks the fields, looks up each typed
 * code by exact match in the fetched lists to get its id, and posts a form map. On HTTP 200 or 201
 * it marks the items fragment, held by a weak reference, to fetch again. The inflated view is
 * cached, so returning to this fragment reuses the filled form and marks the items fragment again.
 */
package com.dranelor.amoghprogress.mat_manage.mrv;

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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghapiandroid.mat_mng_db.mrv.MMMrvUrls;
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
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONObject;

public class MMMRVAddItemFragment extends Fragment implements View.OnClickListener {

    int projectId = 0;
    /**
     * Read from the "mrv_id" argument and posted as mat_rcv_id; it stays 0 when the fragment has
     * no arguments.
     */
    int mrvId = 0;
    private String wsToken = "";
    
    private String mrvNumber = "";

    /**
     * Set by setSelectedMatId during checkInputs; 0 means the typed item code matched no fetched
     * material, and save stops.
     */
    int selectedMatId = 0;
    /**
     * After a fetch both lists hold the same entries in the same sorted order; materialCodes holds
     * only the code strings that the adapter shows.
     */
    List<MaterialCode> materialCodeItems = new ArrayList<>();
    List<String> materialCodes = new ArrayList<>();
    ArrayAdapter<String> itemCodesAdapter;
    
    /**
     * 0 when the MTC field is blank or matches nothing; checkInputs does not require it, so tc_id
     * may be posted as "0".
     */
    int selectedMtcId = 0;
    List<MTCMaster> mtcItems = new ArrayList<>();
    List<String> mtcCodes = new ArrayList<>();
    ArrayAdapter<String> mtcCodesAdapter;

    /**
     * Held weakly so this form does not keep the items fragment alive; get() can return null, and
     * each use checks for that.
     */
    private WeakReference<MMMRVItemsFragment> mrvItemsFragment = null;
    public void setMrvItemsFragment(MMMRVItemsFragment obj) {
        mrvItemsFragment = new WeakReference<>(obj);
    }

    View fragmentView = null;
    
    EditText edtMrItem;
    EditText edtPoItem;
    AutoCompleteTextView edtItemCode;
    AutoCompleteTextView edtMtcCode;
    EditText edtRcvdQty;
    EditText edtActualLen;
    EditText edtSrnNo;
    EditText edtSrnQty;
    EditText edtIrnNo;
    Button btnSave, btnBack;

    TextView txtTransNo;

    public MMMRVAddItemFragment() {
        // Required empty public constructor
    }

    /**
     * The keys written here are the ones onCreate reads back.
     */
    public static MMMRVAddItemFragment newInstance(int mrvId, String mrvNumber) {
        MMMRVAddItemFragment fragment = new MMMRVAddItemFragment();
        Bundle args = new Bundle();
        args.putInt("mrv_id", mrvId);
        args.putString("mrv_no", mrvNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mrvId = getArguments().getInt("mrv_id");
            mrvNumber = getArguments().getString("mrv_no");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The title is set on every call, including when the cached view is returned.
        FragmentActivity activity = getActivity();
        if (activity instanceof ActiveDeviceActivity) {
            ((ActiveDeviceActivity)activity).setActionBarTitle(mrvNumber);
        }

        // On a return visit, inflation, lookups and fetches are skipped and the form keeps its
        // earlier text; only the items fragment is told to reload.
        if (fragmentView != null) {
            MMMRVItemsFragment itemsFragment = mrvItemsFragment != null ? mrvItemsFragment.get() : null;
            if (itemsFragment != null)
                itemsFragment.setNeedsFetchData();
            return fragmentView;
        }

        fragmentView = inflater.inflate(R.layout.fragment_mrv_add_item_mm, container, false);

        // The project id must be set before the two fetches below, because both build their URLs
        // from it.
        projectId = SettingsUtility.getProject(getActivity()).projectId;
        wsToken = SettingsUtility.getWebServiceToken(getActivity());

        txtTransNo = (TextView) fragmentView.findViewById(R.id.txtTransNo);
        txtTransNo.setText(mrvNumber);

        edtMrItem = fragmentView.findViewById(R.id.edtMrItem);
        edtPoItem = fragmentView.findViewById(R.id.edtPoItem);
        edtItemCode = fragmentView.findViewById(R.id.edtItemCode);
        // The field is looked up before the fetch because the response callback attaches the
        // adapter to it.
        fetchMaterialCodes();
        
        edtMtcCode = fragmentView.findViewById(R.id.edtMtcCode);
        fetchMtcNumbers();
        
        edtRcvdQty = fragmentView.findViewById(R.id.edtRcvdQty);
        edtActualLen = fragmentView.findViewById(R.id.edtActualLen);
        edtSrnNo = fragmentView.findViewById(R.id.edtSrnNo);
        edtSrnQty = fragmentView.findViewById(R.id.edtSrnQty);
        edtIrnNo = fragmentView.findViewById(R.id.edtIrnNo);
        btnSave = fragmentView.findViewById(R.id.btnSave);
        btnBack = fragmentView.findViewById(R.id.btnBack);

        // Both buttons share onClick, which picks the action by view id.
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
        // The cast requires the host to be ActiveDeviceActivity; its device adapter performs the
        // back navigation.
        ActiveDeviceActivity activity = (ActiveDeviceActivity) getActivity();
        activity.getDeviceAdapter().customFragmentGoBack(activity);
    }

    /**
     * Stops at the first failing check and shows one toast. Only the presence of text is checked,
     * so numeric fields are sent exactly as typed. The MTC, SRN and IRN fields are optional.
     */
    private Boolean checkInputs() {
        if (TextHelper.isNullOrEmptyOrSpace(edtItemCode.getText().toString())) {
            Toast.makeText(getContext(), "Item Code not found!", Toast.LENGTH_LONG).show();
            return false;
        }
        // Both ids are resolved here from the current text, so the posted ids match what is on
        // screen. Before the lists arrive, every code resolves to 0.
        setSelectedMatId();
        setSelectedMtcId();
        if (selectedMatId <= 0) {
            Toast.makeText(getContext(), "Item Code not found!", Toast.LENGTH_LONG).show();
            return false;
        }
        if (TextHelper.isNullOrEmptyOrSpace(edtMrItem.getText().toString())) {
            Toast.makeText(getContext(), "MR Item not found!", Toast.LENGTH_LONG).show();
            return false;
        }
        if (TextHelper.isNullOrEmptyOrSpace(edtPoItem.getText().toString())) {
            Toast.makeText(getContext(), "PO Item not found!", Toast.LENGTH_LONG).show();
            return false;
        }
        if (TextHelper.isNullOrEmptyOrSpace(edtRcvdQty.getText().toString())) {
            Toast.makeText(getContext(), "Received Qty not found!", Toast.LENGTH_LONG).show();
            return false;
        }
        if (TextHelper.isNullOrEmptyOrSpace(edtActualLen.getText().toString())) {
            Toast.makeText(getContext(), "Actual length not found!", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void saveToServer() {
        if (!checkInputs()) return;

        HashMap<String, String> postData = getNewItemHashMap();
        // The callback receives the HTTP status code. The form is not cleared after a successful
        // save.
        PostAsyncTask postAsyncTask = new PostAsyncTask(getActivity(), postData, resultCode -> {
            try {
                if (resultCode == 200 || resultCode == 201) {
                    MMMRVItemsFragment itemsFragment = mrvItemsFragment != null ? mrvItemsFragment.get() : null;
                    if (itemsFragment != null) {
                        itemsFragment.setNeedsFetchData();
                    } 
                    Toast.makeText(getActivity(), "MR Item Saved!", Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(getActivity(), "Failed to Save MRV Item!, Response: " + String.valueOf(resultCode), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        // Only the project goes into the URL; the voucher id travels in the body as mat_rcv_id.
        String addTransUrl = MMMrvUrls.addMrvItemUrl(getContext(), projectId);
        postAsyncTask.execute(addTransUrl);
    }

    /**
     * Uses exact, case-sensitive equality with getMatCode1 and takes the first match in sorted
     * order. For example, typing "abc" when the list holds "ABC" gives 0.
     */
    private void setSelectedMatId() {
        Predicate<MaterialCode> predicate = new Predicate<MaterialCode>() {
            @Override
            public boolean apply(MaterialCode object) {
                // The field text is read again for each element compared.
                return object.getMatCode1().equals(edtItemCode.getText().toString());
            }
        };
        Collection<MaterialCode> results = filter(materialCodeItems, predicate);
        Optional<MaterialCode> firstResult = results.stream().findFirst();
        selectedMatId = firstResult.map(x -> x.getMatId()).orElse(0);
    }
    
    /**
     * Works like setSelectedMatId, but compares the MTC text with getTc_code and falls back to 0.
     */
    private void setSelectedMtcId() {
        Predicate<MTCMaster> predicate = new Predicate<MTCMaster>() {
            @Override
            public boolean apply(MTCMaster object) {
                return object.getTc_code().equals(edtMtcCode.getText().toString());
            }
        };
        Collection<MTCMaster> results = filter(mtcItems, predicate);
        Optional<MTCMaster> firstResult = results.stream().findFirst();
        selectedMtcId = firstResult.map(x -> x.getTc_id()).orElse(0);
    }

    /**
     * Every value is a string; the ids are turned into text by concatenation. heat_no and remarks
     * are always empty, and status_id is always "0".
     */
    private HashMap<String, String> getNewItemHashMap() {
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("mat_rcv_id", "" + mrvId);
        postData.put("mat_id",  "" + selectedMatId);
        postData.put("po_item", edtPoItem.getText().toString());
        postData.put("mr_item", edtMrItem.getText().toString());
        postData.put("recv_qty", edtRcvdQty.getText().toString());
        postData.put("heat_no", "");
        postData.put("act_len", edtActualLen.getText().toString());
        postData.put("tc_id", "" + selectedMtcId);
        postData.put("status_id", "0");
        postData.put("remarks", "");
        String srnQty = edtSrnQty.getText().toString();
        // A blank SRN quantity is sent as "0", while the SRN and IRN numbers are sent as typed,
        // even when empty.
        if (TextHelper.isNullOrEmptyOrSpace(srnQty)) {
            srnQty = "0";
        }
        postData.put("srn_no", edtSrnNo.getText().toString());
        postData.put("srn_qty", srnQty);
        postData.put("irn_no", edtIrnNo.getText().toString());
        return postData;
    }

    /**
     * Returns a new ArrayList of the matching elements in their original order and leaves the
     * input unchanged; an empty input gives an empty list.
     */
    public static <T> Collection<T> filter(Collection<T> target, Predicate<T> predicate) {
        Collection<T> result = new ArrayList<T>();
        for (T element : target) {
            if (predicate.apply(element)) {
                result.add(element);
            }
        }
        return result;
    }

    public interface Predicate<T> { boolean apply(T type); }

    /**
     * The callback clears both lists before parsing. If parsing fails partway, the objects parsed
     * so far stay in materialCodeItems, but materialCodes stays empty and no adapter is set.
     */
    private void fetchMaterialCodes() {
        GetAsyncTask getAsyncTask= new GetAsyncTask(getActivity(), response -> {
            try {
                materialCodeItems.clear();
                materialCodes.clear();
                JSONArray mainJsonArray = new JSONArray(response);
                for(int idx = 0; idx< mainJsonArray.length(); idx++) {
                    JSONObject obj = mainJsonArray.getJSONObject(idx);
                    MaterialCode matCode = new MaterialCode();
                    matCode.updateFromJson(obj);
                    materialCodeItems.add(matCode);
                }
                // Sorting comes before the strings are built, so suggestions appear alphabetically
                // ignoring case, and the id lookup returns the first match in this order.
                materialCodeItems.sort((object1, object2) -> object1.getMatCode1().compareToIgnoreCase(object2.getMatCode1()));
                for (MaterialCode matCode: materialCodeItems) {
                    materialCodes.add(matCode.getMatCode1());
                }
                // A new adapter is made for each response; it wraps the materialCodes list itself.
                itemCodesAdapter = new ArrayAdapter<String>(getActivity(),
                        R.layout.autocomplete_simple_blue, materialCodes);
                // Suggestions appear only after three characters are typed.
                edtItemCode.setThreshold(3);
                edtItemCode.setAdapter(itemCodesAdapter);
                edtItemCode.setTextColor(Color.BLACK);

                itemCodesAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        String fetchUrl = MaterialCodeServiceUrls.getItemCodesAllUrl(getContext(), projectId);
        // With an empty URL no request is made; the lists stay empty, so save always stops at
        // "Item Code not found!".
        if (!fetchUrl.isEmpty()) {
            getAsyncTask.execute(fetchUrl);
        }
    }

    /**
     * Mirrors fetchMaterialCodes for the MTC list, sorting and matching on getTc_code.
     */
    private void fetchMtcNumbers() {
        GetAsyncTask getAsyncTask= new GetAsyncTask(getActivity(), response -> {
            try {
                mtcItems.clear();
                mtcCodes.clear();
                JSONArray mainJsonArray = new JSONArray(response);
                for(int idx = 0; idx< mainJsonArray.length(); idx++) {
                    JSONObject obj = mainJsonArray.getJSONObject(idx);
                    MTCMaster mtcMaster = new MTCMaster();
                    mtcMaster.updateFromJson(obj);
                    mtcItems.add(mtcMaster);
                }
                // Sorted ignoring case so the MTC suggestions and the first-match lookup follow
                // the same order.
                mtcItems.sort((object1, object2) -> object1.getTc_code().compareToIgnoreCase(object2.getTc_code()));
                for (MTCMaster mtcMaster: mtcItems) {
                    mtcCodes.add(mtcMaster.getTc_code());
                }
                mtcCodesAdapter = new ArrayAdapter<String>(getActivity(),
                        R.layout.autocomplete_simple_blue, mtcCodes);
                edtMtcCode.setThreshold(3);
                edtMtcCode.setAdapter(mtcCodesAdapter);
                edtMtcCode.setTextColor(Color.BLACK);

                mtcCodesAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        String fetchUrl = MTCServiceUrls.getAllMtcUrl(getContext(), projectId);
        // An empty URL skips the request, so every MTC text resolves to 0.
        if (!fetchUrl.isEmpty()) {
            getAsyncTask.execute(fetchUrl);
        }
    }
}
