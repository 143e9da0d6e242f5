/*
 * Searches the current project's structure members and opens the member detail screen for the
 * tapped result. Typing two or more characters starts a one-second timer and cancels any earlier
 * pending one, so only a pause in typing sends a request. fetchTagNumbers asks for members
 * matching the upper-cased query and parses the JSON array into StrMemberTag records in
 * tagNumbers, each with a display row in itemsList. The click handler passes
 * tagNumbers.get(position) to StrMemberDetailFragment.newInstance, which relies on both lists
 * keeping the same order and length.
 */
package com.dranelor.amoghprogress.structure;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.model.StrMemberTag;
import com.dranelor.amoghapiandroid.url_helper.StructureServiceUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.adapters.ImageItemListAdapter;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class StrMemberFragment extends Fragment {

    public StrMemberFragment() {

    }

    ListView list;

    /**
     * Records parallel to itemsList: index i here backs display row i, because both are cleared
     * and appended together.
     */
    ArrayList<StrMemberTag> tagNumbers = new ArrayList<>();
    ArrayList<ImageAndTextItemModel> itemsList = new ArrayList<>();

    ImageItemListAdapter adapter;
    /**
     * Taken from saved settings when the view is built and placed in every member search URL.
     */
    private int projectId;

    /*search*/
    private Timer timer = new Timer();
    /**
     * Pause after the last qualifying keystroke before the member search is sent.
     */
    private final long DELAY = 1000; // milliseconds
    EditText txtSearch;

    public static StrMemberFragment newInstance() {
        StrMemberFragment fragment = new StrMemberFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Cancels a delayed search that is still pending, so it does not run once the view is
        // destroyed.
        timer.cancel();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_str_member, container, false);

        FragmentActivity parentActivity = getActivity();
        if (parentActivity instanceof ActiveDeviceActivity) {
            ((ActiveDeviceActivity) parentActivity).setActionBarTitle("Assembly");
        }
        projectId = SettingsUtility.getProject(getActivity()).projectId;

        //get the listview
        list = (ListView) view.findViewById(R.id.listview);
        txtSearch = (EditText) view.findViewById(R.id.txtSearch);

        adapter = new ImageItemListAdapter(getActivity(), itemsList);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position maps straight into tagNumbers because each record and its row are
                // appended in the same step.
                StrMemberDetailFragment detailFragment = StrMemberDetailFragment.newInstance(tagNumbers.get(position));
                ((ActiveDeviceActivity)getActivity()).showFragment(detailFragment,"Structure Member");
            }
        });


        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                //avoid triggering event when text is too short
                if (s.length() >= 2) {

                    // drop the pending search so only the last input is fetched
                    timer.cancel();
                    // A java.util.Timer cannot be reused after cancel, so each keystroke gets a
                    // new one.
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The timer thread is not the UI thread, so the fetch is posted there
                            // before the task is started and the adapter is touched.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The Editable is read when the delay ends, so the latest text
                                    // is searched, not the text at scheduling time.
                                    fetchTagNumbers(s.toString());
                                }
                            });

                        }
                    }, DELAY);
                }
            }
        });


        return view;
    }


    /**
     * Results replace the previous list: both lists are cleared and the adapter notified before
     * parsing. Records are appended one by one, so if the third of five objects lacks
     * "memberType", the first two rows remain and the catch shows them.
     */
    private void fetchTagNumbers(String queryStr) {

        // The query is sent upper-cased, so "c12" becomes "C12".
        new GetAsyncTask(getActivity(), result -> {

            tagNumbers.clear();
            itemsList.clear();
            adapter.notifyDataSetChanged();
            try {
                // An empty array gives no rows; a response that is not an array goes straight to
                // the catch with the list already empty.
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject strObj = array.getJSONObject(i);
                    StrMemberTag sp = new StrMemberTag();
                    sp.setMbrId(strObj.getInt("mbrId"));
                    sp.setMemberNo(strObj.getString("memberNo"));
                    // memberType is stored on the record but not shown in the list row.
                    sp.setMemberType(strObj.getString("memberType"));

                    tagNumbers.add(sp);
                    // The row shows memberNo and carries mbrId as its id.
                    addTagToItems(sp.getMbrId(),sp.getMemberNo());
                }
                // A single notify after the loop refreshes all added rows. A missing key throws
                // before it is reached, so the catch notifies instead.
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
                // Redraws whatever the loop managed to add before the failure.
                adapter.notifyDataSetChanged();
            }


        }).execute(StructureServiceUrls.getStrMembersUrl(getContext(), projectId, queryStr.toUpperCase()));
    }

    private void addTagToItems(int id,String tagNo){
        // Every member row uses the same item type and the same beam icon as the structure search.
        ImageAndTextItemModel imt = new ImageAndTextItemModel(MenuItemType.SpoolPiece,tagNo, R.drawable.hbeam);
        imt.setId(id);
        itemsList.add(imt);
    }

}
