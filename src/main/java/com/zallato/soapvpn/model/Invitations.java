/*
 * Plain holder of an email and a status, both package-private, with no accessors.
 */
package com.zallato.soapvpn.model;

public class Invitations {
    String email;
    String status;
}
