/*
 * Gson model holding the one message key; the field stays null when the answer has no such key.
 */
package com.zallato.soapvpn.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the account removal call.
 */
public class DeleleteModel {

    @Expose
    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }
}
