/*
 * Message details read from the extras of a clicked notification's intent: message id, plus
 * company, id, name and type of sender and receiver. fromIntent fills a new instance, and the
 * getters return the stored values.
 */
package com.quaviro.push;

import android.content.Intent;

/**
 * What a clicked notification carries about its message: id, sender and receiver.
 */
public class ReceivePushParams {
    protected String msgId;
    protected String fromCompany;
    protected String fromId;
    protected String fromName;
    protected int fromType;
    protected String toCompany;
    protected String toId;
    protected String toName;
    protected int toType;

    public static ReceivePushParams fromIntent(Intent intent) {
        ReceivePushParams params = new ReceivePushParams();
        // A missing string extra leaves its field null.
        params.msgId = intent.getStringExtra("msgId");
        params.fromCompany = intent.getStringExtra("fromCompany");
        params.fromId = intent.getStringExtra("fromId");
        params.fromName = intent.getStringExtra("fromName");
        // A missing int extra leaves its type 0.
        params.fromType = intent.getIntExtra("fromType", 0);
        params.toCompany = intent.getStringExtra("toCompany");
        params.toId = intent.getStringExtra("toId");
        params.toName = intent.getStringExtra("toName");
        params.toType = intent.getIntExtra("toType", 0);
        return params;
    }

    public String getMsgId() { return msgId; }

    public String getFromCompany() { return fromCompany; }

    public String getFromId() { return fromId; }

    public String getFromName() { return fromName; }

    public int getFromType() { return fromType; }

    public String getToCompany() { return toCompany; }

    public String getToId() { return toId; }

    public String getToName() { return toName; }

    public int getToType() { return toType; }
}
