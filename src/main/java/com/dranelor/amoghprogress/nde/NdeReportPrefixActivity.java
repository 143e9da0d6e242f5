/*
 * Lists the NDE report prefixes set for the current project, one row per subcontractor and NDE
 * type pair, and lets the user add, edit and delete them. Each change goes to the web service as a
 * GetAsyncTask URL request. Each request's callback calls fetchRows, which rebuilds the whole list
 * from the server. Two lists are kept in step by index: items holds the parsed NdeReportPrefix
 * records and itemsList holds the display models the adapter draws, so ListView position i refers
 * to items.get(i).
 */
package com.dranelor.amoghprogress.nde;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.adapters.ImageItemListAdapter;
import com.dranelor.amoghprogress.helpers.SpinnerHelper;
import com.dranelor.amoghprogress.helpers.SpinnerHelperNDE;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;
import com.dranelor.amoghprogress.models.subcon.Subcontractor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NdeReportPrefixActivity extends AppCompatActivity {
    FloatingActionButton fab;

    /**
     * Read once in onCreate from the saved project setting; every URL built here is scoped by it.
     */
    int projectId;
    ListView list;
    ImageItemListAdapter adapter;
    /**
     * SpinnerHelper fills this asynchronously when the add dialog opens. The OK handler indexes it
     * by the subcontractor spinner's selected position, so its order must match the spinner
     * entries.
     */
    ArrayList<Subcontractor> subcons = new ArrayList<>();
    ArrayList<NdeType> ndeTypes = new ArrayList<>();
    /**
     * Holds the parsed rows from the last fetch, index-aligned with itemsList. The edit and delete
     * handlers read it by list position to get the subconId and ndeTypeId that identify a row on
     * the server.
     */
    ArrayList<NdeReportPrefix> items = new ArrayList<>();

    ArrayList<ImageAndTextItemModel> itemsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        setContentView(R.layout.activity_nde_report_prefix);

        setTitle("NDE Report Prefix");

        projectId = SettingsUtility.getProject(this).projectId;

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });


        list = findViewById(R.id.listview);
        adapter = new ImageItemListAdapter(this, itemsList);
        list.setAdapter(adapter);

        // The adapter shows a delete control on each row and reports taps through
        // DeleteRowListener. Plain row taps go to the item click listener below, which opens the
        // edit dialog.
        adapter.setShowDelete(true);
        adapter.setDeleteRowListener(new ImageItemListAdapter.DeleteRowListener() {
            @Override
            public void deleteListRow(View rowView) {
                deleteSetting(rowView);
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showEditDialog(position);
            }
        });

        // Loads the list once at start; later reloads come only from the callbacks of add, update
        // and delete requests.
        fetchRows();
    }

    public void deleteSetting(View rowView) {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Delete");
        alert.setMessage("Delete row?");
        alert.setPositiveButton("YES", (dialog, whichButton) -> {
            dialog.dismiss();

            // The listener passes the tapped view, and its parent is the row view, so the row's
            // position comes from the parent; items and itemsList share that index.
            int position = list.getPositionForView((View)rowView.getParent());
            NdeReportPrefix item = items.get(position);


            //after user confirmation
            deleteFromDatabase(item.getSubconId(), item.getNdeTypeId());
            // The row is removed locally right away, so it disappears before the server answers.
            // The delete callback then calls fetchRows, which replaces both lists with the
            // server's data.
            items.remove(position);
            itemsList.remove(position);
            adapter.notifyDataSetChanged();

        });
        alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alert.create().show();
    }


    private void fetchRows() {
        GetAsyncTask task = new GetAsyncTask(this, response -> {

            // Both lists are cleared and the adapter notified before parsing, so an empty or
            // unparseable response leaves an empty list rather than the previous rows.
            items.clear();
            itemsList.clear();
            adapter.notifyDataSetChanged();

            try {
                JSONArray jArray = new JSONArray(response);

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    NdeReportPrefix item = new NdeReportPrefix();

                    // getInt and getString throw on a missing key. That skips the rest of the
                    // array; the catch logs, refreshes the adapter and shows a message.
                    item.setSubconId(jObject.getInt("subconId"));
                    item.setSubconName(jObject.getString("subconName"));
                    item.setNdeTypeId(jObject.getInt("ndeTypeId"));
                    item.setNdeTypeName(jObject.getString("ndeTypeName"));
                    item.setReportPrefix(jObject.getString("reportPrefix"));

                    items.add(item);

                    // Added in the same loop pass as items.add, so both lists keep the same index;
                    // the subtitle line shows the prefix itself.
                    ImageAndTextItemModel model = new ImageAndTextItemModel(MenuItemType.Information, item.getTitle(), 0);
                    model.setSubTitle(item.getReportPrefix());
                    itemsList.add(model);
                }

                adapter.notifyDataSetChanged();

            } catch (Exception ex) {
                ex.printStackTrace();
                adapter.notifyDataSetChanged();
                Toast.makeText(this, "Could not load all NDE report prefixes", Toast.LENGTH_LONG).show();
            }

        });

        task.execute(BasicTablesServiceUrls.getNdeReportPrefixURL(projectId));
    }


    /**
     * Sends the new prefix as URL parameters together with the web service token. The response
     * body is not inspected; fetchRows runs once it arrives, so the new row appears only as the
     * server returns it.
     */
    private void addSettingToDatabase(int subconId, int ndeTypeId, String reportPrefix) {


        GetAsyncTask task = new GetAsyncTask(this, new GetAsyncTask.TaskListener() {
            @Override
            public void onFinished(String response) {
                fetchRows();
            }

        });
        String token = SettingsUtility.getWebServiceToken(this);
        String url = BasicTablesServiceUrls.addNdeReportPrefixURL(token, projectId, subconId, ndeTypeId, reportPrefix);

        task.execute(url);
    }


    private void showAddDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View customLayout = getLayoutInflater()
                .inflate(R.layout.add_nde_report_prefix, null);
        builder.setView(customLayout);

        Spinner subconSpinner = customLayout.findViewById(R.id.subconSpinner);
        Spinner ndeSpinner = customLayout.findViewById(R.id.ndeSpinner);
        EditText rPrefixEdt = customLayout.findViewById(R.id.edtReportPrefix);

        // Both spinners fill asynchronously, so the user may press OK before they have entries.
        SpinnerHelper.fetchSubConsAll(this, this.projectId, subconSpinner, subcons, 0);
        SpinnerHelperNDE.fetchNdeTypes(this, this.projectId, ndeSpinner, ndeTypes);

        builder.setPositiveButton("OK", (dialog, which) -> {
            // send data from the AlertDialog to the Activity
            if (subconSpinner.getSelectedItem() == null || ndeSpinner.getSelectedItem() == null)
                return;

            Subcontractor subCon = subcons.get(subconSpinner.getSelectedItemPosition());
            NdeType ndeType = ndeTypes.get(ndeSpinner.getSelectedItemPosition());
            // The prefix text is sent exactly as typed, including an empty string.
            String reportPrefix = rPrefixEdt.getText().toString();

            addSettingToDatabase(subCon.getSubconId(), ndeType.getId(), reportPrefix);
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Edits only the prefix: the row keeps its subconId and ndeTypeId, which the update URL uses
     * as the key. The list is not changed locally but reloaded after the server responds.
     */
    private void showEditDialog(int position) {

        final NdeReportPrefix item = items.get(position);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Report Prefix:");

        ///add edittext for report prefix
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(30, 20, 20, 20);

        final EditText edtComment = new EditText(this);

        edtComment.setLayoutParams(params);
        edtComment.setGravity(Gravity.TOP | Gravity.LEFT);
        // Single-line text input that capitalises each word as it is typed. It starts with the
        // current prefix, so pressing OK with no change resends the same value.
        edtComment.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        edtComment.setLines(1);
        edtComment.setMaxLines(1);
        edtComment.setText(item.getReportPrefix());
        layout.addView(edtComment); // Another add method


        alert.setView(layout); // Again this is a set method, not add

        alert.setPositiveButton("OK", (dialog, id) -> {
            String reportPrefix = edtComment.getText().toString();
            updateDatabase(item.getSubconId(), item.getNdeTypeId(), reportPrefix);
        });

        alert.setNegativeButton("Cancel", (dialog, id) -> {
            dialog.cancel();
        });

        alert.show();

    }


    /**
     * Sends the new prefix for the subcontractor and NDE type pair along with the service token.
     * Progress display is turned off for this request, and the result string is not read; it only
     * triggers fetchRows.
     */
    private void updateDatabase(int subconId, int ndeTypeId, String reportPrefix) {
        GetAsyncTask task = new GetAsyncTask(this, result -> {
            fetchRows();
        });

        String token = SettingsUtility.getWebServiceToken(this);
        String url = BasicTablesServiceUrls.updateNdeReportPrefixURL(token, projectId, subconId, ndeTypeId, reportPrefix);

        task.setProgressEnabled(false);
        task.execute(url);
    }

    /**
     * Follows the same pattern as updateDatabase but uses the delete URL, which takes only the key
     * pair. The caller has already dropped the row locally.
     */
    private void deleteFromDatabase(int subconId, int ndetypeId) {
        GetAsyncTask task = new GetAsyncTask(this, result -> {
            fetchRows();
        });

        String token = SettingsUtility.getWebServiceToken(this);
        String url = BasicTablesServiceUrls.deleteNdeReportPrefixURL(token, projectId, subconId, ndetypeId);

        task.setProgressEnabled(false);
        task.execute(url);
    }
}
