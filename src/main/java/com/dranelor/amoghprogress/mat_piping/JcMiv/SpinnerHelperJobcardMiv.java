/*
 * Loads the revisions for a project and subcon over HTTP and shows their rev_no values in a
 * spinner. It fills the caller's list in place, so spinner position i always matches element i of
 * that list.
 */
package com.dranelor.amoghprogress.mat_piping.JcMiv;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dranelor.amoghapiandroid.JcMiv.JobcardMivRev;
import com.dranelor.amoghapiandroid.JcMiv.JobcardMivUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpinnerHelperJobcardMiv {

    public static void fetchRevs(Context context, int projectId,
                                 int subconId, Spinner spinner,
                                 ArrayList<JobcardMivRev> revs) {
        // The callback empties the caller's list, refills it from the response and builds a fresh
        // adapter each time. A parse error is only logged, and the spinner keeps its previous
        // adapter.
        new GetAsyncTask(context, result -> {
            revs.clear();
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    JobcardMivRev rev = JobcardMivRev.fromJson(jsonObject);
                    revs.add(rev);
                }
                // The labels follow the response order. For example, three parsed revisions give a
                // three-entry array whose entry 0 is the first revision's rev_no.
                int i = 0;
                String[] revNos = new String[revs.size()];
                for (JobcardMivRev rev : revs) {
                    revNos[i] = rev.getRev_no();
                    i++;
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                        android.R.layout.simple_spinner_item, revNos);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }).execute(JobcardMivUrls.mrvRevsUrl(context, projectId, subconId));
    }
}
