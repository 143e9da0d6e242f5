package com.dranelor.amoghprogress;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dranelor.amoghapiandroid.common.ProjectInfo;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.url_helper.CredentialServiceUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the user's projects from the central service. A tap saves the project as the current one
 * and returns it to the caller with its scope flags.
 */
public class SelectProjectActivity extends AppCompatActivity {

    ListView list;
    /**
     * projects and projectNames run in parallel: a list position indexes both.
     */
    ArrayList<ProjectInfo> projects = new ArrayList<>();
    ArrayList<String> projectNames = new ArrayList<>();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_project);
        setTitle("Select Project");

        list = findViewById(R.id.listview);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, projectNames);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> selectProject(projects.get(position)));

        fetchProjects();
    }

    private void fetchProjects() {
        new GetAsyncTask(this, result -> {
            projects.clear();
            projectNames.clear();
            try {
                JSONArray jsonRows = new JSONArray(result);
                for (int i = 0; i < jsonRows.length(); i++) {
                    JSONObject jsonRow = jsonRows.getJSONObject(i);
                    ProjectInfo project = new ProjectInfo();
                    project.projectId = jsonRow.getInt("projectId");
                    project.projectName = jsonRow.getString("projectName");
                    project.view3dProjId = jsonRow.getInt("view3dProjId");
                    project.site_dir = jsonRow.getString("siteDir");
                    project.baseUrlProj = jsonRow.getString("baseUrlProj");
                    project.piping = jsonRow.getString("isPiping");
                    project.structure = jsonRow.getString("isStructure");
                    project.matManage = jsonRow.getString("isMatManager");
                    projects.add(project);
                    projectNames.add(project.projectName);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(SelectProjectActivity.this, "Could not load all projects", Toast.LENGTH_LONG).show();
            }
            adapter.notifyDataSetChanged();
        }).execute(CredentialServiceUrls.getUserProjects(SettingsUtility.getEmailId(this)));
    }

    /**
     * Saves the project and its root (every project URL is built on it), then returns it.
     */
    private void selectProject(ProjectInfo project) {
        SettingsUtility.saveProject(this, project);
        SettingsUtility.saveBaseUrlProj(this, project.baseUrlProj);

        Intent data = new Intent();
        data.putExtra("project_id", project.projectId);
        data.putExtra("project_name", project.projectName);
        data.putExtra("is_piping", project.piping);
        data.putExtra("is_structure", project.structure);
        data.putExtra("is_mat_manager", project.matManage);
        setResult(RESULT_OK, data);
        finish();
    }
}
