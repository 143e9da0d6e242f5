/*
 * Shows the details of one material item, chosen by a scanned QR code, as a list of "label: value"
 * rows. The QR text arrives through the fragment arguments and is parsed into its mrirNo, mirItem
 * and poItem values, which go with the saved project id into the URL of a background GET task. The
 * JSON reply becomes a result object whose declared fields are read by reflection, and each one
 * not ending in "_id" is added as a row to the list the adapter shows. The adapter is then told to
 * redraw.
 */
package com.dranelor.amoghprogress;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.mat_mng_db.mrir.MMMrirUrls;
import com.dranelor.amoghapiandroid.mat_mng_db.mrir.MrirMM_QR_Result;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.adapters.ImageItemListAdapter;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;
import com.dranelor.amoghprogress.utility.MrvQRItem;
import com.dranelor.amoghprogress.utility.QRStickerGenerator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class MrirItemViewFragment
        extends Fragment {
    /**
     * Keys are upper-cased field names and values are display labels, so a field named "rcvd_qty"
     * becomes "RCVD_QTY" and is shown as "Received Qty".
     */
    private static HashMap<String, String> fieldNamesMap = new HashMap<>();
    static {
        fieldNamesMap.put("RCVD_QTY", "Received Qty");
        fieldNamesMap.put("ACPT_QTY", "Accepted Qty");
        fieldNamesMap.put("MIV_RCVD_QTY", "MIV Received Qty");
        fieldNamesMap.put("SD_QTY", "SD Qty");
        fieldNamesMap.put("SD_CLR_QTY", "SD Clear Qty");
    }
    private View fragmentView;
    private static final String MRIR_QR_CODE = "mrir_qr_code";
    /**
     * Stays null when the fragment was built without arguments rather than through newInstance.
     */
    private String mrirQrCode;
    int projectId = 0;
    ListView list;
    /**
     * The adapter holds this same list instance, so rows added here appear once the adapter is
     * notified.
     */
    ArrayList<ImageAndTextItemModel> itemsList = new ArrayList<>();
    ImageItemListAdapter adapter;

    /**
     * Left empty so the framework can recreate the fragment; the QR code reaches it only through
     * the arguments bundle that newInstance sets.
     */
    public MrirItemViewFragment() {
    }

    public static MrirItemViewFragment newInstance(String qrCode) {
        MrirItemViewFragment fragment = new MrirItemViewFragment();
        Bundle args = new Bundle();
        args.putString(MRIR_QR_CODE, qrCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mrirQrCode = getArguments().getString(MRIR_QR_CODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragmentView =  inflater.inflate(R.layout.fragment_mrir_item_view, container, false);

        // Read from saved settings on each view creation and passed into the request URL.
        projectId = SettingsUtility.getProject(getActivity()).projectId;

        list = fragmentView.findViewById(R.id.listview);

        adapter = new ImageItemListAdapter(getActivity(), itemsList);
        list.setAdapter(adapter);

        // The fetch runs on every view creation, so the rows of the last one are cleared first.
        itemsList.clear();
        fetch_item_details(mrirQrCode);

        return fragmentView;
    }

    private void fetch_item_details(String mrirQrCode) {
        MrvQRItem item = QRStickerGenerator.ParseMirQR(mrirQrCode);

        // A QR text that cannot be parsed shows a toast and sends no request, which leaves the
        // list empty.
        if(item == null){
            Toast.makeText(getContext(), "Invalid QR Code", Toast.LENGTH_LONG).show();
            return;
        }

        // The callback parses the reply, adds the rows and then notifies the adapter; any
        // exception is printed and the notify step is skipped.
        GetAsyncTask mrirItemFetchTask = new GetAsyncTask(getActivity(), response -> {

            try {
                printFieldsExcludingId(MrirMM_QR_Result.fromJson(new JSONObject(response)));
                adapter.notifyDataSetChanged();

            }catch (Exception e) {
                e.printStackTrace();
            }
        });
        mrirItemFetchTask.execute(MMMrirUrls.Find_MrirQR_Item_Url(getContext(), projectId, item.mrirNo, item.mirItem, item.poItem));

    }

    /**
     * Only fields declared by the result class itself are read, not inherited ones, and their
     * order follows getDeclaredFields, which Java does not fix. Rows are appended without
     * notifying the adapter, so the caller must notify it afterwards.
     */
    private void printFieldsExcludingId(MrirMM_QR_Result obj) {
        Field[] fields = MrirMM_QR_Result.class.getDeclaredFields();
        for (Field field : fields) {
            if (!field.getName().endsWith("_id")) {
                // Needed so that private fields can also be read.
                field.setAccessible(true);
                try {
                    Object value = field.get(obj);
                    // The label mapped to the upper-cased name is shown when one exists, else the
                    // raw field name, and a null value appears as the text "null".
                    String key = field.getName().toUpperCase(Locale.US);
                    String label = fieldNamesMap.containsKey(key) ? fieldNamesMap.get(key) : field.getName();
                    String newText = label + ": " + value;
                    ImageAndTextItemModel clrItem = new ImageAndTextItemModel(MenuItemType.BasicItem, newText, 0);
                    itemsList.add(clrItem);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
