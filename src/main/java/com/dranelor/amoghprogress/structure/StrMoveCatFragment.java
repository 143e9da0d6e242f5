/*
 * First screen of the structure movement flow. It shows the activity categories from the server as
 * radio buttons and the subcontractors in a spinner, and Next opens StrMoveFragment for the chosen
 * pair. fetchMilestones adds each category to itemsList and to radioGroup in the same order, so a
 * radio button's child index is also its index in itemsList. It also defines the bundle and result
 * keys the other structure fragments read.
 */
package com.dranelor.amoghprogress.structure;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.url_helper.StrMoveServiceUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.helpers.SpinnerHelper;
import com.dranelor.amoghprogress.models.subcon.Subcontractor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StrMoveCatFragment extends Fragment implements View.OnClickListener {

    public static StrMoveCatFragment newInstance() {
        return new StrMoveCatFragment();
    }

    /**
     * Index i holds the category behind the i-th radio button, because both are appended in the
     * same loop.
     */
    ArrayList<StructureMovementCat> itemsList = new ArrayList<>();

    int projectId = 0;

    RadioGroup radioGroup;

    Spinner subconSpinner;
    /**
     * Filled by SpinnerHelper together with the spinner; onClick indexes it by spinner position,
     * so both must keep the same order.
     */
    ArrayList<Subcontractor> subcons = new ArrayList<>();

    /**
     * Argument keys that StrMoveFragment and StrMoveAddItemFragment use for their bundles.
     */
    public static final String SUBCON_ID_KEY = "subcon_id";
    public static final String SUBCON_NAME_KEY = "subcon_name";

    public static final String CAT_ID_KEY = "cat_id";
    public static final String CAT_NAME_KEY = "cat_name";
    public static final String PREFIX_KEY = "prefix";

    public static final String TRANS_TYPE_ID_KEY = "trans_type_id";

    /**
     * Extra keys under which a new transmittal's id and number come back to
     * StrMoveFragment.onActivityResult.
     */
    public static final String NEW_TRANS_ID_KEY = "new_trans_id";
    public static final String NEW_TRANS_NO_KEY = "new_trans_no";
    public static final String NEW_TRANS_DATE_KEY = "new_trans_date";

    Button btnNext;

    private View fragmentView;

    public StrMoveCatFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        FragmentActivity activity = getActivity();
        if (activity instanceof ActiveDeviceActivity) {
            ((ActiveDeviceActivity) getActivity()).setActionBarTitle("Structure Activity");
        }

        // Returning the cached view keeps the radio buttons built by the earlier fetch instead of
        // fetching again.
        if (fragmentView != null) {
            return fragmentView;
        }

        fragmentView = inflater.inflate(R.layout.fragment_str_move_cat, container, false);

        // radioGroup has to be assigned before fetchMilestones runs, because its callback adds
        // buttons to it.
        radioGroup = (RadioGroup) fragmentView.findViewById(R.id.radioGroup);
        btnNext = fragmentView.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(StrMoveCatFragment.this);

        projectId = SettingsUtility.getProject(getActivity()).projectId;

        fetchMilestones();

        subconSpinner = (Spinner) fragmentView.findViewById(R.id.subconSpinner);
        SpinnerHelper.fetchSubConsAll(getActivity(), projectId, subconSpinner, subcons, 0);

        return fragmentView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btnNext) {
            // Both checks run before any index lookup, because with nothing checked
            // getRadioGroupSelectedIndex yields -1 and itemsList.get(-1) would throw.
            if (subconSpinner.getSelectedItem() == null) {
                Toast.makeText(getActivity(), "Select Subcon!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (radioGroup.getCheckedRadioButtonId() == -1) {
                Toast.makeText(getActivity(), "Select an Activity!", Toast.LENGTH_SHORT).show();
                return;
            }

            // Example: with three categories and the third button checked, the index is 2, so
            // itemsList.get(2) is the matching category.
            int selectedId = getRadioGroupSelectedIndex(radioGroup);
            StructureMovementCat selectedItem = itemsList.get(selectedId);
            Subcontractor subcon = subcons.get(subconSpinner.getSelectedItemPosition());

            StrMoveFragment strFragment = StrMoveFragment.newInstance(selectedItem.getId(), selectedItem.getName(), selectedItem.getReportPrefix(),
                    subcon.getSubconId(), subcon.getName());
            ((ActiveDeviceActivity) getActivity()).showFragment(strFragment, "Structure Movement");
        }
    }

    private int getRadioGroupSelectedIndex(RadioGroup radioGroup) {
        // Get the id of selected radio button using
        // getCheckedRadioButtonId() method.
        // It will return -1 if no radio button is checked.
        int radioId = radioGroup.getCheckedRadioButtonId();

        // find selected radio button from the radio group through its id.
        View radioButton = radioGroup.findViewById(radioId);

        // Get the index get the selected radio button from radio group using indexOfChild() method.
        // It will return -1 if selected radio button is not present in our radio group.
        return radioGroup.indexOfChild(radioButton);
    }

    private void fetchMilestones() {
        // On a parse error the loop stops, and the categories added before that point stay listed.
        GetAsyncTask asyncTask = new GetAsyncTask(getActivity(), s -> {
            //complete
            itemsList.clear();
            try {
                JSONArray jArray = new JSONArray(s);

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObj = jArray.getJSONObject(i);
                    StructureMovementCat model = new StructureMovementCat();
                    model.setId(jObj.getInt("id"));
                    model.setName(jObj.getString("name"));
                    model.setSortOrder(jObj.getInt("sortOrder"));
                    model.setReportPrefix(jObj.getString("reportPrefix"));
                    itemsList.add(model);

                    RadioButton rdbtn = new RadioButton(getActivity());
                    rdbtn.setText(model.getName());
                    // The button id is the category id, so getCheckedRadioButtonId returns a
                    // category id; the list position is found through indexOfChild instead.
                    rdbtn.setId(model.getId());
                    radioGroup.addView(rdbtn);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        String url = StrMoveServiceUrls.getStrMoveCategories(getContext(), projectId);
        // Shows a progress indicator while the categories load.
        asyncTask.setProgressEnabled(true);
        asyncTask.execute(url);
    }


}
