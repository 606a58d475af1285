/*
 * Gson model exposing only the message key; if the key is missing, getMessage returns null.
 */
package com.zallato.soapvpn.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the password recovery call.
 */
public class PasswordRecover {

    @Expose
    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }
}
