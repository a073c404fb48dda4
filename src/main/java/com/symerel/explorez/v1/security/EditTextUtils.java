/*
 * Reads the text of an EditText into a new char array, rather than into a String.
 */
package com.symerel.explorez.v1.security;

import android.widget.EditText;

public class EditTextUtils {

    public static char[] getChars(EditText editText) {
        // Always reads the field, since readField is true.
        return getCharsIf(editText, true);
    }


    /**
     * Returns a one-element array, holding '\0', when readField is false or editText is null.
     * Otherwise it returns an array sized to the text length, which may be empty, with the
     * characters copied in.
     */
    public static char[] getCharsIf(EditText editText, boolean readField) {
        char[] out = new char[1];
        if (!readField) return out;

        if (editText == null) return out;

        // extract characters from editText
        int length = editText.getText().length();
        out = new char[length];
        editText.getText().getChars(0, length, out, 0);

        return out;
    }


}
