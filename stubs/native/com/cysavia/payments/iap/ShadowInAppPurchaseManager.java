/*
 * Records each updateNative call's arguments in NativeLibrary.calls.
 */
package com.cysavia.payments.iap;

import com.cysavia.NativeLibrary;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The game's native library's side of InAppPurchaseManager (see NativeLibrary). */
@Implements(InAppPurchaseManager.class)
public class ShadowInAppPurchaseManager {
    @Implementation
    protected static void updateNative(int type, InAppPurchaseResponse response, long nativePtr) {
        NativeLibrary.calls.add(new Object[] {"updateNative", type, response, nativePtr});
    }
}
