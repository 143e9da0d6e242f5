/*
 * Lists the material requests of one subcontractor for the current project, lets the user search
 * them, and from a tapped request opens its items or its report; a button starts a new request.
 * onCreateView inflates the view once, fetches every request from the server, sorts them by number
 * and shows the first 100, while the search box narrows that set by substring.
 * filteredTransmittals and itemsList are always filled together, so a tapped row index picks the
 * matching request. A fragment result under ADD_TRANS_REQUEST_CODE triggers a full refetch.
 */
package com.dranelor.amoghprogress.mat_manage.req;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuHost;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.mat_mng_db.mat_req.MM_MatReqUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.adapters.ImageItemListAdapter;
import com.dranelor.amoghprogress.helpers.UiHelper;
import com.dranelor.amoghprogress.mat_piping.WebReportUrl;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;
import com.dranelor.amoghprogress.web_view.WebViewActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class MMMatReqFragment extends Fragment implements FragmentResultListener {
    FloatingActionButton fab;
    View fragmentView;
    ListView list;
    ImageItemListAdapter adapter;
    /**
     * Result key this fragment listens for on its parent fragment manager; a result posted under
     * it runs fetchItemsFromServer again.
     */
    public static final String ADD_TRANS_REQUEST_CODE = "add_new_mrir";
    public static final String NEW_ITEM_KEY = "new_mrir_no";
    private MenuProvider menuProvider;

    private int projectId = 0;
    private int subconId = 0;
    private String subconName = "";
    private String subconShortName = "";
    /**
     * Every request from the last successful fetch, sorted case-insensitively by mat_req_no; both
     * the search and the top-100 view read from it.
     */
    ArrayList<MatReqMaster> allTransmittals = new ArrayList<>();
    /**
     * Requests currently shown, in row order; addToFilteredItems keeps it index-aligned with
     * itemsList, so row N is filteredTransmittals.get(N).
     */
    List<MatReqMaster> filteredTransmittals = new ArrayList<>();
    ArrayList<ImageAndTextItemModel> itemsList = new ArrayList<>();
    public MMMatReqFragment() { }

    /**
     * The argument keys written here must match the ones onCreate reads back.
     */
    public static MMMatReqFragment newInstance(int subcon_id, String subcon_name, String subcon_short_name) {
        MMMatReqFragment fragment = new MMMatReqFragment();
        Bundle args = new Bundle();
        args.putInt("subcon_id", subcon_id);
        args.putString("subcon_name", subcon_name);
        args.putString("subcon_short_name", subcon_short_name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            subconId = getArguments().getInt("subcon_id");
            subconName = getArguments().getString("subcon_name");
            subconShortName = getArguments().getString("subcon_short_name");
        }
        // Registered with this fragment as lifecycle owner, so results arrive only while it is at
        // least started, and the listener goes away when the fragment is destroyed.
        getParentFragmentManager().setFragmentResultListener(ADD_TRANS_REQUEST_CODE, this, this);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        if (activity instanceof ActiveDeviceActivity) ((ActiveDeviceActivity) activity).setActionBarTitle("Mat Transfer");

        // The inflated view is kept across onCreateView calls, so coming back from the back stack
        // reuses the list without a fresh fetch. The title is set before this return so it is
        // restored every time, and the search menu, removed in onDestroyView, is added again.
        if (fragmentView != null) {
            addMenuProvider();
            return fragmentView;
        }
        fragmentView = inflater.inflate(R.layout.fragment_mm_mat_req, container, false);
        // projectId is read only on the first inflation and feeds both the fetch URL and the
        // report preview URL.
        projectId = SettingsUtility.getProject(getActivity()).projectId;
        list = fragmentView.findViewById(R.id.listview);
        adapter = new ImageItemListAdapter(getActivity(), itemsList);
        list.setAdapter(adapter);
        // The position indexes filteredTransmittals, not allTransmittals, because the visible rows
        // may be a search result or only the first 100 entries.
        list.setOnItemClickListener((parent, view1, position, id) -> {
            MatReqMaster selectedTrans = filteredTransmittals.get(position);
            showSelectAction(selectedTrans.mat_req_id, selectedTrans.mat_req_no);
        });

        fab = fragmentView.findViewById(R.id.fab);
        fab.setOnClickListener((view) -> showAddNewTrans());

        // The fetch runs only on this first inflation; later returns reuse the loaded lists until
        // a fragment result triggers a refetch.
        fetchItemsFromServer();

        addMenuProvider();
        return fragmentView;
    }

    /**
     * Builds a new provider on each call and keeps it in menuProvider, so onDestroyView removes
     * the one currently attached.
     */
    private void addMenuProvider() {
        MenuHost menuHost = requireActivity();
        LifecycleOwner lifecycleOwner = getViewLifecycleOwner();

        menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                menuInflater.inflate(R.menu.search_menu, menu);
                MenuItem searchItem = menu.findItem(R.id.action_search);
                SearchView searchView = (SearchView) searchItem.getActionView();

                // Both submits and text changes run searchItem, so the list filters live as the
                // user types.
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String newText) {
                        searchItem(newText);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        searchItem(newText);
                        return true;
                    }
                });
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                return false;
            }
        };

        // Tied to the view lifecycle and the RESUMED state, so the search item is present only
        // while this fragment's view is resumed.
        menuHost.addMenuProvider(menuProvider, lifecycleOwner, Lifecycle.State.RESUMED);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the provider when the view is torn down; addMenuProvider attaches a new one when
        // the cached view is returned.
        if (menuProvider != null) requireActivity().removeMenuProvider(menuProvider);
    }


    private ActiveDeviceActivity getMainActivity() {
        return (ActiveDeviceActivity) getActivity();
    }

    private void showAddNewTrans() {
        getMainActivity().showFragment(MMMatReqAddFragment.newInstance(subconId, subconName, subconShortName), "Mat Transfer");
    }

    /**
     * Shows a small popup for one request with two actions: open its item list, or open its report
     * in WebViewActivity under the "url" extra.
     */
    private void showSelectAction(int mat_req_id, String mat_req_no) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(getContext());
        View view = getLayoutInflater().inflate(R.layout.mrv_actions_popup_mm, null);
        alertbox.setView(view);
        alertbox.setNegativeButton("Cancel",(xx, xxxx)-> xx.cancel());

        AlertDialog alert = alertbox.show();
        // Clears the default dialog background so only the inflated layout is drawn; the window
        // size is set after show(), once the dialog window exists, with 250 by 200 dp converted to
        // pixels.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(alert.getWindow().getAttributes());
        wlp.width = UiHelper.dpsToPixel(getContext(), 250);
        wlp.height = UiHelper.dpsToPixel(getContext(), 200);
        alert.getWindow().setAttributes(wlp);

        Button btnItems = (Button) view.findViewById(R.id.btnItems);
        Button btnPreview = (Button) view.findViewById(R.id.btnPreview);

        btnItems.setOnClickListener((vvv) -> {
            showItems(mat_req_id, mat_req_no);
            alert.dismiss();
        });
        btnPreview.setOnClickListener((vvv) -> {
            String ReportURL = WebReportUrl.getWebReportUrl(getContext(), projectId, 3, mat_req_id);
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("url", ReportURL);
            startActivity(intent);
            alert.dismiss();
        });
    }

    private void showItems(int mat_req_id, String mat_req_no) {
        getMainActivity().showFragment(MMMatReqItemsFragment.newInstance(mat_req_id,mat_req_no, subconId), "Mat Request Items");
    }

    /**
     * Blank or whitespace-only text, including a cleared search box, returns to the first 100
     * entries instead of matching everything.
     */
    private void searchItem(String q) {
        if(q.trim().isEmpty()) {
            showTop100();
            return;
        }

        // Filter the list based on the search query
        filterItems(q);
    }

    /**
     * Case-insensitive substring match on mat_req_no over all fetched requests, not just the first
     * 100; the query "r-01" matches both "MR-012" and "mr-0150", kept in the sorted order.
     */
    private void filterItems(String searchQuery) {
        filteredTransmittals.clear();
        itemsList.clear();
        List<MatReqMaster> matchingEntries = allTransmittals.stream()
                .filter(item -> item.mat_req_no.toLowerCase().contains(searchQuery.toLowerCase()))
                .collect(Collectors.toList());

        for(MatReqMaster m : matchingEntries) {
            addToFilteredItems(m);
        }
        adapter.notifyDataSetChanged();
    }

    private void showTop100() {
        filteredTransmittals.clear();
        itemsList.clear();
        // Caps the count at 100: with 250 requests, sorted entries 0 to 99 are shown; with 40, all
        // 40; with none, the list is empty.
        int count = allTransmittals.size() < 100 ? allTransmittals.size() : 100;
        // subList is a view of allTransmittals, but its entries are copied into
        // filteredTransmittals before anything changes allTransmittals again.
        List<MatReqMaster> items = allTransmittals.subList(0, count);

        for(MatReqMaster m : items) {
            addToFilteredItems(m);
        }
        adapter.notifyDataSetChanged();
    }

    private void fetchItemsFromServer() {
        String resURL = MM_MatReqUrls.masterUrl(getContext(), projectId, subconId);

        // The callback first empties allTransmittals and the visible rows, then parses the
        // response as a JSON array of request objects.
        GetAsyncTask asyncTask = new GetAsyncTask(getActivity(), result  -> {
            allTransmittals.clear();
            itemsList.clear();
            adapter.notifyDataSetChanged();

            try {
                JSONArray jArray = new JSONArray(result);
                for(int i=0; i<jArray.length(); i++) {
                    JSONObject jObj = jArray.getJSONObject(i);
                    MatReqMaster item = MatReqMaster.fromJson(jObj);
                    allTransmittals.add(item);
                }
                // Sorted by request number ignoring case, compared as strings, so "MR-10" comes
                // before "mr-2".
                allTransmittals.sort((entry1, entry2) -> entry1.mat_req_no.compareToIgnoreCase(entry2.mat_req_no));
                showTop100();
            } catch (Exception e) {
                e.printStackTrace();
                allTransmittals.clear();
                Toast.makeText(fragmentView.getContext(), "Could not load material requests", Toast.LENGTH_LONG).show();
            }
        });
        asyncTask.execute( resURL);
    }

    /**
     * Adds to both parallel lists in one step so row positions and filteredTransmittals indexes
     * stay equal; every row uses the same green arrow icon, with the request number as title and
     * the request id as item id.
     */
    private void addToFilteredItems(MatReqMaster m) {
        filteredTransmittals.add(m);
        ImageAndTextItemModel item = new ImageAndTextItemModel(MenuItemType.SpoolPiece, m.mat_req_no, R.drawable.nextgreen);
        item.setId(m.mat_req_id);
        item.setSubTitle("");
        itemsList.add(item);
    }

    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        // Only the add-request key is handled; a result under it refetches and resets the view to
        // the sorted first 100.
        if (requestKey.equals(ADD_TRANS_REQUEST_CODE)) {
            fetchItemsFromServer();
        }
    }
}
