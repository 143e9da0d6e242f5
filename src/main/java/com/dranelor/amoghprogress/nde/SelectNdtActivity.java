/*
 * Shows the project's NDT types in a list and the subcontractors for the current location in a
 * spinner, then opens NdeReportNoActivity with the chosen type and subcontractor. onCreate reads
 * the project id and location, wires the list adapter and starts two independent background
 * fetches. Each fetch callback rebuilds its own shared list (itemsList or subcons) and refreshes
 * the matching view. A list tap needs a spinner selection, so taps do nothing until the
 * subcontractor fetch has filled the spinner.
 */
package com.dranelor.amoghprogress.nde;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.url_helper.NdtServicesUrls;
import com.dranelor.amoghapiandroid.url_helper.SubconWiseServiceUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.adapters.ImageItemListAdapter;
import com.dranelor.amoghprogress.home.HomeFragment;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;
import com.dranelor.amoghprogress.models.subcon.Subcontractor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectNdtActivity extends AppCompatActivity {

    public static final String REPORT_NO_KEY = "report_no";
    public static final String REPORT_DATE_KEY = "report_date";
    public static final String REPORT_ID_KEY = "report_id";
    public static final String NDT_TYPE_NAME_KEY = "NDT_TYPE_NAME";
    public static final String NDT_TYPE_ID_KEY = "NDT_TYPE_ID";
    public static final String SUBCON_ID_KEY = "subcon_id";
    public static final String SUBCON_SHORT_KEY = "subcon_short";
    ListView list;
    ImageItemListAdapter adapter;
    /**
     * Read from settings in onCreate; both fetch URLs are built from it.
     */
    private int projectId = 0;
    public static final String TITLE_KEY = "title", SUBCON_NAME_KEY = "subcon_name";
    /**
     * Taken from the "activityLocation" extra, default 0, and passed on to the next screen.
     * Subcontractors are kept only for 1 (isFab "Y") or 2 (isSite "Y"), so any other value leaves
     * the spinner empty.
     */
    int location = 0;

    ArrayList<ImageAndTextItemModel> itemsList = new ArrayList<>();
    Spinner subconSpinner;
    /**
     * Holds subcontractors in the same order as the spinner's names, so a spinner position indexes
     * straight into this list.
     */
    List<Subcontractor> subcons = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        setContentView(R.layout.activity_select_ndt);
        // Must run before the fetches below, which read projectId when building their URLs.
        projectId = SettingsUtility.getProject(this).projectId;
        location = getIntent().getIntExtra("activityLocation", 0);

        setTitle(String.format("NDT Type (%s)", HomeFragment.getLocationTitle(location)));

        list = findViewById(R.id.listview);
        // The adapter wraps itemsList itself, so the fetch callback only refills that list and
        // calls notifyDataSetChanged.
        adapter = new ImageItemListAdapter(this, itemsList);
        list.setAdapter(adapter);

        fetchNdtTypes();

        subconSpinner = findViewById(R.id.subconSpinner);
        // The spinner is looked up before this call because the callback sets the spinner's
        // adapter.
        fetchSubcons();


        list.setOnItemClickListener((parent, view, position, id) -> {
            ImageAndTextItemModel obj = itemsList.get(position);

            // Null while subcontractors are still loading, or when none matched the location.
            if (subconSpinner.getSelectedItem() == null) {
                return;
            }
            // Valid because the spinner's names array is built from subcons in the same order.
            Subcontractor subcon = subcons.get(subconSpinner.getSelectedItemPosition());

            Intent intent = new Intent(this, NdeReportNoActivity.class);
            intent.putExtra("activityLocation", location);
            intent.putExtra(NDT_TYPE_ID_KEY, obj.getId());
            intent.putExtra(NDT_TYPE_NAME_KEY, obj.getTitle());
            intent.putExtra(TITLE_KEY, obj.getTitle());
            intent.putExtra(SUBCON_ID_KEY, subcon.getSubconId());
            intent.putExtra(SUBCON_NAME_KEY, subcon.getName());
            startActivity(intent);
        });
    }

    private void fetchSubcons() {
        new GetAsyncTask(this, output -> {
            // Cleared first so a reload does not keep entries from an earlier response.
            subcons.clear();
            try {
                JSONArray subconsArray = new JSONArray(output);
                for (int i = 0; i < subconsArray.length(); i++) {
                    JSONObject obj = subconsArray.getJSONObject(i);
                    // getString throws on a missing key, which jumps to the catch and shows the
                    // toast without giving the spinner a new adapter. For example, with location 2
                    // a row with isFab "Y" and isSite "N" is skipped.
                    String is_fab = obj.getString("isFab");
                    String is_site = obj.getString("isSite");
                    // location 1 is fabrication, location 2 is site
                    if ((is_fab.equals("Y") && location == 1) || (is_site.equals("Y") && location == 2)) {

                        Subcontractor subcontractor = new Subcontractor();
                        subcontractor.setSubconId(obj.getInt("subconId"));
                        subcontractor.setName(obj.getString("name"));
                        subcontractor.setIsFab(is_fab);
                        subcontractor.setIsSite(is_site);
                        subcons.add(subcontractor);
                    }
                }

                // Parallel to subcons: subconNames[i] is the name of subcons.get(i).
                String[] subconNames = new String[subcons.size()];
                int i = 0;
                for (Subcontractor subcon : subcons) {
                    subconNames[i++] = subcon.getName();
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_item, subconNames);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                subconSpinner.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Could not load subcontractors", Toast.LENGTH_LONG).show();
            }
        }).execute(SubconWiseServiceUrls.getSubcons(getApplicationContext(), projectId));
    }

    private void fetchNdtTypes() {
        new GetAsyncTask(this, output -> {
            // Cleared before parsing; if parsing fails partway, the rows added so far remain and
            // the catch still refreshes the list to show them.
            itemsList.clear();
            try {
                JSONArray arr = new JSONArray(output);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    ImageAndTextItemModel imageAndTextItemModel = new ImageAndTextItemModel();
                    imageAndTextItemModel.setId(obj.getInt("ndtId"));
                    imageAndTextItemModel.setTitle(obj.getString("ndtType"));
                    // Every NDT type row uses the same drawable; only the id and title come from
                    // the response.
                    imageAndTextItemModel.setImageResId(R.drawable.nextgreen);
                    itemsList.add(imageAndTextItemModel);
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
                adapter.notifyDataSetChanged();
                Toast.makeText(this, "Could not load NDT types", Toast.LENGTH_LONG).show();
            }
        }).execute(NdtServicesUrls.getNdtTypesURL(getApplicationContext(), projectId));
    }

}
