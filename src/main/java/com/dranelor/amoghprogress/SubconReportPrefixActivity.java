/*
 * Keeps a project's list of per-subcontractor fitup and welding report prefixes in step with a web
 * service. onCreate reads the project id from settings, wires the list adapter and the add button,
 * then calls fetchRows. fetchRows rebuilds two parallel lists: items holds the parsed records, and
 * itemsList holds the display rows at the same positions. Add, edit and delete each send one
 * GetAsyncTask request and call fetchRows in its callback to reload from the server. The add
 * dialog fills its spinner through a separate request into subcons.
 */
package com.dranelor.amoghprogress;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.url_helper.BasicTablesServiceUrls;
import com.dranelor.amoghapiandroid.url_helper.SubconWiseServiceUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.adapters.ImageItemListAdapter;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;
import com.dranelor.amoghprogress.models.subcon.SubconReportPrefix;
import com.dranelor.amoghprogress.models.subcon.Subcontractor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubconReportPrefixActivity extends AppCompatActivity {

    ListView list;
    int projectId;
    /**
     * Filled by fetchSubcons in the same order as the spinner's entries, so a spinner position
     * indexes this list directly.
     */
    List<Subcontractor> subcons = new ArrayList<>();
    /**
     * Parsed records, kept index-aligned with itemsList (what the adapter shows), so a list
     * position picks the matching record here.
     */
    ArrayList<SubconReportPrefix> items = new ArrayList<>();
    ArrayList<ImageAndTextItemModel> itemsList = new ArrayList<>();
    ImageItemListAdapter adapter;
    FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        setContentView(R.layout.activity_subcon_report_prefix);
        setTitle("Subcon Report Prefix");

        // Read once at creation; every request URL in this activity is built with this id.
        projectId = SettingsUtility.getProject(this).projectId;

        // Add new row
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(view -> showAddDialog());

        list = (ListView) findViewById(R.id.listview);
        adapter = new ImageItemListAdapter(this, itemsList);
        list.setAdapter(adapter);
        // Delete icons are shown on every non-header row; the listener passes the tapped icon view
        // on to deleteSetting.
        adapter.setShowDelete(true);
        adapter.setDeleteRowListener(view -> deleteSetting(view));

        // Edit row
        list.setOnItemClickListener((parent, v, position, id) -> {
            showEditDialog(position);
        });

        fetchRows();
    }

    public void deleteSetting(final View view) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle("Delete");
        adb.setMessage("Delete row?");
        adb.setPositiveButton("YES", (dialog, which) -> {

            dialog.dismiss();

            // getPositionForView resolves any view inside a row to that row's list position, so
            // the delete icon's parent finds the tapped row.
            int position = list.getPositionForView((View) view.getParent());

            //delete from database
            SubconReportPrefix row = items.get(position);
            // The server request is started first, but the local rows are removed right away;
            // fetchRows in the request's callback later replaces both lists with the server's
            // data.
            deleteFromDatabase(row.getSubconId());
            // Both lists lose the same index so they stay aligned for later clicks and deletes.
            items.remove(position);
            itemsList.remove(position);
            adapter.notifyDataSetChanged();
        });
        adb.setNegativeButton("NO", (dialog, which) -> dialog.dismiss());
        adb.create().show();
    }

    /**
     * Clears subcons, parses the JSON array of subcontractors into it, then builds the spinner's
     * adapter from their names. On a parse error a toast is shown, and subcons keeps any rows read
     * before the failing element.
     */
    private void fetchSubcons(final Spinner spinner) {
        new GetAsyncTask(this, result -> {
            subcons.clear();
            try {
                JSONArray jsonRows = new JSONArray(result);
                for (int i = 0; i < jsonRows.length(); i++) {
                    JSONObject jsonRow = jsonRows.getJSONObject(i);
                    String isFabStr = jsonRow.getString("isFab");
                    String isSiteStr = jsonRow.getString("isSite");


                    Subcontractor o = new Subcontractor();
                    o.setSubconId(jsonRow.getInt("subconId"));
                    o.setName(jsonRow.getString("name"));
                    o.setIsFab(isFabStr);
                    o.setIsSite(isSiteStr);
                    subcons.add(o);
                }

                // Names are copied in list order, so spinner entry i is subcons.get(i); e.g. three
                // subcontractors give a three-entry array.
                int i = 0;
                String[] spinnerItems = new String[subcons.size()];
                for(Subcontractor u : subcons){
                    spinnerItems[i] = u.getName();
                    i++;
                }
                ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(this.getApplicationContext(), android.R.layout.simple_spinner_item, spinnerItems);
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(spinnerArrayAdapter);
                spinnerArrayAdapter.notifyDataSetChanged();

            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(this, "Could not load subcontractors", Toast.LENGTH_LONG).show();
            }
        }).execute(SubconWiseServiceUrls.getSubcons(this.getApplicationContext(), projectId));
    }

    /**
     * Clears both lists and notifies the adapter before parsing, so the view empties at once. If
     * parsing fails part way, the rows read before the failure stay and are shown with the toast.
     */
    private void fetchRows(){
        new GetAsyncTask(this, result -> {
            items.clear();
            itemsList.clear();
            adapter.notifyDataSetChanged();
            try {
                JSONArray jsonRows = new JSONArray(result);
                for (int i = 0; i < jsonRows.length(); i++) {
                    JSONObject jsonRow = jsonRows.getJSONObject(i);
                    SubconReportPrefix o = new SubconReportPrefix();
                    o.setSubconId(jsonRow.getInt("subconId"));
                    o.setSubconName(jsonRow.getString("subconName"));
                    o.setFitupPrefix(jsonRow.getString("fitupPrefix"));
                    o.setWeldingPrefix(jsonRow.getString("weldingPrefix"));
                    o.setFitupWeldingContinuous(jsonRow.getString("fitupWeldingContinuous"));
                    items.add(o);

                    String title = o.getSubconName() ;
                    // Information (not Header) makes the adapter use the row layout with the
                    // delete icon; image id 0 makes it hide the image, since it shows only ids
                    // above zero.
                    ImageAndTextItemModel item = new ImageAndTextItemModel(MenuItemType.Information, title, 0);
                    item.setSubTitle(o.getFitupWeldingDescription());
                    itemsList.add(item);
                }

                adapter.notifyDataSetChanged();

            } catch (Exception ex) {
                ex.printStackTrace();
                adapter.notifyDataSetChanged();
                Toast.makeText(this, "Could not load all subcontractor report prefixes", Toast.LENGTH_LONG).show();
            }
        }).execute(BasicTablesServiceUrls.getSubconReportPrefixURL(projectId));
    }

    /**
     * Sends the add request with the web service token, project, subcontractor and both prefixes,
     * then reloads the list from the server.
     */
    private void addSettingToDatabase(final int subconId, final String fitupPrefix, final String weldingPrefix) {
        new GetAsyncTask(this, result -> {
            fetchRows();
        }).execute(BasicTablesServiceUrls.addSubconReportPrefixURL (SettingsUtility.getWebServiceToken(this),
                projectId, subconId, fitupPrefix, weldingPrefix));
    }

    private void showAddDialog(){
        AlertDialog.Builder adb = new AlertDialog.Builder(this);

        View view = getLayoutInflater().inflate(R.layout.add_subcon_report_prefix, null);
        adb.setView(view);

        Spinner spinner = (Spinner) view.findViewById(R.id.subconSpinner);
        EditText edtFitupRepPrefix = (EditText) view.findViewById(R.id.edtFitupRepPrefix);
        EditText edtWeldRepPrefix = (EditText) view.findViewById(R.id.edtWeldRepPrefix);

        // The spinner load is asynchronous, so the dialog can appear and be answered before any
        // subcontractor names arrive.
        fetchSubcons(spinner);

        adb.setPositiveButton("OK", (dialog, which) -> {
            // With no loaded subcontractors there is no selected item, so pressing OK sends
            // nothing and only closes the dialog.
            if (spinner.getSelectedItem() != null) {
                Subcontractor subcon = subcons.get(spinner.getSelectedItemPosition());

                //save to database, then refresh list
                addSettingToDatabase(subcon.getSubconId(),
                        edtFitupRepPrefix.getText().toString(),
                        edtWeldRepPrefix.getText().toString());
            }
        });
        adb.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
        adb.show();
    }

    /**
     * Fills the dialog from items at the clicked position; the subcontractor itself can't be
     * changed, because its id is the key the update request uses.
     */
    private void showEditDialog(final int position) {
        SubconReportPrefix item = items.get(position);

        AlertDialog.Builder adb = new AlertDialog.Builder(this);

        View view = getLayoutInflater().inflate(R.layout.edit_subcon_report_prefix, null);
        adb.setView(view);

        EditText edtFitupRepPrefix = (EditText) view.findViewById(R.id.edtFitupRepPrefix);
        edtFitupRepPrefix.setText(item.getFitupPrefix());
        EditText edtWeldRepPrefix = (EditText) view.findViewById(R.id.edtWeldRepPrefix);
        edtWeldRepPrefix.setText(item.getWeldingPrefix());

        CheckBox chkContinuous = (CheckBox) view.findViewById(R.id.continuousCheckBox);
        // Only the exact string "Y" checks the box; any other stored value shows it unchecked, and
        // OK writes back "Y" or "N".
        if(item.getFitupWeldingContinuous().equals("Y")){
            chkContinuous.setChecked(true);
        } else{
            chkContinuous.setChecked(false);
        }

        adb.setPositiveButton("OK", (dialog, which) -> {
            updateDatabase(item.getSubconId(),
                    edtFitupRepPrefix.getText().toString(),
                    edtWeldRepPrefix.getText().toString(),
                    chkContinuous.isChecked() ? "Y" : "N");
        });

        adb.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
        adb.show();
    }
    /**
     * Sends the edited prefixes and continuous flag for one subcontractor, then reloads the list.
     */
    private void updateDatabase(int subconId, String fitupPrefix, String weldingPrefix, String continuous) {
        new GetAsyncTask(this, result -> {
            fetchRows();
        }).execute(BasicTablesServiceUrls.updateSubconReportPrefixURL (SettingsUtility.getWebServiceToken(this),
                projectId, subconId, fitupPrefix, weldingPrefix, continuous));
    }

    /**
     * Sends the delete request for one subcontractor's prefixes; the reload in the callback
     * replaces the rows already removed locally by deleteSetting.
     */
    private void deleteFromDatabase(int subconId){
        new GetAsyncTask(this, result -> {
            fetchRows();
        }).execute(BasicTablesServiceUrls.deleteSubconReportPrefixURL(SettingsUtility.getWebServiceToken(this),
                projectId, subconId));
    }
}
