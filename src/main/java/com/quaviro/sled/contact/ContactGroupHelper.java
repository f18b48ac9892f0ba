/*
 * Creates groups, joins users to groups, and sends the group membership update request.
 * makeCreateGroupIntent builds a picker Intent, optionally preselecting users from a JSON
 * "userSelected" property, and hands it to a callback; confirming in that picker leads to the
 * Activity-based createGroup. Both createGroup overloads and joinGroup show a blocking
 * ProgressDialog, do their network work on a new Thread, and report through the dialog's success
 * or error. joinGroup and the other update paths funnel into the six-argument updateGroup, which
 * sends a PUT request and throws on failure.
 */
package com.quaviro.sled.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.content.ContentProvider;
import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.business.ContactBusiness;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.ContactServiceApi;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DGroupUserRelationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.reflect.Reflector;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactGroupHelper {
    public static void makeCreateGroupIntent(final Context context, Properties otherParams, final Method.Action1<Intent> action1){
        List<SelectorModel> userSelected = null;
        List<String> userIdsSelected = null;
        // "userSelected" is a JSON array. Object entries give both id and name, and any other
        // entry is read as a bare user id string.
        if(otherParams != null && otherParams.containsKey("userSelected")){
            try {
                JSONArray selectedUsers = new JSONArray(otherParams.getProperty("userSelected"));
                for(int i = 0; i < selectedUsers.length(); i++){
                    Object entry = selectedUsers.get(i);
                    if(entry instanceof JSONObject){
                        JSONObject user = (JSONObject) entry;
                        // Lists are created lazily, so null below means no entry of that kind was
                        // seen.
                        if(userSelected == null){
                            userSelected = new ArrayList<>();
                        }
                        userSelected.add(new SelectorModel(user.getString("userId"), user.getString("name"), DChatConversationModel.TALK_WITH_TYPE_PRIVATE));
                    }
                    else{
                        if(userIdsSelected == null){
                            userIdsSelected = new ArrayList<>();
                        }
                        userIdsSelected.add(selectedUsers.getString(i));
                    }
                }
            } catch (JSONException e) {
                // A malformed array is only logged. Entries parsed before the error are kept, and
                // if none were parsed, the picker opens with nothing preselected.
                e.printStackTrace();
            }
        }
        // Object entries take priority. For [{"userId":"a","name":"A"},"b"], only A is preselected
        // and "b" is dropped.
        if(userSelected != null){
            IContactApi.SelectorParamContext paramContext = createSelectorParamContext();
            paramContext.setUserSelectedList(userSelected);
            action1.invoke(makeIntent(paramContext, context));
        }
        else if(userIdsSelected != null && !userIdsSelected.isEmpty()){
            // Bare ids need a lookup for full user models, so on this path the Intent is delivered
            // later from the lookup callback. That is why every path returns through action1
            // instead of a return value.
            ContactServiceApi.getUsersByIds(userIdsSelected, new Method.Action1<List<DUserModel>>() {
                @Override
                public void invoke(List<DUserModel> models) {
                    IContactApi.SelectorParamContext paramContext = createSelectorParamContext();
                    paramContext.setUserModelSelectedList(models);
                    action1.invoke(makeIntent(paramContext, context));
                }
            }, null);
        }
        else{
            IContactApi.SelectorParamContext paramContext = createSelectorParamContext();
            action1.invoke(makeIntent(paramContext, context));
        }
    }

    private static IContactApi.SelectorParamContext createSelectorParamContext(){
        IContactApi.SelectorParamContext paramContext = new IContactApi.SelectorParamContext();
        paramContext.setTitle(UITools.getLocaleTextResource(R.string.create_group));
        paramContext.setDataType(1);
        return paramContext;
    }

    private static Intent makeIntent(IContactApi.SelectorParamContext paramContext, final Context context){
        ArrayList<String> userIgnoreList=new ArrayList<>();
        // This call excludes the login id, while the other helpers exclude the user id.
        userIgnoreList.add(ModuleApiManager.getAuthApi().getLoginInfo().getLoginId());
        return ModuleApiManager.getContactApi().makeContact2MulitSelectorIntent(context, paramContext, new IContactApi.OnMulitSelectedListener() {

            @Override
            public boolean onSelectBefore(int selectCount, Object model) {
                // Same rule as in the add-member helper: only an entry about to be checked is
                // tested, and true means the limit would be exceeded.
                if(Reflector.get(model, "isChecked").equals(false)){
                    return !maxPass(context, selectCount);
                }
                else{
                    return false;
                }
            }

            @Override
            public boolean onSelected(Activity selectorActivity, IContactApi.MulitSelectedResultContext resultContext) {
                createGroup(selectorActivity, resultContext);
                return true;
            }
        });
    }

    protected static void createGroup(final Activity selectorActivity, IContactApi.MulitSelectedResultContext resultContext){
        try{
            DUserModel loginUserModel = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
            final ArrayList<SelectorModel> selectedList=resultContext.getUserList();
            // Removes any entry equal to the login user's model, so the empty check counts only
            // other people. It is put back at the front below. Example: [me, B] becomes [B], which
            // passes, then [me, B] again. A selection of just [me] becomes empty and only shows
            // the toast.
            selectedList.remove(new SelectorModel(loginUserModel));//for add himself when create group
            if(selectedList.size()==0){
                Toast.makeText(selectorActivity, UITools.getLocaleTextResource(R.string.contact_group_create_please_select), Toast.LENGTH_LONG).show();
                return;
            }
            selectedList.add(0, new SelectorModel(loginUserModel));//for add himself when create group
            final ProgressDialog progressDialog = new ProgressDialog(selectorActivity);
            progressDialog.setMessage(UITools.getLocaleTextResource(R.string.data_posting));
            progressDialog.setCancelable(false);
            progressDialog.show();
            new Thread(){
                @Override
                public void run() {
                    try {
                        // Runs on the background thread. The success action attaches the new group
                        // as a "groupJson" string extra and closes the picker with RESULT_OK.
                        final DGroupModel groupModel = ContactBusiness.createGroup(selectedList);
                        progressDialog.success(UITools.getLocaleTextResource(R.string.create_success), new Method.Action() {
                            @Override
                            public void invoke() {
                                Intent intent = new Intent();
                                intent.putExtra("groupJson", groupModel.toJSON().toString());
                                selectorActivity.setResult(Activity.RESULT_OK, intent);
                                selectorActivity.finish();
                            }
                        });

                    } catch (Throwable ex) {
                        ex.printStackTrace();
                        // Failures show the exception's formatted message, falling back to the
                        // localized text, and the picker stays open.
                        progressDialog.error(CustomException.formatMessage(ex, UITools.getLocaleTextResource(R.string.handle_fail)), null);
                    }
                }
            }.start();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Creates a group with no picker. The login user is the only initial member, and otherParams
     * and isThridGroup are passed through to ContactBusiness. The callback gets the group JSON
     * only after the success dialog completes.
     */
    public static void createGroup(final Context context, boolean isThridGroup, Properties otherParams, final Method.Action1<JSONObject> callback){
        try{
            DUserModel loginUserModel = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
            final ArrayList<SelectorModel> selectedList= new ArrayList<>();
            selectedList.add(0, new SelectorModel(loginUserModel));//for add himself when create group
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(UITools.getLocaleTextResource(R.string.data_posting));
            progressDialog.setCancelable(false);
            progressDialog.show();
            new Thread(){
                @Override
                public void run() {
                    try {
                        final DGroupModel groupModel = ContactBusiness.createGroup(selectedList, otherParams, isThridGroup);
                        progressDialog.success(UITools.getLocaleTextResource(R.string.create_success), new Method.Action() {
                            @Override
                            public void invoke() {
                                callback.invoke(groupModel.toJSON());
                            }
                        });

                    } catch (Throwable ex) {
                        ex.printStackTrace();
                        progressDialog.error(CustomException.formatMessage(ex, UITools.getLocaleTextResource(R.string.handle_fail)), null);
                    }
                }
            }.start();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public static boolean maxPass(Context context, int selectCount){
        int maxCount = ATCompileUtil.ATContact.MAX_GROUP_USER_COUNT;
        // Unlike the add-member check, this compares selectCount alone with the compile-time limit
        // and adds nothing for existing members. If the limit were 50, 51 selections would fail
        // with a toast and 50 would pass. A limit of zero or less disables the check.
        if(maxCount>0&&(selectCount/*想选人数*/> maxCount)){
            Toast.makeText(context, StringUtil.format(UITools.getLocaleTextResource(R.string.maximum_number_of_groups), ""+maxCount), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public static void joinGroup(final Context context, String groupId, String joinCode, final Method.Action successAction, final Method.Action failAction){
        // Joins by group id and optional join code, with no model, so the error branch treats the
        // group as public unless a local copy says otherwise.
        joinGroup(context, groupId, null, null, joinCode, successAction, failAction);
    }

    public static void joinGroup(final Context context, DGroupModel groupModel, final Method.Action successAction, final Method.Action failAction){
        // A null model returns silently, and neither callback is invoked.
        if(groupModel ==null)return;
        joinGroup(context, groupModel.getGroupId(), groupModel, null, null, successAction, failAction);
    }

    public static void joinGroup(final Context context, final String groupId, final DGroupModel groupModel, final String uId, final String joinCode, final Method.Action successAction, final Method.Action failAction){
        try{
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(UITools.getLocaleTextResource(R.string.data_posting));
            progressDialog.setCancelable(false);
            progressDialog.show();
            new Thread(){
                // The worker's failure is kept in this field so that the UI runnable posted below
                // can decide between success and error.
                Throwable ex;
                @Override
                public void run() {
                    try {
                        String userId = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getUserId();
                        List<String> listAdd = new ArrayList<>();
                        // A non-blank uId joins that user. Otherwise the login user joins.
                        if(!StringUtil.isNullOrWhiteSpace(uId)){
                            listAdd.add(uId);
                        }
                        else{
                            listAdd.add(userId);
                        }
                        ContactGroupHelper.updateGroup(groupId, listAdd, null, joinCode);
                        // These steps run only after updateGroup succeeded: refresh the group
                        // locally, notify observers of group and relation data, and drop the id
                        // from the stored invalid list. An exception here is reported the same way
                        // as a failed join.
                        ModuleApiManager.getContactApi().syncGroupData(groupId);
                        Model.notifyDChange(DGroupModel.class);
                        Model.notifyDChange(DGroupUserRelationModel.class);
                        Cache.getContext().getContentResolver().notifyChange(ContentProvider.createDUri(DGroupModel.class, null), null);
                        SharedPrefManager.getInstance(CMBaseApplication.Instance).removeInvalidGroupId(groupId);
                    }catch (Throwable ex_){
                        ex = ex_;
                        ex.printStackTrace();
                    }
                    BaseApplication.uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(ex == null){
                                progressDialog.success(UITools.getLocaleTextResource(R.string.handle_success), successAction);
                            }else{
                                // The public flag defaults to true. It becomes the passed model's
                                // value when there is no local copy, or when the local copy agrees
                                // with it. A disagreement between them, or a missing model, leaves
                                // it true.
                                DGroupModel dGroupModel = DGroupModel.getById(groupId);
                                boolean isPublic = true;
                                if(dGroupModel == null && groupModel != null){
                                    isPublic = groupModel.isPublic();
                                }else if(dGroupModel != null && groupModel != null && dGroupModel.isPublic() == groupModel.isPublic()){
                                    isPublic = groupModel.isPublic();
                                }
                                String errorMsg = CustomException.formatMessage(ex, UITools.getLocaleTextResource(R.string.handle_fail));
                                // For a private group joined without a code, a fixed message
                                // replaces the server error. Example: no local copy, a passed
                                // private model and an empty joinCode give the not-public message.
                                if(!isPublic && TextUtils.isEmpty(joinCode)){
                                    errorMsg = UITools.getLocaleTextResource(R.string.group_not_public_can_not_join_self);
                                }
                                progressDialog.error(errorMsg, failAction);
                            }

                        }
                    });
                }
            }.start();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public static JSONObject updateGroup(String groupId, List<String> addUsers, List<String> removeUsers, String joinCode) throws Exception{
        // A plain membership change, with isApprove false and no inviter.
        return updateGroup(groupId, addUsers, removeUsers, joinCode, false, null);
    }

    public static JSONObject approveUpdateGroup(String groupId, List<String> addUsers, List<String> removeUsers, String inviterId) throws Exception{
        // An approval, with no join code, isApprove true and the given inviter.
        return updateGroup(groupId, addUsers, removeUsers, null, true, inviterId);
    }

    public static JSONObject updateGroup(String groupId, List<String> addUsers, List<String> removeUsers, String joinCode, boolean isApprove, String inviterId) throws Exception{
        DataResult<String> rst=new DataResult<>();
        // Preset to the localized failure text, which serves as the thrown message unless init
        // replaces it from the response.
        rst.setM(UITools.getLocaleTextResource(R.string.handle_fail));
        String url="odata/updateGroup?$format=json";
        JSONObject param = new JSONObject();
        JSONObject group = new JSONObject();
        JSONObject groupInfo = new JSONObject();
        JSONArray usersArray = new JSONArray();
        // On Android's org.json, putting a null value removes the key, so a null joinCode is
        // simply absent from the request.
        group.put("joinCode", joinCode);
        group.put("group", groupInfo);
        group.put("users", usersArray);
        group.put("isApprove", isApprove);
        if(!TextUtils.isEmpty(inviterId)){
            group.put("inviterId", inviterId);
        }
        // groupInfo and usersArray are filled after being placed in group. The content is still
        // sent because group is only serialized at the toString call below.
        groupInfo.put("groupId", groupId);
        if(addUsers != null){
            // All "add" entries come before all "del" entries in the users array.
            for(String userId : addUsers){
                JSONObject addUser = new JSONObject();
                addUser.put("userId", userId);
                addUser.put("action", "add");
                usersArray.put(addUser);
            }
        }
        if(removeUsers != null){
            for(String userId : removeUsers){
                JSONObject addUser = new JSONObject();
                addUser.put("userId", userId);
                addUser.put("action", "del");
                usersArray.put(addUser);
            }
        }
        // The group object is sent as a JSON string nested inside the outer parameter object, not
        // as a nested object.
        param.put("group", group.toString());
        // The PUT response's "updateGroup" field is itself a result string. It is parsed into rst,
        // and a result that is not successful throws with rst's message.
        rst.init(HttpRequestClient.doRequest(url, HttpRequest.HttpType.PUT, param.toString(), null).getString("updateGroup"));
        if(!rst.isS()){
            throw new CustomException(rst.getM());
        }
        // The broadcast is sent only after a successful update. The returned object is parsed from
        // the result's payload string.
        DGroupModel.sendGroupChangedBroadcast(groupId);
        return new JSONObject(rst.getR());
    }
}
