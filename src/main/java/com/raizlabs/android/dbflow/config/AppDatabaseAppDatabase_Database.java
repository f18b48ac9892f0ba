/*
 * Declares the database definition named AppDatabase and fills in, at construction, the lookups
 * that lead from a model class or a table name to this database and its adapters. The constructor
 * runs three passes over the model classes. First it maps each class to this definition in the
 * shared DatabaseHolder. Then it adds each class to the inherited model list with its table name
 * and a new row adapter. Last, it adds container adapters for a subset of those classes, and the
 * flag and value methods below describe how the database is opened.
 */
package com.raizlabs.android.dbflow.config;

import com.quaviro.sled.model.ApplyFriendUserModel;
import com.quaviro.sled.model.ApplyFriendUserModel_Adapter;
import com.quaviro.sled.model.ApplyFriendUserModel_Container;
import com.quaviro.sled.model.BusinessConfigsModel;
import com.quaviro.sled.model.BusinessConfigsModel_Adapter;
import com.quaviro.sled.model.BusinessConfigsModel_Container;
import com.quaviro.sled.model.ChatConversationCategoryModel;
import com.quaviro.sled.model.ChatConversationCategoryModel_Adapter;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DAccountModel_Adapter;
import com.quaviro.sled.model.DAccountModel_Container;
import com.quaviro.sled.model.DBlogLabelModel;
import com.quaviro.sled.model.DBlogLabelModel_Adapter;
import com.quaviro.sled.model.DBlogLabelModel_Container;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DChatConversationModel_Adapter;
import com.quaviro.sled.model.DEmojiPackageItemModel;
import com.quaviro.sled.model.DEmojiPackageItemModel_Adapter;
import com.quaviro.sled.model.DEmojiPackageItemModel_Container;
import com.quaviro.sled.model.DEmojiPackageModel;
import com.quaviro.sled.model.DEmojiPackageModel_Adapter;
import com.quaviro.sled.model.DEmojiPackageModel_Container;
import com.quaviro.sled.model.DEmptyAvatarModel;
import com.quaviro.sled.model.DEmptyAvatarModel_Adapter;
import com.quaviro.sled.model.DEnterpriseModel;
import com.quaviro.sled.model.DEnterpriseModel_Adapter;
import com.quaviro.sled.model.DEnterpriseModel_Container;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DGroupModel_Adapter;
import com.quaviro.sled.model.DGroupModel_Container;
import com.quaviro.sled.model.DGroupServiceModel;
import com.quaviro.sled.model.DGroupServiceModel_Adapter;
import com.quaviro.sled.model.DGroupSilentModel;
import com.quaviro.sled.model.DGroupSilentModel_Adapter;
import com.quaviro.sled.model.DGroupSilentModel_Container;
import com.quaviro.sled.model.DGroupUserRelationModel;
import com.quaviro.sled.model.DGroupUserRelationModel_Adapter;
import com.quaviro.sled.model.DInteractionNodeModel;
import com.quaviro.sled.model.DInteractionNodeModel_Adapter;
import com.quaviro.sled.model.DLocationShareMemberModel;
import com.quaviro.sled.model.DLocationShareMemberModel_Adapter;
import com.quaviro.sled.model.DLocationShareMemberModel_Container;
import com.quaviro.sled.model.DLocationShareSessionModel;
import com.quaviro.sled.model.DLocationShareSessionModel_Adapter;
import com.quaviro.sled.model.DLocationShareSessionModel_Container;
import com.quaviro.sled.model.DLoginCookieModel;
import com.quaviro.sled.model.DLoginCookieModel_Adapter;
import com.quaviro.sled.model.DLoginCookieModel_Container;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DMessageModel_Adapter;
import com.quaviro.sled.model.DMessageModel_Container;
import com.quaviro.sled.model.DMsgStickModel;
import com.quaviro.sled.model.DMsgStickModel_Adapter;
import com.quaviro.sled.model.DMsgTranslateTextModel;
import com.quaviro.sled.model.DMsgTranslateTextModel_Adapter;
import com.quaviro.sled.model.DMsgVoiceConvertTextModel;
import com.quaviro.sled.model.DMsgVoiceConvertTextModel_Adapter;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DOrganizationModel_Adapter;
import com.quaviro.sled.model.DOrganizationModel_Container;
import com.quaviro.sled.model.DReadReceiptMessage;
import com.quaviro.sled.model.DReadReceiptMessage_Adapter;
import com.quaviro.sled.model.DReadReceiptMessage_Container;
import com.quaviro.sled.model.DRemoteUrlHistoryAdaptiveCardModel;
import com.quaviro.sled.model.DRemoteUrlHistoryAdaptiveCardModel_Adapter;
import com.quaviro.sled.model.DRemoteUrlHistoryAdaptiveCardModel_Container;
import com.quaviro.sled.model.DSendPackage;
import com.quaviro.sled.model.DSendPackage_Adapter;
import com.quaviro.sled.model.DSendPackage_Container;
import com.quaviro.sled.model.DSignInModel;
import com.quaviro.sled.model.DSignInModel_Adapter;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.DUserModel_Adapter;
import com.quaviro.sled.model.DUserModel_Container;
import com.quaviro.sled.model.DUserOrgRelationModel;
import com.quaviro.sled.model.DUserOrgRelationModel_Adapter;
import com.quaviro.sled.model.DUsersBlackListModel;
import com.quaviro.sled.model.DUsersBlackListModel_Adapter;
import com.quaviro.sled.model.DUsersBlackListModel_Container;
import com.quaviro.sled.model.DeleteAfterReadMessageModel;
import com.quaviro.sled.model.DeleteAfterReadMessageModel_Adapter;
import com.quaviro.sled.model.FileUploadBlockModel;
import com.quaviro.sled.model.FileUploadBlockModel_Adapter;
import com.quaviro.sled.model.FileUploadModel;
import com.quaviro.sled.model.FileUploadModel_Adapter;
import com.quaviro.sled.model.GroupApplyModel;
import com.quaviro.sled.model.GroupApplyModel_Adapter;
import com.quaviro.sled.model.GroupApplyModel_Container;
import com.quaviro.sled.model.GroupInviteModel;
import com.quaviro.sled.model.GroupInviteModel_Adapter;
import com.quaviro.sled.model.GroupInviteModel_Container;
import com.quaviro.sled.model.MultiThreadDownloadModel;
import com.quaviro.sled.model.MultiThreadDownloadModel_Adapter;
import com.quaviro.sled.model.MultiThreadDownloadModel_Container;
import com.quaviro.sled.model.NoDisturbingModel;
import com.quaviro.sled.model.NoDisturbingModel_Adapter;
import com.quaviro.sled.model.RegionEnterprisesModel;
import com.quaviro.sled.model.RegionEnterprisesModel_Adapter;
import com.quaviro.sled.model.RegionEnterprisesModel_Container;
import com.quaviro.sled.model.RobotsModel;
import com.quaviro.sled.model.RobotsModel_Adapter;
import com.quaviro.sled.model.RobotsModel_Container;
import com.quaviro.sled.model.UdsModule;
import com.quaviro.sled.model.UdsModule_Adapter;
import com.quaviro.sled.model.UdsModule_Container;
import com.quaviro.sled.model.UploadFileBlockModel;
import com.quaviro.sled.model.UploadFileBlockModel_Adapter;
import com.quaviro.sled.model.appmarket.OuterServiceModel;
import com.quaviro.sled.model.appmarket.OuterServiceModel_Adapter;
import com.quaviro.sled.model.appmarket.OuterServiceModel_Container;
import com.quaviro.sled.model.appmarket.PartTimeEnterprisesModel;
import com.quaviro.sled.model.appmarket.PartTimeEnterprisesModel_Adapter;
import com.quaviro.sled.model.appmarket.PartTimeEnterprisesModel_Container;
import com.quaviro.sled.model.appmarket.PartTimeServiceCategoryModel;
import com.quaviro.sled.model.appmarket.PartTimeServiceCategoryModel_Adapter;
import com.quaviro.sled.model.appmarket.PartTimeServiceCategoryModel_Container;
import com.quaviro.sled.model.appmarket.PartTimeServiceModel;
import com.quaviro.sled.model.appmarket.PartTimeServiceModel_Adapter;
import com.quaviro.sled.model.appmarket.PartTimeServiceModel_Container;
import com.raizlabs.android.dbflow.structure.database.FlowSQLiteOpenHelper;
import com.raizlabs.android.dbflow.structure.database.OpenHelper;

/**
 * Declares no fields of its own; its state lives in the inherited collections models,
 * modelTableNames, modelAdapters and modelContainerAdapters, which this class writes only in its
 * constructor.
 */
public class AppDatabaseAppDatabase_Database extends BaseDatabaseDefinition {
  /**
   * The holder passed in is both the registry this definition is entered into and the argument
   * given to every adapter and container, so one holder instance links all of these tables; a null
   * holder fails with a NullPointerException at the first putDatabaseForTable call, before
   * anything is registered.
   */
  public AppDatabaseAppDatabase_Database(DatabaseHolder holder) {
    // every table is registered with the holder before any adapter is created
    holder.putDatabaseForTable(DMsgStickModel.class, this);
    holder.putDatabaseForTable(OuterServiceModel.class, this);
    holder.putDatabaseForTable(DGroupServiceModel.class, this);
    holder.putDatabaseForTable(DSendPackage.class, this);
    holder.putDatabaseForTable(DChatConversationModel.class, this);
    holder.putDatabaseForTable(UploadFileBlockModel.class, this);
    holder.putDatabaseForTable(MultiThreadDownloadModel.class, this);
    holder.putDatabaseForTable(PartTimeServiceModel.class, this);
    holder.putDatabaseForTable(DReadReceiptMessage.class, this);
    holder.putDatabaseForTable(DSignInModel.class, this);
    holder.putDatabaseForTable(ApplyFriendUserModel.class, this);
    holder.putDatabaseForTable(DEmojiPackageModel.class, this);
    holder.putDatabaseForTable(DUsersBlackListModel.class, this);
    holder.putDatabaseForTable(DeleteAfterReadMessageModel.class, this);
    holder.putDatabaseForTable(BusinessConfigsModel.class, this);
    holder.putDatabaseForTable(DEmojiPackageItemModel.class, this);
    holder.putDatabaseForTable(UdsModule.class, this);
    holder.putDatabaseForTable(DLocationShareMemberModel.class, this);
    holder.putDatabaseForTable(ChatConversationCategoryModel.class, this);
    holder.putDatabaseForTable(RobotsModel.class, this);
    holder.putDatabaseForTable(DEnterpriseModel.class, this);
    holder.putDatabaseForTable(FileUploadModel.class, this);
    holder.putDatabaseForTable(DMessageModel.class, this);
    holder.putDatabaseForTable(DGroupSilentModel.class, this);
    holder.putDatabaseForTable(DRemoteUrlHistoryAdaptiveCardModel.class, this);
    holder.putDatabaseForTable(DOrganizationModel.class, this);
    holder.putDatabaseForTable(DInteractionNodeModel.class, this);
    holder.putDatabaseForTable(PartTimeEnterprisesModel.class, this);
    holder.putDatabaseForTable(DLocationShareSessionModel.class, this);
    holder.putDatabaseForTable(DUserOrgRelationModel.class, this);
    holder.putDatabaseForTable(PartTimeServiceCategoryModel.class, this);
    holder.putDatabaseForTable(DEmptyAvatarModel.class, this);
    holder.putDatabaseForTable(DLoginCookieModel.class, this);
    holder.putDatabaseForTable(GroupInviteModel.class, this);
    holder.putDatabaseForTable(DUserModel.class, this);
    holder.putDatabaseForTable(DGroupUserRelationModel.class, this);
    holder.putDatabaseForTable(DMsgTranslateTextModel.class, this);
    holder.putDatabaseForTable(GroupApplyModel.class, this);
    holder.putDatabaseForTable(RegionEnterprisesModel.class, this);
    holder.putDatabaseForTable(FileUploadBlockModel.class, this);
    holder.putDatabaseForTable(DGroupModel.class, this);
    holder.putDatabaseForTable(DBlogLabelModel.class, this);
    holder.putDatabaseForTable(NoDisturbingModel.class, this);
    holder.putDatabaseForTable(DAccountModel.class, this);
    // This registration list and the adapter block below cover the same classes in the same order;
    // a model added to only one of the two blocks would be known to the holder without an adapter,
    // or have an adapter the holder never maps to this database.
    holder.putDatabaseForTable(DMsgVoiceConvertTextModel.class, this);
    // Each model gets three consecutive writes: its class into the models list, its table name
    // into modelTableNames, and a new adapter into modelAdapters keyed by that class, so the class
    // is the common key joining the name map and the adapter map.
    models.add(DMsgStickModel.class);
    // Table names are exact strings, case and separators included: this one is MsgStick with no
    // leading D, while others use underscores or lower camel case, so code that looks a table up
    // by name must use these spellings rather than the class names.
    modelTableNames.put("MsgStick", DMsgStickModel.class);
    // Each adapter is a separate new object built from the same holder, and each class gets
    // exactly one entry in this map.
    modelAdapters.put(DMsgStickModel.class, new DMsgStickModel_Adapter(holder));
    models.add(OuterServiceModel.class);
    modelTableNames.put("outerServiceModel", OuterServiceModel.class);
    modelAdapters.put(OuterServiceModel.class, new OuterServiceModel_Adapter(holder));
    models.add(DGroupServiceModel.class);
    modelTableNames.put("GroupService", DGroupServiceModel.class);
    modelAdapters.put(DGroupServiceModel.class, new DGroupServiceModel_Adapter(holder));
    models.add(DSendPackage.class);
    modelTableNames.put("SendPackage", DSendPackage.class);
    modelAdapters.put(DSendPackage.class, new DSendPackage_Adapter(holder));
    models.add(DChatConversationModel.class);
    modelTableNames.put("ChatConversation", DChatConversationModel.class);
    modelAdapters.put(DChatConversationModel.class, new DChatConversationModel_Adapter(holder));
    models.add(UploadFileBlockModel.class);
    modelTableNames.put("UploadFileBlock", UploadFileBlockModel.class);
    modelAdapters.put(UploadFileBlockModel.class, new UploadFileBlockModel_Adapter(holder));
    models.add(MultiThreadDownloadModel.class);
    modelTableNames.put("MultiThreadDownload", MultiThreadDownloadModel.class);
    modelAdapters.put(MultiThreadDownloadModel.class, new MultiThreadDownloadModel_Adapter(holder));
    models.add(PartTimeServiceModel.class);
    modelTableNames.put("partTimeServiceModel", PartTimeServiceModel.class);
    modelAdapters.put(PartTimeServiceModel.class, new PartTimeServiceModel_Adapter(holder));
    models.add(DReadReceiptMessage.class);
    modelTableNames.put("ReadReceiptMessage", DReadReceiptMessage.class);
    modelAdapters.put(DReadReceiptMessage.class, new DReadReceiptMessage_Adapter(holder));
    models.add(DSignInModel.class);
    modelTableNames.put("SignIn", DSignInModel.class);
    modelAdapters.put(DSignInModel.class, new DSignInModel_Adapter(holder));
    models.add(ApplyFriendUserModel.class);
    modelTableNames.put("ApplyFriendUser", ApplyFriendUserModel.class);
    modelAdapters.put(ApplyFriendUserModel.class, new ApplyFriendUserModel_Adapter(holder));
    models.add(DEmojiPackageModel.class);
    // emoji_package_model and emoji_package_item_model, set a few lines below, are distinct keys
    // even though one starts with most of the other; map keys match whole strings only.
    modelTableNames.put("emoji_package_model", DEmojiPackageModel.class);
    modelAdapters.put(DEmojiPackageModel.class, new DEmojiPackageModel_Adapter(holder));
    models.add(DUsersBlackListModel.class);
    modelTableNames.put("DUsersBlackList", DUsersBlackListModel.class);
    modelAdapters.put(DUsersBlackListModel.class, new DUsersBlackListModel_Adapter(holder));
    models.add(DeleteAfterReadMessageModel.class);
    modelTableNames.put("DeleteAfterReadMessage", DeleteAfterReadMessageModel.class);
    modelAdapters.put(DeleteAfterReadMessageModel.class, new DeleteAfterReadMessageModel_Adapter(holder));
    models.add(BusinessConfigsModel.class);
    modelTableNames.put("BusinessConfigs", BusinessConfigsModel.class);
    modelAdapters.put(BusinessConfigsModel.class, new BusinessConfigsModel_Adapter(holder));
    models.add(DEmojiPackageItemModel.class);
    modelTableNames.put("emoji_package_item_model", DEmojiPackageItemModel.class);
    modelAdapters.put(DEmojiPackageItemModel.class, new DEmojiPackageItemModel_Adapter(holder));
    models.add(UdsModule.class);
    // UdsModule is stored under the lower-case plural uds_modules, so a lookup in this map using
    // the class name UdsModule would find nothing.
    modelTableNames.put("uds_modules", UdsModule.class);
    modelAdapters.put(UdsModule.class, new UdsModule_Adapter(holder));
    models.add(DLocationShareMemberModel.class);
    modelTableNames.put("LocationShareMember", DLocationShareMemberModel.class);
    modelAdapters.put(DLocationShareMemberModel.class, new DLocationShareMemberModel_Adapter(holder));
    models.add(ChatConversationCategoryModel.class);
    modelTableNames.put("ChatConversationCategory", ChatConversationCategoryModel.class);
    modelAdapters.put(ChatConversationCategoryModel.class, new ChatConversationCategoryModel_Adapter(holder));
    models.add(RobotsModel.class);
    modelTableNames.put("RobotsModel", RobotsModel.class);
    modelAdapters.put(RobotsModel.class, new RobotsModel_Adapter(holder));
    models.add(DEnterpriseModel.class);
    modelTableNames.put("Enterprise", DEnterpriseModel.class);
    modelAdapters.put(DEnterpriseModel.class, new DEnterpriseModel_Adapter(holder));
    models.add(FileUploadModel.class);
    modelTableNames.put("FileUpload", FileUploadModel.class);
    modelAdapters.put(FileUploadModel.class, new FileUploadModel_Adapter(holder));
    models.add(DMessageModel.class);
    // Worked example of the name-to-class split: the string new_message maps to
    // DMessageModel.class, and that class then keys its row adapter on the next line and its
    // container adapter further down, so a caller holding only the name reaches both adapters in
    // two steps.
    modelTableNames.put("new_message", DMessageModel.class);
    modelAdapters.put(DMessageModel.class, new DMessageModel_Adapter(holder));
    models.add(DGroupSilentModel.class);
    modelTableNames.put("GroupSilentModel", DGroupSilentModel.class);
    modelAdapters.put(DGroupSilentModel.class, new DGroupSilentModel_Adapter(holder));
    models.add(DRemoteUrlHistoryAdaptiveCardModel.class);
    modelTableNames.put("RemoteUrlHistoryAdaptiveCard", DRemoteUrlHistoryAdaptiveCardModel.class);
    modelAdapters.put(DRemoteUrlHistoryAdaptiveCardModel.class, new DRemoteUrlHistoryAdaptiveCardModel_Adapter(holder));
    models.add(DOrganizationModel.class);
    modelTableNames.put("Organization", DOrganizationModel.class);
    modelAdapters.put(DOrganizationModel.class, new DOrganizationModel_Adapter(holder));
    models.add(DInteractionNodeModel.class);
    modelTableNames.put("InteractionNode", DInteractionNodeModel.class);
    modelAdapters.put(DInteractionNodeModel.class, new DInteractionNodeModel_Adapter(holder));
    models.add(PartTimeEnterprisesModel.class);
    modelTableNames.put("enterprisesPartTime", PartTimeEnterprisesModel.class);
    modelAdapters.put(PartTimeEnterprisesModel.class, new PartTimeEnterprisesModel_Adapter(holder));
    models.add(DLocationShareSessionModel.class);
    modelTableNames.put("LocationShareSession", DLocationShareSessionModel.class);
    modelAdapters.put(DLocationShareSessionModel.class, new DLocationShareSessionModel_Adapter(holder));
    models.add(DUserOrgRelationModel.class);
    modelTableNames.put("UserOrgRelation", DUserOrgRelationModel.class);
    modelAdapters.put(DUserOrgRelationModel.class, new DUserOrgRelationModel_Adapter(holder));
    models.add(PartTimeServiceCategoryModel.class);
    modelTableNames.put("partTimeServiceCategory", PartTimeServiceCategoryModel.class);
    modelAdapters.put(PartTimeServiceCategoryModel.class, new PartTimeServiceCategoryModel_Adapter(holder));
    models.add(DEmptyAvatarModel.class);
    modelTableNames.put("EmptyAvatar", DEmptyAvatarModel.class);
    modelAdapters.put(DEmptyAvatarModel.class, new DEmptyAvatarModel_Adapter(holder));
    models.add(DLoginCookieModel.class);
    modelTableNames.put("LoginCookie", DLoginCookieModel.class);
    modelAdapters.put(DLoginCookieModel.class, new DLoginCookieModel_Adapter(holder));
    models.add(GroupInviteModel.class);
    modelTableNames.put("GroupInvite", GroupInviteModel.class);
    modelAdapters.put(GroupInviteModel.class, new GroupInviteModel_Adapter(holder));
    models.add(DUserModel.class);
    modelTableNames.put("User", DUserModel.class);
    modelAdapters.put(DUserModel.class, new DUserModel_Adapter(holder));
    models.add(DGroupUserRelationModel.class);
    // The table name Rela_GroupUser shares little with the class name DGroupUserRelationModel, so
    // a table name cannot be derived from a class here; this map is the only place that pairs
    // them.
    modelTableNames.put("Rela_GroupUser", DGroupUserRelationModel.class);
    modelAdapters.put(DGroupUserRelationModel.class, new DGroupUserRelationModel_Adapter(holder));
    models.add(DMsgTranslateTextModel.class);
    modelTableNames.put("MsgTranslateText", DMsgTranslateTextModel.class);
    modelAdapters.put(DMsgTranslateTextModel.class, new DMsgTranslateTextModel_Adapter(holder));
    models.add(GroupApplyModel.class);
    modelTableNames.put("GroupApply", GroupApplyModel.class);
    modelAdapters.put(GroupApplyModel.class, new GroupApplyModel_Adapter(holder));
    models.add(RegionEnterprisesModel.class);
    modelTableNames.put("RegionEnterprises", RegionEnterprisesModel.class);
    modelAdapters.put(RegionEnterprisesModel.class, new RegionEnterprisesModel_Adapter(holder));
    models.add(FileUploadBlockModel.class);
    modelTableNames.put("FileUploadBlock", FileUploadBlockModel.class);
    modelAdapters.put(FileUploadBlockModel.class, new FileUploadBlockModel_Adapter(holder));
    models.add(DGroupModel.class);
    // DGroupModel is stored as Groups, plural, while the related user table above is User,
    // singular; the spellings follow no common rule, so each must be copied exactly when querying
    // by name.
    modelTableNames.put("Groups", DGroupModel.class);
    modelAdapters.put(DGroupModel.class, new DGroupModel_Adapter(holder));
    models.add(DBlogLabelModel.class);
    modelTableNames.put("BlogLabelModel", DBlogLabelModel.class);
    modelAdapters.put(DBlogLabelModel.class, new DBlogLabelModel_Adapter(holder));
    models.add(NoDisturbingModel.class);
    modelTableNames.put("Nodisturbing", NoDisturbingModel.class);
    modelAdapters.put(NoDisturbingModel.class, new NoDisturbingModel_Adapter(holder));
    models.add(DAccountModel.class);
    // DAccountModel is stored as NewAccount; as with new_message, changing this string changes
    // only the name the class is known by in this map, not the class or its adapter key.
    modelTableNames.put("NewAccount", DAccountModel.class);
    modelAdapters.put(DAccountModel.class, new DAccountModel_Adapter(holder));
    models.add(DMsgVoiceConvertTextModel.class);
    modelTableNames.put("MsgVoiceConvertText", DMsgVoiceConvertTextModel.class);
    // This is the last three-write group; after it the models list holds the classes in the same
    // order as the holder registrations at the top.
    modelAdapters.put(DMsgVoiceConvertTextModel.class, new DMsgVoiceConvertTextModel_Adapter(holder));
    // Container adapters are registered for only a subset of the classes above, in an order
    // unrelated to the earlier blocks; DMsgStickModel, DChatConversationModel and DSignInModel,
    // among others, have a row adapter but no entry in modelContainerAdapters, so a container
    // lookup for them comes back empty.
    modelContainerAdapters.put(DSendPackage.class, new DSendPackage_Container(holder));
    modelContainerAdapters.put(OuterServiceModel.class, new OuterServiceModel_Container(holder));
    modelContainerAdapters.put(DReadReceiptMessage.class, new DReadReceiptMessage_Container(holder));
    modelContainerAdapters.put(DUsersBlackListModel.class, new DUsersBlackListModel_Container(holder));
    modelContainerAdapters.put(DEmojiPackageItemModel.class, new DEmojiPackageItemModel_Container(holder));
    modelContainerAdapters.put(DLocationShareMemberModel.class, new DLocationShareMemberModel_Container(holder));
    modelContainerAdapters.put(RegionEnterprisesModel.class, new RegionEnterprisesModel_Container(holder));
    modelContainerAdapters.put(PartTimeEnterprisesModel.class, new PartTimeEnterprisesModel_Container(holder));
    modelContainerAdapters.put(DOrganizationModel.class, new DOrganizationModel_Container(holder));
    // DUserModel's container is keyed by the class, not by its table name User, so the same class
    // key serves both the row adapter map and this container map.
    modelContainerAdapters.put(DUserModel.class, new DUserModel_Container(holder));
    modelContainerAdapters.put(UdsModule.class, new UdsModule_Container(holder));
    modelContainerAdapters.put(DGroupModel.class, new DGroupModel_Container(holder));
    modelContainerAdapters.put(MultiThreadDownloadModel.class, new MultiThreadDownloadModel_Container(holder));
    modelContainerAdapters.put(DLoginCookieModel.class, new DLoginCookieModel_Container(holder));
    modelContainerAdapters.put(PartTimeServiceModel.class, new PartTimeServiceModel_Container(holder));
    modelContainerAdapters.put(GroupInviteModel.class, new GroupInviteModel_Container(holder));
    modelContainerAdapters.put(DAccountModel.class, new DAccountModel_Container(holder));
    modelContainerAdapters.put(DMessageModel.class, new DMessageModel_Container(holder));
    modelContainerAdapters.put(DGroupSilentModel.class, new DGroupSilentModel_Container(holder));
    modelContainerAdapters.put(DEmojiPackageModel.class, new DEmojiPackageModel_Container(holder));
    modelContainerAdapters.put(RobotsModel.class, new RobotsModel_Container(holder));
    modelContainerAdapters.put(ApplyFriendUserModel.class, new ApplyFriendUserModel_Container(holder));
    modelContainerAdapters.put(GroupApplyModel.class, new GroupApplyModel_Container(holder));
    modelContainerAdapters.put(BusinessConfigsModel.class, new BusinessConfigsModel_Container(holder));
    modelContainerAdapters.put(DLocationShareSessionModel.class, new DLocationShareSessionModel_Container(holder));
    modelContainerAdapters.put(DRemoteUrlHistoryAdaptiveCardModel.class, new DRemoteUrlHistoryAdaptiveCardModel_Container(holder));
    modelContainerAdapters.put(DEnterpriseModel.class, new DEnterpriseModel_Container(holder));
    modelContainerAdapters.put(PartTimeServiceCategoryModel.class, new PartTimeServiceCategoryModel_Container(holder));
    // When the constructor ends, 29 of the 45 registered classes have container adapters, and
    // every key in modelContainerAdapters is also a key in modelAdapters.
    modelContainerAdapters.put(DBlogLabelModel.class, new DBlogLabelModel_Container(holder));
  }

  /**
   * Overrides the factory for the database helper; the flag methods below are what this definition
   * reports for the database it describes.
   */
  @Override
  public OpenHelper createHelper() {
    // A new FlowSQLiteOpenHelper is built on every call and given this definition, so it can reach
    // the name, flags and registered models, together with the inherited internalHelperListener.
    return new FlowSQLiteOpenHelper(this, internalHelperListener);
  }

  @Override
  public boolean isForeignKeysSupported() {
    // Returns a fixed false, so this definition does not ask SQLite to enforce links between
    // tables such as Rela_GroupUser and Groups; any such consistency is left to the code that
    // writes the rows.
    return false;
  }

  @Override
  public boolean isInMemory() {
    // False means the database is not kept in memory; it is opened by the name returned from
    // getDatabaseName.
    return false;
  }

  @Override
  public boolean backupEnabled() {
    // Backup is turned off, so no backup copy of AppDatabase is requested through this definition.
    return false;
  }

  @Override
  public boolean areConsistencyChecksEnabled() {
    // Consistency checks are off, so no integrity check is requested when the database is opened.
    return false;
  }

  /**
   * Overrides the schema version reported for this definition.
   */
  @Override
  public int getDatabaseVersion() {
    // The version is the constant -1 and does not depend on the registered models; adding or
    // removing a table in the constructor leaves this value unchanged.
    return -1;
  }

  @Override
  public String getDatabaseName() {
    // The same fixed name is returned on every call; every holder entry made in the constructor
    // points at the definition returning it, so all registered model classes share this one
    // database.
    return "AppDatabase";
  }
}
