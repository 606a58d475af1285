/*
 * Serializable holder for one public message string, read and written directly.
 */
package com.zallato.soapvpn.model;

import java.io.Serializable;

public class RewardPojo implements Serializable {

    public String message;
}
