package com.zallato.soapvpn.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of the traffic update: usage, daily limit ("UNLIMITED" or megabytes, as a string), the
 * nations with their status, and a zip_url when the client's profiles are out of date.
 */
public class TrafficModel {

    @Expose
    @SerializedName("message")
    private String message;

    /**
     * Gson leaves this at 0 when the answer has no current_traffic, so a missing value cannot be
     * told apart from zero usage.
     */
    @Expose
    @SerializedName("current_traffic")
    private float current_traffic;

    @Expose
    @SerializedName("vpn_timestamp")
    private String vpn_timestamp;

    /**
     * Null unless the server sends a URL. Per the class comment, that happens only when the
     * client's profiles are out of date.
     */
    @Expose
    @SerializedName("zip_url")
    private String zip_url;

    /**
     * This is kept as a string because it may be "UNLIMITED". Callers must check for that before
     * parsing it as megabytes.
     */
    @Expose
    @SerializedName("daily_limit_mb")
    private String daily_limit_mb;

    /**
     * This stays null if the answer has no nations array.
     */
    @Expose
    @SerializedName("nations")
    private List<nations> nations;

    public String getMessage() {
        return message;
    }

    public float getCurrent_traffic() {
        return current_traffic;
    }

    public String getVpn_timestamp() {
        return vpn_timestamp;
    }

    public String getZip_url() {
        return zip_url;
    }

    public String getDaily_limit_mb() {
        return daily_limit_mb;
    }

    public List<nations> getNations() {
        return nations;
    }

    /**
     * One nation: its upper-case code and its status ("1" shows the row as on).
     */
    public static class nations {

        @Expose
        @SerializedName("code")
        private String code;

        @Expose
        @SerializedName("status")
        private String status;

        public String getCode() {
            return code;
        }

        public String getStatus() {
            return status;
        }
    }
}
