/*
 * Builds a SpannableString and, when clickablePart occurs in the text, covers that occurrence with
 * a ClickableSpan.
 */
package com.obvanix.utils.UI.base;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A text whose given part is a link that runs the listener.
 */
public class PDSpannableString extends SpannableString {

    public PDSpannableString(String text, String clickablePart, final View.OnClickListener listener) {
        super(text);
        // Only the first match is linked, and with no match the text stays plain. For example,
        // "Read the agreement" with "agreement" gives start 9 and a span from 9 to 18.
        int start = text.indexOf(clickablePart);
        if (start >= 0) {
            setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onClick(widget);
                }
            }, start, start + clickablePart.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
