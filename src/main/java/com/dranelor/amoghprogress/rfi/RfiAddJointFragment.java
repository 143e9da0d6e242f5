/*
 * Lets the user pick one weld joint of an isometric and attach it to the RFI whose id, number and
 * subcon id come from the fragment arguments. Pressing Next parses the typed or scanned text into
 * an iso title and a spool. It asks the server for the iso id, then loads that iso's welds, keeps
 * those matching the spool, and fills the spinner with their joint numbers. The welds list and the
 * spinner share positions. Saving posts the rfi id and the selected joint id, and on success flags
 * the caller fragment, held weakly, to fetch again. Save does nothing until Next has filled the
 * spinner.
 */
package com.dranelor.amoghprogress.rfi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghapiandroid.rfi.RfiUrls;
import com.dranelor.amoghapiandroid.url_helper.IsometricServiceUrls;
import com.dranelor.amoghapiandroid.url_helper.WeldsServiceUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghapiandroid.web_api.PostAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.barcode.BarcodeScannerActivity;
import com.dranelor.amoghprogress.spool.SpoolNumber;
import com.dranelor.amoghprogress.welding.WeldInformation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RfiAddJointFragment extends Fragment implements View.OnClickListener {
    /**
     * Request code passed to the scanner and matched again in onActivityResult; results returned
     * under any other code are ignored here.
     */
    final int ISO_BC_REUQEST = 101002;

    Spinner weldSpinner;
    Button btnSaveNDT;
    Button btnNext;
    TextView txtReportNo;
    EditText edtIsometricNo;
    int projectId;

    private int rfiId = 0;
    private String rfiNo = "";
    private int subconId = 0;

    /**
     * Filled only by getIsoWelds, in the same order as the spinner entries, so savePost can use a
     * spinner position directly as an index into this list.
     */
    List<WeldInformation> welds = new ArrayList<WeldInformation>();

    /**
     * Weak, so this fragment does not keep the caller alive. It stays null until setCallerFragment
     * is called; in that case a save still succeeds but nobody is told to refetch.
     */
    private WeakReference<RfiJointsFragment> rfiJointsFragment = null;

    public RfiAddJointFragment() {
        // Required empty public constructor
    }

    public void setCallerFragment(RfiJointsFragment rfiJointsFragment) {
        this.rfiJointsFragment = new WeakReference<>(rfiJointsFragment);
    }

    /**
     * Stores the three values under the keys that onCreate reads back. A fragment built with the
     * bare constructor keeps the defaults 0, "" and 0.
     */
    public static RfiAddJointFragment newInstance(int rfiId, String rfiNo, int subconId) {
        RfiAddJointFragment fragment = new RfiAddJointFragment();
        Bundle args = new Bundle();
        args.putInt("rfi_id", rfiId);
        args.putString("rfi_no", rfiNo);
        args.putInt("subcon_id", subconId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            rfiId = getArguments().getInt("rfi_id");
            rfiNo = getArguments().getString("rfi_no");
            subconId = getArguments().getInt("subcon_id");
        }
    }

    View fragmentView = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        // The title is set on every call, even when the cached view is returned below, so the
        // action bar shows the rfi number again after navigating back.
        String title = TextHelper.shortenText(rfiNo, 20);
        if(activity instanceof ActiveDeviceActivity) {
            ((ActiveDeviceActivity) activity).setActionBarTitle(title);
        }

        // Inflate the layout for this fragment
        if(fragmentView != null) return fragmentView;

        // Inflated only once and kept in fragmentView. Later calls return the same view with its
        // entered text and spinner contents, so the lookups and listeners below run only on the
        // first call.
        fragmentView = inflater.inflate(R.layout.fragment_rfi_add_joint, container, false);

        getActivity().setTitle(rfiNo);

        txtReportNo = fragmentView.findViewById(R.id.txtReportNo);
        txtReportNo.setText(rfiNo);
        edtIsometricNo = fragmentView.findViewById(R.id.edtSpoolNo);

        // Read once here; both server lookups and the save URL use this project id.
        projectId = SettingsUtility.getProject(this.getContext()).projectId;

        ImageView cameraImageView = fragmentView.findViewById(R.id.cameraImageView);
        cameraImageView.setOnClickListener(this);
        weldSpinner = fragmentView.findViewById(R.id.weldSpinner);
        btnSaveNDT = fragmentView.findViewById(R.id.btnSaveNDT);
        btnSaveNDT.setOnClickListener(this);
        btnNext = fragmentView.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        return fragmentView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.cameraImageView) {
            showCameraScanner(ISO_BC_REUQEST);
        }
        else if(id == R.id.btnNext) {
            checkIsometricAndGetWelds();
        }
        else if(id == R.id.btnSaveNDT) {
            // Save is ignored while the spinner has no selection, for example before Next has
            // loaded any welds or when the spool filter left none.
            if(weldSpinner.getSelectedItem() != null) {
                savePost();
            }
        }
    }

    private void showCameraScanner(int requestCode) {
        FragmentActivity context = getActivity();
        Intent scan = new Intent(context, BarcodeScannerActivity.class);
        // Started from the fragment rather than the activity, so the result is delivered to this
        // fragment's onActivityResult.
        startActivityForResult(scan, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan leaves the field untouched. A scanned value only replaces the text; the
        // user still has to press Next to look it up.
        if(resultCode == Activity.RESULT_OK) {
            if(requestCode == ISO_BC_REUQEST) {
                String barcode = data.getStringExtra("barcode_value");
                edtIsometricNo.setText(barcode);
            }
        }
    }

    private void checkIsometricAndGetWelds() {
        FragmentActivity context = getActivity();
        String spoolIsoNo = edtIsometricNo.getText().toString();
        // Only a truly empty field is rejected; whitespace-only text goes on to parsing and the
        // server lookup.
        if(spoolIsoNo.isEmpty()) {
            Toast.makeText(context, "Enter isometric/spool no!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Only the iso title is sent to the id lookup. The spool part is kept and passed on as the
        // filter for the weld list.
        SpoolNumber spoolNumber = new SpoolNumber();
        spoolNumber.parseFromString(spoolIsoNo);
        String isoNo = spoolNumber.getIsoTitle();
        String spool = spoolNumber.getSpool();
        GetAsyncTask getAsyncTask = new GetAsyncTask(getActivity(), new GetAsyncTask.AsyncResponse() {

            @Override
            public void processFinish(String result) {
                // Cleared before parsing, so a not-found answer or a parse error leaves no stale
                // welds that Save could still pick.
                welds.clear();
                weldSpinner.setAdapter(null);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int isoId = jsonObject.getInt("IsoId");
                    // An IsoId of 0 is the server's "not found" answer, and the spinner stays
                    // empty. A malformed answer or a missing key is only printed by the catch
                    // below.
                    if(isoId == 0) {
                        Toast.makeText(context, "Isometric not found!", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        getIsoWelds(isoId, spool);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        String isoIdCheckUrl = IsometricServiceUrls.getIsoIdURL(context, projectId, isoNo);
        getAsyncTask.execute(isoIdCheckUrl);
    }

    private void getIsoWelds(int isoId, String filterSpool) {
        FragmentActivity context = getActivity();
        GetAsyncTask getAsyncTask = new GetAsyncTask(context, new GetAsyncTask.AsyncResponse() {

            @Override
            public void processFinish(String result) {
                // Cleared again because this answer replaces whatever an earlier load put in the
                // list.
                welds.clear();
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    for(int i=0; i<jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String spoolNo = jsonObject.getString("spoolNo");
                        // Example: with filter "S2", entries for spools "S1" and "S2" keep only
                        // the S2 welds. A null, empty or blank filter keeps every weld. The match
                        // uses String.equals, so it is exact and case sensitive.
                        if(TextHelper.isNullOrEmptyOrSpace(filterSpool) || spoolNo.equals(filterSpool)) {
                            WeldInformation weldInformation = new WeldInformation();
                            weldInformation.setJointId(jsonObject.getInt("jointId"));
                            weldInformation.setSubconId(jsonObject.getInt("subconId"));
                            weldInformation.setJointNo(jsonObject.getString("jointNo"));
                            weldInformation.setTitle(jsonObject.getString("title"));
                            weldInformation.setSpoolNo(spoolNo);
                            weldInformation.setJointType(jsonObject.getString("jointType"));
                            weldInformation.setNdeReqId(jsonObject.getInt("ndeReqId"));
                            weldInformation.setNdeReqNo(jsonObject.getString("ndeReqNo"));
                            welds.add(weldInformation);
                        }
                    }

                    // Joint numbers are copied in list order, which keeps spinner position n
                    // pointing at welds entry n. If a JSON entry throws above, this step is
                    // skipped and the spinner keeps the null adapter set earlier.
                    String[] weldNames = new String[welds.size()];
                    int index = 0;
                    for(WeldInformation item : welds) {
                        weldNames[index] = item.getJointNo();
                        index++;
                    }
                    ArrayAdapter<String> spoolsAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, weldNames);
                    spoolsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    weldSpinner.setAdapter(spoolsAdapter);
                    spoolsAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        String weldsUrl = WeldsServiceUrls.getWeldsByIsoId(context, projectId, isoId);
        getAsyncTask.execute(weldsUrl);
    }

    private void savePost() {
        if(weldSpinner.getSelectedItem() == null) return;

        FragmentActivity context = getActivity();
        // Uses the spinner position as a list index, relying on the alignment kept in getIsoWelds.
        WeldInformation weldInformation = welds.get(weldSpinner.getSelectedItemPosition());
        HashMap<String, String> data = new HashMap<>();
        // The form fields are sent as strings; the ints are converted by concatenating them with
        // an empty string.
        data.put("rfi_id", "" + rfiId);
        data.put("joint_id", "" + weldInformation.getJointId());
        PostAsyncTask postAsyncTask = new PostAsyncTask(context, data, new PostAsyncTask.PostStatus() {

            @Override
            public void statusCallback(Integer statusCode) {
                try {
                    // A 200 or 201 counts as success. Only then is the caller's list flagged to
                    // fetch again.
                    if(statusCode == 200 || statusCode == 201) {
                        // The caller may already have been collected or never set; then only the
                        // toast is shown.
                        RfiJointsFragment caller = rfiJointsFragment != null ? rfiJointsFragment.get() : null;
                        if(caller != null) {
                            caller.setNeedsFetchData();
                        }

                        Toast.makeText(context, "Saved successfully!!", Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(context, "Failed to Saved!!", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        SettingsUtility.getWebServiceToken(context);
        // The URL carries only the project id; the rfi and joint ids travel in the posted body.
        String saveUrl = RfiUrls.addJointUrl(context, projectId);
        postAsyncTask.execute(saveUrl);
    }
}
