/*
 * Declares the Retrofit HTTP endpoints the app calls; each method returns a Call whose JSON body
 * Gson maps to the named model, and nothing is sent until the caller executes or enqueues it. Most
 * account, device and subscription calls take the Accept and Authorization header values from the
 * caller. They identify the device by device_identifier and vendor form fields. Paths resolve
 * against the base URL of whichever Retrofit instance created the proxy, except in the router
 * methods, which take a complete URL per call.
 */
package com.zallato.soapvpn.config;

import com.zallato.soapvpn.model.DeleleteModel;
import com.zallato.soapvpn.model.DeviceMagicLink;
import com.zallato.soapvpn.model.FirebasePojo;
import com.zallato.soapvpn.model.GetIpAddress;
import com.zallato.soapvpn.model.GetLocationModel;
import com.zallato.soapvpn.model.HasRewardPojo;
import com.zallato.soapvpn.model.InvitationsPojo;
import com.zallato.soapvpn.model.InvitePojo;
import com.zallato.soapvpn.model.LoginPojo;
import com.zallato.soapvpn.model.PasswordRecover;
import com.zallato.soapvpn.model.PaymentModel;
import com.zallato.soapvpn.model.RegistrationPojo;
import com.zallato.soapvpn.model.RewardPojo;
import com.zallato.soapvpn.model.TrafficModel;
import com.zallato.soapvpn.model.UserInformationPojo;
import com.zallato.soapvpn.model.UserVpnStatus;
import com.zallato.soapvpn.model.router.RouterInfoModel;
import com.zallato.soapvpn.model.router.RouterListModel;
import com.zallato.soapvpn.model.router.RouterSoapvpnModel;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface Api {

    /**
     * Form-encoded POST; the double traffic total is sent in its string form, so 12.5 goes out as
     * traffic_usage=12.5.
     */
    @FormUrlEncoded
    @POST("vpn/traffic/update")
    Call<TrafficModel> getTrafficUpdate(@Header("Accept") String accept,
                                        @Header("Authorization") String token,
                                        @Field("device_identifier") String device_identifier,
                                        @Field("vendor") String vendor,
                                        @Field("traffic_usage") double sum,
                                        @Field("vpn_timestamp") String trafficVPNTimestamp,
                                        @Field("subscribed") String subscribed);

    /**
     * No form fields, so the request carries only the two headers and an empty POST body.
     */
    @POST("user/information")
    Call<UserInformationPojo> getUser(@Header("Accept") String accept,
                                      @Header("Authorization") String token);

    @FormUrlEncoded
    @POST("user/login")
    Call<LoginPojo> login(@Field("device_identifier") String device_identifier,
                          @Field("email") String email,
                          @Field("vendor") String vendor);

    /**
     * Login that identifies only the device, without an email; it maps to the same LoginPojo model
     * as login.
     */
    @FormUrlEncoded
    @POST("device/login")
    Call<LoginPojo> device_login(@Field("device_identifier") String device_identifier,
                                 @Field("vendor") String vendor);

    @FormUrlEncoded
    @POST("user/recover")
    Call<PasswordRecover> passwordRecover(@Field("email") String email);

    @FormUrlEncoded
    @POST("user/register")
    Call<RegistrationPojo> registration(@Field("device_identifier") String device_identifier,
                                        @Field("vendor") String vendor,
                                        @Field("email") String email);

    /**
     * Has no fields, so unlike the other registration calls it is not form-encoded and
     * authenticates by header alone.
     */
    @POST("user/verify/resend")
    Call<RegistrationPojo> resendEmail(@Header("Accept") String accept,
                                       @Header("Authorization") String token);

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path
     * segment of the base URL; the same holds for the other slash-prefixed paths below.
     */
    @FormUrlEncoded
    @POST("/user/password/change")
    Call<LoginPojo> chgPwd(@Header("Accept") String accept,
                           @Header("Authorization") String token,
                           @Field("password") String password,
                           @Field("password_confirmation") String password_confirmation);

    /**
     * Relative path: the api segment is joined under the base URL's path, not the host root.
     */
    @FormUrlEncoded
    @POST("api/user/feedback")
    Call<RegistrationPojo> feedback(@Header("Accept") String accept,
                                    @Header("Authorization") String token,
                                    @Field("subject") String subject,
                                    @Field("message") String message);


    /**
     * Removes the user account; email and device fields are sent as form fields alongside the
     * Authorization header.
     */
    @FormUrlEncoded
    @POST("user/remove")
    Call<DeleleteModel> userDelete(@Header("Accept") String accept,
                                   @Header("Authorization") String token,
                                   @Field("device_identifier") String device_identifier,
                                   @Field("vendor") String vendor,
                                   @Field("email") String email);

    /**
     * Registers the push token for this device; the fToken argument travels in the token form
     * field, separate from the Authorization header.
     */
    @FormUrlEncoded
    @POST("device/firebase")
    Call<FirebasePojo> firebase(@Header("Accept") String accept,
                                @Header("Authorization") String token,
                                @Field("device_identifier") String device_identifier,
                                @Field("vendor") String vendor,
                                @Field("token") String fToken);

    /**
     * Subscription status lookup for the device identified by the two form fields.
     */
    @FormUrlEncoded
    @POST("vpn/subscription/status")
    Call<UserVpnStatus> vpnstatus(@Header("Accept") String accept,
                                  @Header("Authorization") String token,
                                  @Field("device_identifier") String device_identifier,
                                  @Field("vendor") String vendor);

    /**
     * reward and hasReward post the same three fields; reward uses a root-relative path while
     * hasReward is resolved under the base URL's path.
     */
    @FormUrlEncoded
    @POST("/device/reward")
    Call<RewardPojo> reward(@Header("Accept") String accept,
                            @Header("Authorization") String token,
                            @Field("device_identifier") String device_identifier,
                            @Field("vendor") String vendor,
                            @Field("reward") String reward);

    @FormUrlEncoded
    @POST("device/hasreward")
    Call<HasRewardPojo> hasReward(@Header("Accept") String accept,
                                  @Header("Authorization") String token,
                                  @Field("device_identifier") String device_identifier,
                                  @Field("vendor") String vendor,
                                  @Field("reward") String reward);

    /**
     * Two methods share device/register: this one adds allow_statistics and a force flag, while
     * registrationDeviceFirst sends allow_statistics without force.
     */
    @FormUrlEncoded
    @POST("device/register")
    Call<RegistrationPojo> registrationDevice(@Field("device_identifier") String device_identifier,
                                              @Field("vendor") String vendor,
                                              @Field("email") String email,
                                              @Field("allow_statistics") String allowStatistics,
                                              @Field("force") String forced);

    /**
     * Same endpoint as registrationDevice; the parameter order differs, so callers must pass
     * allow_statistics third and email fourth.
     */
    @FormUrlEncoded
    @POST("device/register")
    Call<RegistrationPojo> registrationDeviceFirst(@Field("device_identifier") String device_identifier,
                                                   @Field("vendor") String vendor,
                                                   @Field("allow_statistics") String allowStatistics,
                                                   @Field("email") String email);

    /**
     * Removes this device's registration, authenticated by header.
     */
    @FormUrlEncoded
    @POST("device/remove")
    Call<RegistrationPojo> deviceDelete(@Header("Accept") String accept,
                                        @Header("Authorization") String token,
                                        @Field("device_identifier") String device_identifier,
                                        @Field("vendor") String vendor);

    /**
     * Header-only POST with an empty body, like getUser.
     */
    @POST("user/magiclink")
    Call<DeviceMagicLink> getMagicLink(@Header("Accept") String accept,
                                        @Header("Authorization") String token);


    /**
     * Reports a payment; transaction_id and ispaid are both sent as strings, so the caller formats
     * the paid flag.
     */
    @FormUrlEncoded
    @POST("vpn/subscription/payment")
    Call<PaymentModel> getPayment(@Header("Accept") String accept,
                                  @Header("Authorization") String token,
                                  @Field("device_identifier") String device_identifier,
                                  @Field("vendor") String vendor,
                                  @Field("transaction_id") String transaction_id,
                                  @Field("ispaid") String ispaid);

    /**
     * Confirms a friend code; it is root-relative like invite, so both bypass any base URL path.
     */
    @FormUrlEncoded
    @POST("/invitations/confirm")
    Call<InvitationsPojo> invitations(@Header("Accept") String accept,
                                      @Header("Authorization") String token,
                                      @Field("friend_code") String friend_code);

    /**
     * Returns an InvitePojo, whose nested friends type is the row model InvitedUserAdapter
     * displays.
     */
    @POST("/invitations/status")
    Call<InvitePojo> invite(@Header("Accept") String accept,
                            @Header("Authorization") String token);

    /**
     * Unauthenticated GET with no parameters.
     */
    @GET("location")
    Call<GetLocationModel> getLocation();

    /*  router calls; the full URL is passed in per call */

    @FormUrlEncoded
    @POST
    Call<RouterSoapvpnModel> postRouterVpn(@Url String url,
                                           @Header("Accept") String accept,
                                           @Header("Authorization") String token,
                                           @Field("device_identifier") String identifier,
                                           @Field("vendor") String vendor,
                                           @Field("vpn_nation") String vpn_nation);


    @FormUrlEncoded
    @POST
    Call<RouterSoapvpnModel> postRouterVpnRandom(@Url String url,
                                                 @Header("Accept") String accept,
                                                 @Header("Authorization") String token,
                                                 @Field("device_identifier") String identifier,
                                                 @Field("vendor") String vendor,
                                                 @Field("vpn_random") String vpn_random);


    /**
     * Same router form as postRouterVpn, with a vpn_pause field.
     */
    @FormUrlEncoded
    @POST
    Call<RouterSoapvpnModel> postRouterVpnPause(@Url String url,
                                                @Header("Accept") String accept,
                                                @Header("Authorization") String token,
                                                @Field("device_identifier") String identifier,
                                                @Field("vendor") String vendor,
                                                @Field("vpn_pause") String vpn_pause);


    /**
     * Sends the Wi-Fi ssid and password as form fields in the request body.
     */
    @FormUrlEncoded
    @POST
    Call<RouterSoapvpnModel> postRouterWiFI(@Url String url,
                                            @Header("Accept") String accept,
                                            @Header("Authorization") String token,
                                            @Field("device_identifier") String identifier,
                                            @Field("vendor") String vendor,
                                            @Field("ssid") String ssid,
                                            @Field("password") String password);


    /**
     * Posts a device MAC address together with a list value to the router at the given URL.
     */
    @FormUrlEncoded
    @POST
    Call<RouterSoapvpnModel> postRouterHost(@Url String url,
                                            @Header("Accept") String accept,
                                            @Header("Authorization") String token,
                                            @Field("device_identifier") String identifier,
                                            @Field("vendor") String vendor,
                                            @Field("mac") String mac,
                                            @Field("list") String list);

    /**
     * GET with the device fields as query parameters appended to the given URL rather than a body.
     */
    @GET
    Call<RouterInfoModel> getRouter(@Url String url,
                                    @Header("Accept") String accept,
                                    @Header("Authorization") String token,
                                    @Query("device_identifier") String identifier,
                                    @Query("vendor") String vendor);

    /**
     * Fixed relative path under the base URL, unlike getRouter, which takes a full URL.
     */
    @GET("router")
    Call<RouterListModel> getRouters(@Header("Accept") String accept,
                                     @Header("Authorization") String token,
                                     @Query("device_identifier") String identifier,
                                     @Query("vendor") String vendor);

    /**
     * Only the URL is supplied, with no headers; the response maps to GetIpAddress.
     */
    @GET
    Call<GetIpAddress> getcurrentip(@Url String url);

    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);


}
