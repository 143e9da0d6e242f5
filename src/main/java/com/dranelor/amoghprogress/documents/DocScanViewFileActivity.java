/*
 * Shows one scanned document file as an image. onCreate reads the file's id, name and label from
 * the launching intent, makes sure the download folder exists, and starts DownloadFileTask with a
 * URL built from the file id. The task fetches the file into the download folder on a background
 * thread. It then decodes the file into the imageView, or shows a toast if no file is left. The
 * activity and its inner task share imageFilePath, downloadFolder and fileName: onCreate must set
 * the folder and name before the task runs, and the background step sets the path that
 * onPostExecute reads.
 */
package com.dranelor.amoghprogress.documents;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.url_helper.DocScanServiceUrls;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.helpers.AppFoldersHelper;
import com.dranelor.amoghapiandroid.helper.FileDownloader;

import java.io.File;
import java.io.IOException;

public class DocScanViewFileActivity extends AppCompatActivity{

    private int projectId = 0;
    private int fileId = 0;
    private int jointId = 0;
    private String jointTitle = "";
    private String fileName = "";
    private String fileLabel = "";
    /**
     * Set by the background download and read in onPostExecute; null until the task has run.
     */
    File imageFilePath;
    Uri image_uri = null;
    File downloadFolder = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keep the content laid out inside the system bars
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        setContentView(R.layout.activity_doc_scan_view_file);

        projectId = SettingsUtility.getProject(this).projectId;

        Intent intent = getIntent();
        fileId = intent.getIntExtra("arg_file_id",0);
        jointId = intent.getIntExtra("arg_joint_id",0);
        jointTitle = intent.getStringExtra("arg_joint_title");
        fileName = intent.getStringExtra("arg_file_name");
        fileLabel = intent.getStringExtra("arg_file_label");
        setTitle(fileLabel);

        // The folder is created before it is looked up, so the file written later has a parent
        // directory to go in.
        AppFoldersHelper.createAmoghDownloadFolder(this);

        downloadFolder = AppFoldersHelper.getDownloadFolder(this);

        downloadFile();
    }


    /**
     * Does the network download off the main thread. pd is shown before the work starts and
     * dismissed afterwards, unless the screen is destroyed by then.
     */
    private class DownloadFileTask extends AsyncTask<String, Void, Void> {

        ProgressDialog pd;

        private DownloadFileTask(Context context){
            pd = new ProgressDialog(context);
        }
        @Override
        protected void onPreExecute() {
            pd.setTitle("Loading");
            pd.setMessage("Please wait...");
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... urls) {
            String url = urls[0];

            //download file
            imageFilePath =
                    new File(downloadFolder, fileName);
            try {
                // A failure to create the empty file is only logged; the download below still
                // writes to this path.
                imageFilePath.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                FileDownloader.downloadFile(url, imageFilePath);
            } catch (IOException e) {
                e.printStackTrace();
                // A failed or cut-off download leaves no file to show.
                imageFilePath.delete();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // After a rotation this screen is gone: its dialog went with its window, and the new
            // screen downloads the file again.
            if (isDestroyed()) {
                return;
            }
            pd.dismiss();
            // Whether the file exists decides between image and toast. A file that exists but is
            // not a decodable image gives a null bitmap from decodeFile, which leaves the
            // ImageView empty and shows no toast.
            if(imageFilePath.exists()){
                Bitmap bmp = BitmapFactory.decodeFile(imageFilePath.getAbsolutePath());
                ImageView imageView = (ImageView)findViewById(R.id.imageView);
                imageView.setImageBitmap(bmp);
            } else {
                Toast.makeText(DocScanViewFileActivity.this, "Could not download the file", Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(unused);
        }
    }

    private void downloadFile(){
        try {
            // If building the URL throws, the exception is logged and no task starts, so no dialog
            // appears and the image stays empty.
            String endPoint = DocScanServiceUrls.docScanDownloadFileUrl(this, fileId);

            new DownloadFileTask(this).execute(endPoint);

        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
