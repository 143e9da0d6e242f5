/*
 * Android form fragment that adds one material line to a job card MIV and posts it to the server.
 * The first onCreateView inflates and caches the view, reads project id and token from settings,
 * starts an async load of material codes into the item-code autocomplete, and has
 * SpinnerHelperJobcardMiv fill the revision spinner and revItems. On Save, checkInputs turns the
 * typed code into selectedMatId and the spinner position into selectedRevId, and getNewItemHashMap
 * packs them with the typed fields. A 200 or 201 reply flags the master list fragment to refetch.
 * The code list must finish loading before a save can succeed, since an unmatched code resolves to
 * 0 and is rejected.
 */
package com.dranelor.amoghprogress.mat_piping.JcMiv;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dranelor.amoghapiandroid.JcMiv.JobcardMivRev;
import com.dranelor.amoghapiandroid.JcMiv.JobcardMivUrls;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghapiandroid.url_helper.MaterialCodeServiceUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghapiandroid.web_api.PostAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.mat_piping.MaterialCode;
import com.dranelor.amoghprogress.mat_piping.mrv.MRVAddItemFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobcardMivAddMatFragment extends Fragment implements View.OnClickListener {

    TextView txtTransNo;
    AutoCompleteTextView edtItemCode;
    EditText edtQty;
    EditText edtPipePcs;
    Spinner spnMivRev;
    EditText edtHeatNo;
    Button btnSave;
    Button btnBack;
    int projectId = 0;
    int mivId = 0;
    private  String wsToken = "";
    private String mrvNumber = "";

    /**
     * Stays 0 until setSelectedMatId finds a loaded code equal to the typed text; 0 means no
     * match.
     */
    int selectedMatId = 0;
    /**
     * Holds the same entries in the same order as materialCodes once a fetch finishes, because
     * materialCodes is rebuilt from this list after sorting.
     */
    ArrayList<MaterialCode> materialCodeItems = new ArrayList<>();
    ArrayList<String> materialCodes = new ArrayList<>();
    ArrayAdapter<String> itemCodesAdapter;
    /**
     * Set in checkInputs from revItems at the spinner's selected position.
     */
    int selectedRevId = 0;
    ArrayList<JobcardMivRev> revItems = new ArrayList<>();

    /**
     * Null until setMasterFragment is called, and the referent may be gone later, so each use
     * checks both.
     */
    private WeakReference<JobcardMivMatsFragment> mivMatsFragment = null;

    public void setMasterFragment(JobcardMivMatsFragment ref) {
        mivMatsFragment = new WeakReference<>(ref);
    }

    /**
     * Kept after the first inflation so later onCreateView calls return the same view with its
     * typed inputs and loaded lists.
     */
    View fragmentView = null;

    /**
     * onCreate reads back the "mrv_id" and "mrv_no" keys, and the id is later posted as issue_id.
     */
    public static JobcardMivAddMatFragment newInstance(int jcId, String transNo) {
        JobcardMivAddMatFragment fragment = new JobcardMivAddMatFragment();
        Bundle args = new Bundle();
        args.putInt("mrv_id", jcId);
        args.putString("mrv_no", transNo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments mivId stays 0 and mrvNumber stays empty; a bundle without "mrv_no"
        // makes mrvNumber null.
        Bundle bundle = getArguments();
        if(bundle != null) {
            mivId = bundle.getInt("mrv_id");
            mrvNumber = bundle.getString("mrv_no");
        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on every onCreateView, so the title is reset even when the cached view is returned.
        FragmentActivity activity = getActivity();
        if (activity instanceof ActiveDeviceActivity) {
            ActiveDeviceActivity deviceActivity = (ActiveDeviceActivity)activity;
            deviceActivity.setActionBarTitle(mrvNumber);
        }

        // A cached view is returned as it is, skipping the settings reads and both fetches, after
        // the master fragment is flagged to reload.
        if (fragmentView != null) {
            JobcardMivMatsFragment master = mivMatsFragment != null ? mivMatsFragment.get() : null;
            if (master != null) {
                master.setNeedsFetchData();
            }
            return fragmentView;
        }
        fragmentView = inflater.inflate(R.layout.fragment_jobcard_miv_add_mat, container, false);
        projectId = SettingsUtility.getProject(getActivity()).projectId;
        wsToken = SettingsUtility.getWebServiceToken(getActivity());


        txtTransNo = (TextView)fragmentView.findViewById(R.id.txtTransNo);
        txtTransNo.setText(mrvNumber);
        edtItemCode = (AutoCompleteTextView)fragmentView.findViewById(R.id.edtItemCode);
        // The fetch runs asynchronously, and its callback uses edtItemCode, which is already
        // assigned at this point.
        fetchMaterialCodes();

        edtQty = (EditText) fragmentView.findViewById(R.id.edtRcvdQty);
        edtPipePcs = (EditText) fragmentView.findViewById(R.id.edtActualLen);
        spnMivRev = (Spinner)fragmentView.findViewById(R.id.spnMivRev);
        edtHeatNo = (EditText) fragmentView.findViewById(R.id.edtHeatNo);

        btnSave = (Button) fragmentView.findViewById(R.id.btnSave);
        btnBack = (Button)fragmentView.findViewById((R.id.btnBack));

        btnSave.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        // checkInputs uses the spinner position as an index into revItems, so the spinner entries
        // and revItems must stay in the same order.
        SpinnerHelperJobcardMiv.fetchRevs(getContext(), projectId, mivId, spnMivRev, revItems);
        return fragmentView;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSave:
                saveToServer();
                break;
            case R.id.btnBack:
                goBack();
                break;
        }
    }

    private void goBack() {
        ActiveDeviceActivity activity = (ActiveDeviceActivity)getActivity();
        activity.getDeviceAdapter().customFragmentGoBack(activity);
    }

    /**
     * Checks run in order and the first failure shows a toast and returns false. Along the way it
     * sets selectedMatId and selectedRevId, which the request params read. Heat number is never
     * checked, and qty and pipe pieces are only checked for blank text, not for numbers.
     */
    private Boolean checkInputs() {

        String itemCode = edtItemCode.getText().toString();
        if (TextHelper.isNullOrEmptyOrSpace(itemCode)) {
            Toast.makeText(getContext(), "Item Code not found!", Toast.LENGTH_LONG).show();
            return false;
        }

        // Example: typing "ABC" when no loaded code equals it gives selectedMatId 0, so the user
        // sees the same message as for an empty field.
        setSelectedMatId();
        if (selectedMatId <= 0) {
            Toast.makeText(getContext(), "Item Code not found!", Toast.LENGTH_LONG).show();
            return false;
        }

        // An empty spinner, such as when revisions have not loaded, reports -1 and is rejected
        // here.
        int revIdx = spnMivRev.getSelectedItemPosition();
        if (revIdx < 0) {
            Toast.makeText(getContext(), "MIV Revision not found!", Toast.LENGTH_LONG).show();
            return false;
        }
        selectedRevId = revItems.get(revIdx).getIssue_rev_id();

        String qty = edtQty.getText().toString();
        if (TextHelper.isNullOrEmptyOrSpace(qty) ) {
            Toast.makeText(getContext(), "Qty not found!", Toast.LENGTH_LONG).show();
            return false;
        }

        String pipePcs = edtPipePcs.getText().toString();
        if (TextHelper.isNullOrEmptyOrSpace(pipePcs)) {
            Toast.makeText(getContext(), "Pipe Pieces not found!", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    private void saveToServer() {
        // Validation has to come first because it resolves the two ids that getNewItemHashMap
        // sends.
        if (!checkInputs()) return;

        HashMap<String, String> params = getNewItemHashMap();
        // Toasts in the callback use the application context, which does not depend on the
        // fragment still being attached when the reply arrives.
        final Context appContext = getActivity().getApplicationContext();
        PostAsyncTask postTask = new PostAsyncTask(getActivity(),
                params,
                (Integer result) -> {
                    try {
                        // Only 200 and 201 count as success. The inputs are not cleared afterward,
                        // so another tap on Save sends the same params again.
                        if (result == 200 || result == 201) {
                            JobcardMivMatsFragment master = mivMatsFragment != null ? mivMatsFragment.get() : null;
                            if (master != null) {
                                master.setNeedsFetchData();
                            }
                            Toast.makeText(appContext, "MIV Material Saved!", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(appContext, "Failed to Save MIV Material!, Response: " + String.valueOf(result), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
        // The URL carries only the project id; the MIV id travels in the body as issue_id.
        String url = JobcardMivUrls.addMatUrl(getContext(), projectId);
        postTask.execute(url);
    }

    /**
     * Returns a new list of the elements the predicate accepts, in their original order; an empty
     * input gives an empty list.
     */
    public static <T> Collection<T> filter(Collection<T> target, MRVAddItemFragment.Predicate<T> predicate) {
        Collection<T> result = new ArrayList<T>();
        for (T element: target) {
            if (predicate.apply(element)) {
                result.add(element);
            }
        }
        return result;
    }

    /**
     * Matching uses exact, case-sensitive equality with the current text, though the list was
     * sorted ignoring case. If two codes are equal, the first one in sorted order wins, and no
     * match gives 0.
     */
    private void setSelectedMatId() {
        MRVAddItemFragment.Predicate<MaterialCode> condition = new MRVAddItemFragment.Predicate<MaterialCode>() {
            @Override
            public boolean apply(MaterialCode type) {
                return type.getMatCode1().equals(edtItemCode.getText().toString());
            }
        };
        Collection<MaterialCode> codes = filter(materialCodeItems, condition);
        Optional<MaterialCode> selectedCode = codes.stream().findFirst();
        selectedMatId = selectedCode.map(MaterialCode::getMatId).orElse(0);
    }

    /**
     * Every value is sent as a string. For example, mivId 57 becomes "57", while ps, ctrl_no and
     * remarks are always empty.
     */
    private HashMap<String, String> getNewItemHashMap() {
        HashMap<String, String> params = new HashMap<>();
        params.put("issue_id", "" + mivId);
        params.put("mat_id", "" + selectedMatId);
        params.put("heat_no", edtHeatNo.getText().toString());
        params.put("qty", edtQty.getText().toString());
        params.put("pipe_pieces", edtPipePcs.getText().toString());
        params.put("ps", "");
        params.put("ctrl_no", "");
        params.put("issue_rev_id", "" + selectedRevId);
        params.put("remarks", "");
        return params;
    }

    /* --------------------------------- Material Codes ---------------------------------- */

    private void fetchMaterialCodes(){
        GetAsyncTask getTask = new GetAsyncTask(getActivity(), response -> {
            // Both lists are cleared first so a repeated response replaces the entries instead of
            // appending to them. If parsing fails partway, the lists keep whatever was added, the
            // adapter is not rebuilt and a toast tells the user.
            materialCodeItems.clear();
            materialCodes.clear();
            try {
                // The response must be a JSON array of objects, and each object fills one
                // MaterialCode through updateFromJson.
                JSONArray jsonArray = new JSONArray(response);

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject object = jsonArray.getJSONObject(i);
                    MaterialCode item = new MaterialCode();
                    item.updateFromJson(object);
                    this.materialCodeItems.add(item);
                }
                // The sort ignores case so suggestions appear in alphabetical order, and it runs
                // before materialCodes is built so both lists share that order.
                this.materialCodeItems.sort((lhs, rhs) -> lhs.getMatCode1().compareToIgnoreCase(rhs.getMatCode1()));

                for (MaterialCode item : materialCodeItems) {
                    materialCodes.add(item.getMatCode1());
                }

                // A new adapter backed directly by materialCodes is built on each successful
                // response.
                itemCodesAdapter = new ArrayAdapter<>(getActivity(), R.layout.autocomplete_simple_blue, materialCodes);

                // Suggestions appear only after three characters are typed.
                edtItemCode.setThreshold(3);
                edtItemCode.setAdapter(itemCodesAdapter);
                edtItemCode.setTextColor(Color.BLACK);
                itemCodesAdapter.notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
                // The fragment may be detached by the time the reply arrives, in which case
                // getContext is null and no toast is shown.
                if (getContext() != null) {
                    Toast.makeText(getContext(), "Failed to load Item Codes!", Toast.LENGTH_LONG).show();
                }
            }
        });

        String completeUrl = MaterialCodeServiceUrls.getItemCodesAllUrl(getContext(),projectId);
        // An empty URL sends no request, so the lists stay empty and every save stops at "Item
        // Code not found!".
        if (!completeUrl.isEmpty()) {
            getTask.execute(completeUrl);
        }
    }
}
