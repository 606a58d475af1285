package com.zallato.soapvpn.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the invitation code confirmation; the bonus stays a string as received.
 */
public class InvitationsPojo {

    @Expose
    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }

    /**
     * Kept as a string. Any arithmetic needs the caller to parse it.
     */
    @Expose
    @SerializedName("current_bonus")
    private String current_bonus;

    public String getCurrent_bonus() {
        return current_bonus;
    }
}
