/*
 * Starts the BilInfoWebTrafikType activity under Robolectric and drives its WebViewClient by hand,
 * reading ShadowWebView's last loaded URL to see what the activity loaded in reply. The first test
 * checks that the search page is loaded, that its finish injects a script clicking the search
 * button, and that refresh returns to the search page. The second test checks that a results page
 * is not submitted again, and that a refreshed search page triggers a fresh load and hides the
 * progress layout.
 */
package vcam.dk.nummerplade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class TrafikTypeTest {

    /**
     * Both tests compare against this exact string, so the activity must load it unchanged, with
     * its percent-encoding.
     */
    private static final String SEARCH =
            "https://www.trafikstyrelsen.dk/da/syn-og-k%C3%B8ret%C3%B8jer/typegodkendelser/find-typegodkendelse.aspx";

    @Test
    public void typeApprovalPageLoadsAndItsSearchIsSubmitted() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BilInfoWebTrafikType.class);
        BilInfoWebTrafikType activity = Robolectric.buildActivity(BilInfoWebTrafikType.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        ShadowWebView shadowWeb = shadowOf(web);
        assertEquals(SEARCH, shadowWeb.getLastLoadedUrl());

        // Nothing runs a real page here, so the test calls onPageFinished itself, as the WebView
        // would once the search page is done.
        shadowWeb.getWebViewClient().onPageFinished(web, SEARCH);
        assertEquals("javascript:(function(){document.getElementById('FstyrTypegodkendSearch1_btnSeekByTypegodkend').click();})()",
                shadowWeb.getLastLoadedUrl());

        // The refresh button starts over from the search page.
        activity.findViewById(R.id.imageButtonRefresh).performClick();
        assertEquals(SEARCH, shadowWeb.getLastLoadedUrl());
    }

    @Test
    public void resultsPageIsNotSubmittedAgainAndARefreshedPageHidesTheProgress() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BilInfoWebTrafikType.class);
        BilInfoWebTrafikType activity = Robolectric.buildActivity(BilInfoWebTrafikType.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        ShadowWebView shadowWeb = shadowOf(web);
        // The query string only makes this URL differ from SEARCH; no such page is fetched.
        String results = SEARCH + "?results";

        shadowWeb.getWebViewClient().onPageFinished(web, SEARCH);
        // This passes only if the client's shouldOverrideUrlLoading loads the URL into the WebView
        // itself, since the assertion below expects it as the last loaded URL.
        shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, results);
        shadowWeb.getWebViewClient().onPageFinished(web, results);
        // Still the results URL, so finishing the results page loaded nothing further, in
        // particular no second click script.
        assertEquals(results, shadowWeb.getLastLoadedUrl());

        activity.findViewById(R.id.imageButtonRefresh).performClick();
        shadowWeb.getWebViewClient().onPageFinished(web, SEARCH);
        // After a refresh, finishing the search page must load something more than the search page
        // itself.
        assertNotEquals(SEARCH, shadowWeb.getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.ProgressLayout).getVisibility());
    }
}
