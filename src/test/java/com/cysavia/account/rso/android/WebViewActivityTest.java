/*
 * Tests the login web view against recorded native calls. Launching loads the URI behind a
 * spinner, and each navigation is allowed, denied or sent to the browser as native decides. The
 * foundation JavaScript bridge passes messages both ways, and load failures switch to a bundled
 * error page. Every way of closing ends in onFinish once the activity is destroyed.
 */
package com.cysavia.account.rso.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cysavia.NativeLibrary;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private static final long PTR = 42;
    private static final String LOGIN = "https://login.test/";
    /**
     * The page expected when a network or SSL failure hits a view opened with locale en_US.
     */
    private static final String ERROR_PAGE = "file:///android_asset/mobile-ui/error.html?error=2&locale=en_US";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced by every launch, so the helpers below always look at the newest activity.
     */
    private ActivityController<WebViewActivity> controller;

    @Before
    public void reset() {
        NativeLibrary.reset();
    }

    private WebViewActivity launch(String uri, String locale, boolean useJavaScriptInterfaces) {
        WebViewActivity.launch(PTR, app, uri, locale, false, useJavaScriptInterfaces);
        return started();
    }

    private WebViewActivity started() {
        // Builds the activity from the intent the last launch sent; setup runs create, start and
        // resume.
        controller = Robolectric.buildActivity(WebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        return controller.get();
    }

    private WebView webView() {
        return controller.get().findViewById(R.id.loginWebview);
    }

    private ShadowWebView web() {
        return shadowOf(webView());
    }

    /**
     * True only while loading is shown: the spinner is visible and the web view is removed from
     * the layout.
     */
    private boolean spinnerShown() {
        return controller.get().findViewById(R.id.loginProgressBar_cyclic).getVisibility() == View.VISIBLE
                && webView().getVisibility() == View.GONE;
    }

    /**
     * Null when the activity registered no interface named foundation.
     */
    private WebViewActivity.FoundationJavascriptInterface bridge() {
        return (WebViewActivity.FoundationJavascriptInterface) web().getJavascriptInterface("foundation");
    }

    /**
     * Every method of this proxy returns the parsed url, so getUrl gives url.
     */
    private static WebResourceRequest request(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    /**
     * Idles the looper so the posted finish runs, then destroys the activity. Only after that does
     * it check the last onFinish and its userDismissed flag.
     */
    private void assertFinishedWith(boolean userDismissed) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        assertArrayEquals(new Object[] {"onFinish", PTR, userDismissed}, NativeLibrary.last("onFinish"));
    }

    @Test
    public void launchOpensTheUriWithASpinnerAndReportsOnLaunch() {
        WebViewActivity activity = launch(LOGIN, "en_US", false);

        assertEquals(LOGIN, web().getLastLoadedUrl());
        assertTrue(spinnerShown());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginWebviewModal).getVisibility());
        // onLaunch carries the activity itself, and no bridge is added when JavaScript interfaces
        // are off.
        assertArrayEquals(new Object[] {"onLaunch", PTR, activity}, NativeLibrary.last("onLaunch"));
        assertNull(web().getJavascriptInterface("foundation"));
    }

    @Test
    public void aMissingUriOrLocaleReachesOnErrorThenOnFinish() {
        // A missing URI sends onError, then the activity finishes with userDismissed false. A
        // missing locale does the same, and neither case sends onLaunch.
        launch(null, "en_US", false);
        assertArrayEquals(new Object[] {"onError", PTR, "No URI defined for webview"}, NativeLibrary.last("onError"));
        assertFinishedWith(false);

        launch(LOGIN, null, false);
        assertArrayEquals(new Object[] {"onError", PTR, "No locale defined for webview"}, NativeLibrary.last("onError"));
        assertFinishedWith(false);
        assertNull(NativeLibrary.last("onLaunch"));
    }

    @Test
    public void launchLocalOpensTheBundledPageWithTheBridge() {
        // The page name is resolved under the app's bundled mobile-ui assets, and the bridge is
        // added although this entry point takes no flag for it.
        WebViewActivity.launchLocal(PTR, app, "login.html", "en_US", false);
        started();

        assertEquals("file:///android_asset/mobile-ui/login.html", web().getLastLoadedUrl());
        assertNotNull(bridge());
        assertNotNull(NativeLibrary.last("onLaunch"));
    }

    @Test
    public void eachNavigationFollowsTheNativeDecision() {
        launch(LOGIN, "en_US", false);
        WebViewClient client = web().getWebViewClient();
        String next = "https://login.test/next";

        // With the default decision, the client asks native with the target and the current URL
        // (LOGIN), returns false, and next becomes the last loaded URL.
        assertFalse(client.shouldOverrideUrlLoading(webView(), request(next)));
        assertArrayEquals(new Object[] {"decidePolicyForNavigationAction", PTR, next, LOGIN},
                NativeLibrary.last("decidePolicyForNavigationAction"));
        assertEquals(next, web().getLastLoadedUrl());

        NativeLibrary.navigationDecision = "Deny";
        webView().setVisibility(View.VISIBLE);
        // Deny returns true, loads nothing and switches back to the spinner, even though the view
        // was made visible first.
        assertTrue(client.shouldOverrideUrlLoading(webView(), request("https://denied.test/")));
        assertTrue(spinnerShown());
        assertEquals(next, web().getLastLoadedUrl());
        // The older String overload asks native the same way.
        assertTrue(client.shouldOverrideUrlLoading(webView(), "https://denied.test/old"));
        assertEquals("https://denied.test/old", NativeLibrary.last("decidePolicyForNavigationAction")[2]);

        NativeLibrary.navigationDecision = "OpenInBrowser";
        // OpenInBrowser returns true and starts an ACTION_VIEW intent for the URL instead of
        // loading it.
        assertTrue(client.shouldOverrideUrlLoading(webView(), request("https://help.test/")));
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://help.test/", browser.getDataString());
    }

    @Test
    public void theBridgeAndNativeMessagesReachEachOther() {
        launch(LOGIN, "en_US", true);

        assertTrue(bridge().useFoundationLogin());
        // execute forwards the raw text to native and returns false.
        assertFalse(bridge().execute("{\"login\":true}"));
        assertArrayEquals(new Object[] {"onJavascriptMessage", PTR, "{\"login\":true}"}, NativeLibrary.last("onJavascriptMessage"));

        // Valid JSON bytes are handed to the page as window.onFoundationMessage(json) on the main
        // looper, hence the idle.
        controller.get().addFoundationResponse("{\"a\":1}".getBytes(StandardCharsets.UTF_8));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("window.onFoundationMessage({\"a\":1})", web().getLastEvaluatedJavascript());

        // Text that is not JSON is reported through onError and never evaluated, so the last
        // script stays the previous one.
        controller.get().addFoundationResponse("alert(1)".getBytes(StandardCharsets.UTF_8));
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new Object[] {"onError", PTR, "Invalid JSON message for addFoundationResponse: alert(1)"},
                NativeLibrary.last("onError"));
        assertEquals("window.onFoundationMessage({\"a\":1})", web().getLastEvaluatedJavascript());

        bridge().closeWebView(false);
        assertFinishedWith(false);
    }

    @Test
    public void thePagesConfirmIsAnsweredOkOrCancel() {
        launch(LOGIN, "en_US", true);
        boolean[] answers = new boolean[2];
        for (int i = 0; i < 2; i++) {
            // The result's receiver does nothing; getResult reads the answer the dialog gave.
            JsResult result = new JsResult(done -> { });
            assertTrue(web().getWebChromeClient().onJsConfirm(webView(), LOGIN, "Leave?", result));
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals("Leave?", shadowOf(dialog).getMessage().toString());
            // Round 0 presses OK and expects true; round 1 presses Cancel and expects false.
            dialog.getButton(i == 0 ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            answers[i] = result.getResult();
        }
        assertArrayEquals(new boolean[] {true, false}, answers);
    }

    @Test
    public void networkAndSslErrorsLoadTheBundledErrorPage() throws IOException {
        WebViewActivity activity = launch(LOGIN, "en_US", false);
        WebViewClient client = web().getWebViewClient();

        // -6 is WebViewClient.ERROR_CONNECT: it is reported to native but the current page stays.
        client.onReceivedError(webView(), -6, "refused", LOGIN);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LOGIN, web().getLastLoadedUrl());
        assertNotNull(NativeLibrary.last("onError"));

        // -2 is ERROR_HOST_LOOKUP: it loads the bundled error page, and that page gets the bridge.
        client.onReceivedError(webView(), -2, "host lookup", LOGIN);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ERROR_PAGE, web().getLastLoadedUrl());
        assertNotNull(bridge());

        NativeLibrary.calls.clear();
        // A failure on the error page itself sends nothing to native.
        client.onReceivedError(webView(), -2, "host lookup", ERROR_PAGE);
        assertTrue(NativeLibrary.calls.isEmpty());

        webView().loadUrl(LOGIN);
        // An SSL error, here with a null handler and a null error, also loads the error page.
        client.onReceivedSslError(webView(), null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ERROR_PAGE, web().getLastLoadedUrl());

        // loadErrorPage builds the same kind of URL from the given code and locale;
        // AuthenticationError gives error=3.
        activity.loadErrorPage(WebViewActivity.AuthenticationError, "fr_FR");
        activity.loadData("<p>native</p>");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file:///android_asset/mobile-ui/error.html?error=3&locale=fr_FR", web().getLastLoadedUrl());
        // loadData goes through loadDataWithBaseURL. The error page asset exists and is not empty.
        assertEquals("<p>native</p>", web().getLastLoadDataWithBaseURL().data);
        assertTrue(activity.getAssets().open("mobile-ui/error.html").read() > 0);
    }

    @Test
    public void aDeniedLocalhostErrorKeepsTheSpinner() {
        launch(LOGIN, "en_US", false);
        webView().setVisibility(View.VISIBLE);
        NativeLibrary.navigationDecision = "Deny";

        // With native answering Deny, a failure on a localhost URL keeps the spinner, sends no
        // onError and loads no error page.
        web().getWebViewClient().onReceivedError(webView(), -2, "refused", "http://localhost/auth");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(spinnerShown());
        assertNull(NativeLibrary.last("onError"));
        assertEquals(LOGIN, web().getLastLoadedUrl());
    }

    @Test
    public void finishAndBackCloseTheViewAfterTheSlideOut() {
        // Finish(true) reports userDismissed true once the posted finish and destroy have run.
        launch(LOGIN, "en_US", false).Finish(true);
        assertFinishedWith(true);

        // Clears calls so the next check sees only the back press's onFinish.
        NativeLibrary.calls.clear();
        // Back also closes with userDismissed true and sends no onError.
        launch(LOGIN, "en_US", false).onBackPressed();
        assertFinishedWith(true);
        assertNull(NativeLibrary.last("onError"));
    }
}
