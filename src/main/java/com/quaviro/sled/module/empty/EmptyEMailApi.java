/*
 * Implements IEMailApi so that its one working feature is composing a mail in an external app.
 * startEMailSendActivity copies the recipient and cc addresses, subject and body into an
 * ACTION_SEND intent, then shows it in a chooser. Apart from the resource-based module name, the
 * other methods have empty bodies or return fixed values, and no state is kept.
 */
package com.quaviro.sled.module.empty;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.model.EmailCcModel;
import com.quaviro.sled.model.EmailToModel;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.module.IEMailApi;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;

public class EmptyEMailApi extends EmptyApi implements IEMailApi {

    @Override
    public String getModuleName() {
        return UITools.getLocaleTextResource(R.string.mail);
    }

    @Override
    public void startEMail(Context context) {

    }

    @Override
    public void startGzEMail(Context context) {

    }

    @Override
    public int checkUnseenEMail() {
        return 0;
    }

    @Override
    public void startEMail(Context context, String folderId) {

    }

    @Override
    public void sendEMail(Context context) {

    }

    @Override
    public void startEMailSendActivity(Context context, String subject, String content, ArrayList<EmailToModel> tos, ArrayList<EmailCcModel> ccs) {
        // Any Throwable raised while building or starting the chooser is caught, printed and
        // reported with the app_open_fail toast, so the caller never sees an exception.
        try{
            Intent mail = new Intent(Intent.ACTION_SEND);
            // A null list adds no EXTRA_EMAIL, while an empty list adds an empty array. Two
            // recipients have their addresses copied in order into a two-element array.
            if(tos != null){
                String[] arrTos = new String[tos.size()];
                for (int i = 0, len = tos.size(); i < len; i++) {
                    arrTos[i] = tos.get(i).getAddress();
                }
                mail.putExtra(Intent.EXTRA_EMAIL, arrTos);
            }
            // Cc addresses are copied the same way, so a list of three fills a three-element
            // arrCcs placed under EXTRA_CC.
            if(ccs != null){
                String[] arrCcs = new String[ccs.size()];
                for (int i = 0, len = ccs.size(); i < len; i++) {
                    arrCcs[i] = ccs.get(i).getAddress();
                }
                mail.putExtra(Intent.EXTRA_CC, arrCcs);
            }
            mail.putExtra(Intent.EXTRA_SUBJECT, subject);
            mail.putExtra(Intent.EXTRA_TEXT, content);
            // The message/rfc822 type offers the chooser only apps that handle mail messages.
            mail.setType("message/rfc822");
            // The chooser makes the user pick an app each time, under the localized
            // select_email_client title.
            Intent chooser = Intent.createChooser(mail,UITools.getLocaleTextResource(R.string.select_email_client));
            context.startActivity(chooser);
        }catch (Throwable e){
            e.printStackTrace();
            BaseApplication.Instance.postToast(R.string.app_open_fail, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void checkUnseenEMail(Context context) {

    }

    @Override
    public void checkAndTryNoticeNewEmail(Context context) {

    }

    @Override
    public void stopEmailService() {

    }

    /**
     * Returns -1, while checkUnseenEMail() returns 0, so a check for exactly zero unread mail
     * gives different answers for the two.
     */
    @Override
    public int getUnreadMessageCount() {
        return -1;
    }

    @Override
    public void stopLinkService(Context context) {

    }

    @Override
    public MessageModel createEmailNotifyMessage() {
        return null;
    }
}
