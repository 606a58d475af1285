/*
 * Contract for router models: serializable, with a getter and a setter for message, errors, token,
 * nonce, init, identifier and name.
 */
package com.zallato.soapvpn.model.router;

import java.io.Serializable;

public interface RouterModelInterface extends Serializable {
    String getMessage();
    void setMessage(String message);
    String getErrors();
    void setErrors(String errors);
    String getToken();
    void setToken(String token);
    String getNonce();
    void setNonce(String nonce);
    Integer getInit();
    void setInit(Integer init);
    String getIdentifier();
    void setIdentifier(String identifier);
    String getName();
    void setName(String name);
}
