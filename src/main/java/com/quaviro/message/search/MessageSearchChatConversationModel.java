/*
 * Plain holder of one conversation hit. The view holder reads every field: type, id and name for
 * the avatar and for the in-conversation search it opens, and count for the match line.
 */
package com.quaviro.message.search;

/** A conversation in the search results, with how many of its messages match. */
public class MessageSearchChatConversationModel {
    protected int talkWithType;
    protected String talkWithId;
    protected String talkWithName;
    /**
     * A long that is handed straight to StringUtil.format with the related-message-count text.
     */
    protected long count;

    public int getTalkWithType() { return talkWithType; }
    public void setTalkWithType(int talkWithType) { this.talkWithType = talkWithType; }
    public String getTalkWithId() { return talkWithId; }
    public void setTalkWithId(String talkWithId) { this.talkWithId = talkWithId; }
    public String getTalkWithName() { return talkWithName; }
    public void setTalkWithName(String talkWithName) { this.talkWithName = talkWithName; }
    public long getCount() { return count; }
    public void setCount(long count) { this.count = count; }
}
