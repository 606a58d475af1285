/*
 * Gson model with one field, filled from the ip key of the answer.
 */
package com.zallato.soapvpn.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Public address of this device.
 */
public class GetIpAddress {

    @Expose
    @SerializedName("ip")
    private String ip;

    public String getIp() {
        return ip;
    }
}
