/*
 * Declares the Retrofit calls of the disk service's openapi: file info and listing, making
 * folders, moving, copying and deleting, the trash, shares, teams and classes, configuration, and
 * the start, signing and commit steps of plain and S3 multipart uploads. Answers arrive as raw
 * Gson JsonObject or JsonArray, or as a plain String for the upload steps, and the caller reads
 * the fields it needs. POST calls with fields send them form-encoded, and GET calls send query
 * parameters.
 */
package com.quaviro.sled.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The JSON calls of the disk service, relative to the disk address. Item ids sent as from/to/ids
 * carry their type letter first ("F42", "D7"). File bytes do not pass here: parts and downloads go
 * through the SDK client's OkHttp client.
 */
public interface IDiskSdkService {

    /**
     * options is passed through as one query string; the interface does not build or check it.
     */
    @GET("openapi/file/info")
    Observable<JsonObject> getFileInfo(@Query("id") String id, @Query("options") String options);

    /**
     * offset and limit page through a folder's entries; filter, orders and options are sent as the
     * caller gives them.
     */
    @GET("openapi/file/list")
    Observable<JsonArray> getFileList(@Query("id") String dirId, @Query("filter") String filter, @Query("orders") String orders,
                                      @Query("offset") int offset, @Query("limit") int limit, @Query("options") String options);

    /**
     * All five fields are sent, so the caller chooses between giving a path and giving a parentId
     * with a name.
     */
    @FormUrlEncoded
    @POST("openapi/file/mkdirs")
    Observable<JsonObject> mkdirs(@Field("path") String path, @Field("parentId") String parentId, @Field("name") String name,
                                  @Field("ondup") String ondup, @Field("classId") String classId);

    /**
     * move and copy take a single from and a single to field, each holding typed ids as described
     * above.
     */
    @FormUrlEncoded
    @POST("openapi/file/move")
    Observable<JsonObject> move(@Field("from") String from, @Field("to") String to, @Field("ondup") String ondup);

    @FormUrlEncoded
    @POST("openapi/file/copy")
    Observable<JsonObject> copy(@Field("from") String from, @Field("to") String to, @Field("ondup") String ondup);

    /**
     * ids is a single form field; the interface does not split or join the ids.
     */
    @FormUrlEncoded
    @POST("openapi/file/delete")
    Observable<JsonObject> delete(@Field("ids") String ids);

    /**
     * Trash listing pages with offset and limit like getFileList, and takes classId as a String,
     * unlike the int classId of the share calls.
     */
    @GET("openapi/trash/list")
    Observable<JsonArray> getListTrash(@Query("id") String dirId, @Query("classId") String classId, @Query("offset") int offset, @Query("limit") int limit);

    @FormUrlEncoded
    @POST("openapi/trash/restore")
    Observable<JsonObject> restoreTrash(@Field("ids") String ids);

    @FormUrlEncoded
    @POST("openapi/trash/delete")
    Observable<JsonObject> deleteTrash(@Field("ids") String ids);

    @FormUrlEncoded
    @POST("openapi/trash/clear")
    Observable<JsonObject> clearTrash(@Field("classId") String classId);

    /**
     * classId is an int and expdate a long here; Retrofit sends both as form text.
     */
    @FormUrlEncoded
    @POST("openapi/share/create")
    Observable<JsonObject> createShare(@Field("id") String id, @Field("shareTo") String shareTo, @Field("password") String password,
                                       @Field("classId") int classId, @Field("expdate") long expdate);

    /**
     * Takes the same share fields as createShare except password, but the answer is a JsonArray.
     */
    @FormUrlEncoded
    @POST("openapi/share/send")
    Observable<JsonArray> sendFile(@Field("id") String id, @Field("shareTo") String shareTo, @Field("classId") int classId, @Field("expdate") long expdate);

    @FormUrlEncoded
    @POST("openapi/share/delete")
    Observable<JsonObject> deleteShare(@Field("shareId") String shareId, @Field("type") String type);

    @FormUrlEncoded
    @POST("openapi/share/clear")
    Observable<JsonObject> clearShare(@Field("to") String to, @Field("by") String by);

    /**
     * Pages the list of shares addressed to the current user with offset and limit.
     */
    @GET("openapi/share/tome")
    Observable<JsonArray> getShareToMeList(@Query("offset") int offset, @Query("limit") int limit);

    /**
     * password and dirId go with shareId so the listing can open a protected share and a folder
     * inside it.
     */
    @GET("openapi/share/files")
    Observable<JsonArray> getShareFileList(@Query("shareId") String shareId, @Query("password") String password, @Query("id") String dirId);

    @GET("openapi/team/list")
    Observable<JsonArray> getTeamList();

    @GET("openapi/class/list")
    Observable<JsonArray> getPublicListClass();

    @GET("openapi/config/sortname")
    Observable<JsonObject> getSortName();

    @GET("openapi/config/s3")
    Observable<JsonObject> getS3Config();

    /**
     * Posts with no body; the answer is read as a String rather than as JSON.
     */
    @POST("openapi/upload/start")
    Observable<String> startUpload();

    /**
     * uploadId, size, hash, path, ondup and blocks all go as form fields of a single request.
     */
    @FormUrlEncoded
    @POST("openapi/upload/commit")
    Observable<String> commitUpload(@Field("uploadId") String uploadId, @Field("size") long size, @Field("hash") String hash,
                                    @Field("path") String path, @Field("ondup") String ondup, @Field("blocks") String blocks);

    @POST("openapi/s3/multipart/start")
    Observable<String> startMultiPartUpload();

    /**
     * partNumber is a String query here, so a caller passes the number as text, for example "3".
     */
    @GET("openapi/s3/multipart/sign")
    Observable<JsonObject> getMultiPartUploadSignResult(@Query("uploadId") String uploadId, @Query("partNumber") String partNumber);

    /**
     * The S3 variant takes a parts field where commitUpload takes blocks; both are single String
     * fields.
     */
    @FormUrlEncoded
    @POST("openapi/s3/multipart/complete")
    Observable<String> completeMultiPartUpload(@Field("uploadId") String uploadId, @Field("size") long size, @Field("hash") String hash,
                                               @Field("path") String path, @Field("ondup") String ondup, @Field("parts") String parts);
}
