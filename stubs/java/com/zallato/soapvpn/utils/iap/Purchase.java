// Stand-in for the Play in-app billing helper's Purchase: only made by the IabHelper stand-in
// when a test has asked it to answer paid.
package com.zallato.soapvpn.utils.iap;

public class Purchase {
    String mOrderId;
    String mSku;

    Purchase(String orderId, String sku) {
        mOrderId = orderId;
        mSku = sku;
    }

    public String getOrderId() { return mOrderId; }
    public String getSku() { return mSku; }
}
