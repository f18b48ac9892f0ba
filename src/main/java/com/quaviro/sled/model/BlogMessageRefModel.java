/*
 * Records pairs of blog id and chat message id in the blog_message_ref table, so a blog shared by
 * the same message is counted once. isExists checks a pair and insert saves one without checking,
 * so the check has to come before the insert to keep each pair single.
 */
package com.quaviro.sled.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/** Which chat message of the blog account shared which blog, so it is counted once. */
@Table(name = "blog_message_ref")
public class BlogMessageRefModel extends Model {
    @Column(name = "blog_id")
    protected String blogId;
    @Column(name = "msg_id")
    protected String msgId;

    public static boolean isExists(String blogId, String msgId) {
        return new Select().from(BlogMessageRefModel.class)
                .where("blog_id=?", blogId).and("msg_id=?", msgId).exists();
    }

    public static void insert(String blogId, String msgId) {
        BlogMessageRefModel model = new BlogMessageRefModel();
        model.blogId = blogId;
        model.msgId = msgId;
        model.save();
    }
}
