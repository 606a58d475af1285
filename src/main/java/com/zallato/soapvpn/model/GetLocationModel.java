package com.zallato.soapvpn.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Country and public address the server sees for this device.
 */
public class GetLocationModel {

    /**
     * Each field is null when its key is absent from the answer.
     */
    @Expose
    @SerializedName("country")
    private String country;

    public String getCountry() {
        return country;
    }

    @Expose
    @SerializedName("ip")
    private String ip;

    public String getIp() {
        return ip;
    }
}
