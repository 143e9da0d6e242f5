/*
 * Provides a form for adding one MRIR item to the record whose id and number arrive as arguments,
 * and for posting that item to the server. onCreate reads the arguments and routes system back to
 * closeFragment. onCreateView inflates the layout once, reads the project and token from settings,
 * binds the views and starts two asynchronous GETs. Those GETs fill the material-code and MTC
 * lookup lists and their autocomplete adapters. Save runs checkInputs, which turns the typed codes
 * into ids by looking them up in those lists, then builds a string map and POSTs it. The Back
 * button and system back both go through closeFragment, which publishes a result and pops the back
 * stack.
 */
package com.dranelor.amoghprogress.mat_piping.mrir;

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
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghapiandroid.mat_piping.mrir.MrirUrls;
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

public class MRIRAddItemFragment extends Fragment implements View.OnClickListener {
    /**
     * projectId is filled from settings in onCreateView. mirId comes from the "mrv_id" argument
     * and stays 0 when there are no arguments.
     */
    int projectId = 0, mirId = 0;
    private String wsToken = "";
    private String mirNumber = "";

    TextView txtTransNo;
    EditText edtMrItem, edtPoItem, edtHeatNo, edtExcessQty, edtShortageQty, edtDamageQty, edtRcvdQty,
            edtAcceptQty, edtSrnNo;
    AutoCompleteTextView edtItemCode, edtMtcCode;
    /**
     * selectedMatId is set only by setSelectedMatId during checkInputs and is sent as mat_id. A
     * value of 0 means the typed code matched nothing.
     */
    int selectedMatId = 0;
    /**
     * materialCodeItems and materialCodes are parallel lists in the same sorted order. The adapter
     * wraps materialCodes itself, so both lists are cleared and refilled in place.
     */
    List<MaterialCode> materialCodeItems = new ArrayList<>();
    List<String> materialCodes = new ArrayList<>();
    ArrayAdapter<String> itemCodesAdapter;

    /**
     * selectedMtcId is 0 when the MTC text is empty or unmatched. checkInputs does not reject that
     * case, so 0 is posted as tc_id.
     */
    int selectedMtcId = 0;
    List<MTCMaster> mtcItems = new ArrayList<>();
    List<String> mtcCodes = new ArrayList<>();
    ArrayAdapter<String> mtcCodesAdapter;

    Button btnSave, btnBack;

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     *
     * @return A new instance of fragment MRIRAddItemFragment.
     */
    public static MRIRAddItemFragment newInstance(int material_code_ID, String mrv_no) {
        // The int is stored under "mrv_id" and the string under "mrv_no", which are the keys
        // onCreate reads back into mirId and mirNumber.
        MRIRAddItemFragment fragment = new MRIRAddItemFragment();
        Bundle args = new Bundle();
        args.putInt("mrv_id", material_code_ID);
        args.putString("mrv_no", mrv_no);
        fragment.setArguments(args);
        return fragment;
    }

    public MRIRAddItemFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, mirId stays 0 and mirNumber stays "", and these values are then shown
        // as the title and transaction number.
        if (getArguments() != null) {
            mirId = getArguments().getInt("mrv_id");
            mirNumber = getArguments().getString("mrv_no");
        }

        // Handle back button press
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                closeFragment();
            }
        };
        // Passing this fragment as the lifecycle owner keeps the callback active only while the
        // fragment is started, and removes it when the fragment is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * The view is cached so that a later onCreateView call, such as on return from the back stack,
     * reuses it without refetching and keeps the typed values.
     */
    View fragmentView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The title is set before the cache check, so it is restored even when the cached view is
        // returned.
        FragmentActivity activity = getActivity();
        if (activity instanceof ActiveDeviceActivity) {
            ((ActiveDeviceActivity) activity).setActionBarTitle(mirNumber);
        }

        if (fragmentView != null) {
            return fragmentView;
        }

        fragmentView = inflater.inflate(R.layout.fragment_mrir_add_item, container, false);
        // projectId must be read before the fetches below, because both request URLs are built
        // from it.
        projectId = SettingsUtility.getProject(getActivity()).projectId;
        wsToken = SettingsUtility.getWebServiceToken(getActivity());

        // The views must be bound before the fetches start, because their callbacks write to
        // edtItemCode and edtMtcCode.
        findUiViews();

        txtTransNo.setText(mirNumber);

        fetchMaterialCodes();
        fetchMtcNumbers();

        btnSave.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        return fragmentView;
    }

    private void findUiViews() {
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
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnSave) {
            saveToServer();
        } else if (id == R.id.btnBack) {
            closeFragment();
        }
    }

    private Boolean checkInputs() {
        // An empty item code is rejected before the lookup runs, so the lookup only sees non-blank
        // text.
        if (TextHelper.isNullOrEmptyOrSpace(edtItemCode.getText().toString())) {
            Toast.makeText(getContext(), "Item Code not found!", Toast.LENGTH_LONG).show();
            return false;
        }

        // Ids are resolved from the current text on every save. The match is exact and
        // case-sensitive, so typing "abc" when the list holds "ABC" gives 0 and the same "Item
        // Code not found!" message.
        setSelectedMatId();
        setSelectedMtcId();

        if (selectedMatId <= 0) {
            Toast.makeText(getContext(), "Item Code not found!", Toast.LENGTH_LONG).show();
            return false;
        }
        // Only the item code, MIR item, PO item, received qty and accepted qty are required. Heat
        // number, excess, shortage, damage, SRN and MTC are sent as typed, possibly empty.
        if (TextHelper.isNullOrEmptyOrSpace(edtMrItem.getText().toString().trim())) {
            Toast.makeText(getContext(), "MIR Item not found!", Toast.LENGTH_LONG).show();
            return false;
        }
        if (TextHelper.isNullOrEmptyOrSpace(edtPoItem.getText().toString().trim())) {
            Toast.makeText(getContext(), "PO Item not found!", Toast.LENGTH_LONG).show();
            return false;
        }
        if (TextHelper.isNullOrEmptyOrSpace(edtRcvdQty.getText().toString().trim())) {
            Toast.makeText(getContext(), "Received Qty not found!", Toast.LENGTH_LONG).show();
            return false;
        }
        if (TextHelper.isNullOrEmptyOrSpace(edtAcceptQty.getText().toString().trim())) {
            Toast.makeText(getContext(), "Accepted Qty not found!", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    private void saveToServer() {
        if (!checkInputs()) {
            return;
        }

        // The map must be built after checkInputs, because it reads the ids that checkInputs just
        // set.
        HashMap<String, String> itemHashMap = getNewItemHashMap();
        PostAsyncTask postAsyncTask = new PostAsyncTask(getActivity(), itemHashMap,
                status -> {
                    try {
                        if (status == 200 || status == 201) {
                            Toast.makeText(getActivity(), "MRIR Item Saved!",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "Failed to Save MRIR Item!, Response: " + status,
                                    Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
        // The URL is built only from projectId. mirId travels in the body as mir_id.
        postAsyncTask.execute(MrirUrls.addMrirItemUrl(getContext(), projectId));

    }

    private void setSelectedMatId() {
        // Filters to every exact match and keeps the first one. With duplicate codes, the earliest
        // in the sorted list wins, and text with a trailing space matches nothing.
        MaterialCode selectedMaterialCode = filter(materialCodeItems,
                new Predicate<MaterialCode>() {
                    @Override
                    public boolean apply(MaterialCode input) {
                        return input.getMatCode1().equals(edtItemCode.getText().toString());
                    }
                }).stream().findFirst().orElse(null);

        if (selectedMaterialCode != null) {
            selectedMatId = selectedMaterialCode.getMatId();
        } else {
            selectedMatId = 0;
        }
    }

    private void setSelectedMtcId() {
        MTCMaster selectedMTCMaster = filter(mtcItems,
                new Predicate<MTCMaster>() {
                    @Override
                    public boolean apply(MTCMaster input) {
                        return input.getTc_code().equals(edtMtcCode.getText().toString());
                    }
                }).stream().findFirst().orElse(null);

        if (selectedMTCMaster != null) {
            selectedMtcId = selectedMTCMaster.getTc_id();
        } else {
            selectedMtcId = 0;
        }
    }

    /**
     * Every value is a string. Unmatched ids become "0", empty fields become "", and remarks is
     * always sent empty.
     */
    private HashMap<String, String> getNewItemHashMap() {
        HashMap<String, String> newItemHashMap = new HashMap<>();

        newItemHashMap.put("mir_id", "" + mirId);
        newItemHashMap.put("mat_id", "" + selectedMatId);
        newItemHashMap.put("po_item", "" + edtPoItem.getText().toString());
        newItemHashMap.put("mir_item", "" + edtMrItem.getText().toString());
        newItemHashMap.put("rcv_qty", "" + edtRcvdQty.getText().toString());
        newItemHashMap.put("acpt_qty", "" + edtAcceptQty.getText().toString());
        newItemHashMap.put("exc_qty", "" + edtExcessQty.getText().toString());
        newItemHashMap.put("sh_qty", "" + edtShortageQty.getText().toString());
        newItemHashMap.put("damag_qty", "" + edtDamageQty.getText().toString());
        newItemHashMap.put("heat_no", "" + edtHeatNo.getText().toString());
        newItemHashMap.put("tc_id", "" + selectedMtcId);
        newItemHashMap.put("remarks", "");
        newItemHashMap.put("srn_no", "" + edtSrnNo.getText().toString());

        return newItemHashMap;
    }

    /**
     * A minimal single-method test used by filter to select matching entries.
     */
    private interface Predicate<T> {
        boolean apply(T type);
    }

    /**
     * Returns a new list of the matching elements in their original order, leaving target
     * untouched. For codes [A, B, A] and a test for A, the result is [A, A].
     */
    private static <T> Collection<T> filter(Collection<T> target,
                                            Predicate<T> predicate) {
        Collection<T> result = new ArrayList<>();
        for (T element : target) {
            if (predicate.apply(element)) {
                result.add(element);
            }
        }
        return result;
    }

    private void fetchMaterialCodes() {
        GetAsyncTask getAsyncTask = new GetAsyncTask(getActivity(), stringResponse -> {
            // Both lists are cleared first so that a repeated response does not duplicate entries.
            // If parsing fails partway, they keep the entries parsed so far, while the earlier
            // adapter stays attached.
            materialCodeItems.clear();
            materialCodes.clear();
            try {
                JSONArray jsonArray = new JSONArray(stringResponse);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemObject = jsonArray.getJSONObject(i);
                    MaterialCode newItem = new MaterialCode();
                    newItem.updateFromJson(itemObject);
                    materialCodeItems.add(newItem);
                }

                // Sorting before the codes are copied makes the suggestions case-insensitively
                // alphabetical, and it fixes which duplicate setSelectedMatId finds first.
                materialCodeItems.sort((obj1, obj2) ->
                        obj1.getMatCode1().compareToIgnoreCase(obj2.getMatCode1()));

                for (MaterialCode item : materialCodeItems) {
                    materialCodes.add(item.getMatCode1());
                }

                // A new adapter is built on each response over the shared materialCodes list.
                itemCodesAdapter = new ArrayAdapter<String>(getActivity(),
                        R.layout.autocomplete_simple_blue, materialCodes);

                // Suggestions appear once three characters are typed, for example after "PIP" but
                // not after "PI".
                edtItemCode.setThreshold(3);
                edtItemCode.setAdapter(itemCodesAdapter);
                edtItemCode.setTextColor(Color.BLACK);

                itemCodesAdapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
                // getActivity is null when the fragment has been detached before the response
                // arrives, and then the toast is skipped.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Failed to load Item Codes!",
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        String url = MaterialCodeServiceUrls.getItemCodesAllUrl(getContext(), projectId);
        // With an empty URL no request is made, the lists stay empty, and every item code then
        // fails the lookup in checkInputs.
        if (!url.isEmpty()) {
            getAsyncTask.execute(url);
        }
    }

    /**
     * Mirrors fetchMaterialCodes for MTC entries, filling mtcItems and mtcCodes sorted by tc code
     * and binding edtMtcCode with the same three-character threshold.
     */
    private void fetchMtcNumbers() {
        GetAsyncTask getAsyncTask = new GetAsyncTask(getActivity(), stringResponse -> {
            mtcItems.clear();
            mtcCodes.clear();
            try {
                JSONArray jsonArray = new JSONArray(stringResponse);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemObject = jsonArray.getJSONObject(i);
                    MTCMaster newItem = new MTCMaster();
                    newItem.updateFromJson(itemObject);
                    mtcItems.add(newItem);
                }

                mtcItems.sort((obj1, obj2) ->
                        obj1.getTc_code().compareToIgnoreCase(obj2.getTc_code()));

                for (MTCMaster item : mtcItems) {
                    mtcCodes.add(item.getTc_code());
                }

                mtcCodesAdapter = new ArrayAdapter<String>(getActivity(),
                        R.layout.autocomplete_simple_blue, mtcCodes);

                edtMtcCode.setThreshold(3);
                edtMtcCode.setAdapter(mtcCodesAdapter);
                edtMtcCode.setTextColor(Color.BLACK);

                mtcCodesAdapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Failed to load MTC Codes!",
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        String url = MTCServiceUrls.getAllMtcUrl(getContext(), projectId);

        if (!url.isEmpty()) {
            getAsyncTask.execute(url);
        }
    }

    /**
     * Runs for both the Back button and system back. SUCCESS_KEY is always true, whether or not
     * anything was saved.
     */
    private void closeFragment() {
        // Prepare data to send back to the first fragment
        Bundle result = new Bundle();
        result.putBoolean("SUCCESS_KEY", true); // Data to be sent back

        // Send result back to the first fragment
        getParentFragmentManager().setFragmentResult("Add_new_item", result); // "Add_new_item" is the request key

        // The fragment is popped only when the parent back stack has entries. Otherwise the result
        // is still delivered but this fragment stays on screen, and popBackStackImmediate removes
        // it synchronously.
        if (getParentFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragmentManager().popBackStackImmediate();
        }
    }
}
