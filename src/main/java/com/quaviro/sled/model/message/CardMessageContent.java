/*
 * Holds a card message whose content string is a JSON object of card type, id and name. GsonFill
 * fills the @Expose fields from it, and the expose-only Gson writes them back. The brief shown for
 * the message is a bracketed label for the kind of card, followed by the name.
 */
package com.quaviro.sled.model.message;

import com.google.gson.annotations.Expose;
import com.google.gson.extension.GsonFactory;
import com.google.gson.extension.GsonFill;
import com.quaviro.sled.common.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.util.UITools;

/**
 * 名片消息 (type 19): the card of a user (card type 1), group (2), organisation (4) or account (5).
 */
public class CardMessageContent extends MessageContent {
    @Expose
    protected int cardType;
    @Expose
    protected String cardId;
    @Expose
    protected String cardName;

    public CardMessageContent() {
    }

    public CardMessageContent(DMessageModel msgEntity) {
        super(msgEntity);
    }

    @Override
    public void parseContentString(String content) {
        GsonFill.fill(GsonFactory.createGsonBuilderWithExpose(), content, this);
    }

    @Override
    public String toContentString() {
        return GsonFactory.getExposeGson().toJson(this);
    }

    @Override
    public String getBrief() {
        // Example: a group card (type 2) named Sales gives "[" + the group card label + "]Sales".
        // A null name leaves only the bracketed label.
        return "[" + getTypeBrief() + "]" + (cardName == null ? "" : cardName);
    }

    /** What kind of card it is. */
    public String getTypeBrief() {
        // Only 2, 4 and 5 have labels of their own. 1 and every other value fall to the personal
        // label, including the 0 that a content string without cardType leaves.
        switch (cardType) {
            case 2:
                return UITools.getLocaleTextResource(R.string.group_card);
            case 4:
                return UITools.getLocaleTextResource(R.string.organization_card);
            case 5:
                return UITools.getLocaleTextResource(R.string.account_card);
            default:
                return UITools.getLocaleTextResource(R.string.personal_card);
        }
    }

    public int getCardType() { return cardType; }
    public void setCardType(int cardType) { this.cardType = cardType; }
    public String getCardId() { return cardId; }
    public void setCardId(String cardId) { this.cardId = cardId; }
    public String getCardName() { return cardName; }
    public void setCardName(String cardName) { this.cardName = cardName; }
}
