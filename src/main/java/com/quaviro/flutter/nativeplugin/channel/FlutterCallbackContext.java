/*
 * Adapts plugin callbacks to a channel MessageResult. Each success or error reply is delivered on
 * the looper thread of the given handler: it runs inline when the caller is already on that
 * thread, and is posted otherwise.
 */
package com.quaviro.flutter.nativeplugin.channel;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quaviro.nativeplugin.channel.ICallbackContext;

import fleamarket.taobao.com.xservicekit.handler.MessageResult;

public class FlutterCallbackContext implements ICallbackContext {
    protected MessageResult messageResult;
    protected Handler handler;
    public FlutterCallbackContext(MessageResult messageResult, Handler handler){
        this.messageResult = messageResult;
        this.handler = handler;
    }
    @Override
    public void success(){
        runOnHandler(()->{
            messageResult.success(null);
        });
    }
    @Override
    public void success(Object result) {
        runOnHandler(()->{
            messageResult.success(result);
        });
    }
    @Override
    public void error() {
        runOnHandler(()->{
            messageResult.error(null,null,null);
        });
    }
    @Override
    public void error(Object result) {
        // The stack is captured here, before any post, so it shows the code that reported the
        // error rather than the handler's message loop.
        String errorStack = Log.getStackTraceString(new Throwable());
        runOnHandler(()->{
            String errorMsg = result ==null?null:result.toString();
            // The message is the result's toString, or null when the result is null, and the error
            // code is an empty string.
            messageResult.error("",errorMsg,errorStack);
        });
    }

    protected void runOnHandler(Runnable runnable){
        // Comparing loopers avoids a needless post, so a reply made from the handler's own thread
        // is sent before this method returns.
        if(handler.getLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }


}
