/*
 * Persists login, project and app settings in one private SharedPreferences file named "userData",
 * each value under its own key constant. Every save builds an editor and calls apply, which
 * updates the in-memory values at once and writes to disk asynchronously, so a read right after a
 * save sees the new value. Every read supplies a default: "" for strings, 0 for ints and false for
 * the boolean flag. getProject and the activity scope methods combine several keys or translate
 * stored numbers.
 */
package com.dranelor.amoghapiandroid.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.dranelor.amoghapiandroid.common.ActivityScope;
import com.dranelor.amoghapiandroid.common.ProjectInfo;

public class SettingsUtility {
    private static final String PREFS_NAME = "userData";
    private static final String EMAIL_ID_KEY = "USER_NAME";
    private static final String PASSWORD_KEY = "SECRET";
    private static final String PROJ_ID_KEY = "PROJ_ID";
    private static final String PROJ_NAME_KEY = "PROJ_NAME";
    private static final String VIEW3D_PROJ_ID_KEY = "VIEW_3D_PROJ_ID";
    private static final String BASE_URL_PROJ_KEY = "base_url_proj";
    private static final String SITE_DIR_KEY = "db_site_dir";

    private static final String ACTIVITY_SCOPE_KEY = "ACTIVITY_SCOPE";
    private static final String SPL_MOVE_EDIT_ENABLED_KEY = "SPL_MOVE_EDIT_ENABLED";
    private static final String BASE_URL_PDF_KEY = "base_url_pdf";
    private static final String WS_TOKEN_KEY = "WS_TOKEN";

    public static void saveBaseUrlProj(Context context, String baseUrlProj) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putString(BASE_URL_PROJ_KEY, baseUrlProj);
        edit.apply();
    }

    public static String getBaseUrlProj(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
        String baseUrlProjectApi = sharedPref.getString(BASE_URL_PROJ_KEY,"");
        return baseUrlProjectApi;
    }

    public static void saveBaseUrlPdf(Context context, String baseUrlPdf) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putString(BASE_URL_PDF_KEY, baseUrlPdf);
        edit.apply();
    }

    public static String getBaseUrlPdf(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
        String baseUrlProAPiUrl = sharedPref.getString(BASE_URL_PDF_KEY,"");
        return baseUrlProAPiUrl;
    }

    /**
     * Copies a stored value into its field only when the value is non-empty. Before any save, or
     * after deleteSavedCredentials, the fields keep whatever text they already show.
     */
    public static void getSavedCredentials(Context context, EditText txtEmailId, EditText txtPassword) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
        String email_id = sharedPref.getString(EMAIL_ID_KEY,"");
        String password = sharedPref.getString(PASSWORD_KEY,"");
        if (!email_id.isEmpty()) {
            txtEmailId.setText(email_id);
        }

        if (!password.isEmpty()) {
            txtPassword.setText(password);
        }
    }

    public static void saveCredentials(Context context, String email_id, String password) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putString(EMAIL_ID_KEY, email_id);
        edit.putString(PASSWORD_KEY, password);
        edit.apply();
    }

    public static void deleteSavedCredentials(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        // Writes empty strings instead of removing the keys. The getters return "" either way, and
        // getSavedCredentials then leaves the fields untouched.
        edit.putString(EMAIL_ID_KEY, "");
        edit.putString(PASSWORD_KEY, "");
        edit.apply();
    }

    /**
     * Stores four of the ProjectInfo fields. baseUrlProj is not written here; it is kept by
     * saveBaseUrlProj under its own key.
     */
    public static void saveProject(Context context, ProjectInfo projectInfo) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putInt(PROJ_ID_KEY, projectInfo.projectId);
        edit.putString(PROJ_NAME_KEY, projectInfo.projectName);
        edit.putInt(VIEW3D_PROJ_ID_KEY, projectInfo.view3dProjId);
        edit.putString(SITE_DIR_KEY, projectInfo.site_dir);
        edit.apply();
    }

    public static void saveWebServiceToken(Context context, String token) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putString(WS_TOKEN_KEY, token);
        edit.apply();
    }

    public static String getWebServiceToken(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns "" until saveWebServiceToken has run.
        String webToken = sharedPref.getString(WS_TOKEN_KEY, "");
        return webToken;
    }

    public static void saveSpoolMoveEditEnabled(Context context, boolean moveEditEnabled) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putBoolean(SPL_MOVE_EDIT_ENABLED_KEY, moveEditEnabled);
        edit.apply();
    }

    public static String getEmailId(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String email_id = sharedPref.getString(EMAIL_ID_KEY,"");
        return email_id;
    }

    public static ProjectInfo getProject(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        ProjectInfo projectInfo= new ProjectInfo();
        // A project that was never saved comes back with both ids 0 and empty strings.
        projectInfo.projectId = sharedPref.getInt(PROJ_ID_KEY,0);
        projectInfo.projectName = sharedPref.getString(PROJ_NAME_KEY, "");
        projectInfo.view3dProjId = sharedPref.getInt(VIEW3D_PROJ_ID_KEY, 0);
        // Read from the key written by saveBaseUrlProj, so it reflects the last saveBaseUrlProj
        // call whether or not saveProject ran after it.
        projectInfo.baseUrlProj = sharedPref.getString(BASE_URL_PROJ_KEY, "");
        projectInfo.site_dir = sharedPref.getString(SITE_DIR_KEY, "");
        return projectInfo;
    }

    public static boolean getSpoolMoveEditEnabled(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Stays false until saveSpoolMoveEditEnabled has stored a value.
        boolean moveEditEnabled = sharedPref.getBoolean(SPL_MOVE_EDIT_ENABLED_KEY, false);
        return moveEditEnabled;
    }

    public static void saveActivityScope(Context context, ActivityScope activityScope) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // Piping is stored as 1, Structure as 2, and any other value, null included, as 3. The
        // starting value of 1 is always replaced by one of the branches.
        int moduleEnumValue = 1;
        if (activityScope == ActivityScope.Piping) {
            moduleEnumValue = 1;
        } else if (activityScope == ActivityScope.Structure) {
            moduleEnumValue = 2;
        } else {
            moduleEnumValue = 3;
        }
        edit.putInt(ACTIVITY_SCOPE_KEY, moduleEnumValue);
        edit.apply();
    }

    public static ActivityScope getActivityScope(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // With nothing saved, the default 1 yields Piping. Stored values 1 and 2 map back as
        // saved, and every other number yields MaterialManage. Saving any constant other than
        // Piping or Structure therefore reads back as MaterialManage.
        int moduleEnumValue = sharedPreferences.getInt(ACTIVITY_SCOPE_KEY, 1);
        if (moduleEnumValue == 1) {
            return ActivityScope.Piping;
        }

        if (moduleEnumValue == 2) {
            return ActivityScope.Structure;
        }

        return ActivityScope.MaterialManage;
    }
}
