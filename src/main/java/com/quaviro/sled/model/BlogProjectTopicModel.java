/*
 * Serializable topic record whose annotated fields map to columns of the ActiveAndroid table
 * Topic, with topicId marked as the key. Instances compare and hash by title alone, so two topics
 * with different ids but the same title are equal and collapse into one entry in hash-based
 * collections.
 */
package com.quaviro.sled.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Key;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * 话题项目相关model
 */
@Table(name = "Topic")
public class BlogProjectTopicModel implements Serializable{
    /**
     * topicId is the record key, but equals and hashCode never look at it.
     */
    @Key
    @Column(name = "topicId")
    protected String topicId;
    @Column(name = "authorId")
    protected String authorId;
    @Column(name = "title")
    protected String title;
    @Column(name = "topicStartTime")
    protected Date topicStartTime;
    /**
     * The count and the update time are held as strings, not as numbers or dates.
     */
    @Column(name = "totalCount")
    protected String totalCount;
    @Column(name = "lastUpdateTime")
    protected String lastUpdateTime;
    @Column(name = "topicType")
    protected String topicType;
    @Column(name = "typeId")
    protected String typeId;
    @Column(name = "topicDescription")
    protected String topicDescription;
    /**
     * This field carries no column annotation, so it is not mapped to the table. It starts as an
     * empty list, and the setter replaces the reference exactly as given, null included.
     */
    protected ArrayList<String> blogAccount = new ArrayList<>();
    @Column(name = "accountType")
    protected String accountType;
    @Column(name = "accountInstanceId")
    protected String accountInstanceId;

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public ArrayList<String> getBlogAccount() {
        return blogAccount;
    }

    public void setBlogAccount(ArrayList<String> blogAccount) {
        this.blogAccount = blogAccount;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getTopicStartTime() {
        return topicStartTime;
    }

    public void setTopicStartTime(Date topicStartTime) {
        this.topicStartTime = topicStartTime;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getTopicType() {
        return topicType;
    }

    public void setTopicType(String topicType) {
        this.topicType = topicType;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTopicDescription() {
        return topicDescription;
    }

    public void setTopicDescription(String topicDescription) {
        this.topicDescription = topicDescription;
    }

    public String getAccountInstanceId() {
          return accountInstanceId;
    }

    public void setAccountInstanceId(String accountInstanceId) {
          this.accountInstanceId = accountInstanceId;
    }

    /**
     * Equality rests on title alone. The receiver's title is dereferenced directly, so it must be
     * non-null when this runs.
     */
    @Override
    public boolean equals(Object o) {
        if(this == o)
            return true;
        if(o == null || getClass() != o.getClass())
            return false ;
        BlogProjectTopicModel that = (BlogProjectTopicModel) o;
        if (title.equals(that.title))
            return true ;
        return false ;
    }

    /**
     * Matches equals by hashing only title; a null title hashes to 0.
     */
    @Override
    public int hashCode() {
        return title == null ? 0 : title.hashCode();
    }
}
