/*
 * Lets the user add one item to an existing material transfer and post it to the server. onCreate
 * reads the transfer id and number from the arguments, and onCreateView builds the form once and
 * starts an asynchronous load of the project's material codes into the item-code autocomplete.
 * Save runs checkInputs, which also resolves the typed code to selectedMatId; getNewItemHashMap
 * then reads that field, so validation must run before the map is built. On a 200 or 201 response
 * a fragment result is posted so the items list can refetch.
 */
package com.dranelor.amoghprogress.mat_piping.transfer;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghapiandroid.mat_piping.transfer.MatTransferUrls;
import com.dranelor.amoghapiandroid.url_helper.MaterialCodeServiceUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghapiandroid.web_api.PostAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.mat_piping.MaterialCode;
import com.dranelor.amoghprogress.mat_piping.mrv.MRVAddItemFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MatTransferAddItemFragment extends Fragment implements View.OnClickListener {

    /**
     * Filled from the active project setting in onCreateView and used in both the material-code
     * URL and the add-item URL.
     */
    int projectId = 0;
    /**
     * Transfer this item is added to, read from the "mrv_id" argument and sent as "transf_id".
     */
    int transfId = 0;

    private String wsToken = "";
    private String transfNo = "";
    TextView txtTransNo;
    EditText edtHeatNo, edtBoxNo, edtPaintCode, edtTopColor, edtQty, edtActualLen;
    Button btnSave, btnBack;
    AutoCompleteTextView edtItemCode;
    ArrayAdapter<String> itemCodesAdapter;
    /**
     * Material id matched from the typed code; 0 means no match and blocks saving.
     */
    int selectedMatId = 0;
    /**
     * Kept index-aligned with materialCodes: both are rebuilt together from the same sorted rows
     * on each fetch.
     */
    List<MaterialCode> materialCodeItems = new ArrayList<>();
    /**
     * Plain code strings that back the autocomplete adapter.
     */
    List<String> materialCodes = new ArrayList<>();

    /**
     * Cached so that returning from the back stack shows the same view with its typed values, and
     * the material codes are not fetched again.
     */
    View fragmentView = null;

    /**
     * Stores the id and number under "mrv_id" and "mrv_no", the keys onCreate reads back.
     */
    public static MatTransferAddItemFragment newInstance(int id, String no) {
        MatTransferAddItemFragment fragment = new MatTransferAddItemFragment();
        Bundle args = new Bundle();
        args.putInt("mrv_id", id);
        args.putString("mrv_no", no);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, transfId stays 0 and transfNo stays "".
        Bundle args = getArguments();
        if (args != null) {
            transfId = args.getInt("mrv_id");
            transfNo = args.getString("mrv_no");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (fragmentView != null)
            return fragmentView;

        FragmentActivity activity = this.getActivity();
        fragmentView = inflater.inflate(R.layout.fragment_mat_transfer_add_item, container, false);

        // Must be set before fetchMaterialCodes runs, because the code-list URL is built from
        // projectId.
        this.projectId = SettingsUtility.getProject(getActivity()).projectId;

        wsToken = SettingsUtility.getWebServiceToken(getActivity());

        if (activity instanceof ActiveDeviceActivity) {
            ((ActiveDeviceActivity) activity).setActionBarTitle(transfNo);
        }

        txtTransNo = fragmentView.findViewById(R.id.txtTransNo);
        txtTransNo.setText(transfNo);

        edtItemCode = fragmentView.findViewById(R.id.edtItemCode);
        // The fetch is asynchronous, so until its callback runs the code lists are empty and any
        // typed code fails validation.
        fetchMaterialCodes();

        edtHeatNo = fragmentView.findViewById(R.id.edtHeatNo);
        edtBoxNo = fragmentView.findViewById(R.id.edtBoxNo);
        edtPaintCode = fragmentView.findViewById(R.id.edtPaintCode);
        edtTopColor = fragmentView.findViewById(R.id.edtTopColor);
        edtQty = fragmentView.findViewById(R.id.edtQty);
        edtActualLen = fragmentView.findViewById(R.id.edtActualLen);

        btnSave = fragmentView.findViewById(R.id.btnSave);
        btnBack = fragmentView.findViewById(R.id.btnBack);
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
            // With an empty back stack the Back button does nothing.
            if (this.getParentFragmentManager().getBackStackEntryCount() > 0) {
                this.getParentFragmentManager().popBackStackImmediate();
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, which shows a toast and returns false.
     * Heat number, box number, paint code and top colour are optional and may be sent empty.
     */
    private Boolean checkInputs() {
        if (TextHelper.isNullOrEmptyOrSpace(edtItemCode.getText().toString())) {
            Toast.makeText(getContext(), "Item Code not found!", Toast.LENGTH_LONG).show();
            return false;
        }

        // Resolved here rather than on selection, so a code typed by hand is accepted only if it
        // exactly equals a loaded code. For example, if "P-100" is loaded and the user types
        // "p-100", no row matches, selectedMatId becomes 0 and the toast shows.
        setSelectedMatId();
        if (selectedMatId <= 0) {
            Toast.makeText(getContext(), "Item Code not found!", Toast.LENGTH_LONG).show();
            return false;
        }

        if (TextHelper.isNullOrEmptyOrSpace(edtQty.getText().toString())) {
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
        if (!checkInputs())
            return;

        // Built after checkInputs so that selectedMatId holds the id just matched.
        HashMap<String, String> postDataParams = getNewItemHashMap();

        PostAsyncTask postTask = new PostAsyncTask(getActivity(), postDataParams, result -> {
            try {
                // Both 200 and 201 count as success. Any other status is shown to the user as its
                // number.
                if (result == 200 || result == 201) {
                    // The items list fetches again when it is shown.
                    getParentFragmentManager().setFragmentResult(MatTransferItemsFragment.ADD_ITEM_REQUEST_CODE, new Bundle());
                    Toast.makeText(getActivity(), "MR Item Saved!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "Failed to Save MRV Item!, Response: " + result, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });

        String url = MatTransferUrls.addtemUrl(getContext(), projectId);
        postTask.execute(url);
    }

    private void setSelectedMatId() {
        // Match the typed item code against the loaded material codes
        MRVAddItemFragment.Predicate<MaterialCode> byIdPredicate = new MRVAddItemFragment.Predicate<MaterialCode>() {
            @Override
            public boolean apply(MaterialCode matCode) {
                // A case-sensitive comparison of the whole field text, with no trimming, so a
                // trailing space prevents a match.
                return matCode.getMatCode1().equals(edtItemCode.getText().toString());
            }
        };

        // Takes the first matching row in sorted order. When no row matches, orElse(0) leaves the
        // id at 0.
        selectedMatId = filter(materialCodeItems, byIdPredicate).stream().findFirst().map(row -> row.getMatId()).orElse(0);
    }

    /**
     * Every value is sent as a string. The ids are turned into text by concatenating them with "".
     * Quantity and length go as typed, without numeric parsing here.
     */
    private HashMap<String, String> getNewItemHashMap() {
        HashMap<String, String> req = new HashMap<String, String>();
        req.put("transf_id", "" + transfId);
        req.put("mat_id", "" + selectedMatId);
        req.put("heat_no", edtHeatNo.getText().toString());
        req.put("no_of_pcs", edtQty.getText().toString());
        req.put("pipe_len", edtActualLen.getText().toString());
        req.put("box_no", edtBoxNo.getText().toString());
        req.put("paint_code", edtPaintCode.getText().toString());
        req.put("top_color", edtTopColor.getText().toString());
        req.put("remarks", "");
        return req;
    }

    public interface Predicate<T> {
        boolean apply(T type);
    }

    /**
     * Returns a new list of the matching elements in iteration order and leaves the target
     * unchanged.
     */
    public static <T> Collection<T> filter(Collection<T> target, MRVAddItemFragment.Predicate<T> predicate) {
        Collection<T> result = new ArrayList<T>();
        for (T element : target) {
            if (predicate.apply(element)) {
                result.add(element);
            }
        }
        return result;
    }

    private void fetchMaterialCodes() {
        GetAsyncTask getAsyncTask = new GetAsyncTask(getActivity(), result -> {
            // Both lists are cleared before parsing so a repeated fetch cannot duplicate rows. If
            // parsing fails partway, the rows read before the failure remain.
            materialCodeItems.clear();
            materialCodes.clear();
            try {
                JSONArray jsonArray = new JSONArray(result);

                for (int i = 0; i < jsonArray.length(); i++) {
                    MaterialCode row = new MaterialCode();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    row.updateFromJson(jsonObject);
                    materialCodeItems.add(row);
                }

                // Sorting happens before the string list is built, which keeps materialCodes in
                // the same order as materialCodeItems.
                materialCodeItems.sort((row1, row2) -> row1.getMatCode1().compareToIgnoreCase(row2.getMatCode1()));

                for (MaterialCode row : materialCodeItems) {
                    materialCodes.add(row.getMatCode1());
                }

                itemCodesAdapter = new ArrayAdapter<String>(getActivity(), R.layout.autocomplete_simple_blue, materialCodes);
                // Suggestions start appearing once three characters have been typed.
                edtItemCode.setThreshold(3);
                edtItemCode.setAdapter(itemCodesAdapter);
                edtItemCode.setTextColor(Color.BLACK);
                itemCodesAdapter.notifyDataSetChanged();

            } catch (Exception ex) {
                ex.printStackTrace();
                // The fragment may be detached by the time the response arrives, and then no toast
                // is shown.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Failed to load Item Codes!", Toast.LENGTH_LONG).show();
                }
            }
        });

        String url = MaterialCodeServiceUrls.getItemCodesAllUrl(getContext(), projectId);
        // With an empty URL no request is made, the callback never runs, and the code lists stay
        // empty.
        if (!url.isEmpty()) {
            getAsyncTask.execute(url);
        }
    }
}
