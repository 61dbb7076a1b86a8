/*
 * Shows a modal alert for native code identified by ptr, with clickable links in its message and a
 * single agree button. launch may be called from any thread because it posts to the main looper.
 * For each index i it replaces the placeholder strings[i] with the link text links[i] and attaches
 * a span that reports i to onLinkClick. The agree button asks onAccept and closes the dialog only
 * when that returns true; back presses and outside taps cannot close it.
 */
package com.cysavia.account.rso.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

public class MobileUIDialog {

    private static final String TAG = "MobileUIDialog";

    /**
     * Only the first occurrence of stringToReplace is replaced; if it is absent the message is
     * unchanged and linkIndex gets no span. Example: in the message "Read the {0} now", the
     * placeholder "{0}" with link text "Terms" is found at index 9. The text becomes "Read the
     * Terms now" and the span covers 9 to 14.
     */
    private static void setClickable(final long ptr, final int linkIndex, final SpannableStringBuilder string, String stringToReplace, String newString) {
        final ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                try {
                    onLinkClick(ptr, linkIndex);
                } catch (UnsatisfiedLinkError e) {
                    Log.e(TAG, "Error finding onLinkClick handler", e);
                }
            }
        };

        int startIndexOfLink = string.toString().indexOf(stringToReplace);
        if (startIndexOfLink >= 0) {
            string.replace(startIndexOfLink, startIndexOfLink + stringToReplace.length(), newString);
            string.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + newString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    public static void launch(final long ptr, final Context context, final String title, final String message, final String agree, final String[] links, final String[] strings) {
        // Mismatched array lengths show no dialog and report nothing back to native code.
        if (links.length != strings.length) {
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final SpannableStringBuilder spanned = new SpannableStringBuilder(message);
                for (int i = 0; i < links.length; i++) {
                    setClickable(ptr, i, spanned, strings[i], links[i]);
                }

                final DialogInterface.OnClickListener onAgree = new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        try {
                                           // A false result leaves the dialog open, so the dialog
                                           // closes only when native code accepts.
                                           if (onAccept(ptr))
                                               dialog.dismiss();
                                        } catch (UnsatisfiedLinkError e) {
                                            Log.e(TAG, "Error finding onAccept handler", e);
                                        }
                                    }
                                };

                // After show, the message view gets LinkMovementMethod so that the link spans
                // receive taps.
                final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.RSODialogTheme)).setTitle(title)
                                .setMessage(spanned)
                                .setCancelable(false)
                                .setPositiveButton(agree, null).show();
                // The button's own listener, as the dialog's would dismiss it whatever onAccept says.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View button) {
                        onAgree.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
                    }
                });
                ((TextView)dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
            }
        });
    }

    static native void onLinkClick(long ptr, int link);

    static native boolean onAccept(long ptr);
}
