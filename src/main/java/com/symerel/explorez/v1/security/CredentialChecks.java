/*
 * Static checks of a user's entered PIN and security answer against the values stored in
 * AppSettings, plus helpers that report whether a PIN or answer has been set. PIN comparison is
 * exact. The answer comparison lowercases both sides first.
 */
package com.symerel.explorez.v1.security;

import com.symerel.explorez.v1.archive.FileOperations;
import com.symerel.explorez.v1.settings.AppSettings;

public class CredentialChecks {

    /**
     * Holds the result of the latest checkPassword() call that got non-empty input.
     */
    private static boolean matched = false;

    public static boolean hasPassword() {
        return !FileOperations.isNullOrEmpty(AppSettings.getInstance().getPin());
    }

    /**
     * Null or empty input returns false before any comparison and leaves matched unchanged.
     */
    public static boolean checkPassword(String enteredPassword) {
        if (FileOperations.isNullOrEmpty(enteredPassword)) {
            return false;
        }
        matched = enteredPassword.equals(AppSettings.getInstance().getPin());
        return matched;
    }

    public static boolean hasAnswer() {
        return !FileOperations.isNullOrEmpty(AppSettings.getInstance().getSecurityAnswer());
    }

    /**
     * Case is ignored by lowercasing both values. An empty saved answer always fails.
     * enteredAnswer must not be null, or toLowerCase() throws.
     */
    public static boolean checkAnswer(String enteredAnswer) {
        String savedAnswer = AppSettings.getInstance().getSecurityAnswer().toLowerCase();
        if (FileOperations.isNullOrEmpty(savedAnswer)) {
            return false;
        }
        return savedAnswer.equals(enteredAnswer.toLowerCase());
    }


    public static String getStoredEmail() {
        return AppSettings.getInstance().getEmail();
    }

}
