/*
 * Robolectric tests for sign-in and password reset against StandInServer. Valid credentials store
 * the email and the service token and start ActiveDeviceActivity. A wrong password shows a failure
 * toast and stores nothing, and an email without an at sign is refused on the device with no
 * dialog. Forgot password opens ResetPasswordActivity, and sending from it records one reset row
 * for the typed email. Cases that reach the server wait on a condition before asserting.
 */
package com.dranelor.amoghprogress.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.StandInCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class LoginActivityTest extends StandInCase {
    /**
     * This pair is what the success test expects to be accepted; the password includes an
     * ampersand and a space.
     */
    private static final String EMAIL = "site.engineer@example.com";
    private static final String SECRET = "Weld&Fit 2026";

    /**
     * Builds a fresh LoginActivity each time, fills both fields and clicks login, leaving the
     * caller to wait for whatever result follows.
     */
    private LoginActivity signIn(String email, String secret) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edtEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.edtPassword)).setText(secret);
        activity.findViewById(R.id.btnLogin).performClick();
        return activity;
    }

    @Test
    public void signInSavesCredentialsAndOpensTheMainScreen() throws Exception {
        LoginActivity activity = signIn(EMAIL, SECRET);

        // peekNextStartedActivity leaves the intent queued, so the wait does not use up the intent
        // that getNextStartedActivity reads next.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActiveDeviceActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(EMAIL, SettingsUtility.getEmailId(activity));
        // The token stored here is the value the server returned at sign-in, kept together with
        // the email.
        assertEquals("YOUR_WEB_SERVICE_TOKEN", SettingsUtility.getWebServiceToken(activity));
    }

    @Test
    public void wrongPasswordIsRefusedAndNothingSaved() throws Exception {
        // The wrong password is a prefix of SECRET, so the sign-in only fails if the whole value
        // is compared.
        LoginActivity activity = signIn(EMAIL, "Weld&Fit");

        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Failed to login!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // After a refused sign-in the stored email stays empty, so no partial credentials are
        // kept.
        assertEquals("", SettingsUtility.getEmailId(activity));
    }

    @Test
    public void emailWithoutAtSignIsRefusedBeforeSending() {
        LoginActivity activity = signIn("site.engineer", SECRET);

        // No server round trip happens here, so idling the main looper is enough; the missing
        // dialog shows the check runs before any dialog is shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Must enter email id!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordSendsTheResetForTheTypedEmail() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The forgot-password button starts the reset activity, and that intent is reused so the
        // reset screen gets whatever it carries.
        login.findViewById(R.id.btnForgotPassword).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();

        ResetPasswordActivity activity = Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.edtEmail)).setText(EMAIL);
        activity.findViewById(R.id.btnSendEmail).performClick();

        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("An email sent to you!", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Exactly one passwordResets row keyed by this emailId shows that a single send records a
        // single reset.
        assertEquals(1, StandInServer.rows("passwordResets", "emailId", EMAIL).size());
    }
}
