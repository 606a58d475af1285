package com.zallato.soapvpn.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Subscription status; days_left is null when the server leaves it out.
 */
public class UserVpnStatus {

    /**
     * An Integer rather than an int, so an absent value stays null instead of reading as 0 days.
     */
    @Expose
    @SerializedName("days_left")
    private Integer days_left;

    public Integer getDaysLeft() {
        return days_left;
    }
}
