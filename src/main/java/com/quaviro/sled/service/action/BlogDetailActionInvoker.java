/*
 * Opens microblog screens. Any action name other than BlogMessage lists the blogs named in
 * blogIds. BlogMessage picks a reply, comment or blog detail screen from the ids that are present,
 * then starts it with the blog id and the optional msgType.
 */
package com.quaviro.sled.service.action;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quaviro.sled.module.ModuleApiManager;

/**
 * 微博消息详情
 *
 */
public class BlogDetailActionInvoker extends BaseActionInvoker {

	public BlogDetailActionInvoker(Context context) {
		super(context);
	}

	@Override
	public void invoke() throws Throwable {
		// Every name other than BlogMessage, which here means HotBlogRecommend, goes to the list
		// view.
		if ("BlogMessage".equals(actionName)) { // 博客信息操作
			handleBlogMessage();
		} else {
			handleHotBlogRecommend();
		}
	}

	/**
	 * Failures while opening the list are printed and not rethrown.
	 */
	private void handleHotBlogRecommend() {
		try {
			String blogIds = params.getProperty("blogIds");
			ModuleApiManager.getMicroblogApi().startBlogListDetail(context, blogIds);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleBlogMessage() {
		String blogId = params.getProperty("blogId");
		String msgType = params.getProperty("msgType");
		String snsId = null;
		String srcCommentId = null;
		if (params.containsKey("commentId")) // 评论id
			snsId = params.getProperty("commentId");
		if (params.containsKey("srcCommentId")) // 原评论id
			srcCommentId = params.getProperty("srcCommentId");
		Intent intent = null;
		// This is the most specific case. With commentId, blogId and srcCommentId all set,
		// srcCommentId becomes the comment and commentId the reply. Without srcCommentId,
		// commentId is the comment itself. With only blogId, the plain blog detail opens, and
		// without blogId nothing happens.
		if (!TextUtils.isEmpty(snsId) && !TextUtils.isEmpty(blogId) && !TextUtils.isEmpty(srcCommentId)) {
			intent = ModuleApiManager.getMicroblogApi().getBlogCommentDetailIntent(context);
			intent.putExtra("intent_comment_id", srcCommentId);
			intent.putExtra("intent_reply_id", snsId);
		} else if (!TextUtils.isEmpty(snsId) && !TextUtils.isEmpty(blogId)) {
			intent = ModuleApiManager.getMicroblogApi().getBlogCommentDetailIntent(context);
			intent.putExtra("intent_comment_id", snsId);
		} else if (!TextUtils.isEmpty(blogId)) {
			intent = ModuleApiManager.getMicroblogApi().getBlogDetailIntent(context);
		} else {
			return;
		}
		intent.putExtra("intent_blog_id", blogId);
		intent.putExtra("intent_from_share", true);
		if(!TextUtils.isEmpty(msgType)){
			intent.putExtra("msgType", msgType);
		}
		context.startActivity(intent);
	}

}
