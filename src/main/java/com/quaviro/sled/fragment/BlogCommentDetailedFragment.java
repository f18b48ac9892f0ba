/*
 * Reuses the blog post screen for a single comment: the comment becomes the header item and its
 * replies become the list rows, through the two load hooks of BlogDetailed2Fragment.
 */
package com.quaviro.sled.fragment;

import com.quaviro.sled.http.BlogServiceV1;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.BlogCommentV2Model;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.List;

/**
 * A comment ("intent_comment_id") of a blog post with its replies below it.
 */
public class BlogCommentDetailedFragment extends BlogDetailed2Fragment {

    protected String commentId;

    @Override
    protected void initViews() {
        // Must be read before super.initViews, because that call ends in load(), which at once
        // calls loadHead and loadChildren, and both use commentId.
        commentId = getIntent().getStringExtra("intent_comment_id");
        super.initViews();
    }

    @Override
    protected Observable<JsonObject> loadHead() {
        return BlogServiceV1.Instance.getCommentDetail(commentId, 0, 0, 0).map(new Function<DataResult2<BlogCommentV2Model>, JsonObject>() {
            @Override
            public JsonObject apply(DataResult2<BlogCommentV2Model> result) throws Exception {
                return toJsonObject(checked(result).getData());
            }
        });
    }

    @Override
    protected Observable<List<JsonObject>> loadChildren() {
        // Reads at most CHILD_LIMIT (50) replies, in the same form as the post's comment list, so
        // the same row views show them.
        return BlogServiceV1.Instance.getReplyList(commentId, null, CHILD_LIMIT).map(new Function<DataResult2<List<Object>>, List<JsonObject>>() {
            @Override
            public List<JsonObject> apply(DataResult2<List<Object>> result) throws Exception {
                return toJsonObjects(checked(result).getData());
            }
        });
    }
}
