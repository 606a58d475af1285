/*
 * Serializable holder for one public message string, with nothing else.
 */
package com.zallato.soapvpn.model;

import java.io.Serializable;

public class FirebasePojo implements Serializable {

    public String message;
}
