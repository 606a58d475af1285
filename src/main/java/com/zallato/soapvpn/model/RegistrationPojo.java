package com.zallato.soapvpn.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the registration calls: the token, or a message.
 */
public class RegistrationPojo {

    /**
     * A field stays null when the answer lacks its key, so either field may be null.
     */
    @Expose
    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }

    @Expose
    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }
}
