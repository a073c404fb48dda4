/*
 * Holds the email and key that RemoteApi.sendResetRequest encodes into its form; ResetPinTask
 * takes one as its input.
 */
package com.symerel.explorez.v1.model;

/**
 * A PIN reset request: the recovery email the reset is mailed to and the key sent with it.
 */
public class ResetRequest {

    String email;

    String key;

    public ResetRequest(String email, String key) {
        this.email = email;
        this.key = key;
    }

    public String getEmail() {
        return email;
    }

    public String getKey() {
        return key;
    }
}
