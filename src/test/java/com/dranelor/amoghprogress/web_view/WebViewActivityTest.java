/*
 * Checks that WebViewActivity loads exactly the URL it receives in its "url" extra. WebReportUrl
 * builds a report viewer address under project 1's base URL, and the test compares it to a fixed
 * path and query in which only the last argument, 4, appears as Arg1.
 */
package com.dranelor.amoghprogress.web_view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.dranelor.amoghapiandroid.common.ActivityScope;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.StandInCase;
import com.dranelor.amoghprogress.mat_piping.WebReportUrl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WebViewActivityTest extends StandInCase {

    @Test
    public void previewLoadsTheReportViewerOfTheProjectsRoot() {
        signInTo(1, "Refinery Piping", ActivityScope.Piping);
        Context context = RuntimeEnvironment.getApplication();
        // As RfiMasterFragment's Preview starts it for an RFI of spools.
        String url = WebReportUrl.getWebReportUrl(context, 1, 50, 4);
        Intent intent = new Intent(context, WebViewActivity.class).putExtra("url", url);

        // setup takes the activity through create, start and resume, so the WebView has received
        // its URL by the time the shadow is read.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        assertEquals(SettingsUtility.getBaseUrlProj(context) + "/AmoghReportsWeb/home/ReportViewer?ReportId=1017&Arg1=4", url);
        // The shadow records the last URL given to the WebView, so this confirms the extra reached
        // it unchanged.
        assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
