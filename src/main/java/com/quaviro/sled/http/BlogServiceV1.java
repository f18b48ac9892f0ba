/*
 * Holds a Retrofit client for the blog service at the fixed BLOG_URL base; it is created when the
 * class loads and replaced by each init call. Its interface maps blog feeds, details, comments,
 * replies, labels, posting, follows, pinning, praise, topics and reports onto HTTP calls. Each
 * returns an RxJava Observable that sends the request when subscribed. Response types vary: some
 * are typed DataResult2, some raw DataResult2 and some plain Object, so callers choose how to read
 * each result.
 */
package com.quaviro.sled.http;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.entity.NavigationModel;
import com.quaviro.sled.entity.TopBlogModel;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.httpclient.RetrofitRequestClient;
import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.model.BlogCommentV2Model;
import com.quaviro.sled.model.BlogModelV1;
import com.quaviro.sled.model.DBlogLabelModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public class BlogServiceV1 {
    public static void init(){
        Instance = RetrofitRequestClient.getInstance().createService(ATCompileUtil.BLOG_URL, IBlogService.class);
    }

    static {
        init();
    }

    /**
     * Public and static. init swaps in a new client, and callers holding the earlier reference
     * keep using the old one.
     */
    public static IBlogService Instance;

    public interface IBlogService{
        /**
         * Feed endpoints take a query map with encoded = true, so Retrofit appends keys and values
         * as given, without URL-encoding; callers must pre-encode reserved characters. A null key
         * or value in the map makes Retrofit throw IllegalArgumentException, and non-string values
         * are sent as their string form.
         */
        @GET("v1/blog/list/search")
        Observable<DataResult2<List<JsonObject>>> getSearchBlogList(@QueryMap(encoded = true) Map<String,Object> query);
        @GET("v1/blog/list/profile")
        Observable<DataResult2<List<JsonObject>>> getProfileBlogList(@QueryMap(encoded = true) Map<String,Object> query);
        @GET("v1/blog/list/group")
        Observable<DataResult2<List<JsonObject>>> getGroupBlogList(@QueryMap(encoded = true) Map<String,Object> query);
        @GET("v1/blog/list/org")
        Observable<DataResult2<List<JsonObject>>> getOrgBlogList(@QueryMap(encoded = true) Map<String,Object> query);
        @GET("v1/blog/list/share")
        Observable<DataResult2<List<JsonObject>>> getShareBlogList(@QueryMap(encoded = true) Map<String,Object> query);
        @GET("v1/blog/list/all")
        Observable<DataResult2<List<JsonObject>>> getAllBlogList(@QueryMap(encoded = true) Map<String,Object> query);
        @GET("v1/blog/list/attention")
        Observable<DataResult2<List<JsonObject>>> getAttentionBlogList(@QueryMap(encoded = true) Map<String,Object> query);
        @GET("v1/blog/list/myprofile")
        Observable<DataResult2<List<JsonObject>>> getMyProfileBlogList(@QueryMap(encoded = true) Map<String,Object> query);
        @GET("v1/blog/list/detail")
        Observable<DataResult2<List<JsonObject>>> getBlogListDetail(@QueryMap(encoded = true) Map<String,Object> query);
        @GET("v1/blog/list/favor")
        Observable<DataResult2<List<JsonObject>>> getFavorBlogList(@QueryMap(encoded = true) Map<String,Object> query);
        @GET("v1/blog/list/topic")
        Observable<DataResult2<List<JsonObject>>> getTopicBlogList(@QueryMap(encoded = true) Map<String,Object> query);
        @GET("v1/blog/list/project")
        Observable<DataResult2<List<JsonObject>>> getProjectBlogList(@QueryMap(encoded = true) Map<String,Object> query);
        @GET("v1/blog/list/navigation")
        Observable<DataResult2<List<JsonObject>>> getNavigationBlogList(@QueryMap(encoded = true) Map<String,Object> query);
        @GET("v1/blog/list/label")
        Observable<DataResult2<List<JsonObject>>> getLabelBlogList(@QueryMap(encoded = true) Map<String,Object> query);
        /**
         * Boxed limit and cursor accept null, and Retrofit then leaves that parameter out. For
         * example, getCommentList("b1", 20, null) requests
         * v1/blog/list/comment?blogId=b1&limit=20.
         */
        @GET("v1/blog/list/comment")
        Observable<DataResult2<List<Object>>> getCommentList(@Query("blogId")String blogId,@Query("limit")Integer limit, @Query("cursor")Long cursor);

        @GET("v2/blog/list/comment/hot")
        Observable<DataResult2<List<Object>>> getCommentHot(@Query("blogId")String blogId);

        @GET("v1/label/list")
        Observable<DataResult2<List<DBlogLabelModel>>> getLabelList();

        @GET("v2/label/list")
        Observable<DataResult2<List<DBlogLabelModel>>> getLabelList2();

        @GET("v1/navigation/list")
        Observable<DataResult2<List<NavigationModel>>> getNavigationLabel();

        @GET("v1/blog/list/hasnew")
        Observable<DataResult2<Boolean>> getHasNewBlog();

        /**
         * A raw DataResult2 leaves the payload untyped. Any count parameter passed as null is
         * dropped from the query.
         */
        @GET("v1/info/detail")
        Observable<DataResult2> getBlogDetail(@Query("blogId")String blogId,@Query("commentNum")Integer commentNum,@Query("forwardNum")Integer forwardNum,@Query("praiseNum")Integer praiseNum);

        /**
         * Here offset and limit travel as strings, unlike the Integer paging used elsewhere.
         */
        @GET("v1/blog/list/security")
        Observable<DataResult2> getBlogSecurities(@Query("blogId")String blogId,@Query("offset")String offset,@Query("limit")String limit);

        @GET("v2/info/detail")
        Observable<DataResult2> getBlogDetailV2(@Query("blogId")String blogId,@Query("commentNum")Integer commentNum,@Query("forwardNum")Integer forwardNum,@Query("praiseNum")Integer praiseNum);
        /**
         * The Java parameter is named blogId, but its value is sent as the commentId query
         * parameter.
         */
        @GET("v2/comments/detail")
        Observable<DataResult2<BlogCommentV2Model>> getCommentDetail(@Query("commentId")String blogId, @Query("commentNum")Integer commentNum, @Query("forwardNum")Integer forwardNum, @Query("praiseNum")Integer praiseNum);
        /**
         * Each send method posts a JsonObject body with an explicit JSON Content-Type header; the
         * body's fields are up to the caller.
         */
        @Headers(value = { "Content-Type:application/json;charset=UTF-8"})
        @POST("v1/info/user")
        Observable<DataResult2<BlogModelV1>> sendUserBlog(@Body JsonObject jsonObject);
        @Headers(value = { "Content-Type:application/json;charset=UTF-8"})
        @POST("v1/info/group")
        Observable<DataResult2<BlogModelV1>> sendGroupBlog(@Body JsonObject jsonObject);
        //项目链接协同讨论
        @Headers(value = { "Content-Type:application/json;charset=UTF-8"})
        @POST("v1/info/project")
        Observable<DataResult2<BlogModelV1>> sendProjectBlog(@Body JsonObject jsonObject);

        @Headers(value = { "Content-Type:application/json;charset=UTF-8"})
        @POST("v1/info/service")
        Observable<DataResult2<BlogModelV1>> sendServiceBlog(@Body JsonObject jsonObject);

        /**
         * Unlike the send calls above, this one declares no Content-Type header of its own.
         */
        @POST("v1/info/scope")
        Observable<DataResult2> changeBlogScope(@Body JsonObject jsonObject);

        /**
         * The primitive int limit is always sent, while a null cursor string is omitted. The
         * response comes back as an untyped Object.
         */
        @GET("v2/blog/list/praise")
        Observable<Object> getPraiseList(@Query("blogId") String blogId,@Query("limit") int limit, @Query("cursor") String cursor);

        /**
         * Ignored and forbidden account lists page by page number rather than by cursor.
         */
        @GET("v1/account/ignored")
        Observable<DataResult2<List<BlogAccountModel>>> getAccountIgnored(@Query("limit") Integer limit,
                                                                          @Query("page") Integer page);

        @GET("v1/account/forbidden")
        Observable<DataResult2<List<BlogAccountModel>>> getAccountForbidden(@Query("limit") Integer limit,
                                                                            @Query("page") Integer page);

        @GET("v1/blog/list/forward")
        Observable<Object> getForwardList(@Query("blogId")String blogId,@Query("limit") int limit, @Query("cursor")String cursor);

        @PUT("v1/info/label")
        Observable<Object> setLabel(@Query("blogId")String blogId, @Query("labelIds")String labelIds);

        /**
         * Retrofit URL-encodes the path value into the path segment. A null blogId makes Retrofit
         * throw IllegalArgumentException, so the request is never sent.
         */
        @GET("v2/info/{blogId}/comments")
        Observable<DataResult2<List<Object>>> getCommentListV2(@Path("blogId") String blogId,
                                                               @Query("cursor")Long cursor,
                                                               @Query("limit")Integer limit);

        @GET("v2/comments/{commentId}/replys")
        Observable<DataResult2<List<Object>>> getReplyList(@Path("commentId") String commentId,
                                                           @Query("cursor")Long cursor,
                                                           @Query("limit")Integer limit);

        /**
         * This list and the one below take the same parameters, and both declare org.json's
         * JSONArray as the payload type rather than a Gson type.
         */
        @GET("v1/account/list/attention")
        Observable<DataResult2<JSONArray>> getAttentionAccounts(@Query("accountId")String accountId, @Query("page")Integer page, @Query("limit")Integer limit, @Query("accountType")Integer type);

        @GET("v1/account/list/fun")
        Observable<DataResult2<JSONArray>> getFollowAccounts(@Query("accountId")String accountId, @Query("page")Integer page, @Query("limit")Integer limit, @Query("accountType")Integer type);

        /**
         * Follow and unfollow share one path and differ only in HTTP method, POST to add and
         * DELETE to remove. Both send the account id and type as query parameters.
         */
        @POST("v1/account/follow")
        Observable<DataResult2<Object>> addAccountFollow(@Query("accountId")String accountId, @Query("accountType")Integer type);

        @DELETE("v1/account/follow")
        Observable<DataResult2<Object>> deleteAccountFollow(@Query("accountId")String accountId, @Query("accountType")Integer type);

        /**
         * Follows several accounts in one request by posting a JSON array body.
         */
        @POST("v1/account/follows")
        Observable<Object> addAccountFollows(@Body JsonArray jsonArray);

        @GET("v1/blog/list/top")
        Observable<DataResult2<List<TopBlogModel>>> getTopBlogList();

        //内容流中指定加权
        @POST("v1/info/top")
        Observable<DataResult2> addBlogTop(@Query("blogId") String blogId, @Query("level") Integer level,
                                        @Query("remain") String remain);

        /**
         * Removes the pin set by the POST on the same path above; that POST also takes a level and
         * a remain value.
         */
        @DELETE("v1/info/top")
        Observable<DataResult2> deleteBlogTop(@Query("blogId") String blogId);

        @DELETE("v1/info")
        Observable<DataResult2> deleteBlog(@Query("blogId")String blogId);

        /**
         * The blogId is sent as a form-encoded body field, not as a query parameter.
         */
        @FormUrlEncoded
        @POST("v1/info/share")
        Observable<Object> shareBlog(@Field("blogId") String blogId);

        @FormUrlEncoded
        @POST("v2/comments/share")
        Observable<Object> shareComment(@Field("commentId") String commentId);
        //专栏，统一设置栏目权限
        @Headers(value = { "Content-Type:application/json;charset=UTF-8"})
        @PUT("v1/account/access")
        Observable<DataResult2> setAccountAccess(@Body JsonObject body);

        /**
         * Sets a JSON Content-Type header even though this GET sends no body.
         */
        @GET("v1/account/{userId}/access")
        @Headers(value = { "Content-Type:application/json;charset=UTF-8"})
        Observable<DataResult2> getAccountAccess(@Path("userId")String userId);


        @GET("v1/account")
        Observable<DataResult2<BlogAccountModel>> getUnitAccount(@Query("accountId") String accountId);


        @GET("v1/account/isfollow")
        Observable<DataResult2<Boolean>> isFollow(@Query("accountId") String accountId);
        //评论点赞
        @POST("v1/info/comment/praise")
        Observable<DataResult2> postCommentPraise(@Query("commentId") String commentId);
        //取消评论点赞
        @DELETE("v1/info/comment/praise")
        Observable<DataResult2> deleteCommentPraise(@Query("commentId") String commentId);

        /**
         * Reply praise mirrors comment praise: POST adds and DELETE removes on the same path,
         * keyed by commentId.
         */
        @POST("v1/info/comment/reply/praise")
        Observable<DataResult2> postReplyPraise(@Query("commentId") String commentId);

        @DELETE("v1/info/comment/reply/praise")
        Observable<DataResult2> deleteReplyPraise(@Query("commentId") String commentId);

        //设置评论标签
        @PUT("v1/info/comment/label")
        Observable<Object> setCcommentLabel(@Query("commentId") String commentId, @Query("labelIds") String labelIds);
        //点赞
        @FormUrlEncoded
        @POST("v1/info/praise")
        Observable<DataResult2<Object>> blogPraise(@Field("blogId") String blogId);
        //取消点赞
        @DELETE("v1/info/praise")
        Observable<DataResult2<Object>> blogCancelPraise(@Query("blogId") String blogId);
        //评论
        @Headers(value = { "Content-Type:application/json;charset=UTF-8"})
        @POST("v1/info/comment")
        Observable<DataResult2> comment(@Body JsonObject body);
        //删除评论
        @DELETE("v1/info/comment")
        Observable<DataResult2> deleteComment(@Query("commentId")String commentId);

        /**
         * Topic responses are declared as a DataResult2 nested inside another DataResult2. Pin and
         * unpin share the path v1/topic/top/{topicId}.
         */
        @DELETE("v1/topic/top/{topicId}")
        Observable<DataResult2<DataResult2>> cancelTopTopic(@Path("topicId") String topicId);

        @DELETE("v1/topic/{topicId}")
        Observable<DataResult2<DataResult2>> deleteTopic(@Path("topicId") String topicId);

        @POST("v1/topic/top/{topicId}")
        Observable<DataResult2<DataResult2>> topTopic(@Path("topicId") String topicId);

        /**
         * Top topics page by cursor, and a null keyword, cursor or limit is left out of the query.
         */
        @GET("v1/topic/list/top")
        Observable<DataResult2<Object>> getTopTopic(@Query("keyword") String keyword, @Query("cursor") Long cursor, @Query("limit") Integer limit);

        /**
         * startTime and endTime are primitive longs, so both are always sent; passing 0 still adds
         * them as 0.
         */
        @GET("v2/topic/list/newest")
        Observable<DataResult2<Object>> getNewestTopic(@Query("startTime") long startTime, @Query("endTime") long endTime, @Query("keyword") String keyword, @Query("cursor") Long cursor, @Query("limit") Integer limit);
        //评论内容不合适
        @FormUrlEncoded
        @POST("v2/comments/inform")
        Observable<Object> blogCommentInform(@Field("commentId") String commentId, @Field("reason") String reason);
        //信息不合适
        @FormUrlEncoded
        @POST("v1/info/inform")
        Observable<Object> blogInform(@Field("blogId") String blogId, @Field("reason") String reason);

        /**
         * Comment forwards use the v2 route and comment praises the v3 route. Both take an int
         * limit that is always sent and an optional cursor string.
         */
        @GET("v2/comments/{commentId}/forwards")
        Observable<Object> getCommentForwardList(@Path("commentId") String commentId,@Query("limit") int limit, @Query("cursor") String cursor);

        @GET("v3/comments/{commentId}/praises")
        Observable<Object> getCommentPraiseList(@Path("commentId") String commentId,@Query("limit") int limit, @Query("cursor") String cursor);
    }
}
