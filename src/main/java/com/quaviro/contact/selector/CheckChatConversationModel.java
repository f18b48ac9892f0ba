package com.quaviro.contact.selector;

import com.quaviro.sled.model.DChatConversationModel;

import java.io.Serializable;

/**
 * A recent conversation as a selector row: whether it is checked, and whether it is fixed
 * (selected from the start and not to be unchecked).
 */
public class CheckChatConversationModel implements Serializable {
    private static final long serialVersionUID = 1L;

    protected final DChatConversationModel chatConversationModel;
    protected boolean checked;
    protected boolean fix;

    public CheckChatConversationModel(DChatConversationModel chatConversationModel) {
        this.chatConversationModel = chatConversationModel;
    }

    public DChatConversationModel getChatConversationModel() { return chatConversationModel; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
    public boolean isFix() { return fix; }
    public void setFix(boolean fix) { this.fix = fix; }
}
