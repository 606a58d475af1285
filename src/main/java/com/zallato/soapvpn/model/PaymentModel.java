/*
 * Holds a message and a subscription expiry whose date stays an unparsed string.
 */
package com.zallato.soapvpn.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentModel {

    @Expose
    @SerializedName("message")
    private String message;
    /**
     * Unlike message it has no Gson marks and is public, so it can be read without the getter.
     */
    public PaymentModel.subscription_expiry subscription_expiry;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public PaymentModel.subscription_expiry getSubscription_expiry() {
        return subscription_expiry;
    }

    public void setSubscription_expiry(PaymentModel.subscription_expiry subscription_expiry) {
        this.subscription_expiry = subscription_expiry;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing PaymentModel.
     */
    public class subscription_expiry{
        public String date;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }
    }

}
