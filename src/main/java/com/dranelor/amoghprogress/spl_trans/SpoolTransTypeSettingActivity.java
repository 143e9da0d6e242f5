/*
 * Lists a project's spool transaction settings, each pairing a movement category with a
 * transaction type, and lets the user add, edit and delete them. fetchRows loads the server rows
 * into `items` and builds one display model per row in `itemsList` at the same index, and the list
 * adapter shows those models. The add and edit dialogs fill their spinners through separate async
 * fetches and read the chosen ids back from `projTransCategories` and `transTypes` by spinner
 * position. Each add, update or delete request reloads the rows through fetchRows when its
 * response arrives. `projectId` is read once in onCreate and goes into every request URL.
 */
package com.dranelor.amoghprogress.spl_trans;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.url_helper.SpoolTrackingServiceUrls;
import com.dranelor.amoghapiandroid.url_helper.SpoolTransSettingServiceUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.adapters.ImageItemListAdapter;
import com.dranelor.amoghprogress.models.CommonIdNameItem;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpoolTransTypeSettingActivity extends AppCompatActivity {

    FloatingActionButton fab;
    ListView list;
    ImageItemListAdapter adapter;

    /**
     * Each fetch replaces these spinner sources, and their order matches the spinner positions, so
     * a dialog reads ids from whatever the latest fetch loaded.
     */
    List<CommonIdNameItem> transTypes = new ArrayList<>();
    List<SpoolMovementCategory> projTransCategories = new ArrayList<>();
    /**
     * `items` and `itemsList` are parallel: index i in both is the same setting, so any add or
     * remove must change both lists at once or deletes and edits will hit the wrong row.
     */
    ArrayList<SpoolTransSettingRow> items = new ArrayList<>();
    ArrayList<ImageAndTextItemModel> itemsList = new ArrayList<>();
    int projectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        setContentView(R.layout.activity_spool_trans_type_setting);
        setTitle("Spool Trans Setting");
        // Set before fetchRows runs, because every service URL below is built with this id.
        projectId = SettingsUtility.getProject(this).projectId;

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(view -> showAddDialog());

        list = findViewById(R.id.listview);

        // The adapter is given `itemsList` itself, so changes to that list show once
        // notifyDataSetChanged is called.
        adapter = new ImageItemListAdapter(this, itemsList);
        list.setAdapter(adapter);
        adapter.setShowDelete(true);
        adapter.setDeleteRowListener(list1 -> {
            deleteSetting(list1);
        });

        list.setOnItemClickListener((parent, view, position, id) -> {
            showEditDialog(position);
        });
        // The initial load runs asynchronously, so the list is empty until the response arrives.
        fetchRows();
    }

    /**
     * Asks for confirmation. On YES it finds the row's position from the clicked view, sends the
     * delete request and removes the row from both parallel lists so the UI updates at once. The
     * request's callback then reloads everything from the server.
     */
    public void deleteSetting(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete");
        builder.setMessage("Delete row?");
        builder.setPositiveButton("YES", (dialog, which) -> {
            dialog.dismiss();

            // The clicked view sits inside a list row, so its parent is the row view whose
            // position the ListView can resolve.
            int position = list.getPositionForView((View) view.getParent());
            SpoolTransSettingRow item = items.get(position);
            // The id is read before the local removal, because after removal the position points
            // at a different row.
            deleteFromDatabase(item.getTransCatId());
            items.remove(position);
            itemsList.remove(position);
            adapter.notifyDataSetChanged();
        });

        builder.setNegativeButton("NO", (dialog, which) -> {
            dialog.dismiss();
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Loads the project's movement categories into `projTransCategories` and the given spinner.
     * When excludeSavedIds is true, categories already used by a row in `items` are skipped, so
     * the add dialog offers only unused ones. For example, if the server returns ids 3, 5 and 7
     * and a row already has transCatId 5, the spinner shows 3 and 7, and position 1 maps back to
     * id 7.
     */
    private void fetchProjectTransCategories(Spinner spinner, boolean excludeSavedIds) {

        GetAsyncTask task = new GetAsyncTask(this, output -> {
            projTransCategories.clear();
            try {
                JSONArray arr = new JSONArray(output);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject object = arr.getJSONObject(i);
                    boolean isAdd = true;
                    int id = object.getInt("id");
                    // Linear scan over the loaded rows for each category, so the cost grows with
                    // rows times categories.
                    if (excludeSavedIds) {
                        for (SpoolTransSettingRow p : items) {
                            if (p.getTransCatId() == id) {
                                isAdd = false;
                                break;
                            }
                        }
                    }

                    if (isAdd) {
                        SpoolMovementCategory cat = new SpoolMovementCategory();
                        cat.setId(id);
                        cat.setName(object.getString("name"));
                        cat.setSortOrder(object.getInt("sortOrder"));
                        cat.setReportPrefix(object.getString("reportPrefix"));

                        projTransCategories.add(cat);
                    }
                }

                // The names are copied in list order, which keeps spinner position i equal to
                // index i in `projTransCategories`.
                int count = 0;
                String[] spinnerStrings = new String[projTransCategories.size()];
                for (SpoolMovementCategory p : projTransCategories) {
                    spinnerStrings[count] = p.getName();
                    count++;
                }
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, spinnerStrings);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spinner.setAdapter(dataAdapter);
                dataAdapter.notifyDataSetChanged();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        task.execute(SpoolTrackingServiceUrls.getSpoolMoveCategories(getApplicationContext(), projectId));
    }

    /**
     * Loads all transaction types into `transTypes` and the spinner. When isAddOption is false,
     * `position` names the row being edited, and the spinner is moved to the type matching that
     * row's transTypeId. If no type matches, the spinner stays on its first entry. `position` is
     * ignored in add mode.
     */
    private void fetchTransTypes(Spinner spinner, boolean isAddOption, int position) {

        GetAsyncTask task = new GetAsyncTask(this, output -> {
            transTypes.clear();
            try {
                JSONArray arr = new JSONArray(output);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject object = arr.getJSONObject(i);
                    int id = object.getInt("itemId");

                    CommonIdNameItem type = new CommonIdNameItem();
                    type.setItemId(id);
                    type.setItemName(object.getString("itemName"));

                    transTypes.add(type);
                }

                int count = 0;
                String[] spinnerStrings = new String[transTypes.size()];
                for (CommonIdNameItem p : transTypes) {
                    spinnerStrings[count] = p.getItemName();
                    count++;
                }
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, spinnerStrings);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(dataAdapter);
                dataAdapter.notifyDataSetChanged();
                if (!isAddOption) {
                    // Read when the response arrives, so `position` must still refer to the same
                    // row in `items` at that time.
                    SpoolTransSettingRow row = items.get(position);
                    int pos = 0;
                    for (CommonIdNameItem p : transTypes) {
                        if (row.getTransTypeId() == p.getItemId()) {
                            spinner.setSelection(pos);
                            break;
                        }
                        pos++;
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        task.execute(SpoolTransSettingServiceUrls.getAppTransTypesUrl(getApplicationContext()));
    }

    /**
     * Reloads every setting for the project. Both lists are cleared and the adapter refreshed
     * before parsing, so old rows disappear even if parsing fails. Each row then shows its
     * category name as the title and its type name as the subtitle. After a parse error, only the
     * rows read before it remain.
     */
    private void fetchRows() {
        GetAsyncTask task = new GetAsyncTask(this, output -> {
            items.clear();
            itemsList.clear();
            adapter.notifyDataSetChanged();
            try {
                JSONArray arr = new JSONArray(output);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject object = arr.getJSONObject(i);

                    SpoolTransSettingRow row = new SpoolTransSettingRow();
                    row.setProjectId(object.getInt("projectId"));
                    row.setTransCatId(object.getInt("transCatId"));
                    row.setTransTypeId(object.getInt("transTypeId"));
                    row.setTransCatName(object.getString("transCatName"));
                    row.setTransTypeName(object.getString("transTypeName"));

                    items.add(row);
                    ImageAndTextItemModel model = new ImageAndTextItemModel(MenuItemType.Information, row.getTransCatName(), 0);
                    model.setSubTitle(row.getTransTypeName());
                    itemsList.add(model);
                }
                adapter.notifyDataSetChanged();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        task.execute(SpoolTransSettingServiceUrls.getSettingItemsUrl(getApplicationContext(), projectId));
    }

    /**
     * Sends the add request as a GET URL carrying the web service token. The response body is
     * ignored, and the list is reloaded so it shows the server's state.
     */
    private void addSettingToDatabase(int transCatId, int transTypeId) {

        GetAsyncTask task = new GetAsyncTask(this, output -> {
            fetchRows();
        });

        String token = SettingsUtility.getWebServiceToken(this);
        task.execute(SpoolTransSettingServiceUrls.getAddSettingItemUrl(getApplicationContext(), token, projectId, transCatId, transTypeId));
    }


    /**
     * Both spinner fetches start before the dialog appears and run concurrently, so each spinner
     * fills whenever its own response arrives.
     */
    private void showAddDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Get the layout inflater
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.add_spool_trans_setting_dialog, null);
        builder.setView(dialogView);

        Spinner spCategories = dialogView.findViewById(R.id.categorySpinner);
        Spinner spTransTypes = dialogView.findViewById(R.id.transTypeSpinner);

        fetchProjectTransCategories(spCategories, true);
        fetchTransTypes(spTransTypes, true, 0);

        builder.setPositiveButton("OK", (dialog, which) -> {
            // An empty or not-yet-loaded spinner gives 0 as the id, and then no request is sent.
            int transCatId = spCategories.getSelectedItem() != null ? projTransCategories.get(spCategories.getSelectedItemPosition()).getId() : 0;
            int transTypeId = spTransTypes.getSelectedItem() != null ? transTypes.get(spTransTypes.getSelectedItemPosition()).getItemId() : 0;
            // A request is sent only when both ids are positive, which filters out the 0 given for
            // an empty spinner.
            if (transCatId > 0 && transTypeId > 0)
                addSettingToDatabase(transCatId, transTypeId);
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());

        builder.show();
    }

    /**
     * The category is shown as fixed text, so only the transaction type can change. The row is
     * taken when the dialog opens, and its transCatId identifies which setting is updated.
     */
    private void showEditDialog(int position) {
        SpoolTransSettingRow row = items.get(position);


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Get the layout inflater
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.edit_spool_trans_setting_dialog, null);
        builder.setView(dialogView);

        TextView txtTransCategory = dialogView.findViewById(R.id.txtTransCategory);
        txtTransCategory.setText(row.getTransCatName());

        Spinner spTransTypes = dialogView.findViewById(R.id.transTypeSpinner);
        fetchTransTypes(spTransTypes, false, position);

        builder.setPositiveButton("OK", (dialog, which) -> {
            int transCatId = row.getTransCatId();
            int transTypeId = row.getTransTypeId();
            // If the spinner has no selection yet, for example before the types have loaded, the
            // row's current type is kept, so OK resends the existing pair.
            transTypeId = spTransTypes.getSelectedItem() != null ? transTypes.get(spTransTypes.getSelectedItemPosition()).getItemId() : transTypeId;

            if (transTypeId > 0)
                updateDatabase(transCatId, transTypeId);
        });

        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());

        builder.show();
    }

    /**
     * Sends the update keyed by project and category id with the new type id, then reloads the
     * rows whatever the response.
     */
    private void updateDatabase(int transCatId, int transTypeId) {

        GetAsyncTask task = new GetAsyncTask(this, output -> {
            fetchRows();
        });

        String token = SettingsUtility.getWebServiceToken(this);
        task.execute(SpoolTransSettingServiceUrls.getUpdateSettingItemUrl(getApplicationContext(), token, projectId, transCatId, transTypeId));
    }

    /**
     * Deletes by category id within the project. The callback reload replaces the local removal
     * already done in deleteSetting.
     */
    private void deleteFromDatabase(int transCatId) {

        GetAsyncTask task = new GetAsyncTask(this, output -> {
            fetchRows();
        });

        String token = SettingsUtility.getWebServiceToken(this);
        task.execute(SpoolTransSettingServiceUrls.getDeleteSettingUrl(getApplicationContext(), token, projectId, transCatId));
    }

}
