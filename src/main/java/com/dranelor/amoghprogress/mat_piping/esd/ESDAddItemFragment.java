/*
 * Shows a form for adding one line item to an existing ESD record and posts it to the server; the
 * record is identified by the id, number and source passed through newInstance. On first view
 * creation the code reads the project and token settings and builds five category radio buttons.
 * It also fetches the project's material codes into a sorted list that feeds the item-code
 * autocomplete. Save validates the fields, resolves the typed item code to a material id against
 * that fetched list, then posts a string map. The Back button and the system back press both
 * publish a fragment result and pop the back stack.
 */
package com.dranelor.amoghprogress.mat_piping.esd;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dranelor.amoghapiandroid.esd.EsdUrls;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghapiandroid.url_helper.MaterialCodeServiceUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghapiandroid.web_api.PostAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.mat_piping.MaterialCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ESDAddItemFragment extends Fragment implements View.OnClickListener {
    /**
     * Single-letter codes sent as excp_flg; setSelectedEsdCategory maps radio positions 0 to 4
     * onto these in the order declared here.
     */
    private static final String TYPE_NONE = "N";
    private static final String TYPE_EXCESS = "E";
    private static final String TYPE_SHORTAGE = "S";
    private static final String TYPE_DAMAGE = "D";
    private static final String TYPE_REJECT = "R";


    /**
     * Labels shown on the radio buttons; addEsdCategoryItems pairs each label with the code of the
     * same category.
     */
    private static final String TYPE_NONE_NAME = "NONE";
    private static final String TYPE_EXCESS_NAME = "EXCESS";
    private static final String TYPE_SHORTAGE_NAME = "SHORTAGE";
    private static final String TYPE_DAMAGE_NAME = "DAMAGE";
    private static final String TYPE_REJECT_NAME = "REJECT/NCR";
    RadioGroup radioGroup;

    TextView txtTransNo;
    EditText edtMrItem;
    EditText edtPoItem;
    EditText edtEsdQty;

    AutoCompleteTextView edtItemCode;
    EditText edtHeatNo;
    Button btnSave;
    Button btnBack;
    ArrayAdapter<String> itemCodesAdapter;

    int projectId = 0;
    int esdId = 0;
    String wsToken = "";
    String esdNumber = "";
    String esdSource = "";

    /**
     * Starts as TYPE_NONE, so an item saved without touching the radio group is sent with excp_flg
     * N.
     */
    String selectedEsdCategory = TYPE_NONE;
    /**
     * Material id resolved from the typed item code by setSelectedMatId just before each save; 0
     * means no match and blocks saving.
     */
    int selectedMatId = 0;

    /**
     * Filled by fetchMaterialCodes and kept sorted by code; materialCodes holds the same codes in
     * the same order as plain strings for the autocomplete adapter.
     */
    List<MaterialCode> materialCodeItems = new ArrayList<>();
    List<String> materialCodes = new ArrayList<>();

    /**
     * Holds the inflated layout across view recreations; when it is set, onCreateView returns it
     * as is, skipping setup and the material-code fetch, so typed values survive a return to this
     * fragment.
     */
    View fragmentView = null;

    /**
     * onCreate reads back exactly these keys, so renaming one here needs the same change there.
     */
    public static ESDAddItemFragment newInstance(int esdId, String esdNumber, String esdSource) {
        ESDAddItemFragment fragment = new ESDAddItemFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("mrv_id", esdId);
        bundle.putString("mrv_no", esdNumber);
        bundle.putString("esd_source", esdSource);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults of 0 and empty strings.
        if (getArguments() != null) {
            esdId = getArguments().getInt("mrv_id");
            esdNumber = getArguments().getString("mrv_no");
            esdSource = getArguments().getString("esd_source");
        }

        // Handle Back Press locally
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                closeFragment();
            }
        };
        // Registered with this fragment as lifecycle owner, so the callback intercepts back
        // presses only while the fragment is started. It is created enabled, so each such press is
        // consumed here and takes the same path as the Back button.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cached view already carries its listeners, adapter and typed text from the first
        // creation, so nothing below runs twice.
        if (fragmentView != null) {
            return fragmentView;
        }
        FragmentActivity activity = getActivity();

        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.fragment_esd_add_item, container, false);


        // projectId is needed both for the material-code URL and for the save URL.
        projectId = SettingsUtility.getProject(getActivity()).projectId;
        wsToken = SettingsUtility.getWebServiceToken(getActivity());
        // Must run before anything below, since the text, radio-group and autocomplete calls all
        // use the views it assigns.
        findUiViews();
        txtTransNo.setText(esdNumber);

        if (activity instanceof ActiveDeviceActivity) {
            ((ActiveDeviceActivity) activity).setActionBarTitle(esdNumber);
        }
        addEsdCategoryItems();
        // The fetch is asynchronous: until the response arrives materialCodeItems is empty, so a
        // save in that window fails with Item Code not found.
        fetchMaterialCodes();

        btnSave.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        // set listener for  RadioGroup
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkId) {
                // Method to check which radio button is clicked
                RadioButton radioButton = (RadioButton) group.findViewById(checkId);
                // Position of the checked button among the group's children; e.g. checking
                // SHORTAGE, the third button added, gives index 2 and code S.
                int index = radioGroup.indexOfChild(radioButton);
                setSelectedEsdCategory(index);

            }
        });

        return fragmentView;
    }

    private void findUiViews() {
        radioGroup = fragmentView.findViewById(R.id.radioGroup);
        txtTransNo = fragmentView.findViewById(R.id.txtTransNo);
        edtMrItem = fragmentView.findViewById(R.id.edtMrItem);
        edtPoItem = fragmentView.findViewById(R.id.edtPoItem);
        edtEsdQty = fragmentView.findViewById(R.id.edtEsdQty);
        edtItemCode = fragmentView.findViewById(R.id.edtItemCode);
        edtHeatNo = fragmentView.findViewById(R.id.edtHeatNo);
        btnSave = fragmentView.findViewById(R.id.btnSave);
        btnBack = fragmentView.findViewById(R.id.btnBack);
    }


    /**
     * Indexes outside 0 to 4 leave the previous code in place. The mapping depends on
     * addEsdCategoryItems adding buttons in this same order, so reordering one without the other
     * sends a different flag.
     */
    private void setSelectedEsdCategory(int index) {
        if (index == 0) {
            selectedEsdCategory = TYPE_NONE;
        } else if (index == 1) {
            selectedEsdCategory = TYPE_EXCESS;
        } else if (index == 2) {
            selectedEsdCategory = TYPE_SHORTAGE;
        } else if (index == 3) {
            selectedEsdCategory = TYPE_DAMAGE;
        } else if (index == 4) {
            selectedEsdCategory = TYPE_REJECT;
        }
    }

    private void addEsdCategoryItems() {
        addEsdCategory(TYPE_NONE, TYPE_NONE_NAME);
        addEsdCategory(TYPE_EXCESS, TYPE_EXCESS_NAME);
        addEsdCategory(TYPE_SHORTAGE, TYPE_SHORTAGE_NAME);
        addEsdCategory(TYPE_DAMAGE, TYPE_DAMAGE_NAME);
        addEsdCategory(TYPE_REJECT, TYPE_REJECT_NAME);
    }

    /**
     * The category is later recovered from the button's position in the group, not from typeCode.
     */
    private void addEsdCategory(String typeCode, String typeName) {
        // add the created radio button dynamically
        RadioButton radioButton = new RadioButton(getActivity());
        radioButton.setText(typeName);
        radioGroup.addView(radioButton);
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
     * Checks run in a fixed order and stop at the first failure, with a toast naming that field.
     * Through setSelectedMatId the item-code check also updates selectedMatId, which
     * getNewItemHashMap then reads.
     */
    private Boolean checkInputs() {
        Boolean result = false;

        if (TextHelper.isNullOrEmptyOrSpace(edtItemCode.getText().toString())) {
            Toast.makeText(getContext(), "Item Code not found!", Toast.LENGTH_LONG).show();
            return result;
        }

        // A non-blank code that matches no fetched material, or any code while the list is still
        // loading, leaves selectedMatId at 0 and shows the same message as a blank code.
        setSelectedMatId();
        if (selectedMatId <= 0) {
            Toast.makeText(getContext(), "Item Code not found!", Toast.LENGTH_LONG).show();
            return result;
        }

        if (TextHelper.isNullOrEmptyOrSpace(edtMrItem.getText().toString().trim())) {
            Toast.makeText(getContext(), "MIR Item not found!", Toast.LENGTH_LONG).show();
            return result;
        }

        if (TextHelper.isNullOrEmptyOrSpace(edtPoItem.getText().toString().trim())) {
            Toast.makeText(getContext(), "PO Item not found!", Toast.LENGTH_LONG).show();
            return result;
        }

        if (TextHelper.isNullOrEmptyOrSpace(edtHeatNo.getText().toString().trim())) {
            Toast.makeText(getContext(), "Heat Number not found!", Toast.LENGTH_LONG).show();
            return result;
        }

        return true;
    }

    private void saveToServer() {
        if (!checkInputs()) {
            return;
        }

        // Save to Server
        HashMap<String, String> dataHashmap = getNewItemHashMap();
        // The callback receives only the HTTP status: 200 and 201 count as saved, and any other
        // value is shown in the failure toast. The form stays open and keeps its values either
        // way.
        new PostAsyncTask(getActivity(), dataHashmap, resultCode -> {
            try {
                if (resultCode == 200 || resultCode == 201) {
                    Toast.makeText(getActivity(), "MRIR Item Saved!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "Failed to Save MRIR Item!, Response: " + resultCode, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).execute(EsdUrls.addEsdItemUrl(getContext(), projectId));
    }

    private interface Predicate<T> {
        boolean apply(T type);
    }

    /**
     * Compares the autocomplete text with equals against getMatCode1, so case and surrounding
     * spaces must match; e.g. typed abc-1 does not match ABC-1. With duplicate codes the first one
     * in the sorted list wins, and no match yields 0.
     */
    private void setSelectedMatId() {
        Predicate<MaterialCode> predicate = new Predicate<MaterialCode>() {
            @Override
            public boolean apply(MaterialCode type) {
                return type.getMatCode1().equals(edtItemCode.getText().toString());
            }
        };

        selectedMatId = filter(materialCodeItems, predicate).stream()
                .findFirst()
                .map(m -> m.getMatId())
                .orElse(0);
    }


    /**
     * All values are strings: ids become text by concatenation, e.g. esdId 15 is sent as 15, and
     * edit-text contents are sent untrimmed; remarks is always empty.
     */
    private HashMap<String, String> getNewItemHashMap() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("excp_id", "" + esdId);
        hashMap.put("mat_id", "" + selectedMatId);
        hashMap.put("excp_flg", selectedEsdCategory);
        hashMap.put("po_item", edtPoItem.getText().toString());
        hashMap.put("mir_item", edtMrItem.getText().toString());
        hashMap.put("heat_no", edtHeatNo.getText().toString());
        hashMap.put("excp_qty", edtEsdQty.getText().toString());
        hashMap.put("esd_source", esdSource);
        hashMap.put("remarks", "");
        return hashMap;
    }


    /**
     * Returns a new list of the elements the predicate accepts, in source order; an empty source
     * gives an empty list.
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
     * Both lists are cleared at the start of the callback, so a refetch replaces entries rather
     * than appending them. Records are sorted case-insensitively by code and copied into
     * materialCodes. A new adapter with threshold 3 is attached, so suggestions appear only after
     * three typed characters. A parse error is logged and toasted only while the fragment still
     * has a context.
     */
    private void fetchMaterialCodes() {
        GetAsyncTask getResult = new GetAsyncTask(getActivity(), webResponse -> {
            materialCodeItems.clear();
            materialCodes.clear();
            try {

                JSONArray jsonArray = new JSONArray(webResponse);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    MaterialCode matRecord = new MaterialCode();
                    matRecord.updateFromJson(jsonObject);
                    materialCodeItems.add(matRecord);
                }

                materialCodeItems.sort((a, b) -> a.getMatCode1().compareToIgnoreCase(b.getMatCode1()));
                for (MaterialCode mc : materialCodeItems) {
                    materialCodes.add(mc.getMatCode1());
                }

                itemCodesAdapter = new ArrayAdapter<String>(getActivity(), R.layout.autocomplete_simple_blue, materialCodes);
                edtItemCode.setThreshold(3);
                edtItemCode.setAdapter(itemCodesAdapter);
                edtItemCode.setTextColor(Color.BLACK);
                itemCodesAdapter.notifyDataSetChanged();

            } catch (Exception ex) {
                ex.printStackTrace();
                if (getContext() != null) {
                    Toast.makeText(getContext(), "Failed to load Item Codes!", Toast.LENGTH_LONG).show();
                }
            }
        });

        String url = MaterialCodeServiceUrls.getItemCodesAllUrl(getContext(), projectId);
        // An empty URL skips the request entirely; both lists then stay empty and every save is
        // rejected.
        if (!url.isEmpty()) {
            getResult.execute(url);
        }
    }


    /**
     * Publishes SUCCESS_KEY true under the request key Add_new_item, whether or not anything was
     * saved. The pop happens only when the back stack has entries; otherwise the fragment stays
     * visible.
     */
    private void closeFragment() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("SUCCESS_KEY", true);
        getParentFragmentManager().setFragmentResult("Add_new_item", bundle);

        if (getParentFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragmentManager().popBackStackImmediate();
        }
    }
}
