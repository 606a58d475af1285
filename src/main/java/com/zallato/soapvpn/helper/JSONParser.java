/*
 * Blocking HTTP helper. makeHttpRequest URL-encodes the pairs into a form query and sends it
 * either as a POST body or as a GET query string. It then reads the whole reply as UTF-8 text and
 * parses it as one JSON object. Any exception is logged and turns into null, so callers must check
 * for null. This includes an error status (getInputStream throws for 400 and up), an unreachable
 * host, or a reply that is not a JSON object. The request runs on the calling thread.
 */
package com.zallato.soapvpn.helper;

import android.util.Log;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Sends a form request and parses the answer as a JSON object; null on any failure.
 */
public class JSONParser {

    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        try {
            StringBuilder query = new StringBuilder();
            for (NameValuePair param : params) {
                // The separator goes only between pairs. For a=1 and b="x y" the query becomes
                // a=1&b=x+y.
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }

            HttpURLConnection connection;
            // Any method string other than exactly "POST" is sent as a GET.
            if (method.equals("POST")) {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            } else {
                connection = (HttpURLConnection) new URL(url + "?" + query).openConnection();
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so each line is rejoined with '\n' before parsing.
                body.append(line).append('\n');
            }
            reader.close();
            connection.disconnect();
            return new JSONObject(body.toString());
        } catch (Exception e) {
            Log.e("JSONParser", "makeHttpRequest " + e);
            return null;
        }
    }
}
