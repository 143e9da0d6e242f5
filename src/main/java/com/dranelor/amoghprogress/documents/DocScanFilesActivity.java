/*
 * Searchable list of scanned document files fetched from the document-scan service for the current
 * project. Typing in the action-bar search field calls fetchFileList. That request gets the files
 * matching the text, rebuilds scanFiles and the adapter's itemsList from the JSON response, and
 * refreshes the list. Tapping a row opens DocScanViewFileActivity with that file's ids, name and
 * label. The two lists must stay parallel, since a row's position is used directly as an index
 * into scanFiles.
 */
package com.dranelor.amoghprogress.documents;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.WindowCompat;

import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.url_helper.DocScanServiceUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.adapters.ImageItemListAdapter;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocScanFilesActivity extends AppCompatActivity implements View.OnClickListener
         {
    private int projectId = 0;

    ListView list;
    /**
     * Parsed files sorted by label; index i matches row i in itemsList.
     */
    ArrayList<DocumentScanFile> scanFiles = new ArrayList<>();
    ImageItemListAdapter adapter;
    ArrayList<ImageAndTextItemModel> itemsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        setContentView(R.layout.activity_doc_scan_files);

        projectId = SettingsUtility.getProject(this).projectId;

        list=(ListView)findViewById(R.id.listview);

        adapter = new ImageItemListAdapter(this, itemsList);
        adapter.setShowAccessory(false);
        list.setAdapter(adapter);
        // Relies on position indexing scanFiles and itemsList alike, which fetchFileList
        // guarantees by building both in the same order.
        list.setOnItemClickListener((adapterView, view, position, l) -> viewImageFile(scanFiles.get(position)));
    }

    @Override
    public void onClick(View v) {

    }

    private void viewImageFile(DocumentScanFile scanFile) {
        Intent intent = new Intent(this, DocScanViewFileActivity.class);
        intent.putExtra(DocScanKeys.ARG_FILE_ID, scanFile.getScan_id());
        intent.putExtra(DocScanKeys.ARG_JOINT_ID, scanFile.getJoint_id());
        intent.putExtra(DocScanKeys.ARG_JOINT_TITLE, scanFile.getJoint_title());
        intent.putExtra(DocScanKeys.ARG_FILE_NAME, scanFile.getFile_name());
        intent.putExtra(DocScanKeys.ARG_FILE_LABEL, scanFile.getFile_label());
        startActivity(intent);

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_menu, menu);
        // The search view is the only place a fetch starts; a submit and every text change both
        // query the server.
        MenuItem searchViewItem = menu.findItem(R.id.action_search);
         SearchView searchView = (SearchView) searchViewItem.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                fetchFileList(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                fetchFileList(newText);
                return true;
            }
        });

        return true;
    }

    private void fetchFileList(String filter) {
        // No call for Empty String
        if (filter.isEmpty() || filter.length() < 2)
            return;

        String url = DocScanServiceUrls.docScanGetByDocNoFilterUrl(this, projectId, filter);

        GetAsyncTask getListTask = new GetAsyncTask(DocScanFilesActivity.this, response -> {
            // Both lists are emptied and the view refreshed before parsing, so a response that
            // fails to parse leaves an empty list.
            scanFiles.clear();
            itemsList.clear();
            adapter.notifyDataSetChanged();

            try {
                JSONArray jArray = new JSONArray(response);
                DocumentScanFile scanFile;

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jReader1 = jArray.getJSONObject(i);
                    scanFile = new DocumentScanFile();

                    scanFile.updateFromJson(jReader1);
                    scanFiles.add(scanFile);
                }

                // Sorting happens before the display models are built so both lists share one
                // order; labels "b2" and "A1" end up as "A1", "b2" in both.
                scanFiles.sort((o1, o2) -> o1.getFile_label().compareToIgnoreCase(o2.getFile_label()));

                for (DocumentScanFile savedFieldValues: scanFiles) {
                    addItemToFilteredItems(savedFieldValues);
                }

                adapter.notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        getListTask.execute(url);
    }

    private void addItemToFilteredItems(DocumentScanFile savedFieldValues) {

        // The row title is the document number and the subtitle is the joint title; the model id
        // holds the scan id.
        ImageAndTextItemModel model = new ImageAndTextItemModel(MenuItemType.SpoolPiece, savedFieldValues.getDoc_no(), 0);
        model.setId(savedFieldValues.getScan_id());
        String title = savedFieldValues.getJoint_title();
        model.setSubTitle(title);
        itemsList.add(model);
    }


}
