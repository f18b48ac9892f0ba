/*
 * Builds the forward-related entries of a message's long-press menu and runs the matching service
 * when one is chosen. Entries come from two sources: services bound to a group that has a group
 * template, and the app's top-level and second-level ServiceModels. Each entry's action hands the
 * message to the discovery API, together with a parameter map built by createEnvironmentParams.
 * That map carries the text, the conversation and its participants. handleContextMenuItemClick
 * covers only the "forward to app" entry, which opens a service picker.
 */
package com.quaviro.message.view.viewholder.forward;

import android.content.Context;
import android.text.TextUtils;

import com.quaviro.message.view.viewholder.MessageViewHolder;
import com.quaviro.message.view.viewholder.ViewHolderLongClickMenu;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DGroupServiceModel;
import com.quaviro.sled.model.DGroupUserRelationModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.appmarket.ServiceModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 转发菜单
 */
public class ForwardMenu {

    /**
     * Never throws: any Throwable is printed and the entries gathered so far are returned. The
     * list may start with the forward-app entry. Group-bound services replace the top-level
     * services entirely whenever the message's group has a template.
     */
    public static List<ViewHolderLongClickMenu> createForwardMenus(final Context context, final DMessageModel msgEntity) {
        List<ViewHolderLongClickMenu> menuItems = new ArrayList<ViewHolderLongClickMenu>();
        try {
            // The forward-app entry goes in only when at least one service accepts parameters,
            // since the picker it opens shows only such services.
            if(ServiceModel.isAnySupportParams()) {
                menuItems.add(MessageViewHolder.getLongClickMenuForwardApp());
            }
            boolean hasGroupTemplate = false;
            // Only group conversations can have bound services. For private chats,
            // hasGroupTemplate stays false and the top-level services are listed instead.
            if (msgEntity.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_GROUP) {
                String groupId = msgEntity.getTalkWithId();
                DGroupModel groupModel = DGroupModel.getById(groupId);  //判断是否是多端群
                if (groupModel != null) {
                    hasGroupTemplate = groupModel.hasGroupTemplate();
                    if (hasGroupTemplate) {
                        List<DGroupServiceModel> gsmList = DGroupServiceModel.getListByGroupId(groupId); //多端群绑定服务模式
                        for (final DGroupServiceModel gsmItem : gsmList){
                            final ViewHolderLongClickMenu item = ViewHolderLongClickMenu.createBy(gsmItem,new Method.Action() {
                                @Override
                                public void invoke() {
                                    try {
                                        ModuleApiManager.getDiscoveryApi()
                                                .invoke(context, gsmItem.getActionParams(), createEnvironmentParams(msgEntity));
                                    }catch (Exception error){
                                        error.printStackTrace();
                                    }
                                }
                            });
                            item.setOrder(9);
                            menuItems.add(item);
                        }
                    }
                }
            }
            // This branch also runs when the message is from a group whose record is not found, or
            // whose group has no template.
            if(!hasGroupTemplate) {
                final List<ServiceModel> moduleServiceModels = ServiceModel.getTopLevelServiceModels();
                if (moduleServiceModels != null && !moduleServiceModels.isEmpty()) {
                    for (final ServiceModel model : moduleServiceModels) {
                        ViewHolderLongClickMenu item = ViewHolderLongClickMenu.createBy(model, new Method.Action() {
                            @Override
                            public void invoke() {
                                startServiceModel(context, model, msgEntity);
                            }
                        });
                        if(item!=null)
                            menuItems.add(item);
                    }
                }
            }
        } catch (Throwable error) {
            error.printStackTrace();
        }
        return menuItems;
    }

    /**
     * Returns true only when the click was consumed, meaning the item equals the forward-app entry
     * under ViewHolderLongClickMenu.equals. Any other item, a null item or an error gives false,
     * so the caller can handle the click itself.
     */
    public static boolean handleContextMenuItemClick(Context context, ViewHolderLongClickMenu contextMenuItem,
                                                     DMessageModel msgEntity) {
        try {

            if(contextMenuItem !=null && contextMenuItem.equals(MessageViewHolder.getLongClickMenuForwardApp())){
                onForwordAppClick(context, msgEntity);
                return true;
            }
        } catch (Throwable error) {
            error.printStackTrace();
        }
        return false;
    }

    /**
     * Fetches the top-level services through a callback and only then opens the selector. The
     * filter needs that list so it can compare each candidate against it.
     */
    protected static void onForwordAppClick(final Context context, final DMessageModel msgEntity) throws Throwable {
        ServiceModel.getTopLevelServiceModels(null,new com.quaviro.utils.Method.Action1<List<ServiceModel>>() {
            @Override
            public void invoke(final List<ServiceModel> models) throws Throwable {
                ModuleApiManager.getDiscoveryApi().startServiceSelectorActivity(context, UITools.getLocaleTextResource(R.string.select_server), new Method.Action2<BaseActivity, ServiceModel>() {
                    @Override
                    public void invoke(BaseActivity context, ServiceModel serviceModel) {
                        startServiceModel(context, serviceModel, msgEntity);
                    }
                }, new Method.Func1<ServiceModel, Boolean>() {
                    @Override
                    public Boolean invoke(ServiceModel serviceModel) {
                        // Services already listed at top level appear directly in the menu, so the
                        // picker hides them. With no top-level list, it shows every service that
                        // accepts parameters.
                        if(models!=null && !models.isEmpty()) {
                            return serviceModel.isSupportParams() && !models.contains(serviceModel);
                        }
                        return serviceModel.isSupportParams();
                    }
                });
            }
        });
    }

    /**
     * Builds fresh environment parameters from the message at the moment of the click, not when
     * the menu was created.
     */
    protected static void startServiceModel(Context context, ServiceModel serviceModel, DMessageModel msgEntity){
        ModuleApiManager.getDiscoveryApi().startService(context, serviceModel, createEnvironmentParams(msgEntity));
    }

    /**
     * Assembles group-bound services first, then top-level, then second-level. Top-level and
     * second-level entries are dropped when their id matches the non-null id of a group-bound
     * entry. Example: group ids {A, B} and top-level ids {A, C} give A and B from the group, then
     * C. Second-level entries are compared only against group entries, so one sharing an id with a
     * top-level entry still appears. Exceptions from the lookups propagate to the caller.
     */
    public static List<ViewHolderLongClickMenu> getForwardMenus(final Context context, final DMessageModel msgEntity) throws Throwable {

        final List<ViewHolderLongClickMenu> allMenus = new ArrayList<ViewHolderLongClickMenu>();

        List<ViewHolderLongClickMenu> groupServiceMenus = getGroupServiceModels(context, msgEntity);  //绑定服务
        if(groupServiceMenus!=null && !groupServiceMenus.isEmpty()) {
            allMenus.addAll(groupServiceMenus);
        }
        List<ViewHolderLongClickMenu> topLevelMenus = getTopLevelServiceModels(context, msgEntity); //顶层模块
        if(topLevelMenus!=null && !topLevelMenus.isEmpty()) { //先列出绑定服务，后是顶层模块
            // Dedup applies only when group entries exist; otherwise the whole list is appended
            // unchanged.
            if(groupServiceMenus != null && !groupServiceMenus.isEmpty()) {
                boolean isAdd;
                for(ViewHolderLongClickMenu topLevelMenu : topLevelMenus) { //判断是否有重复的服务id
                    isAdd = true;
                    for(ViewHolderLongClickMenu groupServiceMenu : groupServiceMenus) {
                        if(groupServiceMenu.getId() !=null && groupServiceMenu.getId().equals(topLevelMenu.getId())) {
                            isAdd = false;
                            break;
                        }
                    }
                    if(isAdd) {
                        allMenus.add(topLevelMenu);
                    }
                }
            }else {
                allMenus.addAll(topLevelMenus);
            }
        }
        // Same id filter as above, applied to the second-level services.
        List<ViewHolderLongClickMenu> secondLevelMenus = getSecondLevelServiceModels(context, msgEntity);
        if(secondLevelMenus!=null && !secondLevelMenus.isEmpty()) {
            if(groupServiceMenus != null && !groupServiceMenus.isEmpty()) {
                boolean isAdd;
                for(ViewHolderLongClickMenu topLevelMenu : secondLevelMenus) { //判断是否有重复的服务id
                    isAdd = true;
                    for(ViewHolderLongClickMenu groupServiceMenu : groupServiceMenus) {
                        if(groupServiceMenu.getId() !=null && groupServiceMenu.getId().equals(topLevelMenu.getId())) {
                            isAdd = false;
                            break;
                        }
                    }
                    if(isAdd) {
                        allMenus.add(topLevelMenu);
                    }
                }
            }else {
                allMenus.addAll(secondLevelMenus);
            }
        }
        return allMenus;
    }

    private static List<ViewHolderLongClickMenu> getTopLevelServiceModels(final Context context, final DMessageModel msgEntity) throws Throwable {

        List<ViewHolderLongClickMenu> menus = new ArrayList<ViewHolderLongClickMenu>();
        final List<ServiceModel> moduleServiceModels = ServiceModel.getTopLevelServiceModels(null);
        if (moduleServiceModels != null && !moduleServiceModels.isEmpty()){
            for (final ServiceModel model : moduleServiceModels) {

                ViewHolderLongClickMenu item = ViewHolderLongClickMenu.createBy(model, new Method.Action() {
                    @Override
                    public void invoke() {
                        startServiceModel(context, model, msgEntity);
                    }
                });
                if(item!=null)
                    menus.add(item);
            }
        }
        return menus;
    }
    private static List<ViewHolderLongClickMenu> getSecondLevelServiceModels(final Context context, final DMessageModel msgEntity) throws Throwable {

        List<ViewHolderLongClickMenu> menus = new ArrayList<ViewHolderLongClickMenu>();
        final List<ServiceModel> moduleServiceModels = ServiceModel.getSecondLevelServiceModels();
        if (moduleServiceModels != null && !moduleServiceModels.isEmpty()){
            for (final ServiceModel model : moduleServiceModels) {

                ViewHolderLongClickMenu item = ViewHolderLongClickMenu.createBy(model, new Method.Action() {
                    @Override
                    public void invoke() {
                        startServiceModel(context, model, msgEntity);
                    }
                });
                if(item!=null)
                    menus.add(item);
            }
        }
        return menus;
    }

    /**
     * Returns an empty list when the message is null, has no conversation id, or is not from a
     * group. It is also empty when the group record is missing, has no bindings or has no
     * template. Each binding becomes an entry that invokes the discovery API with that binding's
     * action params.
     */
    private static List<ViewHolderLongClickMenu> getGroupServiceModels(final Context context,final DMessageModel msgEntity){ //多端群绑定
        List<ViewHolderLongClickMenu> menus = new ArrayList<ViewHolderLongClickMenu>();
        if(msgEntity==null || TextUtils.isEmpty(msgEntity.getTalkWithId())){
            return menus;
        }
        if(msgEntity.getTalkWithType() != DChatConversationModel.TALK_WITH_TYPE_GROUP) {
           return menus;
        }
        String groupId = msgEntity.getTalkWithId();
        DGroupModel groupModel = DGroupModel.getById(groupId);  //判断是否是多端群
        // Bindings are loaded before the template check, and an empty result ends the method early
        // even for a group with a template.
        List<DGroupServiceModel> gsmList = DGroupServiceModel.getListByGroupId(groupId);
        if(groupModel == null || gsmList == null || gsmList.isEmpty()) {
           return menus;
        }
        boolean hasGroupTemplate = groupModel.hasGroupTemplate();
        if(!hasGroupTemplate) {
            return menus;
        }
        for(final DGroupServiceModel gsmItem : gsmList){
            final ViewHolderLongClickMenu item = ViewHolderLongClickMenu.createBy(gsmItem,new Method.Action() {
                @Override
                public void invoke() {
                    try {
                        ModuleApiManager.getDiscoveryApi()
                                .invoke(context, gsmItem.getActionParams(), createEnvironmentParams(msgEntity));
                    }catch (Exception error){
                        error.printStackTrace();
                    }
                }
            });
            item.setOrder(9);
            menus.add(item);
        }
        return menus;
    }

    /**
     * Produces the map passed to services. It holds "msg_extra_arguments", a JSON string with the
     * conversation id, name and type, the message type and content. It also holds "users" for
     * private and group chats.
     */
    protected static HashMap<String, String> createEnvironmentParams(DMessageModel msgEntity) {
        HashMap<String, String> params = new HashMap<>();

        // Only messages of type 1 get the "__text" key here and the "text" property below. Every
        // message gets its content as "msgContent".
        if (msgEntity.getMsgType() == 1) {
            params.put("__text", msgEntity.getContent());
        }
        // json格式
        JsonObject extraArguments = new JsonObject();

        if(msgEntity.getMsgType() == 1){
            extraArguments.addProperty("text", msgEntity.getContent());
        }
        extraArguments.addProperty("talkWithId", msgEntity.getTalkWithId());
        extraArguments.addProperty("talkWithName", msgEntity.getTalkWithName());
        extraArguments.addProperty("talkWithType", msgEntity.getTalkWithType());

        extraArguments.addProperty("msgType", msgEntity.getMsgType());
        extraArguments.addProperty("msgContent", msgEntity.getContent());

        JsonArray usersArray = new JsonArray();

        // For a private chat, the users array lists the logged-in user first and the chat partner
        // second.
        if(msgEntity.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_PRIVATE){
            JsonObject selfObj = new JsonObject();
            selfObj.addProperty("userId", ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getUserId());
            selfObj.addProperty("userName", ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName());
            usersArray.add(selfObj);

            JsonObject obj = new JsonObject();
            obj.addProperty("userId", msgEntity.getTalkWithId());
            obj.addProperty("userName", msgEntity.getTalkWithName());
            usersArray.add(obj);

            extraArguments.add("users", usersArray);
        }
        else if(msgEntity.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_GROUP){
            List<DGroupUserRelationModel> groupUserRelationModels = DGroupUserRelationModel.getDefaultQuery(msgEntity.getTalkWithId(),null).queryList();
            for (DGroupUserRelationModel item : groupUserRelationModels){
                JsonObject obj = new JsonObject();
                obj.addProperty("userId", item.getUserId());
                obj.addProperty("userName", item.getName());
                usersArray.add(obj);
            }
            extraArguments.add("users", usersArray);
        }

        // The JSON is stored as a string, so services receive it inside the plain string-to-string
        // map.
        params.put("msg_extra_arguments", extraArguments.toString());
        return params;
    }
}
