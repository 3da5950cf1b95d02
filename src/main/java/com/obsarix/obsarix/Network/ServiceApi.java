/*
 * Retrofit interface in which every call posts a PostBody to the same /api/ path. The body tells
 * the calls apart, for example the "login" method name that ErrorHandler sends. Each method only
 * chooses which reply class Gson fills. loginUser and createUser both read a ResBodyLogin.
 */
package com.obsarix.obsarix.Network;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ServiceApi {
    /**
     * The leading slash makes Retrofit resolve the path from the host root of the base URL,
     * dropping any path segment the base URL has.
     */
    @POST("/api/")
    Call<ResBodyChats> getChats(@Body PostBody body);

    @POST("/api/")
    Call<ResBodyChat> getChat(@Body PostBody body);

    @POST("/api/")
    Call<ResBodyLogin> loginUser(@Body PostBody body);

    @POST("/api/")
    Call<ResBodyLogin> createUser(@Body PostBody body);

    @POST("/api/")
    Call<ResBodyCurrentChats> getCurrentChats(@Body PostBody body);

    @POST("/api/")
    Call<ResBodyCreateChat> createChat(@Body PostBody body);

    @POST("/api/")
    Call<ResBodyJoinChat> joinChat(@Body PostBody body);

    @POST("/api/")
    Call<ResBodyComments> getMessages(@Body PostBody body);

    @POST("/api/")
    Call<ResBodyCharging> getPoints(@Body PostBody body);

    @POST("/api/")
    Call<ResBodyTags> getTags(@Body PostBody body);

    @POST("/api/")
    Call<ResBodyUser> getUser(@Body PostBody body);

    @POST("/api/")
    Call<ResBodyPopularTags> getPopularTags(@Body PostBody body);

    @POST("/api/")
    Call<ResBodyNotifications> getNotifications(@Body PostBody body);

    @POST("/api/")
    Call<ResBodyFollowing> getFollowing(@Body PostBody body);

    @POST("/api/")
    Call<ResBodyShare> getShare(@Body PostBody body);


}
