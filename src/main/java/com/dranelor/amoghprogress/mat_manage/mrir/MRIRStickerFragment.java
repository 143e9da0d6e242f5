/*
 * Builds a PDF of QR stickers for an MRIR, covering either all of its items or only those whose
 * item number equals the mir_item_no argument. On view creation it fetches the MRIR items and
 * turns each kept item into an MrvQRItem in qrItems. The create button passes qrItems to
 * QRStickerGenerator to write qr_pdf.pdf in the cache directory, then opens that file in an
 * external PDF viewer through the FileProvider. The button uses whatever qrItems holds when
 * tapped, so a tap before the fetch finishes works from an empty list.
 */
package com.dranelor.amoghprogress.mat_manage.mrir;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghapiandroid.mat_mng_db.mrir.MMMrirItem;
import com.dranelor.amoghapiandroid.mat_mng_db.mrir.MMMrirUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.utility.MrvQRItem;
import com.dranelor.amoghprogress.utility.QRStickerGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MRIRStickerFragment extends Fragment {

    private int projectId = 0;
    private int mrvId = 0;
    private String mrirNo = "";
    private String poNumber = "";
    /**
     * An empty or blank value selects every item; otherwise only items whose mir_item string
     * equals it exactly are kept.
     */
    private String mirItemNo = "";
    TextView txtTitle;
    /**
     * Both lists are filled together, but only mrirItems is sorted afterwards, and mrirItems is
     * read only for the count in the title; qrItems keeps the order the server returned.
     */
    List<MMMrirItem> mrirItems = new ArrayList<>();
    List<MrvQRItem> qrItems = new ArrayList<>();
    public static final String MRIR_ITEM_NO_KEY = "mir_item_no";

    public MRIRStickerFragment() {
    }

    /**
     * param4 is the item number to filter on; pass null or a blank string to get stickers for all
     * items.
     */
    public static MRIRStickerFragment newInstance(int param1, String param2, String param3, String param4) {
        MRIRStickerFragment fragment = new MRIRStickerFragment();
        Bundle args = new Bundle();
        args.putInt("mrv_id", param1);
        args.putString("po_no", param2);
        args.putString("mrv_no", param3);
        args.putString(MRIR_ITEM_NO_KEY, param4);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mrvId = getArguments().getInt("mrv_id");
            poNumber = getArguments().getString("po_no");
            mrirNo = getArguments().getString("mrv_no");
            mirItemNo = getArguments().getString(MRIR_ITEM_NO_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_m_r_i_r_sticker, container, false);
        txtTitle = fragmentView.findViewById(R.id.txtTitle);
        // Must be set before fetchItems below, since it forms part of the request URL.
        projectId = SettingsUtility.getProject(this.getActivity()).projectId;
        Button btnCreate = fragmentView.findViewById(R.id.btnCreateStickers);
        btnCreate.setOnClickListener(v -> {
            FragmentActivity activity = getActivity();
            // Each tap uses the same cache path, qr_pdf.pdf.
            File pdfFile = new File(activity.getCacheDir(), "qr_pdf.pdf");
            String pdfPath = pdfFile.getPath();
            try {
                QRStickerGenerator.generatePDF(getContext(), qrItems, pdfPath);
                Toast.makeText(getContext(), "QR Stickers Generated", Toast.LENGTH_SHORT).show();
                showPDF(pdfPath);
            } catch (Exception e) {
                Toast.makeText(getContext(), "QR Stickers Generation Failed", Toast.LENGTH_SHORT).show();
            }
        });
        fetchItems();
        return fragmentView;
    }

    private void showPDF(String filePath) {
        File pdfFile = new File(filePath);
        Context context = getContext();
        // The file is exposed as a content URI under the authority "<package name>.provider", so
        // the viewer never receives a raw file path.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", pdfFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // NO_HISTORY keeps the viewer out of the back stack, and GRANT_READ_URI_PERMISSION lets it
        // read the content URI; setFlags replaces any earlier flags.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // Thrown when no installed app handles ACTION_VIEW for application/pdf.
            Toast.makeText(context, "No PDF viewer found", Toast.LENGTH_SHORT).show();
        }
    }

    private void fetchItems() {
        GetAsyncTask asyncTask = new GetAsyncTask(getActivity(), response -> {
            mrirItems.clear();
            qrItems.clear();
            try {
                JSONArray mmMrirItemsJsonArray = new JSONArray(response);
                for (int i = 0; i < mmMrirItemsJsonArray.length(); i++) {
                    JSONObject json = mmMrirItemsJsonArray.getJSONObject(i);
                    MMMrirItem mrirItem = MMMrirItem.fromJson(json);
                    String mir_item_no = mrirItem.mir_item;
                    // Filter example: with mirItemNo "3" and items "1", "3", "3", two items are
                    // kept; with a blank mirItemNo all three are kept.
                    if (TextHelper.isNullOrEmptyOrSpace(mirItemNo) || mirItemNo.equals(mir_item_no)) {
                        mrirItems.add(mrirItem);
                        // The quantity comes from acpt_qty, and three positions receive the fixed
                        // literals "A", "1" and "Area/Unit" instead of item data.
                        MrvQRItem item = new MrvQRItem(poNumber, mrirNo,
                                mrirItem.mat_code1, mrirItem.mat_descr, "A",
                                mrirItem.po_item, mrirItem.mir_item, mrirItem.heat_no,
                                mrirItem.tc_code, mrirItem.item_nam, mrirItem.size_desc,
                                "1", "Area/Unit", mrirItem.acpt_qty);
                        qrItems.add(item);
                    }
                }

                // Ascending by the item number read as an int, so "10" sorts after "2".
                mrirItems.sort((o1, o2) -> {
                    int int1 = TextHelper.convertToInt(o1.mir_item);
                    int int2 = TextHelper.convertToInt(o2.mir_item);
                    if (int1 == int2)
                        return 0;

                    return (int1 > int2 ? 1 : -1);
                });
                // The title is set only when parsing succeeds; on failure the title text is left
                // unchanged.
                SetTitleTextView();
            } catch (Exception e) {
                // Both lists are emptied, so a later tap on the create button generates from an
                // empty list; the toast is skipped when the fragment is detached.
                e.printStackTrace();
                mrirItems.clear();
                qrItems.clear();
                if (getContext() != null)
                    Toast.makeText(getContext(), "Failed to load MRIR items", Toast.LENGTH_SHORT).show();
            }
        });
        asyncTask.execute(MMMrirUrls.mrirItemsUrl(getContext(), projectId, mrvId));

    }

    /**
     * For example, mirItemNo "5" gives "MRIR Item: 5", while a blank value with four kept items
     * gives "Items Count: 4".
     */
    private void SetTitleTextView() {
        if (!TextHelper.isNullOrEmptyOrSpace(mirItemNo))
            txtTitle.setText("MRIR Item: " + mirItemNo);
        else
            txtTitle.setText("Items Count: " + mrirItems.size());
    }
}
