/*
 * Runs the game's start-up in a fixed order and prints what native code received. The launcher
 * activity is created, marked initialized, and only then started and resumed. The web view is
 * launched and built from the intent that launch sent. The store manager is built and initialized,
 * and the main looper is idled before the recorded calls are printed.
 */
package com.cysavia.account.rso.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cysavia.NativeLibrary;
import com.cysavia.mobilesdk.RiotSDKActivity;
import com.cysavia.mobilesdk.RiotSDKActivityNative;
import com.cysavia.payments.iap.InAppPurchaseManager;
import com.cysavia.payments.iap.InAppPurchaseResponse;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: does the game's part under Robolectric. Android starts the launcher activity; the
 * native library reports itself loaded while it is created, opens the login web view and sets up
 * the store. Each native callback is printed. Run with: mvn -B test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    private static final long PTR = 1;

    @Test
    public void run() throws IllegalAccessException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launcher: " + launcher.getComponent().getClassName());
        ActivityController<RiotSDKActivity> game = Robolectric.buildActivity(RiotSDKActivity.class, launcher).create();
        // Called after create but before start, so onCreate runs while native is still
        // uninitialized and sends nothing, while the later start and resume do reach native.
        RiotSDKActivityNative.SetInitialized();
        RiotSDKActivity activity = game.start().resume().get();

        WebViewActivity.launch(PTR, activity, "https://login.example.com/", "en_US", false, true);
        Robolectric.buildActivity(WebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup();

        new InAppPurchaseManager("com.cysavia.payments.iap.google.GooglePlayClient", activity, PTR).init();
        // Runs work posted to the main looper so the store's callbacks are recorded before the
        // list is printed.
        shadowOf(Looper.getMainLooper()).idle();

        for (Object[] call : NativeLibrary.calls) {
            StringBuilder line = new StringBuilder("native callback: " + call[0]);
            for (int i = 1; i < call.length; i++) {
                // The first argument follows a space and later ones follow commas. For example,
                // {"onLaunch", 1L, x} prints "native callback: onLaunch 1, x".
                line.append(i == 1 ? " " : ", ").append(describe(call[0], call[i]));
            }
            System.out.println(line);
        }
    }

    private static String describe(Object name, Object argument) throws IllegalAccessException {
        if (argument instanceof InAppPurchaseResponse) {
            InAppPurchaseResponse response = (InAppPurchaseResponse) argument;
            return "response(code=" + response.getCode() + ", message=" + response.getMessage() + ")";
        }
        // An Integer passed to updateNative is matched against the public constants of
        // IapResponseType and shown by name. The first equal constant found wins, and
        // Class.getFields returns fields in no set order.
        if (name.equals("updateNative") && argument instanceof Integer) {
            for (Field type : InAppPurchaseManager.IapResponseType.class.getFields()) {
                if (type.get(null).equals(argument)) {
                    return type.getName();
                }
            }
        }
        return String.valueOf(argument);
    }
}
