/*
 * Appends each callback's name and arguments to NativeLibrary.calls; navigation decisions return
 * the enum constant named by NativeLibrary.navigationDecision.
 */
package com.cysavia.account.rso.android;

import com.cysavia.NativeLibrary;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** The game's native library's side of WebViewActivity (see NativeLibrary). */
@Implements(WebViewActivity.class)
public class ShadowWebViewActivity extends ShadowActivity {
    @Implementation
    protected static void onLaunch(long ptr, WebViewActivity webview) {
        NativeLibrary.calls.add(new Object[] {"onLaunch", ptr, webview});
    }

    @Implementation
    protected static void onError(long ptr, String error) {
        NativeLibrary.calls.add(new Object[] {"onError", ptr, error});
    }

    @Implementation
    protected static WebViewActivity.WebViewNavigationDecision decidePolicyForNavigationAction(long ptr, String uri, String rootUri) {
        NativeLibrary.calls.add(new Object[] {"decidePolicyForNavigationAction", ptr, uri, rootUri});
        return WebViewActivity.WebViewNavigationDecision.valueOf(NativeLibrary.navigationDecision);
    }

    @Implementation
    protected static void onFinish(long ptr, boolean userDismissed) {
        NativeLibrary.calls.add(new Object[] {"onFinish", ptr, userDismissed});
    }

    @Implementation
    protected static void onJavascriptMessage(long ptr, String message) {
        NativeLibrary.calls.add(new Object[] {"onJavascriptMessage", ptr, message});
    }
}
