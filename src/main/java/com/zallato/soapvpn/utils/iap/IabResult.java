package com.zallato.soapvpn.utils.iap;

/**
 * Outcome of a billing operation: a response code (0 is success) and a message.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() { return mResponse; }
    public String getMessage() { return mMessage; }
    /**
     * 0 is the only success code; every other value, including a negative one, is a failure.
     */
    public boolean isSuccess() { return mResponse == 0; }
    public boolean isFailure() { return !isSuccess(); }
    /**
     * Only the message is shown here. Use getResponse() to see the code.
     */
    public String toString() { return "IabResult: " + getMessage(); }
}
