package com.dranelor.amoghprogress.mat_piping;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.dranelor.amoghapiandroid.common.ActivityScope;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.StandInCase;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Opens the piping material screens from the home menu, as the user does, and works their lists and forms. */
public abstract class MaterialCase extends StandInCase {

    /** Home, "Material Management", then the home screen's choice of subcontractor (spinner position) and feature, and Next. */
    protected static ActiveDeviceActivity openFeature(int subconPosition, String feature) throws InterruptedException {
        ActiveDeviceActivity activity = openSelectAction();
        View view = screen(activity);
        Spinner subcons = view.findViewById(R.id.subconSpinner);
        subcons.setSelection(subconPosition);
        RadioGroup features = view.findViewById(R.id.radioGroup);
        for (int i = 0; i < features.getChildCount(); i++) {
            RadioButton button = (RadioButton) features.getChildAt(i);
            if (button.getText().toString().equals(feature)) {
                features.check(button.getId());
            }
        }
        click(activity, R.id.btnNext);
        return activity;
    }

    /** The subcontractor and feature screen, with its subcontractors loaded. */
    protected static ActiveDeviceActivity openSelectAction() throws InterruptedException {
        signInTo(1, "Refinery Piping", ActivityScope.Piping);
        ActiveDeviceActivity activity = openHome();
        tapHomeItem(activity, "Material Management");
        Spinner subcons = screen(activity).findViewById(R.id.subconSpinner);
        waitFor(() -> subcons.getCount() > 0);
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Fragment current(ActiveDeviceActivity activity) {
        return activity.getCurrentFragment(1);
    }

    protected static View screen(ActiveDeviceActivity activity) {
        return current(activity).getView();
    }

    protected static ListView list(ActiveDeviceActivity activity) {
        return screen(activity).findViewById(R.id.listview);
    }

    protected static List<String> titles(ActiveDeviceActivity activity) {
        ListView list = list(activity);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((ImageAndTextItemModel) list.getItemAtPosition(i)).getTitle());
        }
        return titles;
    }

    protected static List<String> subtitles(ActiveDeviceActivity activity) {
        ListView list = list(activity);
        List<String> subtitles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            subtitles.add(((ImageAndTextItemModel) list.getItemAtPosition(i)).getSubTitle());
        }
        return subtitles;
    }

    /** Waits until the current screen's list shows exactly these titles. */
    protected static void waitForTitles(ActiveDeviceActivity activity, List<String> expected) throws InterruptedException {
        waitFor(() -> current(activity).getView() != null && list(activity) != null && titles(activity).equals(expected));
    }

    protected static void tapRow(ActiveDeviceActivity activity, String title) {
        ListView list = list(activity);
        int position = titles(activity).indexOf(title);
        list.performItemClick(null, position, position);
        idle();
    }

    /** Taps the row's delete icon and answers YES. */
    protected static void deleteRow(ActiveDeviceActivity activity, String title) {
        ListView list = list(activity);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        list.getChildAt(titles(activity).indexOf(title)).findViewById(R.id.deleteImageView).performClick();
        idle();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    protected static void click(ActiveDeviceActivity activity, int id) {
        screen(activity).findViewById(id).performClick();
        idle();
    }

    protected static void type(ActiveDeviceActivity activity, int id, String text) {
        ((EditText) screen(activity).findViewById(id)).setText(text);
    }

    protected static String text(ActiveDeviceActivity activity, int id) {
        return ((TextView) screen(activity).findViewById(id)).getText().toString();
    }

    /** Waits for the spinner's entries, then picks the one at the position. */
    protected static void pick(ActiveDeviceActivity activity, int id, int position) throws InterruptedException {
        Spinner spinner = screen(activity).findViewById(id);
        waitFor(() -> spinner.getCount() > position);
        spinner.setSelection(position);
    }

    /** Clicks a button of the latest dialog (the popups' own buttons by id, an alert's by its which). */
    protected static void dialogButton(int idOrWhich) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (idOrWhich >= 0) {
            assertCancelShows(dialog);
        }
        View button = idOrWhich < 0 ? ((AlertDialog) dialog).getButton(idOrWhich) : dialog.findViewById(idOrWhich);
        button.performClick();
        idle();
    }

    /** The search box of the options menu as the activity builds it now. */
    protected static SearchView searchView(ActiveDeviceActivity activity) {
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return (SearchView) menu.findItem(R.id.action_search).getActionView();
    }

    /** The system Back key, as the activity gets it. */
    protected static void back(ActiveDeviceActivity activity) {
        activity.onBackPressed();
        idle();
    }

    /** Goes into the add screen by the list's add button and back again, then searches. */
    protected static void searchAfterGoingBack(ActiveDeviceActivity activity, String query) throws InterruptedException {
        click(activity, R.id.fab);
        back(activity);
        waitForWebTasks();
        searchView(activity).setQuery(query, false);
        idle();
    }
}
