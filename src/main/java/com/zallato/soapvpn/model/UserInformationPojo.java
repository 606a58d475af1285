/*
 * Holds one user's account details: daily limit, registration date, device flag, email,
 * subscription end and a message. Every field carries an @Expose mark and an @SerializedName key
 * equal to its own name. Each field has a plain getter and setter with no checks or conversion.
 */
package com.zallato.soapvpn.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserInformationPojo {

    /**
     * Kept as text, so a caller that needs a number of megabytes has to parse it itself and handle
     * null or non-numeric values.
     */
    @Expose
    @SerializedName("daily_limit_mb")
    private String daily_limit_mb;
    @Expose
    @SerializedName("registration_date")
    private String registration_date;
    /**
     * A primitive boolean, so it reads false until something sets it; unlike the string fields it
     * can never be null.
     */
    @Expose
    @SerializedName("enabled_devices")
    private boolean enabled_devices;

    public String getDaily_limit_mb() {
        return daily_limit_mb;
    }

    public void setDaily_limit_mb(String daily_limit_mb) {
        this.daily_limit_mb = daily_limit_mb;
    }

    public String getRegistration_date() {
        return registration_date;
    }

    public void setRegistration_date(String registration_date) {
        this.registration_date = registration_date;
    }

    public boolean isEnabled_devices() {
        return enabled_devices;
    }

    public void setEnabled_devices(boolean enabled_devices) {
        this.enabled_devices = enabled_devices;
    }


    @Expose
    @SerializedName("email")
    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Stored as the raw string; no date format is checked or parsed here.
     */
    @Expose
    @SerializedName("subscription_end")
    private String subscription_end;

    public String getSubscription_end() {
        return subscription_end;
    }

    public void setSubscription_end(String subscription_end) {
        this.subscription_end = subscription_end;
    }

    @Expose
    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }


}
