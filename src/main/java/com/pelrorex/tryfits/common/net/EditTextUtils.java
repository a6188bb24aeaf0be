/*
 * Sets a nickname EditText to drop whitespace from any typed or pasted text, then cap the field at
 * MAX_NAME_LENGTH characters, in that filter order.
 */
package com.pelrorex.tryfits.common.net;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * Nickname fields: no blanks, at most 10 characters.
 */
public class EditTextUtils {

    private static final int MAX_NAME_LENGTH = 10;

    public static void configure(EditText editText) {
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                for (int i = start; i < end; i++) {
                    if (!Character.isWhitespace(source.charAt(i))) {
                        kept.append(source.charAt(i));
                    }
                }
                // Returning null keeps the input unchanged; otherwise the stripped text replaces
                // it, so pasting "a b" inserts "ab".
                return kept.length() == end - start ? null : kept;
            }
        }, new InputFilter.LengthFilter(MAX_NAME_LENGTH)});
    }
}
