/*
 * Logs each native call in NativeLibrary.calls; onAccept returns NativeLibrary.accept.
 */
package com.cysavia.account.rso.android;

import com.cysavia.NativeLibrary;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The game's native library's side of MobileUIDialog (see NativeLibrary). */
@Implements(MobileUIDialog.class)
public class ShadowMobileUIDialog {
    @Implementation
    protected static void onLinkClick(long ptr, int link) {
        NativeLibrary.calls.add(new Object[] {"onLinkClick", ptr, link});
    }

    @Implementation
    protected static boolean onAccept(long ptr) {
        NativeLibrary.calls.add(new Object[] {"onAccept", ptr});
        return NativeLibrary.accept;
    }
}
