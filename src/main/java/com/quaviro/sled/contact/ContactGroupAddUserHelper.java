/*
 * Adds members to an existing group through the shared multi-select contact picker. The caller
 * must call setGroup, and may call setTitle and setOnListener, before start. start records the
 * current member ids and count, then opens the picker with those members preselected and the
 * caller excluded. The picker calls back into maxPass before each check and into tryAddUser on
 * confirm. tryAddUser either files a join request, when the caller is not an admin or owner and
 * joinMode is 1, or updates the group on an io thread and finishes the picker.
 */
package com.quaviro.sled.contact;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.ContactServiceApi;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DGroupUserRelationModel;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.reflect.Reflector;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ProgressDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ContactGroupAddUserHelper{
    protected DGroupModel groupModel;
    protected LoginInfo loginInfo;
    protected String title;
    protected BaseActivity activity;
    /**
     * Member count taken in start, used by maxPass as the group's current size.
     */
    protected int userCount;
    /**
     * Ids of the members at the time start ran; they are shown as fixed selections and are
     * filtered out of the ids sent by tryAddUser.
     */
    protected ArrayList<String> rawIdList;
    protected Listener listener;

    public interface Listener{
        void onSuccess();
    }

    public ContactGroupAddUserHelper(BaseActivity activity){
        this.loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
        this.activity = activity;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setGroup(DGroupModel groupModel){
        this.groupModel = groupModel;
    }

    public void setOnListener(Listener listener){
        this.listener = listener;
    }

    public void start(){
        // The current user is excluded from the picker so they cannot pick themselves.
        ArrayList<String> userIgnoreList=new ArrayList<String>();
        userIgnoreList.add(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
        rawIdList=new ArrayList<String>();
        // groupModel must already be set, otherwise this loop throws a NullPointerException.
        for (DGroupUserRelationModel relation : groupModel.getUsers()) {
            rawIdList.add(relation.getUserId());
        }
        this.userCount = rawIdList.size();
        IContactApi.SelectorParamContext paramContext=new IContactApi.SelectorParamContext();
        paramContext.setTitle(title == null ? UITools.getLocaleTextResource(R.string.add_group_member) : title);
        paramContext.setUserIgnoreList(userIgnoreList);
        paramContext.setCheckVisible(false);
        paramContext.setUserFixSelectedList(rawIdList);
        paramContext.setDataType(1);
        paramContext.setSearchScope(1);
        final Intent intent=ModuleApiManager.getContactApi().makeContact2MulitSelectorIntent(activity, paramContext, new IContactApi.OnMulitSelectedListener() {

            @Override
            public boolean onSelectBefore(int selectCount, Object model) {
                // Reads the private "isChecked" state by reflection. Only an unchecked entry, one
                // about to be checked, is tested against the size limit, and the result is true
                // exactly when maxPass fails. An entry already checked always gets false.
                if(Reflector.get(model, "isChecked").equals(false)){
                    return !maxPass(selectCount);
                }
                else{
                    return false;
                }
            }

            @Override
            public boolean onSelected(final Activity selectorActivity, IContactApi.MulitSelectedResultContext resultContext) {
                tryAddUser(selectorActivity, resultContext);
                return true;
            }
        });
        activity.startActivity(intent);
    }

    protected boolean maxPass(int selectCount){
        // A max of zero or less means no limit. Example: max 10, 8 current members and selectCount
        // 2 gives 8 + 2 + 1 = 11 > 10, so a toast shows and false is returned. With selectCount 1
        // the total is 10 and the check passes.
        if(groupModel.getMaxMemberCount()>0&&(userCount/*群组现有成员*/+selectCount/*想选人数*/+1 > groupModel.getMaxMemberCount())){
            Toast.makeText(activity, StringUtil.format(UITools.getLocaleTextResource(R.string.maximum_number_of_groups), ""+groupModel.getMaxMemberCount()), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    protected void tryAddUser(final Activity selectorActivity, IContactApi.MulitSelectedResultContext resultContext){
        try{
            final List<SelectorModel> selectedList=resultContext.getUserList();
            // An empty confirmation only shows a toast and leaves the picker open.
            if(selectedList.size()==0){
                Toast.makeText(selectorActivity, UITools.getLocaleTextResource(R.string.contact_group_create_please_select), Toast.LENGTH_LONG).show();
                return;
            }
            final List<String> addIdList=new ArrayList<>();
            // Only ids not already in the group are sent. If every selected id is already a
            // member, addIdList is empty and the request below still goes out.
            for(SelectorModel user : selectedList){
                if(!rawIdList.contains(user.getId()))
                    addIdList.add(user.getId());
            }
            final String userId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
            // Ordinary members of a group with joinMode 1 cannot add users directly. The ids go
            // into a join application, the picker closes from its callback, and the listener is
            // not notified on this path.
            if(!groupModel.isAdmin(userId) && !groupModel.isOwner(userId) && groupModel.getJoinMode() == 1){
                ContactServiceApi.applyJoinGroup(selectorActivity, groupModel.getGroupId(), UITools.getLocaleTextResource(R.string.invite_members_into_the_group_can_describe_the_reason), "", 1, addIdList, new Method.Action() {
                    @Override
                    public void invoke() {
                        selectorActivity.setResult(Activity.RESULT_OK);
                        selectorActivity.finish();
                    }
                });

                return;
            }
            final ProgressDialog progressDialog = new ProgressDialog(selectorActivity);
            progressDialog.setMessage(UITools.getLocaleTextResource(R.string.data_posting));
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The update runs inside the emitter so that failures reach onError. Once onError has
            // fired, the later onComplete is ignored because the emitter is already terminated.
            Observable<Boolean> observable = Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                    try {
                        ModuleApiManager.getContactApi().updateGroup(groupModel.getGroupId(), addIdList, null);
                        emitter.onNext(true);
                    }catch (Throwable ex){
                        ex.printStackTrace();
                        emitter.onError(ex);
                    }
                    emitter.onComplete();
                }
            });
            if (observable == null)
                return;
            // The network work runs on the io scheduler, and results come back on the main thread,
            // where the dialog is updated.
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Boolean aBoolean) {

                            // After the success message, the picker is closed with RESULT_OK
                            // before the optional listener runs.
                            progressDialog.success(UITools.getLocaleTextResource(R.string.submit_success), new Method.Action() {
                                @Override
                                public void invoke() {
                                    selectorActivity.setResult(Activity.RESULT_OK);
                                    selectorActivity.finish();
                                    if(listener != null)
                                        listener.onSuccess();
                                }
                            });
                        }
                        @Override
                        public void onError(final Throwable e) {
                            selectorActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Shows the exception's formatted message, falling back to the
                                    // localized failure text, and leaves the picker open.
                                    progressDialog.error(CustomException.formatMessage(e, UITools.getLocaleTextResource(R.string.submit_fail) + "!"), null);
                                }
                            });

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }catch(Exception ex){
            // Any synchronous failure, such as a null selection list, is only logged, so the
            // picker stays on screen.
            ex.printStackTrace();
        }
    }
}
