/*
 * Input filter that keeps spaces out of a text field by building the text an edit would produce
 * and checking it for a space.
 */
package com.evdetec.util.input;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;

public class NoSpacesInputFilter implements InputFilter {

    // Blocks or strips input when the resulting text would contain a space.
    @Override
    public final CharSequence filter(final CharSequence source, int start, int end, final Spanned dest, final int dstart, final int dend) {
        // Deletions (end == start) skip the check and are accepted as they are.
        if (end > start) {
            String destTxt = dest.toString();
            String resultingTxt = destTxt.substring(0, dstart) + source.subSequence(start, end) + destTxt.substring(dend);
            // Checks the whole result, so a space already in dest also affects new input. For
            // example, dest "ab", insertion point 1, source "x y" gives "ax yb".
            if (resultingTxt.contains(" ")) {
                if (source instanceof Spanned) {
                    SpannableString sp = new SpannableString("");
                    return sp;
                } else {
                    // Plain text keeps its other characters, so "x y" becomes "xy". Spanned input
                    // is replaced with empty text.
                    return source.toString().replaceAll(" ","");
                }
            }
        }
        return null;
    }

}
