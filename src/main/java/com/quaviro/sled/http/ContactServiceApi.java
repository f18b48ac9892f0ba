/*
 * Wraps contact-related network calls for the UI: fetching users by id, searching users online,
 * and submitting a group join or member-invite request from an input dialog. Each method
 * subscribes to an Observable from ContactService, ContactServiceUamApi or UamApiService and turns
 * its outcome into caller callbacks, toasts or progress-dialog states. getUsersByIds and
 * applyJoinGroup run the request on the io scheduler and deliver results on the Android main
 * thread. syncSearchUsersOnline adds no scheduler operators, so its callbacks run wherever the
 * search Observable emits. None of the methods keeps the Disposable, so a request cannot be
 * cancelled from here.
 */
package com.quaviro.sled.http;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CommonDialog2;
import com.quaviro.sled.view.ProgressDialog;
import com.quaviro.sled.view.ViewUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Holds only static methods and keeps no state of its own.
 */
public class ContactServiceApi
{
    /**
     *  获取用户信息
     * @param userIds
     * @param action1
     * @param errorAction
     */
    public static void getUsersByIds(List<String> userIds, Method.Action1<List<DUserModel>> action1, Method.Action1<String> errorAction) {

        // Every result list from ContactService is passed to action1 on the main thread. Any
        // error, whatever its cause, is reported as the generic network-problem text, through
        // errorAction if one is given, otherwise as a short toast.
        ContactService.getUsersByIds(userIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<DUserModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(List<DUserModel> dUserModels) {
                        LogPrint.debug("onNext","dUserModels:"+dUserModels);
                       if(action1!=null) action1.invoke(dUserModels);

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogPrint.debug("onError","e:"+e);

                        if (errorAction != null)
                            errorAction.invoke(UITools.getLocaleTextResource(R.string.problem_with_network_please_check_and_retry));
                        else
                            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.problem_with_network_please_check_and_retry), Toast.LENGTH_SHORT);

                    }

                    @Override
                    public void onComplete() {

                        LogPrint.debug("getUsersByIds","onCompleted");
                    }
                });



    }



    /**
     * Searches users by query q with paging (page, rows) and passes scoupe through unchanged. The
     * network check comes first, so when offline, failCallback gets the network_unavailable text
     * and no request is made.
     */
    public static void syncSearchUsersOnline(String q, int page,int rows,int scoupe, Method.Action1<List<DUserModel>> succeeCallback, Method.Action1<String> failCallback) {


        if(!NetworkUtil.checkNetwork(BaseApplication.Instance)){
            if (failCallback != null) failCallback.invoke(UITools.getLocaleTextResource(R.string.network_unavailable));;
            return;
        }
        ContactService.Instance.searchUsers(q,page, rows, scoupe)
                .subscribe(new Observer<DataResult<List<DUserModel>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DataResult<List<DUserModel>> listDataResult) {

                        // Failure is reported in three ways. A null result or a thrown error gives
                        // the literal text "onError". An unsuccessful result (isS false) gives the
                        // server message from getM, falling back to "onError" when that is empty.
                        // Only a successful result reaches succeeCallback, with the payload from
                        // getR.
                        if(listDataResult==null){
                            if(failCallback!=null) failCallback.invoke("onError");
                            return;
                        }
                        if(!listDataResult.isS()){
                            if(failCallback!=null) failCallback.invoke(!TextUtils.isEmpty(listDataResult.getM()) ?listDataResult.getM():"onError");
                            return;
                        }

                        if(succeeCallback!=null) succeeCallback.invoke(listDataResult.getR());

                    }

                    @Override
                    public void onError(Throwable e) {

                        if(failCallback!=null) failCallback.invoke("onError");
                    }

                    @Override
                    public void onComplete() {

                    }
                });


    }

    /**
     * Shows an editable CommonDialog2 prefilled with defaultApplyMsg. On confirm, it posts either
     * a group join request (type 0) or, for any other type, a request to add invitUserIds, with
     * the typed text as the reason. A progress dialog shows the outcome, and onSuccdssCallback
     * runs only after a successful submission, through the success dialog's action.
     */
    public static void applyJoinGroup(Context context, String groupId, String message, String defaultApplyMsg, int type, List<String> invitUserIds, Method.Action onSuccdssCallback) {
        // Holder for the dialog's EditText. The click listener is built before the dialog exists,
        // so it reads the field through this holder, which is filled right after create().
        OObject<EditText> editText = new OObject<EditText>();
        CommonDialog2 dialog = new CommonDialog2.Builder(context)
                .isEdit(true)
                .setTitle(UITools.getLocaleTextResource(R.string.reminder))
                .setMessage(message)
                .setAutoDismissOnClick(false)
                .setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View view, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // The limit counts Java chars: a 26-character entry is rejected with a
                            // toast and the dialog stays open, while 25 characters are accepted.
                            int wordCount = 25;
                            String content = editText.get().getText().toString();
                            if (content.length() > wordCount) {
                                BaseApplication.Instance.postToast(UITools.getString(R.string.the_content_should_not_exceed__words, wordCount), Toast.LENGTH_SHORT);
                                return;
                            }

                            // The input dialog closes before the request starts. The
                            // non-cancelable progress dialog then covers the screen until the
                            // result arrives.
                            dialog.dismiss();
                            ProgressDialog progressDialog = new ProgressDialog(context);
                            progressDialog.setMessage(UITools.getLocaleTextResource(R.string.data_posting));
                            progressDialog.setCancelable(false);
                            progressDialog.show();

                            Observable<Boolean> observable;
                            // Both branches are mapped to Boolean so that a single observer
                            // handles either endpoint; success means DataResult2.isSuccess()
                            // returned true.
                            if(type==0) {
                                observable = ContactServiceUamApi.groupApply(groupId, content)
                                        .map(new Function<DataResult2<Object>, Boolean>() {
                                            @Override
                                            public Boolean apply(DataResult2<Object> dataResult2) throws Exception {
                                                return dataResult2.isSuccess();
                                            }
                                        });
                            } else {
                                // The invite request sends content and userIds as a JSON body;
                                // invitUserIds is read only on this branch.
                                JsonObject body = new JsonObject();
                                body.addProperty("content", content);
                                JsonArray userIdsArray = new JsonArray();
                                for (String userId : invitUserIds) {
                                    userIdsArray.add(userId);
                                }
                                body.add("userIds", userIdsArray);
                                observable = UamApiService.Instance.applyAddGroupMembers(groupId, body)
                                        .map(new Function<DataResult2<String>, Boolean>() {
                                            @Override
                                            public Boolean apply(DataResult2<String> dataResult2) throws Exception {
                                                return dataResult2.isSuccess();
                                            }
                                        });
                            }
                            observable.subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<Object>() {

                                        @Override
                                        public void onSubscribe(Disposable d) {
                                        }

                                        @Override
                                        public void onNext(Object aBoolean) {
                                            // Boolean.TRUE.equals treats anything but a true value
                                            // as a failure.
                                            if (!Boolean.TRUE.equals(aBoolean)) {
                                                progressDialog.error(UITools.getLocaleTextResource(R.string.submit_fail) + "!", null);
                                                return;
                                            }
                                            progressDialog.success(UITools.getLocaleTextResource(R.string.submit_success), new Method.Action() {
                                                @Override
                                                public void invoke() {
                                                    if(onSuccdssCallback != null)
                                                        onSuccdssCallback.invoke();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // The error text is built by
                                            // CustomException.formatMessage from the exception,
                                            // with the submit-failed text passed as the fallback
                                            // argument.
                                            progressDialog.error(CustomException.formatMessage(e, UITools.getLocaleTextResource(R.string.submit_fail) + "!"), null);
                                        }

                                        @Override
                                        public void onComplete() {
                                        }
                                    });
                        } else {
                            // Any button other than the positive one just closes the dialog
                            // without sending a request.
                            dialog.dismiss();
                        }
                    }
                })
                .create();
        // Must run after create() and before any click; the EditText with id edit_text is looked
        // up in the dialog's layout.
        editText.set((EditText) dialog.findViewById(R.id.edit_text));
        ViewUtil.insertText(editText.get(), defaultApplyMsg);
        dialog.show();
    }


}
