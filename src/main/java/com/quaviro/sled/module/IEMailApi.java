/*
 * Defines email functions: opening mailbox and compose screens, checking for unseen mail, stopping
 * background services and building a notification MessageModel.
 */
package com.quaviro.sled.module;

import android.content.Context;

import com.quaviro.sled.model.EmailCcModel;
import com.quaviro.sled.model.EmailToModel;
import com.quaviro.sled.model.MessageModel;

import java.util.ArrayList;

public interface IEMailApi {
    void sendEMail(Context context);
    
    void startEMail(Context context);
    
    void startEMail(Context context, String uid);
    /**
     * 跳转RM广智邮箱
     * @param context
     */
    void startGzEMail(Context context);
    
    /**
     * This no-argument form returns a count, while the Context overload below returns nothing.
     */
    int checkUnseenEMail();
    
    void startEMailSendActivity(Context context, String subject, String htmlText,
            ArrayList<EmailToModel> mailTo, ArrayList<EmailCcModel> mailCc);
    
    
    void checkUnseenEMail(Context context);

    void checkAndTryNoticeNewEmail(Context context);
    
    void stopLinkService(Context context);
    
    void stopEmailService();
    
    /**
     * 创建邮箱消息对象
     */
    MessageModel createEmailNotifyMessage();

    int getUnreadMessageCount();
}
