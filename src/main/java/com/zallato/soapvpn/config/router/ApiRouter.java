/*
 * Declares the Retrofit endpoints of the router's local API, resolved against the base URL that
 * ApiRouterUrl supplies. The soapvpn and both associate endpoints identify the device with device
 * id, vendor and email form fields. The other endpoints authenticate with a "token" header
 * instead. Every POST except check sends a form-encoded body, and every endpoint answers with a
 * RouterSoapvpnModel except info, which returns a RouterInfoModel.
 */
package com.zallato.soapvpn.config.router;

import com.zallato.soapvpn.model.router.RouterInfoModel;
import com.zallato.soapvpn.model.router.RouterSoapvpnModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

//http://192.168.8.1/api/soapvpn
public interface ApiRouter {

    /**
     * Maps a named status to its numeric HTTP code, so callers can compare it with a response
     * code; ASSOCIATION_REQUIRED carries 207.
     */
    enum StatusCode {
        ASSOCIATION_REQUIRED(207);

        public final int code;

        StatusCode(int code) {
            this.code = code;
        }
    }


    @FormUrlEncoded
    @POST("soapvpn")
    Call<RouterSoapvpnModel> soapvpn(@Field("device_id")String device_id,
                         @Field("vendor")String vendor,
                         @Field("email")String email);

    @FormUrlEncoded
    @POST("associate")
    Call<RouterSoapvpnModel> associate(@Field("device_id")String device_id,
                         @Field("vendor")String vendor,
                         @Field("email")String email,
                         @Field("password")String password);

    /**
     * Posts to the same "associate" path as associate, but sends the password as two fields,
     * password1 and password2, instead of one.
     */
    @FormUrlEncoded
    @POST("associate")
    Call<RouterSoapvpnModel> associateInit(@Field("device_id")String device_id,
                         @Field("vendor")String vendor,
                         @Field("email")String email,
                         @Field("password1")String password1,
                         @Field("password2")String password2);


    @GET("info")
    Call<RouterInfoModel> info(@Header("token") String token);

    @FormUrlEncoded
    @POST("wifi")
    Call<RouterSoapvpnModel> wifi(@Header("token") String token,
                         @Field("ssid")String ssid,
                         @Field("password")String password);


    @FormUrlEncoded
    @POST("security")
    Call<RouterSoapvpnModel> security(@Header("token") String token,
                         @Field("mac") String mac,
                         @Field("list") String security_list);



    @POST("check")
    Call<RouterSoapvpnModel> check(@Header("token") String token);

    @FormUrlEncoded
    @POST("vpn")
        Call<RouterSoapvpnModel> vpn(@Header("token") String token,
                                     @Field("vpn_status") String vpn_status,
                                    @Field("vpn_nation") String vpn_nation);

    /**
     * The Integer field is sent as decimal text, so 1 and 0 arrive as "1" and "0" in the form
     * body.
     */
    @FormUrlEncoded
    @POST("vpn/pause")
    Call<RouterSoapvpnModel> vpnPause(@Header("token") String token,
                                @Field("vpn_pause") Integer vpn_pause);

    @FormUrlEncoded
    @POST("vpn/random")
    Call<RouterSoapvpnModel> vpnRandom(@Header("token") String token,
                                      @Field("vpn_random") Integer vpn_random);
}
