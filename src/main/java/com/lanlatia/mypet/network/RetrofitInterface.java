/*
 * Declares the Retrofit calls for the backend: login, video feeds, comments, replies, language and
 * similar videos. Short videos and long videos have parallel path trees of the same shape, so each
 * comment operation has one method per video type. Paths are relative and are resolved against the
 * base URL of the Retrofit instance that creates this interface.
 */
package com.lanlatia.mypet.network;

import com.lanlatia.mypet.model.DataResponceLongVideo;
import com.lanlatia.mypet.model.DataResponceShortVideo;
import com.lanlatia.mypet.model.Language;
import com.lanlatia.mypet.model.comment.Comment;
import com.lanlatia.mypet.model.comment.DataResponeComment;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RetrofitInterface {
    @FormUrlEncoded
    @POST("user/login/fg")
    Call<String> signUpWithFG(@Field("user_id") String uid,
                              @Field("name") String name,
                              @Field("firebase_token") String firebaseToken,
                              @Field("image") String image);

    @GET("tiktok/hot")
    Call<DataResponceShortVideo> getVideoShort(@Query("next_cursor") String next_cursor);

    @GET("tiktok/hot")
    Call<DataResponceShortVideo> getVideoShortFirstPage();

    /**
     * The long-video feed pages with the same next_cursor parameter, but it has no separate
     * first-page method.
     */
    @GET("video/trending")
    Call<DataResponceLongVideo> getVideoLong(@Query("next_cursor") String next_cursor);


    @GET("pet/tiktok/{id_video}/comments/get")
    Call<DataResponeComment> getCommentOfVideo(@Path("id_video") String id_video);

    @GET("pet/long/video/{id_video}/comments/get")
    Call<DataResponeComment> getCommentLongVideo(@Path("id_video") String id_video);

    /**
     * Deletes by comment id, not video id; the short and long comment trees have separate routes.
     */
    @DELETE("pet/tiktok/comment/{id_comment}/destroy")
    Call<String> deleteCommentShort(@Path("id_comment") String id_comment);

    @DELETE("pet/long/video/comment/{id_comment}/destroy")
    Call<String> deleteCommentLong(@Path("id_comment") String id_comment);

    /**
     * Replies are fetched per parent comment id and come back in the same wrapper type as
     * top-level comments.
     */
    @GET("pet/tiktok/comment/{id_comment}/reply/get")
    Call<DataResponeComment> getReplyComment(@Path("id_comment") String id_comment);

    @GET("pet/long/video/comment/{id_comment}/reply/get")
    Call<DataResponeComment> getReplyCommentLong(@Path("id_comment") String id_comment);


    @GET("user/logout/{id_user}")
    Call<String> logOutUser(@Path("id_user") String id_user);

    /**
     * Posts a reply under comment id_comment. toCommenterId and toCommenterName identify the user
     * being answered, and the response is parsed as a single Comment.
     */
    @FormUrlEncoded
    @POST("pet/long/video/comment/{id_comment}/reply")
    Call<Comment> writeReplyCommentLong(@Path("id_comment") String id_comment,
                                        @Field("user_id") String user_id,
                                        @Field("comment") String comment,
                                        @Field("toCommenterId") String toCommenterId,
                                        @Field("toCommenterName") String toCommenterName);

    @FormUrlEncoded
    @POST("pet/tiktok/comment/{id_comment}/reply")
    Call<Comment> writeReplyCommentShort(@Path("id_comment") String id_comment,
                                         @Field("user_id") String user_id,
                                         @Field("comment") String comment,
                                         @Field("toCommenterId") String toCommenterId,
                                         @Field("toCommenterName") String toCommenterName);

    /**
     * Creates a top-level comment on a video; the response is a single Comment rather than the
     * list wrapper.
     */
    @FormUrlEncoded
    @POST("pet/long/video/{id_video}/comments")
    Call<Comment> writeCommentLongVideo(@Path("id_video") String id_video,
                                        @Field("user_id") String user_id,
                                        @Field("comment") String comment);

    @FormUrlEncoded
    @POST("pet/tiktok/{id_video}/comments")
    Call<Comment> writeCommentShortVideo(@Path("id_video") String id_video,
                                         @Field("user_id") String user_id,
                                         @Field("comment") String comment);

    @GET("pet/tiktok/language")
    Call<Language> getLanguage();

    /**
     * Similar videos page with an int page number instead of a cursor, keyed by the current
     * video's id.
     */
    @GET("pet/tiktok/videos/similar")
    Call<DataResponceShortVideo> getSameShortVideo(@Query("videoId") String videoId, @Query("page") int page);

    @GET("pet/videos/long/similar")
    Call<DataResponceLongVideo> getSameLongVideo(@Query("videoId") String videoId, @Query("page") int page);

    /**
     * The language is a path segment and paging uses an int page query.
     */
    @GET("pet/tiktok/language/{language}/video")
    Call<DataResponceShortVideo> getShortVideoBylanguage(@Path("language") String language, @Query("page") int page);
}
