/*
 * Hosts a full-screen modal WebView with a login page for native code identified by ptr, which
 * launch or launchLocal put in the starting intent. onCreate validates the extras and lets native
 * code decide each navigation. It swaps network and SSL failures for a local error page and can
 * expose a JavaScript bridge named foundation. The page sends messages through execute; replies
 * come back through addFoundationResponse, pushed with evaluateJavascript from API 19 and queued
 * for polling below it. Closing plays exit animations before the real finish, and onDestroy tells
 * native code whether the close was user-initiated.
 */
package com.cysavia.account.rso.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends Activity {
    /**
     * Native code's answer for one navigation: load it here, cancel it and show the spinner, or
     * hand it to the external browser.
     */
    enum WebViewNavigationDecision {
        Allow,
        Deny,
        OpenInBrowser
    }

    /**
     * Error codes sent to error.html as its error query parameter; within this class only
     * NetworkError is passed.
     */
    public static final int UnexpectedLoginPageError = 1;
    public static final int NetworkError = 2;
    public static final int AuthenticationError = 3;
    public static final int PromoteRequirementsNotMet = 4;

    /**
     * Marks a missing ptr. Native calls are skipped while ptr holds this value, and onCreate exits
     * early when the intent carries no ptr.
     */
    private static final int INVALID_PTR = -1;
    private static final String PTR = "ptr";
    private static final String URI = "uri";
    private static final String LOCALE = "locale";
    private static final String SHOW_WHEN_LOCKED = "show_when_locked";
    private static final String USE_JAVASCRIPT_INTERFACES = "use_javascript_interfaces";
    /**
     * Stays true unless Finish sets it, so closes not made through Finish, such as the back
     * button, reach onFinish as user-initiated.
     */
    private boolean mUserInitializedClose = true;
    private long ptr = INVALID_PTR;
    private String uri;
    /**
     * Holds the modal's height from the previous layout, where 0 means nothing has been measured
     * yet. isKeyboardOpen flips as that height shrinks or grows.
     */
    private int mPreviousHeight = 0;
    private boolean isKeyboardOpen = false;
    private static final String FILE_PATH = "file:///android_asset/mobile-ui/";
    /**
     * onReceivedError ignores failures of this page, so a failing error page cannot keep reloading
     * itself.
     */
    private static final String ERROR_URL = FILE_PATH + "error.html";
    /**
     * Set once the bridge is registered; loadErrorPage registers the bridge while this is still
     * false, so the error page gets it too.
     */
    private boolean usesJavaScriptInterfaces = false;

    //This API is under Foundation so WebPage don't have to care about what environment they're under
    private static final boolean USE_JS_POLLING = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    /**
     * Name under which the bridge appears to page scripts, e.g. foundation.execute(message).
     * USE_JS_POLLING selects the queue-and-poll path below API 19, where evaluateJavascript is
     * unavailable.
     */
    private static final String JS_FOUNDATION_INTERFACE = "foundation";
    /**
     * Created in onCreate only in polling mode and null otherwise. Access is guarded by this
     * activity's lock because bridge calls arrive on a WebView background thread.
     */
    private List<String> foundationJavascriptResponses; //Only used by older API to poll requests

    /**
     * Decodes the bytes as UTF-8 and delivers one message to the page; callable from any thread.
     * In polling mode the text is queued unchecked for getResponses. Otherwise it must parse as a
     * JSON object and is logged and dropped if it does not. A valid message is spliced into a
     * script run on the view's thread: the bytes of {"a":1} become
     * window.onFoundationMessage({"a":1}).
     */
    public synchronized void addFoundationResponse(byte[] jsonBytes) {
        final String json = new String(jsonBytes, Charset.forName("UTF-8"));
        //JS interface expects a string that we will insert directly into javascript code
        if (USE_JS_POLLING) {
            foundationJavascriptResponses.add(json);
            return;
        } else {
            try {
                new JSONObject(json);
            } catch (JSONException ex) {
                logError(String.format("Invalid JSON message for addFoundationResponse: %s", json));
                return;
            }
        }
        // Before the layout is set, findViewById returns null and the message is dropped.
        final WebView view = findViewById(R.id.loginWebview);
        if (view != null) {
            view.post(new Runnable() {
                @Override
                @TargetApi(Build.VERSION_CODES.KITKAT)
                public void run() {
                    view.evaluateJavascript(String.format("window.onFoundationMessage(%s)", json),null);
                }
            });
        }
    }

    /**
     * NEW_TASK allows starting from a non-Activity context; CLEAR_TOP clears any activities above
     * an instance already in the task.
     */
    static void launch(final long ptr, final Context context, final String uri, final String locale, final boolean showWhenLocked, final boolean usesJavaScriptInterfaces) {
        Intent activity = new Intent(context, WebViewActivity.class);
        activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.putExtra(PTR, ptr);
        activity.putExtra(URI, uri);
        activity.putExtra(LOCALE, locale);
        activity.putExtra(SHOW_WHEN_LOCKED, showWhenLocked);
        activity.putExtra(USE_JAVASCRIPT_INTERFACES, usesJavaScriptInterfaces);
        context.startActivity(activity);
    }

    static void launchLocal(final long ptr, final Context context, final String path, final String locale, final boolean showWhenLocked) {
        Intent activity = new Intent(context, WebViewActivity.class);
        activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.putExtra(PTR, ptr);
        activity.putExtra(URI, FILE_PATH + path);
        activity.putExtra(LOCALE, locale);
        activity.putExtra(SHOW_WHEN_LOCKED, showWhenLocked);
        activity.putExtra(USE_JAVASCRIPT_INTERFACES, true);
        context.startActivity(activity);
    }

    /**
     * Sends the URL to whichever app handles ACTION_VIEW; within this class it is called only with
     * the activity as context.
     */
    static void openInBrowser(final Context context, final String uri) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        context.startActivity(browserIntent);
    }

    static native void onLaunch(long ptr, WebViewActivity webview);
    static native void onError(long ptr, String error);
    /**
     * Receives the requested URL and this activity's starting URI as rootUri.
     */
    static native WebViewNavigationDecision decidePolicyForNavigationAction(long ptr, String uri, String rootUri);
    static native void onFinish(long ptr, boolean userDismissed);
    static native void onJavascriptMessage(long ptr, String message);

    /**
     * Bridge object exposed to page scripts. Its methods run on a WebView background thread, not
     * the UI thread, so closeWebView goes through Finish, which posts to the UI thread.
     */
    class FoundationJavascriptInterface {
        private WebViewActivity activity;
        private long ptr;

        FoundationJavascriptInterface(WebViewActivity activity, long ptr) {
            this.activity = activity;
            this.ptr = ptr;
        }

        @JavascriptInterface
        public void closeWebView(final boolean cancelled) {
            activity.Finish(cancelled);
        }

        @JavascriptInterface
        public boolean useFoundationLogin() {
            return true;
        }

        /**
         * Polling only: returns all queued replies as one JSON array, or null when none are
         * queued, and empties the queue. On API 19 and above it throws.
         */
        @JavascriptInterface
        public String getResponses() {
            if (!USE_JS_POLLING) {
                throw new Error("Do not use polling for API 19 and higher");
            }
            return activity.flushFoundationResponses();
        }

        @JavascriptInterface
        public boolean execute(String message) {
            // Messages are dropped when the ptr copied at registration is invalid.
            if (ptr != INVALID_PTR) {
                try {
                    onJavascriptMessage(ptr, message);
                } catch (UnsatisfiedLinkError e) {
                    logError("Error finding onJavascriptMessage handler");
                }
            }
            //Tell javascript to rely on polling if it'd be the fallback
            return USE_JS_POLLING;
        }
    }

    /**
     * Delay before the system bars are hidden again after the user reveals them. The no-argument
     * Handler binds to the thread that creates the activity, which is the main thread.
     */
    private static final int NAV_DISMISS_DELAY = 2000; // 2 seconds
    private final Handler navDismissHandler = new Handler();
    private boolean isSystemUiVisible = false;

    /**
     * Joins the queued messages into one JSON array and clears the queue under the same lock as
     * addFoundationResponse, so no message is lost between the join and the clear. Example:
     * {"a":1} and {"b":2} give [{"a":1},{"b":2}]; an empty queue gives null.
     */
    private synchronized String flushFoundationResponses() {
        if (foundationJavascriptResponses.isEmpty()) return null;
        final String json = "[" + TextUtils.join(",", foundationJavascriptResponses) + "]";
        foundationJavascriptResponses.clear();
        return json;
    }

    /**
     * Runs every NAV_DISMISS_DELAY ms while the bars are visible, reapplying immersive mode and
     * rescheduling itself. The loop stops once the visibility listener clears isSystemUiVisible.
     */
    private void checkImmersiveMode() {
        if (isSystemUiVisible) {
            setImmersiveMode();
            navDismissHandler.postDelayed(checkSystemUiRunnable, NAV_DISMISS_DELAY);
        }
    }

    private final Runnable checkSystemUiRunnable = new Runnable() {
        @Override
        public void run() {
            checkImmersiveMode();
        }
    };

    /**
     * Sets window flags and system UI listeners before setContentView, then checks the ptr, uri
     * and locale extras. It then configures the WebView and loads the page, and tells native code
     * onLaunch last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The queue exists only in polling mode, the same condition addFoundationResponse and
        // getResponses use.
        if (USE_JS_POLLING) {
            foundationJavascriptResponses = new ArrayList<>();
        }

        // Override transition
        overridePendingTransition(0, 0);

        Intent intent = getIntent();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION); // Set translucent navigation bar
        }

        if (intent.getBooleanExtra(SHOW_WHEN_LOCKED, false)) {
            // Use the activity API on O_MR1 and above, window flags otherwise.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                setShowWhenLocked(true);
                setTurnScreenOn(true);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            }
        }

        setSystemUIResizeListener();
        setNavigationBarDisplay();

        // The layout must supply loginWebview, loginModalView, loginWebviewModal and
        // loginProgressBar_cyclic, which this method and finish look up.
        setContentView(R.layout.activity_webview_login);

        // grab the ptr passed into the bundle...
        ptr = intent.getLongExtra(PTR, INVALID_PTR);
        // With no ptr, logError reports nothing and onDestroy skips onFinish, so native code is
        // never told about this exit.
        if (ptr == INVALID_PTR) {
            logError("No ptr defined for webview");
            Finish(false);
            return;
        }

        // grab the uri passed into the bundle...
        final String uri = intent.getStringExtra(URI);
        // A missing uri or locale is reported through onError and ends with onFinish(ptr, false).
        if (uri == null) {
            logError("No URI defined for webview");
            Finish(false);
            return;
        }

        final String locale = intent.getStringExtra(LOCALE);
        if (locale == null) {
            logError("No locale defined for webview");
            Finish(false);
            return;
        }
        // The client below also captures the local uri and passes it as rootUri to every
        // navigation decision.
        this.uri = uri;

        final WebView view = findViewById(R.id.loginWebview);
        final WebViewActivity activity = this;
        view.setWebViewClient(new WebViewClient() {
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                // API 24 and above call this overload; both overloads share handleUrlLoading.
                return handleUrlLoading(webView, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Called below API 24.
                return handleUrlLoading(webView, url);
            }

            // Returning true cancels the WebView's own load. Deny and OpenInBrowser return true;
            // Allow starts the load itself and returns false.
            private boolean handleUrlLoading(WebView webView, String url) {
                try {
                    switch (decidePolicyForNavigationAction(ptr, url, uri)) {
                        case Allow:
                            // load in view
                            webView.loadUrl(url);
                            return false;
                        case Deny:
                            // cancel load and show the loading indicator
                            setLoadingIndicator(true);
                            return true;
                        case OpenInBrowser:
                            // launch browser and cancel load
                            openInBrowser(activity, url);
                            return true;
                    }
                    return true;
                } catch (UnsatisfiedLinkError e) {
                    // Without the native decision, every navigation is treated as Deny.
                    logError("Error finding decidePolicyForNavigationAction handler");

                    //fall back to cancelling the load and showing the loading indicator
                    setLoadingIndicator(true);
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView pageView, String url) {
                super.onPageFinished(pageView, url);
                // If the page finishes below 100% progress, the spinner stays up.
                if (pageView.getProgress() == 100) {
                    setLoadingIndicator(false);
                }
            }

            @Override
            public void onReceivedError(WebView pageView, int errorCode, String description, String url) {
                // Handles three cases. A localhost URL that native code denies is treated like a
                // denied navigation, and a failure of the error page itself is ignored. Any other
                // failure is logged; the network-type codes below replace the page with the error
                // page, e.g. ERROR_TIMEOUT loads error.html?error=2&locale= plus the locale. Other
                // codes are only logged.
                if (url.startsWith("http://localhost/")
                        && decidePolicyForNavigationAction(ptr, url, uri) == WebViewNavigationDecision.Deny) {
                    // cancel load and show the loading indicator
                    setLoadingIndicator(true);
                } else if(!url.startsWith(ERROR_URL)){
                    logError(String.format("Error: code=%d, description=%s, url=%s", errorCode, description, url));
                    super.onReceivedError(pageView, errorCode, description, url);
                    switch (errorCode){
                        case ERROR_HOST_LOOKUP: //network errors
                        case ERROR_FILE_NOT_FOUND: //network errors
                        case ERROR_BAD_URL: //network errors
                        case ERROR_TIMEOUT: //network errors
                        case ERROR_UNKNOWN: //network errors
                            loadErrorPage(NetworkError, locale);
                            break;
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every SSL error shows the network error page.
                loadErrorPage(NetworkError, locale);
            }
        });

        // JavaScript and DOM storage are enabled for every page, whether or not the bridge is
        // registered.
        setWebViewConfigurations(view);

        // The bridge and the confirm dialog are added only when the launcher asked for them;
        // launchLocal always does.
        if (intent.getBooleanExtra(USE_JAVASCRIPT_INTERFACES, false)) {
            registerJavascriptInterface(view);
            view.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                    // Returning true means the app answers confirm() itself. OK calls confirm, and
                    // Cancel or dismissing the dialog calls cancel, so the page sees true or
                    // false.
                    new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.RSODialogTheme)).setMessage(message)
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                result.cancel();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        })
                        .show();
                    return true;
                }
            });
        }

        // about:blank is not loaded, so the view stays empty until loadData or loadErrorPage fills
        // it.
        if (!uri.equals("about:blank")) {
            view.loadUrl(uri);
        }

        Animation slideIn = AnimationUtils.loadAnimation(this, R.anim.login_slide_in);
        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.login_fade_in);

        // Show loading spinner right away
        setLoadingIndicator(true);

        final View modalView = findViewById(R.id.loginModalView);
        final View webviewModal = findViewById(R.id.loginWebviewModal);
        webviewModal.setVisibility(View.VISIBLE);
        webviewModal.startAnimation(slideIn);
        modalView.startAnimation(fadeIn);

        // Hands this instance to native code; the ptr check always holds here because an invalid
        // ptr returned earlier.
        try {
            if (ptr != INVALID_PTR) {
                onLaunch(ptr, this);
            }
        } catch (UnsatisfiedLinkError e) {
            logError("Error finding onLaunch handler");
        }
    }

    //Webview specific configurations
    private void setWebViewConfigurations(WebView webView) {
        // Use software rendering for Kitkat and below
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // A transparent background lets the modal behind the page show through.
        webView.setBackgroundColor(Color.TRANSPARENT);

        WebSettings webSettings = webView.getSettings();

        // Enable DOM Storage for localStorage
        webSettings.setDomStorageEnabled(true);

        // Enable javascript
        webSettings.setJavaScriptEnabled(true);

        // Lets page scripts open windows without a user gesture.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    }
    /**
     * Copies ptr into the bridge, so it must run after onCreate reads ptr. The flag is set even
     * below API 17, where no bridge is added, so loadErrorPage does not try again.
     */
    private void registerJavascriptInterface(WebView view) {
        usesJavaScriptInterfaces = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            view.addJavascriptInterface(new FoundationJavascriptInterface(this, ptr), JS_FOUNDATION_INTERFACE);
        }
    }

    /**
     * Pads the bottom of the decor view by the part of its height that the visible frame leaves
     * out. E.g. a 1920-pixel decor whose visible frame ends at 1100 gets 820 of padding, which
     * lifts the content above the keyboard. The padding returns to 0 when the frame reaches 1920
     * again.
     */
    private void setSystemUIResizeListener() {
        // Adjust padding for page layout when the SystemUI resizes from keyboard usage
        final View decorView = getWindow().getDecorView();
        if (decorView != null) {
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                private final Rect windowVisibleDisplayFrame = new Rect();

                @Override
                public void onGlobalLayout() {
                    decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
                    final int heightDifference = decorView.getHeight() - windowVisibleDisplayFrame.bottom;
                    decorView.setPadding(0, 0, 0, heightDifference);

                    //Check for keyboard hide e.g. back/touch out/etc
                    final int newHeight = findViewById(R.id.loginModalView).getHeight();
                    // The first layout only records the height; after that, a shrink means the
                    // keyboard opened and a growth means it closed.
                    if (mPreviousHeight != 0) {
                        if (mPreviousHeight > newHeight) {
                            isKeyboardOpen = true;
                        } else if (mPreviousHeight < newHeight) {
                            isKeyboardOpen = false;
                        }
                    }
                    mPreviousHeight = newHeight;
                }
            });
        }
    }

    /**
     * Hides the navigation and status bars. The flag is plain IMMERSIVE, not sticky, so a swipe
     * brings the bars back and clears these flags, which the listener in setNavigationBarDisplay
     * notices.
     */
    private void setImmersiveMode() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /**
     * Hides the bars at once. Whenever FULLSCREEN is cleared, it marks the bars visible and starts
     * checkImmersiveMode after NAV_DISMISS_DELAY; once the flag is back, that loop stops.
     */
    private void setNavigationBarDisplay() {
        final View decorView = getWindow().getDecorView();
        setImmersiveMode();

        // Monitor system UI visibility and hide it again after a delay
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // system UI became visible when the fullscreen flag is cleared
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    isSystemUiVisible = true;
                    navDismissHandler.postDelayed(checkSystemUiRunnable, NAV_DISMISS_DELAY);
                } else {
                    isSystemUiVisible = false;
                }
            }
        });
    }

    /**
     * Posts to the view's thread, so it can be called from any thread. E.g. error 2 with locale
     * en_US loads error.html?error=2&locale=en_US.
     */
    public void loadErrorPage(final int error, final String locale) {
        final WebView view = findViewById(R.id.loginWebview);
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (!usesJavaScriptInterfaces) {
                        registerJavascriptInterface(view);
                    }
                    view.loadUrl(ERROR_URL + "?error=" + error + "&locale=" + locale);
                }
            });
        }
    }

    /**
     * Shows an HTML string and can be called from any thread; with a null base URL, the content's
     * origin is about:blank.
     */
    public void loadData(final String data) {
        final WebView view = findViewById(R.id.loginWebview);
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
                }
            });
        }
    }

    /**
     * Callable from any thread, including the bridge thread. It records whether the close counts
     * as cancelled, which onDestroy passes to onFinish, then runs the animated finish.
     */
    public void Finish(final boolean cancelled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mUserInitializedClose = cancelled;
                finish();
            }
        });
    }

    /**
     * Shows either the spinner or the WebView, never both. It must run on the UI thread, as the
     * WebViewClient callbacks here do.
     */
    private void setLoadingIndicator(Boolean val) {
        View loginProgressBarCyclic = findViewById(R.id.loginProgressBar_cyclic);
        View loginWebView = findViewById(R.id.loginWebview);
        loginProgressBarCyclic.setVisibility(val ? View.VISIBLE : View.GONE);
        loginWebView.setVisibility(val ? View.GONE : View.VISIBLE);
    }

    /**
     * Forwards to native onError only when a ptr exists; if the native binding is missing, it
     * falls back to the system log.
     */
    private void logError(final String error) {
        try {
            if (ptr != INVALID_PTR) {
                onError(ptr, error);
            }
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Error finding onError handler", e);
        }
    }

    @Override
    protected void onDestroy() {
        // isFinishing separates a real close from destruction for a configuration change, so a
        // configuration change never reports onFinish.
        if (isFinishing()) {
            try {
                if (ptr != INVALID_PTR) {
                    onFinish(ptr, mUserInitializedClose);
                }
            } catch (UnsatisfiedLinkError e) {
                logError("Error finding onFinish handler");
            }
        }
        // The WebView is torn down on every destroy: the bridge is removed, the client cleared,
        // then the view destroyed.
        WebView view = findViewById(R.id.loginWebview);
        view.removeJavascriptInterface(JS_FOUNDATION_INTERFACE);
        view.setWebViewClient(null);
        view.destroy();
        super.onDestroy();
    }

    /**
     * Plays the fade and slide-out animations first. Activity.finish runs only when the slide-out
     * ends, with the system transition turned off, so this method returns before the activity
     * actually finishes.
     */
    @Override
    public void finish() {
        Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.login_slide_out);
        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.login_fade_out);

        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                WebViewActivity.super.finish();

                // Override transition
                overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        RelativeLayout loginModalView = findViewById(R.id.loginModalView);
        loginModalView.startAnimation(fadeOut);

        RelativeLayout loginWebviewModal = findViewById(R.id.loginWebviewModal);
        loginWebviewModal.startAnimation(slideOut);
    }

    private static final String TAG = "WebViewActivity";
}
