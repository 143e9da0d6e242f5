/*
 * Home screen of the app: it shows the active project, fetches the current user's roles for that
 * project, and turns those roles into a tappable menu of work entries. The menu list (itemsList)
 * is the adapter's backing list. It is cleared as soon as a roles request starts and refilled only
 * when the response arrives, after which the adapter is notified. The current scope (Piping,
 * Structure or MaterialManage) decides which builder fills the menu and which router handles a
 * tap. Taps end in one of three ways: a fragment shown in the host activity, a selection dialog
 * that later starts an activity, or a direct activity start. Picking a new project through
 * SelectProjectActivity resets the scope, reloads the roles and reloads the application's basic
 * data.
 */
package com.dranelor.amoghprogress.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dranelor.amoghapiandroid.common.ActivityScope;
import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.common.ProjectInfo;
import com.dranelor.amoghapiandroid.helper.BarCodeHelper;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghapiandroid.url_helper.CredentialServiceUrls;
import com.dranelor.amoghapiandroid.web_api.GetAsyncTask;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.BarcodeScannerZebraTcActivity;
import com.dranelor.amoghprogress.MrirItemViewFragment;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.SelectProjectActivity;
import com.dranelor.amoghprogress.adapters.ImageItemListAdapter;
import com.dranelor.amoghprogress.application.Application;
import com.dranelor.amoghprogress.barcode.BarcodeScannerActivity;
import com.dranelor.amoghprogress.documents.DocScanFilesActivity;
import com.dranelor.amoghprogress.fitup.FitupReportNoActivity;
import com.dranelor.amoghprogress.flange_joint.FlangeJointReportNoActivity;
import com.dranelor.amoghprogress.helpers.SpinnerHelper;
import com.dranelor.amoghprogress.helpers.UiHelper;
import com.dranelor.amoghprogress.mat_manage.MMSelectActionFragment;
import com.dranelor.amoghprogress.mat_piping.SelectActionFragment;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;
import com.dranelor.amoghprogress.models.subcon.Subcontractor;
import com.dranelor.amoghprogress.nde.SelectNdtActivity;
import com.dranelor.amoghprogress.rfi.RfiCatFragment;
import com.dranelor.amoghprogress.spl_paint.SpoolPaintCategoryActivity;
import com.dranelor.amoghprogress.spl_paint.SpoolPaintRepNoActivity;
import com.dranelor.amoghprogress.spl_trans.SpoolMoveCatFragment;
import com.dranelor.amoghprogress.structure.StrMasterFragment;
import com.dranelor.amoghprogress.structure.StrMemberFragment;
import com.dranelor.amoghprogress.structure.StrMoveCatFragment;
import com.dranelor.amoghprogress.structure.StrPaintReportActivity;
import com.dranelor.amoghprogress.structure.StrPaintReqActivity;
import com.dranelor.amoghprogress.structure.StrUpdateOptionFragment;
import com.dranelor.amoghprogress.welding.TackWeldEntryActivity;
import com.dranelor.amoghprogress.welding.WeldReportNoActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Must be hosted by ActiveDeviceActivity. Nearly every method casts getActivity() to it, and such
 * a cast throws ClassCastException under any other host.
 */
public class HomeFragment extends Fragment
{
    /**
     * Intent extra key that tells the entry screens where the work happens. Its value is one of
     * the two location constants below.
     */
    public static final String ACTIVITY_LOCATION_KEY = "activityLocation";
    public static final int ACTIVITY_LOCATION_SHOP= 1;
    public static final int ACTIVITY_LOCATION_SITE = 2;
    /**
     * Request code for the MRIR QR scan. It is passed through the scanner dialog to
     * startActivityForResult and matched again in onActivityResult.
     */
    public static final int BC_MRIR_ITEM_REQUEST = 1501;
    LinearLayout llProject;      // to select the active project
    TextView txtProject;        // to show the active project
    ImageItemListAdapter adapter;       // the adapter for as per user role activity display
    /**
     * The adapter holds this exact list, so it is only cleared and added to in place. Assigning a
     * new list here would leave the adapter showing the old one.
     */
    ArrayList<ImageAndTextItemModel> itemsList = new ArrayList<>(); // all items to be shown
    /**
     * Raw role names from the last roles response. isInRole searches this list, so every access
     * check reads whatever it currently holds.
     */
    List<String> roles = new ArrayList<>();        // all roles assigned for currently selected project of current user
    /**
     * Each fetch increments it and captures the new value. A response whose captured value no
     * longer matches is dropped.
     */
    private int rolesRequestId = 0;     // identifies the latest roles request, older answers are ignored
    /**
     * Starts as Piping. onCreateView overwrites it with the host activity's scope, and a project
     * selection overwrites it again.
     */
    ActivityScope activityScope= ActivityScope.Piping;

    // roles
    private static final  String ROLE_RFI_VIEW = "RFI_VIEW";
    private static final  String ROLE_RFI_EDIT = "RFI_EDIT";
    private static final  String ROLE_FITUP_ENTRY_WS = "FITUP_ENTRY_WS";
    private static final  String ROLE_FITUP_ENTRY_SITE = "FITUP_ENTRY_SITE";
    private static final  String ROLE_WELDING_ENTRY_WS = "WELDING_ENTRY_WS";
    private static final  String ROLE_WELDING_ENTRY_SITE = "WELDING_ENTRY_SITE";
    private static final  String ROLE_NDE_ENTRY_WS= "NDE_ENTRY_WS";
    private static final  String ROLE_NDE_ENTRY_SITE = "NDE_ENTRY_SITE";
    private static final  String ROLE_EDIT_SETTING= "EDIT_SETTING";
    private static final  String ROLE_SPOOL_MOVEMENT= "SPOOL_MOVEMENT";
    private static final  String ROLE_SPOOL_MOVEMENT_EDIT= "SPOOL_MOVEMENT_EDIT";
    private static final  String ROLE_FLANGE_JOINT_VIEW= "FLANGE_JOINT_VIEW";
    private static final  String ROLE_SPL_PAINT_ENTRY= "SPL_PAINT_ENTRY";
    private static final  String ROLE_STR_DWG_VIEW= "STR_DWG_VIEW";
    private static final  String ROLE_STR_ASSEMBLY_VIEW= "STR_ASSEMBLY_VIEW";
    private static final  String ROLE_STR_ASSEMBLY_EDIT= "STR_ASSEMBLY_EDIT";
    private static final  String ROLE_MATERIAL_MANAGEMENT_EDIT= "MATERIAL_MANAGEMENT_EDIT";


    /**
     * Registered in initSelectProjectResultListener and launched by the project row click. Its
     * callback applies the chosen project.
     */
    ActivityResultLauncher<Intent> projectActivityResultLauncher;

    /**
     * Takes no arguments. The fragment reads its project, scope and email from the host activity
     * when it creates its view.
     */
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the host's options menu.
        setHasOptionsMenu(true);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.home_layout_new, container, false);

        llProject = (LinearLayout) view.findViewById(R.id.llProject);
        txtProject = (TextView) view.findViewById(R.id.txtProject);
        // The active project, scope and user email all come from the host activity, not from
        // fragment arguments.
        ActiveDeviceActivity activity = (ActiveDeviceActivity) getActivity();
        activityScope = activity.getActivityScope();

        ProjectInfo projectInfo = activity.getProjectInfo();
        String emailId = activity.getEmailId();

        // show selected project
        updateProjectUI(projectInfo);
        // Registration runs during view creation. AndroidX requires result launchers to be
        // registered before the fragment is started.
        initSelectProjectResultListener(activity, emailId);
        init_llProject_Click();

        // fetch user project roles
        fetchUserProjectRoles(projectInfo.projectId, emailId);

        // The list view and adapter are created after the roles fetch has begun. The adapter is
        // therefore still null when fetchUserProjectRoles first runs, and that method checks for
        // it.
        initItemsListView(view);
        // Loads the application-wide data for the active project. It reads the project id from the
        // activity, which is already set at this point.
        initMyApplicationVariables();

        return view;
    }

    private void initItemsListView(View view)
    {
        ListView listView = (ListView) view.findViewById(R.id.listview);
        // The adapter wraps itemsList itself, so rows added later appear once notifyDataSetChanged
        // is called.
        adapter = new ImageItemListAdapter(getActivity(), itemsList);
        listView.setAdapter(adapter);

        // fetch the next view and navigate
        listView.setOnItemClickListener((parent, view1, position, id) ->
        {
            // The position indexes itemsList directly, header rows included. A Header item matches
            // no case in either router, so tapping a header does nothing.
            ImageAndTextItemModel item = itemsList.get(position);
            // MaterialManage projects share the piping router. That router branches on scope
            // itself for MaterialManagementHome.
            if (activityScope == ActivityScope.Piping || activityScope == ActivityScope.MaterialManage)
                showNextViewPiping(item);
            else showNextViewStructure(item);
        });
    }

    /**
     * Tapping the project row opens the project picker. The result comes back through
     * projectActivityResultLauncher, not through onActivityResult.
     */
    private void init_llProject_Click() {
        llProject.setOnClickListener(view1 ->
        {
            Intent intent = new Intent(getActivity(), SelectProjectActivity.class);
            projectActivityResultLauncher.launch(intent);
        });
    }

    private void initSelectProjectResultListener(ActiveDeviceActivity activity, String emailId)
    {
        projectActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->
        {
            // A cancelled picker leaves the current project, scope and menu unchanged.
            if (result.getResultCode() == Activity.RESULT_OK)
            {
                Intent data = result.getData();
                // If the extra is missing the id defaults to 0. addActivityItems then builds no
                // menu, because it requires a positive id.
                int projectId = data.getIntExtra("project_id", 0);
                String projectName = data.getStringExtra("project_name");
                ProjectInfo info = new ProjectInfo(projectId, projectName);

                // The scope is chosen by precedence. is_piping "Y" gives Piping even when
                // is_structure is also "Y"; only when neither is "Y" does the scope become
                // MaterialManage.
                String isPiping = data.getStringExtra("is_piping");
                String isStructure  = data.getStringExtra("is_structure");
                data.getStringExtra("is_mat_manager");
                // set activity scope based on project type
                if (isPiping.equals("Y"))
                    activityScope = ActivityScope.Piping;
                else if (isStructure.equals("Y"))
                    activityScope = ActivityScope.Structure;
                else activityScope = ActivityScope.MaterialManage;

                // The scope is stored on the activity and saved in settings before the roles are
                // refetched. addActivityItems reads the activityScope field when the response
                // arrives, so it must already hold the new value.
                activity.setActivityScope(activityScope);
                SettingsUtility.saveActivityScope(getContext(), activityScope);

                // update project info in activity
                activity.setProjectInfo(info);
                updateProjectUI(info);
                // This clears the menu at once. The previous project's entries disappear while the
                // new roles load.
                fetchUserProjectRoles(projectId, emailId);

                // Runs after setProjectInfo, because initMyApplicationVariables reads the project
                // id from the activity rather than taking it as a parameter.
                initMyApplicationVariables();
            }
        });

    }

    /**
     * Hands the active project id to the Application so it can load that project's basic data.
     * Calling it before the activity's project info is updated would load the old project.
     */
    private void initMyApplicationVariables() {
        ActiveDeviceActivity activity = (ActiveDeviceActivity) getActivity();
        Application app = (Application) activity.getApplication();
        int projectId = activity.getProjectInfo().projectId;
        app.loadBasicData(getContext(), projectId);
    }

    /**
     * Shared subcontractor picker for the fit-up, tack weld and welding entries. The menu type
     * passed in is carried through to showSubconActivity, which picks the target screen.
     */
    private void showSelectSubconDialog(MenuItemType type)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = getLayoutInflater().inflate(R.layout.select_subcon_layout, null);
        builder.setView(dialogView);

        // on Cancel Dialog
        builder.setNegativeButton("Cancel", (dialogInterface, i) -> dialogInterface.cancel());

        // This line is important. We can get the created dialog by AlertDialog.Builder class
        AlertDialog dialog = builder.show();
        // The transparent window background lets the inflated layout's own background show. The
        // window is then resized to a fixed 300 by 200 dp, converted to pixels for this device.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = UiHelper.dpsToPixel(getContext(), 300);
        layoutParams.height = UiHelper.dpsToPixel(getContext(), 200);
        dialog.getWindow().setAttributes(layoutParams);

        Spinner spinnerSubcon = (Spinner) dialogView.findViewById(R.id.subconSpinner);
        Button btnProceed= (Button) dialogView.findViewById(R.id.btnProceed);

        // The subcontractors are fetched for the active project into the spinner and into
        // subconList.
        int projectId = ((ActiveDeviceActivity)getActivity()).getProjectInfo().projectId;
        ArrayList<Subcontractor> subconList = new ArrayList<>();
        SpinnerHelper.fetchSubConsAll(getContext(), projectId, spinnerSubcon, subconList, 0);

        // on OK dialog
        btnProceed.setOnClickListener((view) ->
        {
            // When nothing is selected, for example while the list is empty, the click is ignored
            // and the dialog stays open.
            if (spinnerSubcon.getSelectedItem() == null)
                return;

            // The spinner's selected position is used as an index into subconList. This relies on
            // both holding the subcontractors in the same order.
            Subcontractor subcon = subconList.get(spinnerSubcon.getSelectedItemPosition() );
            showSubconActivity(type, subcon);
            // The dialog is dismissed only after the next screen has been started.
            dialog.dismiss();
        });
    }

    /**
     * Starts the entry screen for the chosen menu type, passing the subcontractor's id, name and
     * short name as extras. Types not handled below start nothing.
     */
    private void showSubconActivity(MenuItemType type, Subcontractor subcon)
    {
        // The location comes from the enum constant's name. FitUpEntryShop lowercases to
        // "fitupentryshop", which contains "shop", giving 1. FitUpEntrySite contains no "shop",
        // giving 2.
        int activityLocation = type.toString().toLowerCase().contains("shop")? ACTIVITY_LOCATION_SHOP: ACTIVITY_LOCATION_SITE;
        Intent intent = null;

        // Site and shop fit-up open the same screen. Only the location extra tells them apart.
        if (type == MenuItemType.FitUpEntryShop || type == MenuItemType.FitUpEntrySite)
        {
            intent = new Intent(getContext(), FitupReportNoActivity.class);
            intent.putExtra("subcon_id", subcon.getSubconId());
            intent.putExtra("subcon_name", subcon.getName());
            intent.putExtra("short_name_sc", subcon.getShortName());
            intent.putExtra(ACTIVITY_LOCATION_KEY, activityLocation);
            startActivity(intent);
        }
        else if (type ==MenuItemType.TackWeldEntryShop)
        {
            // Tack weld exists only for the workshop, so its location works out to the shop value.
            intent = new Intent(getContext(), TackWeldEntryActivity.class);
            intent.putExtra("subcon_id", subcon.getSubconId());
            intent.putExtra("subcon_name", subcon.getName());
            intent.putExtra("short_name_sc", subcon.getShortName());
            intent.putExtra(ACTIVITY_LOCATION_KEY, activityLocation);
            startActivity(intent);
        }
        else if (type == MenuItemType.WeldingEntryShop || type == MenuItemType.WeldingEntrySite)
        {
            // Welding for shop and site also shares one screen, told apart by the location extra.
            intent = new Intent(getContext(), WeldReportNoActivity.class);
            intent.putExtra("subcon_id", subcon.getSubconId());
            intent.putExtra("subcon_name", subcon.getName());
            intent.putExtra("short_name_sc", subcon.getShortName());
            intent.putExtra(ACTIVITY_LOCATION_KEY, activityLocation);
            startActivity(intent);
        }
        else if (type == MenuItemType.SpoolPaintReportNos)
        {
            // start paint report nos
            intent = new Intent(getContext(), SpoolPaintRepNoActivity.class);
            intent.putExtra("subcon_id", subcon.getSubconId());
            intent.putExtra("subcon_name", subcon.getName());
            intent.putExtra("subcon_short", subcon.getShortName());
            startActivity(intent);
        }
    }

    /**
     * Same picker flow as showSelectSubconDialog, but with the paint popup layout and its own
     * proceed button. The choice is routed as SpoolPaintReportNos in every case.
     */
    private void showSelectSubconDialog_Paint()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = getLayoutInflater().inflate(R.layout.spool_paint_popup, null);
        builder.setView(dialogView);

        // on Cancel Dialog
        builder.setNegativeButton("Cancel", (dialogInterface, i) -> dialogInterface.cancel());

        // This line is important. We can get the created dialog by AlertDialog.Builder class
        AlertDialog dialog = builder.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = UiHelper.dpsToPixel(getContext(), 300);
        layoutParams.height = UiHelper.dpsToPixel(getContext(), 200);
        dialog.getWindow().setAttributes(layoutParams);

        Spinner spinnerSubcon = (Spinner) dialogView.findViewById(R.id.subconSpinner);
        Button btnProceed= (Button) dialogView.findViewById(R.id.btnShowPaintReps);

        int projectId = ((ActiveDeviceActivity)getActivity()).getProjectInfo().projectId;
        ArrayList<Subcontractor> subconList = new ArrayList<>();
        SpinnerHelper.fetchSubConsAll(getContext(), projectId, spinnerSubcon, subconList, 0);

        // on OK dialog
        btnProceed.setOnClickListener((view) ->
        {
            if (spinnerSubcon.getSelectedItem() == null)
                return;

            Subcontractor subcon = subconList.get(spinnerSubcon.getSelectedItemPosition() );
            showSubconActivity(MenuItemType.SpoolPaintReportNos, subcon);
            dialog.dismiss();
        });
    }

    /**
     * Routes a tapped piping or material menu item. Fragment cases are shown at once, dialog cases
     * finish later, and intent cases only set intent, which is started at the end.
     */
    private void showNextViewPiping(ImageAndTextItemModel item)
    {
        Intent intent = null;
        FragmentActivity activity = getActivity();
        ActiveDeviceActivity dActivity = (ActiveDeviceActivity) activity;
        MenuItemType itemType = item.getItemType();

        switch (itemType)
        {
            case RFI:
                RfiCatFragment fragment = RfiCatFragment.newInstance();
                dActivity.showFragment(fragment, "RFI");
                break;

            case FitUpEntryShop:
            case TackWeldEntryShop:
            case FitUpEntrySite:
            case WeldingEntryShop:
            case WeldingEntrySite:
                // All five shop and site entry types go through the subcontractor picker first.
                // The type is passed through so the right screen opens after a subcontractor is
                // chosen.
                showSelectSubconDialog(itemType);
                break;

            case NdeEntryShop:
                intent = new Intent(activity, SelectNdtActivity.class);
                // Both NDE entries open the same screen. Only the location extra (1 for shop, 2
                // for site) differs.
                intent.putExtra(ACTIVITY_LOCATION_KEY, ACTIVITY_LOCATION_SHOP);
                break;

            case NdeEntrySite:
                intent = new Intent(activity, SelectNdtActivity.class);
                intent.putExtra(ACTIVITY_LOCATION_KEY, ACTIVITY_LOCATION_SITE);
                break;

            case SpoolMovement:
                SpoolMoveCatFragment f = SpoolMoveCatFragment.newInstance();
                dActivity.showFragment(f, "Spool Movement");
                break;

            case FlangeJointStatus:
                intent = new Intent(activity, FlangeJointReportNoActivity.class);
                break;

            case SpoolPaintRequest:
                intent = new Intent(activity, SpoolPaintCategoryActivity.class);
                break;

            case SpoolPaintReportNos:
                showSelectSubconDialog_Paint();
                break;

            case MaterialManagementHome:
                // The same menu item opens a different fragment depending on scope. MaterialManage
                // uses MMSelectActionFragment, and every other scope reaching here uses
                // SelectActionFragment.
                if (activityScope == ActivityScope.MaterialManage)
                    dActivity.showFragment(MMSelectActionFragment.newInstance(), "Sub-Contactor");
                else dActivity.showFragment(SelectActionFragment.newInstance(), "Sub-Contactor");
                break;

            case ViewMrirDetailsByQRCode:
                // Only a scanner-choice dialog opens here. The scanned value comes back in
                // onActivityResult under BC_MRIR_ITEM_REQUEST.
                showSelectScannerType(BC_MRIR_ITEM_REQUEST);
                break;

            case ScanDocuments:
                intent = new Intent(getActivity(), DocScanFilesActivity.class);
                break;

        }

        // Only cases that set intent start an activity. Fragment and dialog cases, and unmatched
        // types such as Header, leave it null.
        if (intent != null)
            startActivity(intent);
    }

    /**
     * Router for structure menu items. It follows the same pattern: fragments are shown directly,
     * and the two paint screens are started as activities at the end.
     */
    private void showNextViewStructure(ImageAndTextItemModel item) {
        Intent intent = null;
        FragmentActivity activity = getActivity();
        ActiveDeviceActivity dActivity = (ActiveDeviceActivity) activity;
        MenuItemType itemType = item.getItemType();

        switch (itemType)
        {
            case StructureMaster:
                dActivity.showFragment(StrMasterFragment.newInstance(), "Structure");
                break;

            case AssemblyStatus:
                dActivity.showFragment(StrMemberFragment.newInstance(), "Member");
                break;

            case AssemblyStatusUpdate:
                dActivity.showFragment(StrUpdateOptionFragment.newInstance(), "Structure Update");
                break;

            case AssemblyPaintReq:
                intent = new Intent(getActivity(), StrPaintReqActivity.class);
                break;

            case AssemblyPaintUpdate:
                intent = new Intent(getActivity(), StrPaintReportActivity.class);
                break;

            case AssemblyMovement:
                dActivity.showFragment(StrMoveCatFragment.newInstance(), "Structure Movement");
                break;
        }

        if (intent != null)
            startActivity(intent);
    }


    /**
     * Turns a location extra into a display title: 1 gives "Workshop", 2 gives "Site", and any
     * other value gives "Unknown".
     */
    public static String  getLocationTitle(int activityLocation)
    {
        if (activityLocation == ACTIVITY_LOCATION_SHOP)
            return "Workshop";
        else if (activityLocation == ACTIVITY_LOCATION_SITE)
            return "Site";
        return "Unknown";
    }


    /**
     * Starts an asynchronous roles request and rebuilds the menu from the response. Until that
     * response is handled the menu stays empty.
     */
    private void fetchUserProjectRoles(int projectId, String emailId)
    {
        // The list and roles are cleared before the request is sent, so access checks made in the
        // meantime return false.
        itemsList.clear();    // remove all roles activities
        roles.clear();		// remove all roles
        // On the first call from onCreateView the adapter does not exist yet, so it is notified
        // only when present.
        if (adapter != null)
            adapter.notifyDataSetChanged();
        // Example: the user picks project A and then project B quickly. A's request gets id 1 and
        // B's gets id 2. If A's answer arrives after B's request was sent, 1 does not equal 2, and
        // it is ignored.
        final int requestId = ++rolesRequestId;

        GetAsyncTask task = new GetAsyncTask(getActivity(), jsonString ->
        {
            if (requestId != rolesRequestId)
                return;
            try
            {
                JSONObject json;
                // The response is expected to be a JSON array of objects, each with a "roleName"
                // string.
                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i=0; i<jsonArray.length(); i++)
                {
                    json = jsonArray.getJSONObject(i);
                    String role = json.getString("roleName");
                    roles.add(role);
                }

                // save spool movement edit enabled status
                boolean enabled = hasAccess(MenuItemType.SpoolMovementEdit);
                // Saved only after every role is parsed, because the flag is derived from the full
                // role list.
                SettingsUtility.saveSpoolMoveEditEnabled(getActivity(), enabled);

                // Uses the project id captured when the request started, not the activity's
                // current project.
                addActivityItems(projectId);
            }
            catch (Exception x)
            {
                // If parsing fails, addActivityItems is skipped. The menu stays empty, though
                // roles may already hold the entries read before the failure.
                x.printStackTrace();
            }
        });

        String url = CredentialServiceUrls.getUserProjectRolesURL(emailId, projectId);
        task.execute(url);
    }

    /**
     * Builds the menu for the current scope and then updates the host's project-setting switch. A
     * project id of 0 or less does neither.
     */
    private void addActivityItems(int projectId)
    {
        if (projectId > 0)
        {
            // Piping and MaterialManage share one builder, which checks the scope inside each
            // section.
            if (activityScope == ActivityScope.Piping || activityScope == ActivityScope.MaterialManage )
                addPipingActivities();
            if (activityScope == ActivityScope.Structure)
                addStructureActivities();

            adapter.notifyDataSetChanged();

            // disable project setting when the user lacks access, enable it again when the
            // user has it on the newly chosen project
            ActiveDeviceActivity activity = (ActiveDeviceActivity) getActivity();
            // Project settings depend on the EDIT_SETTING role (checked through BasicTables). The
            // call runs on every successful build, so switching to a project where the user has
            // the role enables settings again.
            activity.setProjectSettingEnabled(hasAccess(MenuItemType.BasicTables));
        }
    }

    /**
     * Gives two sections. The assembly-view role unlocks both Structure List and Assembly Status,
     * and the assembly-edit role unlocks all four entries under Entries.
     */
    private void addStructureActivities()
    {
        if (hasAccess(MenuItemType.AssemblyStatus)) {
            itemsList.add(new ImageAndTextItemModel(MenuItemType.Header, "Basic", 0));
            itemsList.add(new ImageAndTextItemModel(MenuItemType.StructureMaster, "Structure List", R.drawable.steeldrawing));
            itemsList.add(new ImageAndTextItemModel(MenuItemType.AssemblyStatus, "Assembly Status", R.drawable.hbeam));
        }

        if (hasAccess(MenuItemType.AssemblyStatusUpdate))
        {
            itemsList.add(new ImageAndTextItemModel(MenuItemType.Header, "Entries", 0));
            itemsList.add(new ImageAndTextItemModel(MenuItemType.AssemblyStatusUpdate, "Update Status", R.drawable.hbeam));
            itemsList.add(new ImageAndTextItemModel(MenuItemType.AssemblyPaintReq, "Paint Request", R.drawable.painting));
            itemsList.add(new ImageAndTextItemModel(MenuItemType.AssemblyPaintUpdate, "Paint Update", R.drawable.painting));
            itemsList.add(new ImageAndTextItemModel(MenuItemType.AssemblyMovement, "Movement", R.drawable.hbeam));
        }
    }

    /**
     * Section order is RFI, Material, Spool Tracking, Workshop, Site, Documents. In MaterialManage
     * scope only the Material section can appear, since every other section checks for Piping or
     * returns early.
     */
    private void addPipingActivities()
    {
        if (activityScope == ActivityScope.Piping && hasAccess(MenuItemType.RFI))
        {
            itemsList.add(new ImageAndTextItemModel(MenuItemType.Header, "RFI", R.drawable.folder));
            itemsList.add(new ImageAndTextItemModel(MenuItemType.RFI, "RFI Activities", R.drawable.form));
        }

        addMaterialManagementActivities();
        addSpoolTrackingActivities();
        addPipingWorkshopEntryActivities();
        addPipingSiteEntryActivities();

        if (activityScope == ActivityScope.Piping) {
            itemsList.add(new ImageAndTextItemModel(MenuItemType.Header, "Documents", R.drawable.folder));
            itemsList.add(new ImageAndTextItemModel(MenuItemType.ScanDocuments, "Scan Documents", R.drawable.camera));
        }
    }

    /**
     * The header is staged in a temporary list with any permitted entries. Example: with only
     * NDE_ENTRY_SITE the list holds the header plus NDT, 2 items, so both are added. With no site
     * roles it holds just the header and nothing is added.
     */
    private void addPipingSiteEntryActivities() {

        if (activityScope == ActivityScope.MaterialManage)
            return;

        ArrayList<ImageAndTextItemModel> list = new ArrayList<>(); // temporary list to add on last
        list.add(new ImageAndTextItemModel(MenuItemType.Header, "Site Entries", 0));
        if (hasAccess(MenuItemType.FitUpEntrySite))
            list.add(new ImageAndTextItemModel(MenuItemType.FitUpEntrySite, "Fit-up", R.drawable.fitup));


        if (hasAccess(MenuItemType.WeldingEntrySite))
            list.add(new ImageAndTextItemModel(MenuItemType.WeldingEntrySite, "Fit-up & Welding", R.drawable.welder));
        if (hasAccess(MenuItemType.NdeEntrySite))
            list.add(new ImageAndTextItemModel(MenuItemType.NdeEntrySite, "NDT", R.drawable.ndt));

        if (hasAccess(MenuItemType.FlangeJointStatus))
            list.add(new ImageAndTextItemModel(MenuItemType.FlangeJointStatus, "Flange Joint Status", R.drawable.flangejoint));

        // only add list when at least 1 items is in list
        if (list.size() > 1)
            itemsList.addAll(list);
    }

    private void addPipingWorkshopEntryActivities()
    {
        if (activityScope == ActivityScope.MaterialManage)
            return;

        ArrayList<ImageAndTextItemModel> list = new ArrayList<>(); // temporary list to add on last
        list.add(new ImageAndTextItemModel(MenuItemType.Header, "Workshop Entries", 0));

        // A single fit-up workshop role unlocks both the fit-up and tack weld entries.
        if (hasAccess(MenuItemType.FitUpEntryShop))
        {
            list.add(new ImageAndTextItemModel(MenuItemType.FitUpEntryShop, "Fit-up Report", R.drawable.fitup));
            list.add(new ImageAndTextItemModel(MenuItemType.TackWeldEntryShop, "Tack Weld Report", R.drawable.fitup));
        }

        if (hasAccess(MenuItemType.WeldingEntryShop))
            list.add(new ImageAndTextItemModel(MenuItemType.WeldingEntryShop, "Fitup & Welding", R.drawable.welder));

        // Same header-only check as the site section: a workshop header is never added without at
        // least one entry under it.
        if (hasAccess(MenuItemType.NdeEntryShop))
            list.add(new ImageAndTextItemModel(MenuItemType.NdeEntryShop, "NDT", R.drawable.ndt));
        // only add list when at least 1 items is in list
        if (list.size() > 1)
            itemsList.addAll(list);

    }

    /**
     * Spool movement and painting are separate sections, each with its own header. One paint role
     * unlocks both the paint request and paint report entries.
     */
    private void addSpoolTrackingActivities() {
        if (activityScope == ActivityScope.MaterialManage)
            return;

        if (hasAccess(MenuItemType.SpoolMovement))
        {
            itemsList.add(new ImageAndTextItemModel(MenuItemType.Header, "Spool Tracking", R.drawable.folder));
            itemsList.add(new ImageAndTextItemModel(MenuItemType.SpoolMovement, "Movement", R.drawable.movement));
        }

        if (hasAccess(MenuItemType.SpoolPaintRequest))
        {
            itemsList.add(new ImageAndTextItemModel(MenuItemType.Header, "Painting", R.drawable.folder));
            itemsList.add(new ImageAndTextItemModel(MenuItemType.SpoolPaintRequest, "Paint Request", R.drawable.painting));
            itemsList.add(new ImageAndTextItemModel(MenuItemType.SpoolPaintReportNos, "Paint Report", R.drawable.painting));
        }
    }

    /**
     * Applies in both Piping and MaterialManage scope. Its role unlocks the MRIR QR code entry as
     * well.
     */
    private void addMaterialManagementActivities()
    {
        if (hasAccess(MenuItemType.MaterialManagementHome))
        {
            itemsList.add(new ImageAndTextItemModel(MenuItemType.Header, "Material", R.drawable.folder));
            itemsList.add(new ImageAndTextItemModel(MenuItemType.MaterialManagementHome, "Material Management", R.drawable.form));
            itemsList.add(new ImageAndTextItemModel(MenuItemType.ViewMrirDetailsByQRCode, "View MRIR Using QR Code", R.drawable.form));
        }
    }

    /**
     * Maps each menu type to the role that unlocks it. A type with no mapping here,
     * StructureMaster for example, returns false even when the user has roles.
     */
    private boolean hasAccess(MenuItemType type)
    {
        // fit-up and welding activities
        if (type == MenuItemType.FitUpEntryShop && isInRole(ROLE_FITUP_ENTRY_WS))
            return true;

        if (type == MenuItemType.FitUpEntrySite && isInRole(ROLE_FITUP_ENTRY_SITE))
            return true;

        if (type == MenuItemType.WeldingEntryShop && isInRole(ROLE_WELDING_ENTRY_WS))
            return true;

        if (type == MenuItemType.WeldingEntrySite && isInRole(ROLE_WELDING_ENTRY_SITE))
            return true;

        // NDE entry
        if (type == MenuItemType.NdeEntryShop && isInRole(ROLE_NDE_ENTRY_WS))
            return true;

        if (type == MenuItemType.NdeEntrySite && isInRole(ROLE_NDE_ENTRY_SITE))
            return true;

        // settings
        if (type == MenuItemType.BasicTables && isInRole(ROLE_EDIT_SETTING))
            return true;

        // spool tracking
        if (type == MenuItemType.SpoolMovement && isInRole(ROLE_SPOOL_MOVEMENT))
            return true;
        if (type == MenuItemType.SpoolMovementEdit && isInRole(ROLE_SPOOL_MOVEMENT_EDIT))
            return true;

        // flange joint status
        if (type == MenuItemType.FlangeJointStatus && isInRole(ROLE_FLANGE_JOINT_VIEW))
            return true;

        // spool paint request
        if (type == MenuItemType.SpoolPaintRequest && isInRole(ROLE_SPL_PAINT_ENTRY))
            return true;
        // spool paint report
        if (type == MenuItemType.SpoolPaintReportNos && isInRole(ROLE_SPL_PAINT_ENTRY))
            return true;

        // structure
        if (type == MenuItemType.StructureMaster && isInRole(ROLE_STR_DWG_VIEW))
            return true;
        // The assembly-view role unlocks both the status and map-view types.
        if (type == MenuItemType.AssemblyStatus && isInRole(ROLE_STR_ASSEMBLY_VIEW))
            return true;
        if (type == MenuItemType.AssemblyMapView && isInRole(ROLE_STR_ASSEMBLY_VIEW))
            return true;
        // The assembly-edit role unlocks status update and both paint types.
        if (type == MenuItemType.AssemblyStatusUpdate && isInRole(ROLE_STR_ASSEMBLY_EDIT))
            return true;
        if (type == MenuItemType.AssemblyPaintReq && isInRole(ROLE_STR_ASSEMBLY_EDIT))
            return true;
        if (type == MenuItemType.AssemblyPaintUpdate && isInRole(ROLE_STR_ASSEMBLY_EDIT))
            return true;

        // material management
        if (type == MenuItemType.MaterialManagementHome && isInRole(ROLE_MATERIAL_MANAGEMENT_EDIT))
            return true;

        // rfi
        if (type == MenuItemType.RFI && isInRole(ROLE_RFI_VIEW))
            return true;

        return false;
    }


    /**
     * Matching is by substring on the trimmed role name, not by equality. For example, a user
     * holding "SPOOL_MOVEMENT_EDIT" also matches "SPOOL_MOVEMENT". An empty role list matches
     * nothing.
     */
    private boolean isInRole(String role)
    {
        for (String s : roles)
            if (s.trim().contains(role))
                return true;
        return false;
    }


    /**
     * A null, empty or blank project name shows a prompt in place of the name.
     */
    private void updateProjectUI(ProjectInfo info)
    {
        if (!TextHelper.isNullOrEmptyOrSpace(info.projectName))
            txtProject.setText(info.projectName);
        else txtProject.setText("Tap here to select project..");
    }


    /**
     * Lets the user scan with the phone camera or a Zebra scanner. reqType is passed through to
     * startActivityForResult so onActivityResult can tell which scan finished.
     */
    private void showSelectScannerType(int reqType)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = getLayoutInflater().inflate(R.layout.choose_barcode_device_menu, null);
        builder.setView(dialogView);

        // on Cancel Dialog
        builder.setNegativeButton("Cancel", (dialogInterface, i) -> dialogInterface.cancel());

        // This line is important. We can get the created dialog by AlertDialog.Builder class
        AlertDialog dialog = builder.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        Context context = getContext();
        // This dialog is narrower than the subcontractor pickers: 250 by 200 dp, converted to
        // pixels.
        layoutParams.width = UiHelper.dpsToPixel(context, 250);
        layoutParams.height = UiHelper.dpsToPixel(context, 200);
        dialog.getWindow().setAttributes(layoutParams);

        ImageButton btnPhoneCamera = (ImageButton) dialogView.findViewById(R.id.btnPhoneCamera);
        ImageButton btnBarcodeScanner = (ImageButton) dialogView.findViewById(R.id.btnBarcodeScanner);

        // disable Zebra scanner if EMDK does not exist
        if (!BarCodeHelper.ZebraEmdkExist(context))
        {
            // Without EMDK on the device the Zebra button is disabled and drawn with the disabled
            // effect, leaving only the camera option.
            btnBarcodeScanner.setEnabled(false);
            btnBarcodeScanner.setColorFilter(UiHelper.getDisabledEffect());
        }

        // on OK dialog
        btnPhoneCamera.setOnClickListener((view1) ->
        {
            // The dialog closes as soon as the chosen scanner has been launched.
            showBarcodeScannerCamera(reqType);
            dialog.dismiss();
        });

        // on OK dialog
        btnBarcodeScanner.setOnClickListener((view) ->
        {
            showBarcodeScannerZebra(reqType);
            dialog.dismiss();
        });
    }

    private void showBarcodeScannerCamera(int reqType)
    {
        Intent in = new  Intent(getContext(), BarcodeScannerActivity.class);
        // Sends the camera scanner "fixBarcodeString" set to false.
        in.putExtra("fixBarcodeString", false);
        // This uses the fragment's startActivityForResult, so the result returns to this
        // fragment's onActivityResult.
        startActivityForResult(in, reqType);
    }
    private void showBarcodeScannerZebra(int reqType) {
        Intent in = new Intent(getActivity(), BarcodeScannerZebraTcActivity.class);
        startActivityForResult(in, reqType);
    }

    /**
     * Handles the barcode scan results. Non-OK results are ignored, and only BC_MRIR_ITEM_REQUEST
     * leads anywhere.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK)
        {
            String barcodeValue  = data.getStringExtra("barcode_value");
            if (requestCode == BC_MRIR_ITEM_REQUEST)
            {
                data.getIntExtra("barcode_type", 0);
                ActiveDeviceActivity activity = (ActiveDeviceActivity) getActivity();
                // The scanned text is passed unchanged to the MRIR item fragment, which the host
                // shows in place.
                MrirItemViewFragment fragment = MrirItemViewFragment.newInstance(barcodeValue);
                activity.showFragment(fragment, "MRIR Item Details");
            }

        }
    }

}
