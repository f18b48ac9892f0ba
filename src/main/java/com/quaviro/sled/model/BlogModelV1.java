/*
 * Holds one microblog post as plain serializable data: the poster's id, name and numeric type, the
 * text, an action parameter string, attached resources and comments. The comment element type is
 * left to the caller through T, so one class serves different comment shapes. A forwarded post
 * carries the quoted post or comment in blogInfo, a BaseBlogModel that may hold a BlogLocation.
 * Most post fields have only getters, while blogInfo, the location class and some BaseBlogModel
 * fields also have setters.
 */
package com.quaviro.sled.model;

import java.io.Serializable;
import java.util.List;

/**
 * A microblog post as the blog service returns it: who posted it (account id, name and type),
 * its text, attached resources and the action its source opens, with its comments of type T.
 */
public class BlogModelV1<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private String blogId;
    private String content;
    private String accountId;
    private String accountName;
    /**
     * A numeric kind of poster; this class defines no named values for it.
     */
    private int accountType;
    private String actionParams;
    /**
     * getResourceList returns this list itself, so changes made through it show in this post.
     */
    private List<BlogResourceModel> resourceList;
    /**
     * Element type is chosen by the caller through T; getCommentList hands out this same list, not
     * a copy.
     */
    private List<T> commentList;
    private BaseBlogModel blogInfo;

    /**
     * Where a post was written.
     */
    public static class BlogLocation implements Serializable {
        private static final long serialVersionUID = 1L;

        private String addr;
        /**
         * Latitude and longitude are kept as text, so callers must parse them before using them as
         * numbers.
         */
        private String latitude;
        private String longitude;

        public String getAddr() { return addr; }
        public void setAddr(String addr) { this.addr = addr; }
        public String getLatitude() { return latitude; }
        public void setLatitude(String latitude) { this.latitude = latitude; }
        public String getLongitude() { return longitude; }
        public void setLongitude(String longitude) { this.longitude = longitude; }
    }

    /**
     * The quoted post or comment of a forward: whose it is, its text and the ids that lead to it.
     */
    public static class BaseBlogModel implements Serializable {
        private static final long serialVersionUID = 1L;

        private String blogId;
        private String commentId;
        private String replyId;
        private String accountId;
        private String accountName;
        private int accountType;
        private String content;
        /**
         * Only the quoted item carries a location; the outer post has no location field of its
         * own.
         */
        private BlogLocation location;

        public String getAccountId() {
            return accountId;
        }

        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }

        public void setAccountName(String accountName) {
            this.accountName = accountName;
        }

        public int getAccountType() {
            return accountType;
        }

        public void setAccountType(int accountType) {
            this.accountType = accountType;
        }

        public BlogLocation getLocation() {
            return location;
        }

        public void setLocation(BlogLocation location) {
            this.location = location;
        }

        public String getBlogId() {
            return blogId;
        }

        public String getCommentId() {
            return commentId;
        }

        public String getReplyId() {
            return replyId;
        }

        public String getAccountName() {
            return accountName;
        }

        public String getContent() {
            return content;
        }
    }

    public String getBlogId() {
        return blogId;
    }

    public String getContent() {
        return content;
    }

    public BaseBlogModel getBlogInfo() {
        return blogInfo;
    }

    public void setBlogInfo(BaseBlogModel blogInfo) {
        this.blogInfo = blogInfo;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public int getAccountType() {
        return accountType;
    }

    public String getActionParams() {
        return actionParams;
    }

    /**
     * Returns the stored reference, so a caller that edits the list edits this post's resources.
     */
    public List<BlogResourceModel> getResourceList() {
        return resourceList;
    }

    public List<T> getCommentList() {
        return commentList;
    }
}
