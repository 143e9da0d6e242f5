/*
 * Screen that takes a photo with the device camera and uploads it to the document-scan service,
 * tagged with the document number, category and joint passed in by the caller. onCreate reads the
 * intent extras, registers the camera result callback and requests camera and storage permissions.
 * canUseCamera becomes true only once every needed permission is held. The take-picture button
 * inserts an empty MediaStore image row and hands its URI to the camera app as the output target.
 * On RESULT_OK that same URI is resolved to a file path and uploaded with form fields built from
 * the extras.
 */
package com.dranelor.amoghprogress.documents;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.loader.content.CursorLoader;

import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.url_helper.DocScanServiceUrls;
import com.dranelor.amoghapiandroid.web_api.FileUploadNewTask;
import com.dranelor.amoghprogress.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DocScanAddFileActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private static final int PERMISSION_REQUEST_CODE = 100;
    /**
     * Read from the current project setting in onCreate and used to build the upload URL.
     */
    private int projectId = 0;
    private String docNo = "";
    private int catId = 0;
    private String catName = "";

    /**
     * Set by launchCamera before the capture starts and read by the result callback, which makes
     * it the state shared between the two. It is kept in the saved-instance bundle.
     */
    Uri image_uri = null;

    TextView txtIsoTitle, txtJointTitle;

    private String paramIsoTitle = "";
    private String paramJointTitle = "";
    private int paramJointId = 0;

    Button btnTakePic;
    Button btnClose;

    /**
     * Gate for launching the camera. It becomes true when checkAndRequestPermissions finds nothing
     * missing or when the permission result grants everything, and nothing sets it back to false.
     */
    boolean canUseCamera = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the URI if the activity was recreated, which can happen while the camera app is
        // in front. Without it the result callback would see null and skip the upload.
        if (savedInstanceState != null) {
            image_uri = savedInstanceState.getParcelable("image_uri");
        }

        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);

        setContentView(R.layout.activity_doc_scan_add_file);

        Intent intent = getIntent();

        // Missing extras leave the String fields null and the int fields 0, so the titles show as
        // given and the joint id is sent as "0".
        paramIsoTitle = intent.getStringExtra(DocScanKeys.ARG_ISO_TITLE);
        paramJointTitle = intent.getStringExtra(DocScanKeys.ARG_JOINT_TITLE);
        paramJointId = intent.getIntExtra(DocScanKeys.ARG_JOINT_ID, 0);

        docNo = intent.getStringExtra(DocScanKeys.ARG_DOC_NO);
        catId = intent.getIntExtra(DocScanKeys.ARG_CAT_ID, 0);
        catName = intent.getStringExtra(DocScanKeys.ARG_CAT_NAME);

        projectId = SettingsUtility.getProject(this).projectId;

        TextView txtReportNo = (TextView)findViewById(R.id.txtReportNo);
        txtReportNo.setText(docNo);

        txtJointTitle = (TextView)findViewById(R.id.txtJointTitle);
        txtIsoTitle = (TextView)findViewById(R.id.txtIsoTitle);

        btnTakePic = (Button) findViewById(R.id.btnTakePic);
        btnTakePic.setOnClickListener(this);

        btnClose = (Button) findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);

        // registerForActivityResult must be called before the activity starts, hence here rather
        // than on button press. The callback ignores the returned Intent because the photo is
        // written to image_uri, not returned as data.
        someActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // send server
                        if(image_uri!=null)
                            uploadImageFile(image_uri);
                    }
                }
        );
        // The return value is not used; the outcome is recorded in canUseCamera, either here or
        // later in onRequestPermissionsResult.
        checkAndRequestPermissions();

        SetParamIsoTitleAndWeldNumber();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("image_uri", image_uri);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnClose) {
            finish();
        } else if (id == R.id.btnTakePic) {
            showAddNewImage();
        }
    }

    /**
     * Collects only the permissions not yet granted: CAMERA, plus READ_MEDIA_IMAGES on API 33 and
     * later, or read and write external storage below that. If nothing is missing it enables the
     * camera and returns true; otherwise it starts the system request and returns false.
     */
    private boolean checkAndRequestPermissions() {
        int camera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (camera != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (Build.VERSION.SDK_INT >= 33) { // Android 13+
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_MEDIA_IMAGES);
            }
        } else {
            int readExternal = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writeExternal = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (readExternal != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (writeExternal != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[0]), PERMISSION_REQUEST_CODE);
            return false;
        } else {
            canUseCamera = true;
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Each relevant permission is pre-filled as granted, so ones already held, which were
            // not part of the request, still pass the check. The actual results then overwrite the
            // requested entries. Pre-filling also keeps perms.get from returning null before it is
            // unboxed.
            Map<String, Integer> perms = new HashMap<>();
            perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);

            if (Build.VERSION.SDK_INT >= 33) {
                perms.put(Manifest.permission.READ_MEDIA_IMAGES, PackageManager.PERMISSION_GRANTED);

            } else {
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            }
            // An empty grantResults means the request was interrupted, so nothing is decided and
            // canUseCamera keeps its value.
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }

                boolean configPermission = true;
                if (Build.VERSION.SDK_INT >= 33) {
                    configPermission &= perms.get(Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
                } else {
                    configPermission &= perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                    configPermission &= perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                }
                configPermission &= perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                if (configPermission) {
                    // All Permissions Granted
                    canUseCamera = true;
                } else {
                    Toast.makeText(this, "Some permissions are denied", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "Permission request was cancelled", Toast.LENGTH_LONG).show();
            }
        }
    }


    private void SetParamIsoTitleAndWeldNumber() {
        txtIsoTitle.setText(paramIsoTitle);
        txtJointTitle.setText(paramJointTitle);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    ActivityResultLauncher<Intent> someActivityResultLauncher;

    private void showAddNewImage() {
        if(canUseCamera) {
            launchCamera();
        } else {
            Toast.makeText(this,"Please grant camera and storage permission!",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The inserted MediaStore row gives the camera a target URI through EXTRA_OUTPUT, so the
     * full-size photo is written there rather than returned in the result.
     */
    private void launchCamera() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "new image");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From the Camera");
        image_uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, image_uri);
        someActivityResultLauncher.launch(intent);
    }



    /**
     * Resolves the content URI to a file path, builds the form fields from it and starts
     * FileUploadNewTask against the project's add-file URL. The toast shows the URI's path, not
     * the resolved file path. The completion callback only shows a confirmation and does not read
     * the response.
     */
    private void uploadImageFile(Uri uriImage) {

        String fullPath = DocScanAddFileActivity.getImagePathFromUri(getApplicationContext(), uriImage);
        String path = uriImage.getPath();
        Toast.makeText (getApplicationContext(), path, Toast.LENGTH_LONG).show ();

        HashMap<String, String> data = getNewItemHashMap(fullPath);

        String url = DocScanServiceUrls.docScanAddFileUrl(this, projectId);
        FileUploadNewTask uploadFileTask = new FileUploadNewTask(DocScanAddFileActivity.this, data, fullPath, response -> {
            Toast.makeText(DocScanAddFileActivity.this, "File Uploaded!", Toast.LENGTH_SHORT).show();
        });
        uploadFileTask.execute(url);
    }

    /**
     * Queries the MediaStore DATA column for the URI and returns the first row's value.
     * loadInBackground runs the query on the calling thread, here the main thread. The cursor is
     * closed in finally whether or not the read succeeds.
     */
    public static String getImagePathFromUri(Context context, Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        CursorLoader loader = new CursorLoader(context, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String result = cursor.getString(column_index);
            return result;
        } finally {
            cursor.close();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private HashMap<String, String> getNewItemHashMap(String fullPath) {

        String createdBy = SettingsUtility.getEmailId(this);
        HashMap<String, String> hmap = new HashMap<>();

        // The label is the upload time in this pattern, so two uploads within the same second get
        // the same label and file name.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss", Locale.US);

        String title = formatter.format(new Date());
        // The extension is whatever follows the last dot: ".../IMG_1.jpg" gives "jpg" and the file
        // name "<timestamp>.jpg". With no dot, lastIndexOf returns -1 and the whole path becomes
        // the extension.
        String ext = fullPath.substring(fullPath.lastIndexOf(".") + 1);
        String fileName = title + "." + ext;

        hmap.put("doc_no", docNo);
        hmap.put("create_by", createdBy);
        // Numeric ids are sent as strings by concatenation, e.g. catId 6 becomes "6".
        hmap.put("doc_cat_id", "" + catId);
        hmap.put("joint_id", "" + paramJointId);
        hmap.put("joint_title", paramJointTitle);
        hmap.put("file_label", title);
        hmap.put("file_name", fileName);
        return hmap;
    }



    /**
     * Reports RESULT_OK with isSuccess true on back press, whether or not an upload happened or
     * finished. The close button calls finish without setting a result, so only the back path
     * delivers this.
     */
    @Override
    public void onBackPressed() {
        Bundle returnValue = new Bundle();
        returnValue.putBoolean("isSuccess", true);
        Intent intent = new Intent();
        intent.putExtras(returnValue);
        setResult(RESULT_OK, intent);

        super.onBackPressed();
    }

}
