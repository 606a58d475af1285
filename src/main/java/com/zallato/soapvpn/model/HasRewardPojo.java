/*
 * Serializable holder of one status string that is only readable through getStatus.
 */
package com.zallato.soapvpn.model;

import java.io.Serializable;

public class HasRewardPojo implements Serializable {

    private String status;


    public String getStatus() {
        return status;
    }
}
