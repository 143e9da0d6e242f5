/*
 * Android form fragment that adds a revision to a job card MIV. The first onCreateView inflates
 * and caches the view and reads the project id. Save requires a revision number and an MIVR
 * number, then posts them with the remarks, today's date and the fixed issuer "App". A 200 or 201
 * reply flags the revision list fragment to refetch.
 */
package com.dranelor.amoghprogress.mat_piping.JcMiv;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dranelor.amoghapiandroid.JcMiv.JobcardMivRev;
import com.dranelor.amoghapiandroid.JcMiv.JobcardMivUrls;
import com.dranelor.amoghapiandroid.helper.DateUtility;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghapiandroid.web_api.PostAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.mat_piping.MaterialCode;
import com.dranelor.amoghprogress.mat_piping.mrv.MRVAddItemFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class JobcardMivAddRevFragment extends Fragment implements View.OnClickListener {

    TextView txtTransNo;
    EditText edtRev;
    EditText edtMIVR;
    EditText edtRemarks;

    Button btnSave;
    Button btnBack;
    int projectId = 0;
    int mivId = 0;

    private  String wsToken = "";
    private String mivNumber = "";

    ArrayList<MaterialCode> materialCodeItems = new ArrayList<>();
    ArrayList<String> materialCodes = new ArrayList<>();
    ArrayAdapter<String> itemCodesAdapter;
    int selectedRevId = 0;
    ArrayList<JobcardMivRev> revItems = new ArrayList<>();

    /**
     * Points to the revision list fragment despite its name; it is null until setMasterFragment is
     * called and is checked at each use.
     */
    private WeakReference<JobcardMivRevFragment> mivMatsFragment = null;

    public void setMasterFragment(JobcardMivRevFragment ref) {
        mivMatsFragment = new WeakReference<>(ref);
    }

    View fragmentView = null;

    /**
     * The "mrv_id" and "mrv_no" keys are read back in onCreate, and the id is posted as issue_id.
     */
    public static JobcardMivAddRevFragment newInstance(int jcId, String jcNo) {
        JobcardMivAddRevFragment fragment = new JobcardMivAddRevFragment();
        Bundle args = new Bundle();
        args.putInt("mrv_id", jcId);
        args.putString("mrv_no", jcNo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Without arguments mivId stays 0 and is posted as "0".
        if(bundle != null) {
            mivId = bundle.getInt("mrv_id");
            mivNumber = bundle.getString("mrv_no");
        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        if (activity instanceof ActiveDeviceActivity) {
            ActiveDeviceActivity deviceActivity = (ActiveDeviceActivity)activity;
            deviceActivity.setActionBarTitle(mivNumber);
        }

        // A cached view is returned with its typed text kept and the settings read skipped, after
        // the master is flagged to reload.
        if (fragmentView != null) {
            JobcardMivRevFragment master = mivMatsFragment != null ? mivMatsFragment.get() : null;
            if (master != null) {
                master.setNeedsFetchData();
            }
            return fragmentView;
        }
        fragmentView = inflater.inflate(R.layout.fragment_jobcard_miv_add_rev, container, false);
        // Read only on first inflation and used solely to build the save URL.
        projectId = SettingsUtility.getProject(getActivity()).projectId;
        wsToken = SettingsUtility.getWebServiceToken(getActivity());

        txtTransNo = (TextView)fragmentView.findViewById(R.id.txtTransNo);
        txtTransNo.setText(mivNumber);
        edtRev = (EditText)fragmentView.findViewById(R.id.edtRev);
        // The view ids differ from the field names, so the layout must define edtRcvdQty for the
        // MIVR number and edtActualLen for the remarks.
        edtMIVR = (EditText)fragmentView.findViewById(R.id.edtRcvdQty);
        edtRemarks = (EditText) fragmentView.findViewById(R.id.edtActualLen);

        btnSave = (Button) fragmentView.findViewById(R.id.btnSave);
        btnBack = (Button)fragmentView.findViewById((R.id.btnBack));

        btnSave.setOnClickListener(this);
        btnBack.setOnClickListener(this);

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
     * Only the revision and MIVR numbers are required, and only as non-blank text; remarks may be
     * empty.
     */
    private Boolean checkInputs() {

        String rev = edtRev.getText().toString();
        if (TextHelper.isNullOrEmptyOrSpace(rev)) {
            Toast.makeText(getContext(), "Revision no not found!", Toast.LENGTH_LONG).show();
            return false;
        }

        String mivr  = edtMIVR.getText().toString();
        if (TextHelper.isNullOrEmptyOrSpace(mivr)) {
            Toast.makeText(getContext(), "MIVR not found!", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    private void saveToServer() {
        if (!checkInputs()) return;

        HashMap<String, String> params = getNewItemHashMap();
        // Toasts in the callback use the application context, which does not depend on the
        // fragment still being attached when the reply arrives.
        final Context appContext = getActivity().getApplicationContext();
        PostAsyncTask postTask = new PostAsyncTask(getActivity(),
                params,
                (Integer result) -> {
                    try {
                        // Only 200 and 201 count as success. The inputs stay filled, so tapping
                        // Save again posts the same revision again.
                        if (result == 200 || result == 201) {
                            JobcardMivRevFragment master = mivMatsFragment != null ? mivMatsFragment.get() : null;
                            if (master != null) {
                                master.setNeedsFetchData();
                            }
                            Toast.makeText(appContext, "Revision Saved!", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(appContext, "Failed to Save Revision!, Response: " + String.valueOf(result), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
        // The URL carries only the project id; the MIV id is sent in the body.
        String url = JobcardMivUrls.addRevUrl(getContext(), projectId);
        postTask.execute(url);
    }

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
     * rev_created_at comes from DateUtility's formatted date at the moment of saving, not from any
     * user input. rev_no is sent exactly as typed, and rev_issue_by is always "App".
     */
    private HashMap<String, String> getNewItemHashMap() {
        HashMap<String, String> params = new HashMap<>();
        params.put("issue_id", "" + mivId);
        params.put("rev_no", edtRev.getText().toString());
        params.put("mivr_no", edtMIVR.getText().toString());
        params.put("rev_created_at", DateUtility.getTodayDateFormatted());
        params.put("rev_issue_by", "App");
        params.put("rev_remarks", edtRemarks.getText().toString());

        return params;
    }
}
