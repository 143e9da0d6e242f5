/*
 * Provides a form for adding one item to an existing MRIR, which is identified by the id and
 * number passed to newInstance. On the first view creation it loads material codes and MTC codes
 * from the server into two autocomplete fields, and the callbacks fill the lists that the id
 * lookups later read. On Save it validates the form and turns the typed codes back into ids by
 * exact match against those lists. It then posts every field as a string map. If the item code is
 * saved before its list arrives, it finds id 0 and is rejected. Both the Back button and a system
 * back press publish a result under "Add_new_item" and pop the back stack.
 */
package com.dranelor.amoghprogress.mat_manage.mrir;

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

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghapiandroid.mat_mng_db.mrir.MMMrirUrls;
import com.dranelor.amoghapiandroid.url_helper.MTCServiceUrls;
import com.dranelor.amoghapiandroid.url_helper.MaterialCodeServiceUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghapiandroid.web_api.PostAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.mat_piping.MTCMaster;
import com.dranelor.amoghprogress.mat_piping.MaterialCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MMMRIRAddItemFragment extends Fragment implements View.OnClickListener {

    EditText edtHeatNo;
    TextView txtTransNo;

    EditText edtMrItem, edtPoItem, edtSrnNo;
    EditText edtExcessQty, edtShortageQty, edtDamageQty;
    AutoCompleteTextView edtItemCode, edtMtcCode;
    EditText edtRcvdQty, edtAcceptQty;
    Button btnSave, btnBack;
    /**
     * projectId is read from settings in onCreateView, and mirId and mirNumber come from the
     * arguments; all three are put into URLs or into the posted map.
     */
    int projectId = 0;
    int mirId = 0;
    private String wsToken = "";
    private String mirNumber = "";

    /**
     * Set only by setSelectedMatId during checkInputs; 0 means the typed item code matched no
     * loaded material code.
     */
    int selectedMatId = 0;
    /**
     * Kept sorted by code after each fetch, and materialCodes is built from it in the same order.
     */
    List<MaterialCode> materialCodeItems = new ArrayList<>();

    List<String> materialCodes = new ArrayList<>();
    ArrayAdapter<String> itemCodesAdapter;

    /**
     * 0 means the MTC field is empty or matched nothing; an MTC code is optional, so 0 is posted
     * as "0".
     */
    int selectedMtcId = 0;
    List<MTCMaster> mtcItems = new ArrayList<>();

    List<String> mtcCodes = new ArrayList<>();
    ArrayAdapter<String> mtcCodesAdapter;

    public MMMRIRAddItemFragment() {}

    /**
     * The keys "mrv_id" and "mrv_no" must match the ones onCreate reads back.
     */
    public static MMMRIRAddItemFragment newInstance(int mirId, String mirNumber) {
        MMMRIRAddItemFragment fragment = new MMMRIRAddItemFragment();
        Bundle args = new Bundle();
        args.putInt("mrv_id", mirId);
        args.putString("mrv_no", mirNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mirId = getArguments().getInt("mrv_id");
            mirNumber = getArguments().getString("mrv_no");
        }

        // Routes the system back press through closeFragment so that the result is published there
        // too; registering it with this fragment as owner ties the callback to the fragment's
        // lifecycle.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Handle the back button press
                closeFragment();
            }
        };

        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * The inflated view is cached and returned when the fragment comes back, so typed entries
     * survive and the fetches are not repeated. The title is set before this check so it is
     * restored each time.
     */
    View fragmentView = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity mainActivity = getActivity();

        if(mainActivity instanceof ActiveDeviceActivity){
            ((ActiveDeviceActivity)mainActivity).setActionBarTitle(mirNumber);
        }

        if (fragmentView != null) {
            return fragmentView;
        }
        fragmentView = inflater.inflate(R.layout.fragment_mrir_add_item_mm, container, false);

        projectId = SettingsUtility.getProject(getActivity()).projectId;
        wsToken = SettingsUtility.getWebServiceToken(getActivity());

        findUiViews();

        txtTransNo.setText(mirNumber);

        // The two GET requests are independent, and their callbacks may complete in either order.
        fetchMaterialCodes();
        fetchMtcNumbers();

        btnSave.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        return fragmentView;
    }

    private void findUiViews(){
        txtTransNo = fragmentView.findViewById(R.id.txtTransNo);

        edtMrItem = fragmentView.findViewById(R.id.edtMrItem);
        edtPoItem = fragmentView.findViewById(R.id.edtPoItem);
        edtHeatNo = fragmentView.findViewById(R.id.edtHeatNo);

        edtExcessQty = fragmentView.findViewById(R.id.edtExcessQty);
        edtShortageQty = fragmentView.findViewById(R.id.edtShortageQty);
        edtDamageQty = fragmentView.findViewById(R.id.edtDamageQty);

        edtItemCode = fragmentView.findViewById(R.id.edtItemCode);
        edtMtcCode = fragmentView.findViewById(R.id.edtMtcCode);

        edtRcvdQty = fragmentView.findViewById(R.id.edtRcvdQty);
        edtAcceptQty = fragmentView.findViewById(R.id.edtAcceptQty);
        edtSrnNo = fragmentView.findViewById(R.id.edtSrnNo);

        btnSave = fragmentView.findViewById(R.id.btnSave);
        btnBack = fragmentView.findViewById(R.id.btnBack);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnSave) {
            saveToServer();
        } else if (id == R.id.btnBack) {
            closeFragment();
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: item code present,
     * ids resolved, material id found, then MR item, PO item, received quantity and accepted
     * quantity. Excess, shortage, damage, heat number, SRN and MTC code are not required.
     */
    private Boolean checkInputs(){
        boolean isInvalid;
        isInvalid = TextHelper.isNullOrEmptyOrSpace(edtItemCode.getText().toString());
        if (isInvalid) {
            Toast.makeText(getContext(), "Item Code not found!", Toast.LENGTH_LONG).show();
            return false;
        }

        // Both ids must be resolved here before getNewItemHashMap reads them. The MTC id is
        // resolved even though it is never validated.
        setSelectedMatId();
        setSelectedMtcId();

        // Non-blank text can still fail here: "ab-12" typed while the list holds "AB-12" resolves
        // to 0, because matching is exact and case-sensitive.
        if (selectedMatId <= 0) {
            Toast.makeText(getContext(), "Item Code not found!", Toast.LENGTH_LONG).show();
            return false;
        }
        isInvalid = TextHelper.isNullOrEmptyOrSpace(edtMrItem.getText().toString().trim());
        if (isInvalid) {
            Toast.makeText(getContext(), "MIR Item not found!", Toast.LENGTH_LONG).show();
            return false;
        }
        isInvalid = TextHelper.isNullOrEmptyOrSpace(edtPoItem.getText().toString().trim());
        if (isInvalid) {
            Toast.makeText(getContext(), "PO Item not found!", Toast.LENGTH_LONG).show();
            return false;
        }

        // Quantities are only checked for presence and are never parsed, so any text is posted as
        // typed.
        isInvalid = TextHelper.isNullOrEmptyOrSpace(edtRcvdQty.getText().toString().trim());
        if (isInvalid) {
                Toast.makeText(getContext(), "Received Qty not found!", Toast.LENGTH_LONG).show();
                return false;
            }
        isInvalid = TextHelper.isNullOrEmptyOrSpace(edtAcceptQty.getText().toString().trim());
        if (isInvalid) {
                Toast.makeText(getContext(), "Accepted Qty not found!", Toast.LENGTH_LONG).show();
                return false;
            }
        return true;
    }

    /**
     * On success the form stays open; only a toast reports the outcome.
     */
    private void saveToServer() {
        if(!checkInputs()){
            return;
        }

        HashMap<String, String> hashMap = getNewItemHashMap();

        PostAsyncTask postAsyncTask = new PostAsyncTask(getActivity(), hashMap, integer -> {
            try {
                // Both 201 and 200 count as saved; any other value appears in the failure toast.
                if (integer == 201 || integer == 200) {
                    Toast.makeText(getActivity(), "MRIR Item Saved!",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "Failed to Save MRIR Item!, Response: " + integer, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        String url = MMMrirUrls.addMrirItemUrl(getContext(), projectId);
        postAsyncTask.execute(url);
    }

    /**
     * A single-method test used by filter to pick matching list entries.
     */
    private interface Predicate<T> {
        boolean apply(T type);
    }

    private void setSelectedMatId(){
        Predicate<MaterialCode> predicate = new Predicate<MaterialCode>() {
            @Override
            public boolean apply(MaterialCode type) {
                // Compares against the raw field text without trimming, so a trailing space
                // prevents a match.
                return type.getMatCode1().equals(edtItemCode.getText().toString());
            }
        };

        // When codes repeat, the first one in sorted order supplies the id; no match gives 0.
        this.selectedMatId = this.filter(this.materialCodeItems, predicate).stream()
                .findFirst()
                .map(MaterialCode::getMatId)
                .orElse(0);
    }

    private void setSelectedMtcId(){
        Predicate<MTCMaster> predicate = new Predicate<MTCMaster>() {
            @Override
            public boolean apply(MTCMaster type) {
                return type.getTc_code().equals(edtMtcCode.getText().toString());
            }
        };

        this.selectedMtcId = this.filter(this.mtcItems, predicate).stream()
                .findFirst()
                .map(MTCMaster::getTc_id)
                .orElse(0);
    }

    /**
     * Every value is a string: the ids are turned into text by prefixing "", optional fields may
     * be empty strings, and remarks is always empty.
     */
    private HashMap<String, String> getNewItemHashMap(){
        String mrItem = edtMrItem.getText().toString();
        String poItem = edtPoItem.getText().toString();
        String rcvdQty = edtRcvdQty.getText().toString();
        String acceptQty = edtAcceptQty.getText().toString();
        String excessQty = edtExcessQty.getText().toString();
        String shortageQty = edtShortageQty.getText().toString();
        String damageQty = edtDamageQty.getText().toString();
        String heatNo = edtHeatNo.getText().toString();
        String remarks = "";
        String srnNo = edtSrnNo.getText().toString();

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("mir_id", "" + mirId);
        hashMap.put("mat_id", "" + selectedMatId);
        hashMap.put("po_item", poItem);
        hashMap.put("mr_item", mrItem);
        hashMap.put("rcv_qty", rcvdQty);
        hashMap.put("acpt_qty", acceptQty);
        hashMap.put("exc_qty", excessQty);
        hashMap.put("sh_qty", shortageQty);
        hashMap.put("damag_qty", damageQty);

        hashMap.put("heat_no", heatNo);
        hashMap.put("tc_id", "" + selectedMtcId);
        hashMap.put("remarks", remarks);
        hashMap.put("srn_no", srnNo);



        return hashMap;
    }

    /**
     * A linear scan that returns a new list in the original order; an empty input gives an empty
     * result.
     */
    private static <T> Collection<T> filter(Collection<T> target, Predicate<T> predicate) {
        Collection<T> result = new ArrayList<T>();
        for (T element : target) {
            if (predicate.apply(element)) {
                result.add(element);
            }
        }
        return result;
    }

    /**
     * The callback clears both lists first, so a repeated fetch replaces entries instead of
     * appending them. If parsing throws, the stack trace is printed and no adapter is attached,
     * but items parsed before the failure stay in materialCodeItems.
     */
    private void fetchMaterialCodes() {
        GetAsyncTask getAssets = new GetAsyncTask(getActivity(), result -> {
            this.materialCodeItems.clear();
            this.materialCodes.clear();

            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jObj = jsonArray.getJSONObject(i);
                    MaterialCode materialCode = new MaterialCode();
                    materialCode.updateFromJson(jObj);
                    this.materialCodeItems.add(materialCode);
                }
                // Sorting ignores case, and the string list below is filled afterwards so adapter
                // rows follow the same order.
                this.materialCodeItems.sort((s1, s2) -> s1.getMatCode1().compareToIgnoreCase(s2.getMatCode1()));

                for (MaterialCode code : this.materialCodeItems) {
                    this.materialCodes.add(code.getMatCode1());
                }
                this.itemCodesAdapter = new ArrayAdapter<>(getActivity(), R.layout.autocomplete_simple_blue, this.materialCodes);
                // Suggestions appear only after three characters have been typed.
                edtItemCode.setThreshold(3);
                edtItemCode.setAdapter(this.itemCodesAdapter);
                edtItemCode.setTextColor(Color.BLACK);
                this.itemCodesAdapter.notifyDataSetChanged();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        String url = MaterialCodeServiceUrls.getItemCodesAllUrl(getContext(), projectId);
        // An empty URL skips the request, leaving the list empty so that every save fails the item
        // code check.
        if (!url.isEmpty()) {
            getAssets.execute(url);
        }
    }

    /**
     * Follows the same pattern as fetchMaterialCodes, but fills mtcItems and mtcCodes for the MTC
     * field.
     */
    private void fetchMtcNumbers() {
        GetAsyncTask getAssets = new GetAsyncTask(getActivity(), result -> {
            mtcItems.clear();
            mtcCodes.clear();
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jObj = jsonArray.getJSONObject(i);
                    MTCMaster mtcMaster = new MTCMaster();
                    mtcMaster.updateFromJson(jObj);
                    this.mtcItems.add(mtcMaster);
                }
                this.mtcItems.sort((s1, s2) -> s1.getTc_code().compareToIgnoreCase(s2.getTc_code()));

                for (MTCMaster code : this.mtcItems) {
                    this.mtcCodes.add(code.getTc_code());
                }
                this.mtcCodesAdapter = new ArrayAdapter<>(getActivity(), R.layout.autocomplete_simple_blue, this.mtcCodes);
                edtMtcCode.setThreshold(3);
                edtMtcCode.setAdapter(this.mtcCodesAdapter);
                edtMtcCode.setTextColor(Color.BLACK);
                this.mtcCodesAdapter.notifyDataSetChanged();


            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        String url = MTCServiceUrls.getAllMtcUrl(getContext(), projectId);
        if (!url.isEmpty()) {
            getAssets.execute(url);
        }
    }

    /**
     * The result always carries true, whether or not anything was saved. The pop runs
     * synchronously, and only if the back stack has an entry; otherwise the fragment stays.
     */
    private void closeFragment() {
        Bundle resultBundle = new Bundle();
        resultBundle.putBoolean("SUCCESS_KEY", true);
        getParentFragmentManager().setFragmentResult("Add_new_item", resultBundle);

        if (getParentFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragmentManager().popBackStackImmediate();
        }
    }
}
