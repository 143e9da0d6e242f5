package com.dranelor.amoghprogress.mat_manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.dranelor.amoghapiandroid.common.ActivityScope;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.StandInCase;
import com.dranelor.amoghprogress.barcode.BarcodeScannerActivity;
import com.dranelor.amoghprogress.barcode.BarcodeScannerActivityTest;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps the material management tests share: from the home menu to a feature's list, and the rows and dialogs of its screens. */
abstract class MaterialManageCase extends StandInCase {

    /** Signs in to the material yard (project 3), opens Material Management and shows the feature for the subcontractor. */
    protected static ActiveDeviceActivity openFeature(String feature, String subcon) throws Exception {
        signInTo(3, "Material Yard", ActivityScope.MaterialManage);
        ActiveDeviceActivity activity = openHome();
        tapHomeItem(activity, "Material Management");
        View select = activity.getCurrentFragment(1).getView();
        Spinner subcons = select.findViewById(R.id.subconSpinner);
        waitFor(() -> subcons.getCount() > 0);
        for (int i = 0; i < subcons.getCount(); i++) {
            if (subcon.equals(subcons.getItemAtPosition(i))) {
                subcons.setSelection(i);
            }
        }
        RadioGroup features = select.findViewById(R.id.radioGroup);
        for (int i = 0; i < features.getChildCount(); i++) {
            RadioButton button = (RadioButton) features.getChildAt(i);
            if (feature.equals(button.getText().toString())) {
                button.performClick();
            }
        }
        select.findViewById(R.id.btnNext).performClick();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Fragment screen(ActiveDeviceActivity activity) {
        return activity.getCurrentFragment(1);
    }

    protected static <T extends View> T view(ActiveDeviceActivity activity, int id) {
        return screen(activity).getView().findViewById(id);
    }

    protected static ListView list(ActiveDeviceActivity activity) {
        return view(activity, R.id.listview);
    }

    protected static ImageAndTextItemModel row(ListView list, int position) {
        return (ImageAndTextItemModel) list.getItemAtPosition(position);
    }

    /** Waits for the screen's list to show the rows. */
    protected static void waitForRows(ActiveDeviceActivity activity, int count) throws InterruptedException {
        waitFor(() -> list(activity) != null && list(activity).getCount() == count);
    }

    /** Taps the row whose title is given. */
    protected static void tapRow(ActiveDeviceActivity activity, String title) {
        ListView list = list(activity);
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(row(list, i).getTitle())) {
                list.performItemClick(list.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("No row " + title);
    }

    /** Taps the button of the action popup that a row tap opened. */
    protected static void tapPopupButton(int id) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        assertCancelShows(ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    protected static String popupButtonText(int id) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** Taps the delete icon of the row with the title, and YES on the question. */
    protected static void deleteRow(ActiveDeviceActivity activity, String title) {
        ListView list = list(activity);
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(row(list, i).getTitle())) {
                list.getChildAt(i).findViewById(R.id.deleteImageView).performClick();
                idle();
                AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
                question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("No row " + title);
    }

    /** Taps OK on the number dialog that the add icon opened, and returns the number it offered. */
    protected static String acceptOfferedNumber() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String offered = findEditText(dialog.getWindow().getDecorView()).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return offered;
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types the text into the screen's field. */
    protected static void type(ActiveDeviceActivity activity, int id, String text) {
        EditText field = view(activity, id);
        if (field instanceof AutoCompleteTextView) {
            ((AutoCompleteTextView) field).setText(text, false);
        } else {
            field.setText(text);
        }
    }

    /** Taps the screen's button and waits for the toast. */
    protected static void tapAndWaitForToast(ActiveDeviceActivity activity, int id, String toast) throws InterruptedException {
        ShadowToast.reset();
        view(activity, id).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The search box of the action bar's menu, as the shown screen builds it (null when it adds none). */
    protected static SearchView searchView(ActiveDeviceActivity activity) {
        Menu menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        return item == null ? null : (SearchView) item.getActionView();
    }

    /** Taps the camera icon and takes the QR code's picture with the scanner it starts, whose answer goes back to the screen. */
    protected static void scanWithCamera(ActiveDeviceActivity activity, String qrText) throws Exception {
        view(activity, R.id.cameraImageView).performClick();
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BarcodeScannerActivity.class.getName(), started.getComponent().getClassName());
        BarcodeScannerActivity scanner = BarcodeScannerActivityTest.open(started);
        BarcodeScannerActivityTest.takePicture(scanner, BarcodeScannerActivityTest.qrPicture(qrText));
        shadowOf(activity).receiveResult(started, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** Goes back one screen, as the system Back does. */
    protected static void goBack(ActiveDeviceActivity activity) {
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(screen(activity) != null);
    }
}
