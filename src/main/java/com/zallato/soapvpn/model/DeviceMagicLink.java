package com.zallato.soapvpn.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Link of the devices page, loaded in the devices WebView.
 */
public class DeviceMagicLink {

    /**
     * Null when the answer has no magic_link key.
     */
    @Expose
    @SerializedName("magic_link")
    private String magic_link;

    public String getMagicLink() {
        return magic_link;
    }
}
