/*
 * Retrofit interface declaring the backend's HTTP calls, plus the codes that go with them. Most
 * results are wrapped in BasicResponse, the type SafariCallback is written for; requestToken and
 * the raw downloads return their own types. Authenticated calls take the full Authorization header
 * value as a parameter, so the caller supplies it on every request. Methods marked @Url take an
 * address built by the caller in place of a fixed path.
 */
package net.bribenor.service;

import java.util.List;

import net.bribenor.service.API.AddPrinterQueueResponse;
import net.bribenor.service.API.AddToMyOnoCall;
import net.bribenor.service.API.BasicResponse;
import net.bribenor.service.API.ChangePasswordCall;
import net.bribenor.service.API.CreatePrintRequestCall;
import net.bribenor.service.API.DeleteMessageCall;
import net.bribenor.service.API.DisjoinPrinterCall;
import net.bribenor.service.API.EmptyResponse;
import net.bribenor.service.API.ExploreModel;
import net.bribenor.service.API.ForgotPasswordCall;
import net.bribenor.service.API.HowToTutorial;
import net.bribenor.service.API.JoinPrinterCall;
import net.bribenor.service.API.LastQueue;
import net.bribenor.service.API.LoginResponse;
import net.bribenor.service.API.Message;
import net.bribenor.service.API.MessageDetail;
import net.bribenor.service.API.MyObject;
import net.bribenor.service.API.MyProfileInfo;
import net.bribenor.service.API.Notifications;
import net.bribenor.service.API.ObjectDetail;
import net.bribenor.service.API.OnoCreationRequest;
import net.bribenor.service.API.Printer;
import net.bribenor.service.API.Resin;
import net.bribenor.service.API.SendMessageCall;
import net.bribenor.service.API.SetFavoriteCall;
import net.bribenor.service.API.ShopCategory;
import net.bribenor.service.API.ShopProduct;
import net.bribenor.service.API.StatusResponse;
import net.bribenor.service.API.UpdatePrinterStatusCall;
import net.bribenor.service.API.User;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiList {

    public static final int CAMERA_3D_VIEW = 0;
    public static final int CAMERA_FRONT_VIEW = 1;
    public static final int CAMERA_RIGHT_VIEW = 2;
    public static final int CAMERA_TOP_VIEW = 3;

    /**
     * Values of BasicResponse.status. SafariCallback compares with equals, so only an exact,
     * case-sensitive "OK" counts as success. Anything else, KO included, goes to its KO handling.
     */
    public static final String OK = "OK";
    public static final String KO = "KO";

    /**
     * Sub-path strings that carry their own slashes, so joining one to a prefix needs no extra
     * separator.
     */
    public static final String MY_OLO_SAVED_SUBURL = "/saved/";
    public static final String MY_OLO_UPLOADED_SUBURL = "/mymodels/";
    public static final String MY_OLO_FAVORITE_SUBURL = "/favorites/";
    public static final String MY_OLO_ALL_SUBURL = "";

    /**
     * Received and sent message codes, kept as strings like the t query value of
     * getMessagesByType.
     */
    public static final String D3_MESSAGE_RECEIVED = "0";
    public static final String D3_MESSAGE_SENT = "1";

    public static final String PRINTING_STATUS_SUCCESS = "10";
    public static final String PRINTING_STATUS_CANCELLED_MANUALLY = "11";
    public static final String PRINTING_STATUS_ERROR = "12";

    public static final String SLICING_PROCESS_ERROR = "PQ2";


    /**
     * Form-encoded login posting grant_type, username and password. The reply is LoginResponse
     * itself, not a BasicResponse, so a SafariCallback cannot be passed for it.
     */
    @FormUrlEncoded
    @POST("/Token")
    Call<LoginResponse> requestToken(@Field("grant_type") String grantType, @Field("username") String username, @Field("password") String password);

    /**
     * Form-encoded rather than a JSON body, and sent without any Authorization header.
     */
    @FormUrlEncoded
    @POST("/account/sendemailconfirmation")
    Call<BasicResponse<EmptyResponse>> sendConfirmationMail(@Field("email") String email);

    /**
     * Sends IdPrinter in the body and gets a Printer back inside the envelope.
     */
    @POST("/printer/join")
    Call<BasicResponse<Printer>> joinPrinter(@Header("Authorization") String authHeader, @Body JoinPrinterCall joinPrinterCall);

    @POST("/printer/disjoin")
    Call<BasicResponse<EmptyResponse>> disjoinPrinter(@Header("Authorization") String authHeader, @Body DisjoinPrinterCall disjoinPrinterCall);

    @GET("/printer")
    Call<BasicResponse<Printer>> getPrinter(@Header("Authorization") String authHeader);

    /**
     * The whole endpoint comes from url, so the caller picks the path; the body is an
     * UpdatePrinterStatusCall.
     */
    @POST
    Call<BasicResponse<EmptyResponse>> updatePrinterStatus(@Header("Authorization") String authHeader, @Url String url, @Body UpdatePrinterStatusCall updatePrinterStatusCall);

    /**
     * Returns one LastQueue object, not a list, so each call yields at most one queue entry.
     */
    @GET("/printerqueue")
    Call<BasicResponse<LastQueue>> getPrinterQueue(@Header("Authorization") String authHeader);

    @GET
    Call<BasicResponse<StatusResponse>> getPrinterQueueStatus(@Header("Authorization") String authHeader, @Url String url);

    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String url);

    @GET
    Call<ResponseBody> downloadFilePrinterQueue(@Url String url, @Header("Authorization") String authHeader);

    /**
     * Posts an IdModel and returns the IdPrinterQueue of the new queue entry.
     */
    @POST("/printerqueue")
    Call<BasicResponse<AddPrinterQueueResponse>> addPrinterQueue(@Header("Authorization") String authHeader, @Body CreatePrintRequestCall createPrintRequestCall);

    @GET
    Call<ResponseBody> get3dPreview(@Header("Authorization") String authHeader, @Url String url);


    /**
     * Here Authorization comes first and url second, unlike loadUserObjects or checkResinValid, so
     * argument order differs per method.
     */
    @GET
    Call<BasicResponse<ObjectDetail>> getObjectDetail(@Header("Authorization") String authHeader, @Url String url);

    @GET
    Call<BasicResponse<User>> getUser(@Header("Authorization") String authHeader, @Url String url);

    /**
     * numPage and numPerPage are strings, so callers convert the numbers themselves. Retrofit adds
     * each as a query parameter and leaves out one that is null.
     */
    @GET
    Call<BasicResponse<List<MyObject>>> loadUserObjects(@Url String url, @Header("Authorization") String authHeader, @Query("numPage") String numPage, @Query("numPerPage") String numPerPage);

    /**
     * Unauthenticated multipart registration with six text parts and one file part. Each text
     * value must already be a RequestBody. Retrofit skips a null filePart, so the photo is
     * optional.
     */
    @Multipart
    @POST("/account/register")
    Call<BasicResponse<EmptyResponse>> registerUser(
            @Part("name") RequestBody name,
            @Part("surname") RequestBody surname,
            @Part("age") RequestBody age,
            @Part("country") RequestBody country,
            @Part("email") RequestBody email,
            @Part("password") RequestBody password,
            @Part MultipartBody.Part filePart);


    /**
     * Like registerUser without email and password, plus a removePhoto part. A null filePart is
     * skipped, so an update can go without a new photo.
     */
    @Multipart
    @POST("/account/myprofile")
    Call<BasicResponse<EmptyResponse>> updateMyProfileInfo(@Header("Authorization") String authHeader,
                                                           @Part("name") RequestBody name,
                                                           @Part("surname") RequestBody surname,
                                                           @Part("age") RequestBody age,
                                                           @Part("country") RequestBody country,
                                                           @Part MultipartBody.Part filePart,
                                                           @Part("removePhoto") RequestBody removePhoto);

    @GET("/account/myprofile")
    Call<BasicResponse<MyProfileInfo>> getMyProfileInfo(@Header("Authorization") String authHeader);

    /**
     * A POST with no body; what gets deleted is carried entirely in url.
     */
    @POST
    Call<BasicResponse<EmptyResponse>> deleteObject(@Header("Authorization") String authHeader, @Url String url);

    @GET
    Call<BasicResponse<Resin>> checkResinValid(@Url String url, @Header("Authorization") String authHeader);

    @POST
    Call<BasicResponse<EmptyResponse>> createOno(@Header("Authorization") String authHeader, @Url String url, @Body OnoCreationRequest onoCreationRequest);

    @POST("/model/favorite")
    Call<BasicResponse<EmptyResponse>> setFavorite(@Header("Authorization") String authHeader, @Body SetFavoriteCall setFavoriteCall);

    @GET("/howto/")
    Call<BasicResponse<List<HowToTutorial>>> getHowToTutorials(@Header("Authorization") String authHeader);

    /**
     * Sends an Authorization header even though the body holds only an email.
     */
    @POST("/account/forgotpassword")
    Call<BasicResponse<EmptyResponse>> forgotPassword(@Header("Authorization") String authHeader, @Body ForgotPasswordCall forgotPasswordCall);

    @POST("/account/changepassword")
    Call<BasicResponse<EmptyResponse>> changePassword(@Header("Authorization") String authHeader, @Body ChangePasswordCall changePasswordCall);

    @GET("/notification")
    Call<BasicResponse<Notifications>> checkNotifications(@Header("Authorization") String authHeader);

    /**
     * Paged like loadUserObjects, with an extra string query t.
     */
    @GET("/message/")
    Call<BasicResponse<List<Message>>> getMessagesByType(@Header("Authorization") String authHeader, @Query("numPage") String numPage, @Query("numPerPage") String numPerPage, @Query("t") String type);

    @GET
    Call<BasicResponse<MessageDetail>> getMessageDetail(@Header("Authorization") String authHeader, @Url String url);

    /**
     * Same paging and t query as getMessagesByType, on /explore/, yielding ExploreModel items.
     */
    @GET("/explore/")
    Call<BasicResponse<List<ExploreModel>>> getModelsByCategory(@Header("Authorization") String authHeader, @Query("numPage") String numPage, @Query("numPerPage") String numPerPage, @Query("t") String type);

    /**
     * Tag browsing takes url first and has no t query.
     */
    @GET
    Call<BasicResponse<List<ExploreModel>>> getModelsByTag(@Url String url, @Header("Authorization") String authHeader, @Query("numPage") String numPage, @Query("numPerPage") String numPerPage);

    @GET("/explore/tags")
    Call<BasicResponse<List<String>>> getTagsByExplore(@Header("Authorization") String authHeader);

    @GET("/shop/category")
    Call<BasicResponse<List<ShopCategory>>> getShopCategory(@Header("Authorization") String authHeader);

    @GET("/shop/homepage")
    Call<BasicResponse<List<ShopProduct>>> getShopHomePage(@Header("Authorization") String authHeader);

    @GET
    Call<BasicResponse<List<ShopProduct>>> getProductsByCategory(@Url String url, @Header("Authorization") String authHeader, @Query("numPage") String numPage, @Query("numPerPage") String numPerPage);

    @POST("/myono")
    Call<BasicResponse<EmptyResponse>> addToMyOno(@Header("Authorization") String authHeader, @Body AddToMyOnoCall addToMyOnoCall);

    @POST("/message")
    Call<BasicResponse<EmptyResponse>> sendMessage(@Header("Authorization") String authHeader, @Body SendMessageCall sendMessageCall);

    /**
     * All ids go in one DeleteMessageCall array, so several messages are removed in a single
     * request.
     */
    @POST("/message/delete")
    Call<BasicResponse<EmptyResponse>> deleteMessage(@Header("Authorization") String authHeader, @Body DeleteMessageCall deleteMessageCall);
}
