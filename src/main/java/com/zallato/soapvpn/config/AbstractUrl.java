/*
 * Builds Retrofit instances that convert JSON with Gson against a given base URL, one with
 * explicit OkHttp timeouts and one with the client's defaults.
 */
package com.zallato.soapvpn.config;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class AbstractUrl {

    protected static final String VENDOR = "ANDROID";

    /**
     * connectTimeout is in seconds; read and write timeouts are fixed at 30 and 15 seconds.
     * Retrofit rejects a base URL whose path does not end in a slash.
     */
    protected static Retrofit getRetrofitInstance(String path,int connectTimeout) {


        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();

        return new Retrofit.Builder()
                .baseUrl(path)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())

                .build();
    }

    public static Retrofit getClientBase(String path){
        return  new Retrofit.Builder()
                .baseUrl(path)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }


}
