/*
 * Validates a fitup entry and sends it to the server as one GET request built from the joint,
 * weld, report and heat values. saveFitup checks the weld selection, then the inspector, then Heat
 * No-1, and stops with a toast at the first one missing. It then takes the WeldInformation at the
 * spinner's position and passes it to updateServer, which reports the outcome as a toast once the
 * response arrives.
 */
package com.dranelor.amoghprogress.fitup;

import android.content.Context;
import android.util.Log;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghapiandroid.url_helper.WeldUpdateServiceUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.welding.WeldInformation;

import java.util.List;

import org.json.JSONObject;

public class FitupUpdateHelper {
    private final Context context;
    private final int projectId;

    public FitupUpdateHelper(Context context, int projectId) {
        this.context = context;
        this.projectId = projectId;
    }

    public void saveFitup(int jointId, String repNo, Spinner spinner, String inspCode,
                          String heatNo1, String heatNo2, List<WeldInformation> weldInfoList,
                          String spoolNumber) {
        // The checks run in order, so only the first missing value is reported.
        if(spinner.getSelectedItem() == null){
            Toast.makeText(context, "Select Weld number!", Toast.LENGTH_LONG).show();
            return;
        }

        if(TextHelper.isNullOrEmptyOrSpace(inspCode)){
            Toast.makeText(context, "Select Inspector!", Toast.LENGTH_LONG).show();
            return;
        }

        // Both heat numbers are trimmed and uppercased before the check, so a blank Heat No-1
        // fails. Heat No-2 is not checked and may be sent empty.
        heatNo1 = sanitizeHeat(heatNo1);
        heatNo2 = sanitizeHeat(heatNo2);

        if(TextHelper.isNullOrEmptyOrSpace(heatNo1)){
            Toast.makeText(context, "Enter Heat No-1.", Toast.LENGTH_LONG).show();
            return;
        }

        // weldInfoList must line up index for index with the spinner's items; a position outside
        // the list throws.
        WeldInformation weldInfo = weldInfoList.get(spinner.getSelectedItemPosition());
        updateServer(jointId, repNo, inspCode, weldInfo, heatNo1, heatNo2, spoolNumber);
    }

    @NonNull
    private String sanitizeHeat(String heatNo1) {
        // A null becomes an empty string, so the check and the URL always get a non-null value.
        // Example: " h12 " becomes "H12".
        if(heatNo1 == null) return "";
        return heatNo1.trim().toUpperCase();
    }

    private void updateServer(int jointId, String repNo, String inspCode,
                              WeldInformation weldInfo, String heatNo1,
                              String heatNo2, String spoolNumber) {
        // The saved toast appears only when the response parses as a JSON object. Otherwise the
        // exception is printed and a failure toast is shown.
        GetAsyncTask updateTask = new GetAsyncTask(context, result -> {
            try {
                JSONObject root = new JSONObject(result);
                Log.i("Json result", root.toString());
                Toast.makeText(context, "Fitup Report Saved", Toast.LENGTH_LONG).show();

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "Fitup Report not saved!", Toast.LENGTH_LONG).show();
            }
        });
        // Both the given jointId and the selected weld's own joint id are placed in the URL.
        updateTask.execute(WeldUpdateServiceUrls.saveFitupReportURL(context, projectId, jointId, weldInfo.getJointId(),
                repNo, spoolNumber, inspCode, heatNo1, heatNo2));
    }
}
