package com.cysavia;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's native library, with the Robolectric shadows beside the classes that
 * declare native methods (named in robolectric.properties): each native callback is kept in
 * calls as its name followed by its arguments, where a test or the example reads what native
 * code would get. The two callbacks that return a value answer navigationDecision and accept.
 */
public final class NativeLibrary {
    public static final List<Object[]> calls = new ArrayList<>();
    /** A WebViewNavigationDecision name: Allow, Deny or OpenInBrowser. */
    public static String navigationDecision = "Allow";
    public static boolean accept = true;

    /** The last call of that name, or null. */
    public static Object[] last(String name) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i)[0].equals(name)) {
                return calls.get(i);
            }
        }
        return null;
    }

    public static int count(String name) {
        int count = 0;
        for (Object[] call : calls) {
            if (call[0].equals(name)) {
                count++;
            }
        }
        return count;
    }

    /** Forgets the calls and sets the answers back to Allow and true. */
    public static void reset() {
        calls.clear();
        navigationDecision = "Allow";
        accept = true;
    }
}
