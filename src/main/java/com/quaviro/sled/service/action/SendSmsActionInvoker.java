/*
 * Sends an SMS to the address in the params. With isSilent "1" it sends in the background through
 * SmsManager and toasts the success or failure hint. Otherwise it opens the messaging app's
 * compose screen pre-filled with the content, leaving the send to the user.
 */
package com.quaviro.sled.service.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.quaviro.sled.CMBaseApplication;

import java.util.List;

/**
 * 发送短信到手机
 */
public class SendSmsActionInvoker extends BaseActionInvoker {

	public SendSmsActionInvoker(Context context) {
		super(context);
	}

	@Override
	public void invoke() throws Throwable {
		boolean isSilent = "1".equals(params.getProperty("isSilent"));
		String successHint = params.getProperty("successHint");
		String failHint = params.getProperty("failHint");
		String address = params.getProperty("address"); //收件人号码
		String content = params.getProperty("content"); //短信内容
		
		if(isSilent) {
			try {
				SmsManager sms = SmsManager.getDefault();
				// divideMessage splits long text into parts that fit one SMS, each sent as its own
				// message with no sent or delivery intents. The success toast only means no
				// exception was thrown.
				List<String> texts = sms.divideMessage(content);   
			    for (String text : texts) {    
			    	sms.sendTextMessage(address, null, text, null, null);    
			    }     
			    
			    CMBaseApplication.Instance.postToast(successHint, Toast.LENGTH_LONG);
			} catch (Exception e) {
				e.printStackTrace();
				//短信发送失败 
				CMBaseApplication.Instance.postToast(failHint, Toast.LENGTH_LONG);
			}
		} else {
			// The smsto: URI fills the recipient and sms_body the text for the ACTION_SENDTO
			// screen, which shows no hints.
			Uri uri = Uri.parse("smsto:" + address);    
		    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);    
		    intent.putExtra("sms_body", content);    
			context.startActivity(intent);
		}
	}
}
