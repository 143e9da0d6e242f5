/*
 * Drives the document-scan screens against a fake server and a fake media store. Searches start
 * from the home screen and type into the options-menu SearchView, and the tests wait for the list
 * to reach the expected count. A tapped row starts the viewer, which downloads the file into the
 * app's download folder and shows it. The upload screen is opened as the fit-up screen would open
 * it for a joint. Its camera step is answered by writing a JPEG through the media-store row it
 * inserted. The uploaded row is then found again by search and downloaded byte for byte.
 */
package com.dranelor.amoghprogress.documents;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;

import com.dranelor.amoghapiandroid.common.ActivityScope;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.StandInCase;
import com.dranelor.amoghprogress.helpers.AppFoldersHelper;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;
import com.dranelor.amoghprogress.welding.WeldInformation;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import standin.StandInServer;

/** Document scan: files found by document number, viewed by download, and camera pictures uploaded for a joint. */
public class DocScanTest extends StandInCase {

    /** The phone's media store, as far as the camera screen uses it: a row per picture, whose DATA is the picture's file. */
    public static class PhoneMediaStore extends ContentProvider {
        /**
         * One entry per insert, in order; the row id returned by insert is the list index plus
         * one.
         */
        final List<File> pictures = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only a path is recorded here; nothing is written to disk until takePicture writes
            // the bytes. Example: the first insert records IMG_1.jpg in the cache folder.
            pictures.add(new File(getContext().getCacheDir(), "IMG_" + (pictures.size() + 1) + ".jpg"));
            // The id is the new list size, so the first insert returns id 1, which picture() maps
            // back to index 0.
            return ContentUris.withAppendedId(uri, pictures.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            // Projection, selection and sort are ignored: every query returns one row whose DATA
            // column is the file behind the uri's id.
            cursor.addRow(new Object[] {picture(uri).getAbsolutePath()});
            return cursor;
        }

        File picture(Uri uri) {
            // Ids start at 1, hence the minus one; an id never returned by insert throws
            // IndexOutOfBoundsException.
            return pictures.get((int) ContentUris.parseId(uri) - 1);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Set up fresh before each test, so picture numbering restarts at 1 in every test.
     */
    private PhoneMediaStore mediaStore;

    @Before
    public void signIn() {
        signInTo(1, "Refinery Piping", ActivityScope.Piping);
        // Registered under the media store authority, so the activity's content-resolver inserts
        // and queries on MediaStore uris reach PhoneMediaStore instead of the platform.
        mediaStore = Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
    }

    /**
     * Opens search the way a user does, from the home item, and checks that the home screen really
     * targets DocScanFilesActivity.
     */
    private static DocScanFilesActivity openSearch() throws Exception {
        ActiveDeviceActivity home = openHome();
        tapHomeItem(home, "Scan Documents");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(DocScanFilesActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records started activities, so the next screen is built and set up from
        // the recorded intent.
        return Robolectric.buildActivity(DocScanFilesActivity.class, intent).setup().get();
    }

    /** The search box of the options menu as the activity builds it. */
    private static SearchView searchView(DocScanFilesActivity activity) {
        // The PopupMenu only supplies an empty Menu; onCreatePanelMenu makes the activity inflate
        // and wire its options menu into it. Each call builds a new menu and a new SearchView.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return (SearchView) menu.findItem(R.id.action_search).getActionView();
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.listview);
    }

    /**
     * Each row is rendered as "title | subtitle", which in the search tests is the document number
     * and the isometric title.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            ImageAndTextItemModel item = (ImageAndTextItemModel) list.getItemAtPosition(i);
            rows.add(item.getTitle() + " | " + item.getSubTitle());
        }
        return rows;
    }

    /** Types the text into the search, as the user does, and waits for the list to have the count. */
    private static void search(DocScanFilesActivity activity, String text, int count) throws Exception {
        searchView(activity).setQuery(text, false);
        // The result comes back from a web request, so the list is polled rather than read right
        // after setQuery.
        waitFor(() -> list(activity).getCount() == count);
    }

    /** Taps the row of the file with the scan id and opens the viewer with the intent it starts. */
    private static DocScanViewFileActivity view(DocScanFilesActivity activity, int scanId) {
        ListView list = list(activity);
        for (int i = 0; i < list.getCount(); i++) {
            if (((ImageAndTextItemModel) list.getItemAtPosition(i)).getId() == scanId) {
                // The position is also passed as the row id; the started intent is then read back
                // from the shadow, as in openSearch.
                list.performItemClick(list.getChildAt(i), i, i);
                Intent intent = shadowOf(activity).getNextStartedActivity();
                return Robolectric.buildActivity(DocScanViewFileActivity.class, intent).setup().get();
            }
        }
        // Reached only when no listed item carries the scan id, which fails the test with the id
        // named.
        throw new AssertionError("No row for scan " + scanId);
    }

    private static File downloaded(DocScanViewFileActivity activity, String fileName) {
        // Where the viewer is expected to save the download, under the file name it got from the
        // server.
        return new File(AppFoldersHelper.getDownloadFolder(activity), fileName);
    }

    private static byte[] stored(int scanId) {
        // The first server row for the scan id, with its base64 file_data decoded, gives the exact
        // bytes a download must reproduce.
        return Base64.getDecoder().decode(StandInServer.rows("docScanFiles", "scan_id", "" + scanId).get(0).get("file_data").getAsString());
    }

    /** The scan screen as FitupActivity opens it for a joint of its report. */
    private static DocScanAddFileActivity openUpload(boolean granted) throws Exception {
        // Without the grant the activity asks for both permissions on start, which the permission
        // test reads back.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        }
        // Joint 10, "J3" on "ISO-1003"; these, with category 5 and report FU-GPC-0002 below, are
        // the values the upload test finds again in the uploaded row.
        WeldInformation weld = WeldInformation.fromJson(new JSONObject().put("jointId", 10).put("jointNo", "J3").put("title", "ISO-1003"));
        Intent intent = DocScanTools.GetIntent(RuntimeEnvironment.getApplication(), 5, weld, "FU-GPC-0002", weld.getTitle());
        return Robolectric.buildActivity(DocScanAddFileActivity.class, intent).setup().get();
    }

    /** The camera app's answer to the capture: it writes the picture to the output uri it was given, or is cancelled. */
    private void takePicture(Activity activity, byte[] picture) throws Exception {
        // The capture intent's EXTRA_OUTPUT is a uri that PhoneMediaStore.insert returned, so
        // picture() resolves it to the file the activity later reads through the DATA column.
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        if (picture != null) {
            // The bytes are written before the result is delivered, because the activity reads the
            // file when it handles RESULT_OK.
            Files.write(mediaStore.picture(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).toPath(), picture);
        }
        // A null picture stands for the user backing out of the camera, delivered as
        // RESULT_CANCELED with no file written.
        shadowOf(activity).receiveResult(capture.intent, picture == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, null);
        // Runs whatever the result handler posted to the main thread, so the upload is under way
        // when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] jpeg() throws Exception {
        // A 32 by 24 image, so its width of 32 shows after download that the uploaded picture, and
        // not another file, is the one displayed.
        BufferedImage image = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            // Draws a white diagonal so the JPEG is not blank: y is x*24/32, so x = 31 gives
            // 744/32 = 23, the last row.
            image.setRGB(x, x * 24 / 32, 0xFFFFFF);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    @Test
    public void searchFromHomeListsTheProjectsFilesWhoseNumberHoldsTheText() throws Exception {
        DocScanFilesActivity activity = openSearch();

        // Lower-case "fu" still matches the FU- numbers, so the match ignores case; the WD file is
        // left out.
        search(activity, "fu", 2);
        assertEquals(List.of("FU-GPC-0001 | ISO-1001", "FU-GPC-0002 | ISO-1001"), rows(list(activity)));
        search(activity, "GPC", 3);
        // The order is the list's order, not sorted by number: WD-GPC-0001 sits between the two FU
        // files.
        assertEquals(List.of("FU-GPC-0001 | ISO-1001", "WD-GPC-0001 | ISO-1001", "FU-GPC-0002 | ISO-1001"), rows(list(activity)));
    }

    @Test
    public void aSearchUnderTwoCharactersKeepsTheListAndOneWithoutMatchEmptiesIt() throws Exception {
        DocScanFilesActivity activity = openSearch();
        search(activity, "WD", 1);

        // A one-character query leaves the list as the "WD" search filled it; finishWebTasks
        // drains pending requests so a late result could not change that after the assertion.
        searchView(activity).setQuery("F", false);
        finishWebTasks();
        assertEquals(List.of("WD-GPC-0001 | ISO-1001"), rows(list(activity)));

        // A query with no match must bring the list down to zero rows, not keep the previous ones.
        search(activity, "NSF", 0);
    }

    @Test
    public void aTappedFileIsDownloadedIntoTheDownloadFolderAndShown() throws Exception {
        DocScanFilesActivity activity = openSearch();
        search(activity, "WD-GPC", 1);

        DocScanViewFileActivity viewer = view(activity, 2);
        // The viewer's title is the file label, and the saved file name is that label plus the
        // stored extension.
        assertEquals("2026.03.03_14.40.12", viewer.getTitle().toString());
        ImageView image = viewer.findViewById(R.id.imageView);
        waitFor(() -> image.getDrawable() != null);
        // The bitmap is decoded from the downloaded file; the server's picture for scan 2 is 8
        // pixels wide.
        assertEquals(8, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertArrayEquals(stored(2), Files.readAllBytes(downloaded(viewer, "2026.03.03_14.40.12.png").toPath()));
    }

    @Test
    public void aFileTheServiceCannotSendIsNotShownAndTheUserIsTold() throws Exception {
        DocScanFilesActivity activity = openSearch();
        search(activity, "WD-GPC", 1);
        // The row is removed after the list was filled, so the row still shows while its download
        // has nothing to return.
        StandInServer.table("docScanFiles").remove(StandInServer.rows("docScanFiles", "scan_id", "2").get(0));

        DocScanViewFileActivity viewer = view(activity, 2);
        // The failure is reported asynchronously, so the test waits for any toast before checking
        // its text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Could not download the file", ShadowToast.getTextOfLatestToast());
        assertNull(((ImageView) viewer.findViewById(R.id.imageView)).getDrawable());
        // A failed download must leave no partial file in the download folder.
        assertFalse(downloaded(viewer, "2026.03.03_14.40.12.png").exists());
    }

    @Test
    public void aPictureTakenForAJointIsUploadedThenFoundBySearchAndDownloadedByteForByte() throws Exception {
        DocScanAddFileActivity add = openUpload(true);
        assertEquals("FU-GPC-0002", ((TextView) add.findViewById(R.id.txtReportNo)).getText().toString());
        assertEquals("ISO-1003", ((TextView) add.findViewById(R.id.txtJointTitle)).getText().toString());

        add.findViewById(R.id.btnTakePic).performClick();
        byte[] picture = jpeg();
        takePicture(add, picture);
        waitFor(() -> "File Uploaded!".equals(ShadowToast.getTextOfLatestToast()));

        // Matching on every field at once checks that the upload carried the project, report,
        // category name, joint and signed-in user taken from the intent and session.
        List<JsonObject> uploaded = StandInServer.rows("docScanFiles", "project_id", "1", "doc_no", "FU-GPC-0002", "doc_cat_id", "5",
                "cat_name", "FITUP", "joint_id", "10", "joint_title", "ISO-1003", "create_by", EMAIL);
        assertEquals(1, uploaded.size());
        String label = uploaded.get(0).get("file_label").getAsString();
        // The label is digits in the shape 4.2.2_2.2.2, the same shape as scan 2's label, and the
        // file name is that label plus ".jpg".
        assertTrue(label.matches("\\d{4}\\.\\d{2}\\.\\d{2}_\\d{2}\\.\\d{2}\\.\\d{2}"));
        assertEquals(label + ".jpg", uploaded.get(0).get("file_name").getAsString());
        int scanId = uploaded.get(0).get("scan_id").getAsInt();
        // The server holds exactly the bytes the camera wrote, so the upload sends the file
        // without re-encoding it.
        assertArrayEquals(picture, stored(scanId));

        DocScanFilesActivity files = openSearch();
        // The report number now has two files: the one already on ISO-1001 and the new one on
        // ISO-1003.
        search(files, "FU-GPC-0002", 2);
        // Compared as a set because this test does not assert the list order.
        assertEquals(Set.of("FU-GPC-0002 | ISO-1001", "FU-GPC-0002 | ISO-1003"), new HashSet<>(rows(list(files))));
        DocScanViewFileActivity viewer = view(files, scanId);
        ImageView image = viewer.findViewById(R.id.imageView);
        waitFor(() -> image.getDrawable() != null);
        // Width 32 is the width of jpeg()'s image, so the viewer shows the new upload.
        assertEquals(32, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertArrayEquals(picture, Files.readAllBytes(downloaded(viewer, label + ".jpg").toPath()));
    }

    @Test
    public void aCancelledPictureUploadsNothing() throws Exception {
        DocScanAddFileActivity add = openUpload(true);
        // Counting first keeps the check valid whatever rows the server table starts with.
        int before = StandInServer.table("docScanFiles").size();

        add.findViewById(R.id.btnTakePic).performClick();
        takePicture(add, null);
        // Drains web tasks so that an upload, had one been started, would already be in the table
        // before the count.
        finishWebTasks();

        // No toast at all, so neither success nor failure was reported for a cancelled capture.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(before, StandInServer.table("docScanFiles").size());
    }

    @Test
    public void withoutTheCameraAndPicturesPermissionsItAsksAndARefusalTakesNoPicture() throws Exception {
        DocScanAddFileActivity add = openUpload(false);

        ShadowActivity.PermissionsRequest request = shadowOf(add).getLastRequestedPermission();
        // Exactly the two permissions the upload screen asked for on start, in this order.
        assertEquals(List.of(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES), List.of(request.requestedPermissions));
        // Granting the camera but denying images is enough for the "some denied" message; one
        // refusal counts.
        add.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("Some permissions are denied", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.btnTakePic).performClick();
        assertEquals("Please grant camera and storage permission!", ShadowToast.getTextOfLatestToast());
        // Tapping the camera button asks again: Activity.requestPermissions is recorded as a
        // started activity with ACTION_REQUEST_PERMISSIONS.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(add).getNextStartedActivityForResult().intent.getAction());
        // Nothing else was started, so no image-capture intent went out while a permission is
        // missing.
        assertNull(shadowOf(add).getNextStartedActivityForResult());
        assertFalse(add.isFinishing());
    }
}
