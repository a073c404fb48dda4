/*
 * Tests a string against Android's built-in email pattern, and the text is not trimmed first, so
 * an address with a leading or trailing space fails.
 */
package com.symerel.explorez.v1.archive;

import android.util.Patterns;

/**
 * Checks the text entered as the recovery email.
 */
public class FileNameValidator {

    /**
     * @return true when the whole string is a well-formed email address.
     */
    public static boolean isValid(String str) {
        return Patterns.EMAIL_ADDRESS.matcher(str).matches();
    }
}
