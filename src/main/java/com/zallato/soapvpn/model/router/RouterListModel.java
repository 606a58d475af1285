/*
 * Serializable response holding a message, a router count and a list of routers, each a map of
 * string keys to string values; toString joins all three into one line.
 */
package com.zallato.soapvpn.model.router;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class RouterListModel implements Serializable {

    public String message;
    public Integer count;
    public List<Map<String, String>> routers;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getCount() {
        // Returns count as stored, which is null when unset, so a caller that unboxes it to int
        // must check it first.
        return count!=null?count:null;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public List<Map<String, String>> getRouters() {
        return routers;
    }

    public void setRouters(List<Map<String, String>> routers) {
        this.routers = routers;
    }

    @Override
    public String toString() {
        return "message: " + getMessage() +
            ", count: " + getCount() +
            ", routers: " + getRouters()
        ;
    }
}
