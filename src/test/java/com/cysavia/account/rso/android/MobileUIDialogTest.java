/*
 * Checks the terms dialog against recorded native calls. Placeholders in the message become
 * clickable link texts that report their index, the Agree button asks native whether to close, and
 * link arrays of unequal length show no dialog.
 */
package com.cysavia.account.rso.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.cysavia.NativeLibrary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MobileUIDialogTest {
    private static final long PTR = 7;
    private Activity activity;

    @Before
    public void reset() {
        // Clears recorded calls and any dialog left from an earlier test, so last, count and
        // getLatestDialog see only this test.
        NativeLibrary.reset();
        ShadowAlertDialog.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Shows the dialog through launch and idles the main looper so posted work runs. Returns null
     * when no dialog was shown.
     */
    private AlertDialog show(String[] links, String[] strings) {
        MobileUIDialog.launch(PTR, activity, "Terms", "Read T and P.", "Agree", links, strings);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void linksReportTheirIndexAndAgreeDismissesWhenNativeAccepts() {
        AlertDialog dialog = show(new String[] {"Terms of Use", "Privacy"}, new String[] {"T", "P"});
        TextView message = dialog.findViewById(android.R.id.message);
        Spanned text = (Spanned) message.getText();
        // Each entry of strings is replaced in the message by the link text at the same index: T
        // becomes Terms of Use and P becomes Privacy.
        assertEquals("Read Terms of Use and Privacy.", text.toString());

        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("Privacy", text.subSequence(text.getSpanStart(spans[1]), text.getSpanEnd(spans[1])).toString());
        spans[1].onClick(message);
        // The second span reports index 1 together with the dialog's handle.
        assertArrayEquals(new Object[] {"onLinkClick", PTR, 1}, NativeLibrary.last("onLinkClick"));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new Object[] {"onAccept", PTR}, NativeLibrary.last("onAccept"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void agreeLeavesTheDialogOpenWhenNativeRefuses() {
        // Makes native reject the acceptance, so the dialog is expected to stay open.
        NativeLibrary.accept = false;
        AlertDialog dialog = show(new String[] {"Terms of Use"}, new String[] {"T"});

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Native is still asked exactly once.
        assertEquals(1, NativeLibrary.count("onAccept"));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void arraysOfUnequalLengthShowNothing() {
        assertNull(show(new String[] {"Terms of Use", "Privacy"}, new String[] {"T"}));
        assertTrue(NativeLibrary.calls.isEmpty());
    }
}
