package com.zallato.soapvpn.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One payment of the account; the dates stay strings as received.
 */
public class ArrayPayments {

    @Expose
    @SerializedName("expiration_date")
    private String expiration_date;

    public String getExpirationDate() {
        return expiration_date;
    }

    public void setExpirationDate(String expiration_date) {
        this.expiration_date = expiration_date;
    }

    @Expose
    @SerializedName("payment_date")
    private String payment_date;

    public String getPaymentDate() {
        return payment_date;
    }

    public void setPaymentDate(String payment_date) {
        this.payment_date = payment_date;
    }

    @Expose
    @SerializedName("transaction_id")
    private String transaction_id;

    public String getTransactionId() {
        return transaction_id;
    }

    public void setTransactionId(String transaction_id) {
        this.transaction_id = transaction_id;
    }
}
