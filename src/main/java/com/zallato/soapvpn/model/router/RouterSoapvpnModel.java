/*
 * Base router model that stores the interface's seven values in public fields. The getters for
 * token, errors and nonce return an empty string in place of null, while message, init, identifier
 * and name come back as stored. RouterInfoModel extends it, overriding getName and toString.
 */
package com.zallato.soapvpn.model.router;

public class RouterSoapvpnModel implements RouterModelInterface {
    public String message;
    public String errors;
    /**
     * Public, so a direct read bypasses the empty-string default that getToken applies.
     */
    public String token;
    public String nonce;
    public Integer init;
    public String identifier;
    public String name;

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String getToken() {
        // An unset token reads as empty, so this getter cannot tell an unset token from one set to
        // an empty string.
        return token!=null?token:"";
    }

    @Override
    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String getErrors() {
        return errors!=null?errors:"";
    }

    @Override
    public void setErrors(String errors) {
        this.errors = errors;
    }

    @Override
    public String getNonce() {
        return nonce!=null?nonce:"";
    }

    @Override
    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    @Override
    public Integer getInit() {
        // Returns init as stored, which is null when unset.
        return init!=null?init:null;
    }

    @Override
    public void setInit(Integer init) {
        this.init = init;
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Prints the fields for the log, the token hidden.
     */
    @Override
    public String toString() {
        // Goes through the getters, so errors and nonce print as empty text rather than null,
        // while init, identifier and name may print null.
        return "\n\nmessage="+getMessage()+
            "\nerrors="+getErrors()+
            "\nnonce="+getNonce()+
            "\ninit="+getInit()+
            "\nidentifier="+getIdentifier()+
            "\nname="+getName()+

            // The token itself is kept out of the text, which goes to the log.
            "\ntoken="+(getToken()==null?null:"(hidden)");
    }
}
