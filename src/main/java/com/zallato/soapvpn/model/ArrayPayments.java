/*
 * Gson model of one payment entry. Its three fields are filled from the expiration_date,
 * payment_date and transaction_id keys and read only through getters; a key missing from the JSON
 * leaves its field null.
 */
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

    @Expose
    @SerializedName("payment_date")
    private String payment_date;

    public String getPaymentDate() {
        return payment_date;
    }

    @Expose
    @SerializedName("transaction_id")
    private String transaction_id;

    public String getTransactionId() {
        return transaction_id;
    }
}
