/*
 * Gathers app-wide constants and some shared mutable state in one static holder: type codes for
 * chat targets and accounts, disk operation and request codes, file-type codes and broadcast
 * action names. talkWithTypeToAccountType and accountTypeToTalkWithType convert between the two
 * type-code families through a lazily built list of pairs. The two gen methods build image-loader
 * options that cache in memory and on disc. Many strings are built during class initialization
 * from AppGlobal.packageName and the application instances, so those must be ready before any
 * member here is first touched.
 */
package com.quaviro.sled;

import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.model.DictModel;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.extension.UserPhotoAutoFillBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommonStatic {

	/**
	 * Resolved once, when the class is initialized; getChatAtAll repeats the lookup on each call
	 * instead.
	 */
	public static final String CHAT_AT_ALL = UITools.getLocaleTextResource(com.quaviro.sled.common.R.string.all_member);
	/**
	 * Talk-with codes are paired with ACCOUNT_TYPE_* codes in getContactTypeMap, for example 1
	 * with 0 and 4 with 2.
	 */
	public static final int TALK_WITH_TYPE_USER = 1;    //个人
	public static final int TALK_WITH_TYPE_GROUP = 2;   //群组
    public static final int TALK_WITH_TYPE_ORG = 4;     //用户主体
    public static final int TALK_WITH_TYPE_PUBLIC = 5;  //公共帐号
    /**
     * Shares the value 5 with TALK_WITH_TYPE_PUBLIC, so both converters treat it as a public
     * account.
     */
    public static final int TALK_WITH_TYPE_COMPANY = 5; //单位
    /**
     * Not in the contact type map, so talkWithTypeToAccountType(101) falls through to
     * ACCOUNT_TYPE_USER.
     */
    public static final int TALK_WITH_TYPE_ENTERPRISE = 101; //跨企业

    /**
     * Account codes run from 0 to 3 and each is paired with exactly one talk-with code.
     */
    public static final int ACCOUNT_TYPE_USER = 0;      //个人
    public static final int ACCOUNT_TYPE_GROUP = 1;     //群组
    public static final int ACCOUNT_TYPE_ORG = 2; 	    //用户主体
    public static final int ACCOUNT_TYPE_PUBLIC = 3;    //公共帐号

    public static final String DISK_TARGET_TYPE_USER = "user"; //U盘目标用户
    public static final String DISK_TARGET_TYPE_GROUP = "group"; //U盘目标群组

    public static final int DISK_OPERATE_BROWSE_TYPE = 0;
    public static final int DISK_OPERATE_SEND_MSG_TYPE = 1;
    public static final int DISK_OPERATE_SAVE_TYPE = 2;
    public static final int DISK_OPERATE_LOOK_TYPE = 3;
    public static final int DISK_OPERATE_CHOICE_TYPE = 4;
    public static final int DISK_OPERATE_UPLOAD_TYPE = 5;

    /**
     * Public, mutable and shared by every user of this class; it starts at 0.
     */
    public static long first = 0;

    public static final int DISK_GOUP_TYPE = 2;          //群组
    public static final int DISK_DEPARTMENT_TYPE = 1;
    public static final int DISK_DOCUMENT_TYPE = 0;

    /**
     * Reads DISK_GROUP_ID from the dictionary and falls back to a fixed id when the stored value
     * is empty or the literal text "null", so the result is never empty.
     */
    public static String getDiskPublicGroupId() {
        String dgid = DictModel.getValue("DISK_GROUP_ID");
        if(TextUtils.isEmpty(dgid) || "null".equals(dgid)) dgid = "a40de9d9-64d1-4e07-8866-f6dd265bdc5b";
        return dgid;
    }
    public static final int DISK_SHARE_TYPE = 3; //分享成功
    public static final String UNKONW_ECODE = "sole.com"; // 管理后台的 修改用户的域名
    public static final int DISK_SAVE_LOCAL_TYPE = 0; //保存到本地
    public static final int DISK_SAVE_NET_TYPE = 1; //网盘
    public static final int DISK_SAVE_ID_TYPE = 2;
    /**
     * Request codes 0 to 10 are all distinct, so code that switches on a returned request code
     * finds no overlap.
     */
    public static final int REQUEST_CODE_GET_PIC = 0;
    public static final int REQUEST_CODE_GET_TOPIC = 1; //话题
    public static final int REQUEST_CODE_TAKE_PHOTO = 2; //拍照
    public static final int REQUEST_CODE_GET_PROJECT = 3; //选择项目
    public static final int REQUEST_CODE_BROWSER_PIC = 4; //大图浏览
    public static final int REQUEST_CODE_GET_LOCATON = 5; //定位
    public static final int REQUEST_CODE_SELECT_USER = 6; //微聊选择用户
    public static final int REQUEST_CODE_GET_AT_TARGET = 7; //选择用户
    public static final int REQUEST_CODE_SELECT_DISK_URL = 8;   //选择U盘文件
    public static final int REQUEST_CODE_SELECT_LOCAL_FILE = 9;
    public static final int REQUEST_CODE_GET_LONG_WB = 10;   //选择长微博
    /**
     * Same text as the platform's connectivity-change broadcast action.
     */
    public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    public static final String BUSINESS_MAP_APP_CODE = "BusinessMap";
    public static final String BROWSE_DISK_TYPE = "disk";
    public static final String BROWSE_LOCAL_TYPE = "local";
    /**
     * OPERATE_* codes are distinct but not declared in numeric order: OPERATE_SAVE_LOCAL_FILE is 5
     * and comes after 8.
     */
    public static final int OPERATE_EAMIL_CHOOSE_LOCAL_FILE = 0;
    public static final int OPERATE_UPLOAD_CHOOSE_LOCAL_FILE = 1;
    public static final int OPERATE_SEND_CHOOSE_LOCAL_FILE = 3; //选择本地文件进行发送
    public static final int OPERATE_SEND_CHOOSE_DISK_FILE = 4; //选择云盘文件进行发送
    public static final int OPERATE_BROWSE_DISK_FILE = 6; //浏览云盘文件
    public static final int OPERATE_EDIT_DISK_FILE = 7; //EDIT云盘文件
    public static final int OPERATE_MOVE_DISK_FILE = 8; //移动分享文件
    public static final int OPERATE_SAVE_LOCAL_FILE = 5; //将云盘文件保存到本地
    /**
     * Shared mutable state that is null until some caller assigns it, so readers must handle null.
     */
    public static BlogAccountModel currBlogAccount = null;//微博当前的聊天对象
    /**
     * The default equals IMAGE_DEFINITION_HIGH (1), so a default request means high definition.
     */
    public static final int IMAGE_DEFINITION_DEFAULT = 1;//图片默认清晰度
    public static final int IMAGE_DEFINITION_ORIGINAL = 0;//原始
    public static final int IMAGE_DEFINITION_HIGH = 1;//高清
    public static final int IMAGE_DEFINITION_STANDARD = 2;//标准
    /**
     * Also shared and mutable, and null until assigned.
     */
    public static JSONObject currUserJson = null;//当前的聊天消息

    /**
     * IM file types take 0 to 5 and the WB types below take 6 to 11, so one int tells both the
     * family and the kind.
     */
    public static final int FILE_TYPE_IM_FILE = 0;//聊天件
    public static final int FILE_TYPE_IM_VOICE = 1;//聊天件
    public static final int FILE_TYPE_IM_VIDEO = 2;//聊天件
    public static final int FILE_TYPE_IM_AUDIO = 3;//聊天件
    public static final int FILE_TYPE_IM_ORIG_IMG = 4;//聊天件
    public static final int FILE_TYPE_IM_THUMBNAIL_IMG = 5;//聊天件


    public static final int FILE_TYPE_WB_FILE = 6;
    public static final int FILE_TYPE_WB_AUDIO = 8;
    /**
     * VOICE is 7 and AUDIO is 8 here, while in the IM family VOICE is 1 and AUDIO is 3.
     */
    public static final int FILE_TYPE_WB_VOICE = 7;
    public static final int FILE_TYPE_WB_VIDEO = 9;
    public static final int FILE_TYPE_WB_ORIG_IMG = 10;
    public static final int FILE_TYPE_WB_THUMBNAIL_IMG = 11;

    /**
     * This action and the next few are fixed literals; later actions are prefixed with the package
     * name during class initialization.
     */
    public static final String ACTION_BT_BROADCAST = "com.quaviro.action.BT_BROADCAST";
	
	public static final String ACTION_DEVICE_LOST_TOAST = "action_device_lost_toast";

    public static final String ACTION_TIME_INTERVAL_HTTPREQUEST = "ACTION_TIME_INTERVAL_HTTPREQUEST";

	public static final String ACTION_UNBIND_TOAST = "action_unbind_toast";
	
	public static final String ACTION_CHANGE_PASSWORD_UNBIND_TOAST = "action_change_password_unbind_toast";
	
	public static final String ACTION_OTHER_DEVICE_BIND_TOAST = "action_other_device_bind_toast";
	
	/**
	 * Reads AppGlobal.packageName during class initialization, so that value must already be set
	 * when CommonStatic is first used.
	 */
	public static final String ACTION_TEXT_CHANGED = AppGlobal.packageName + ".action_text_changed";

    public static final String ACTION_USER_CONTEXT_CHANGE = "action_user_context_change";
    
    public static final String ACTION_FORBID_LOAD_TOAST = "action_forbid_load_toast";

	//消息
	public static final String ACTION_MESSAGE_SEND_RESULT = CMBaseApplication.Instance.getPackageName() + ".action.ACTION_MESSAGE_SEND_RESULT";//消息发送结果
	/**
	 * Calls CMBaseApplication.Instance.getPackageName() during class initialization; if Instance
	 * is still null, initializing CommonStatic fails.
	 */
	public static final String ACTION_MESSAGE_CENTER_UPDATE = CMBaseApplication.Instance.getPackageName() + ".action.MESSAGE_CENTER_UPDATE";//消息中心更新通知
	public static final String ACTION_CONTACT_DATA_CHANGED = CMBaseApplication.Instance.getPackageName() + ".action.CONTACT_DATA_CHANGED";//通讯录数据有变化
	public static final String ACTION_APNS_CONNECT_CHANGED = AppGlobal.packageName + "apns.connect.changed";//APNS连接状态变化
	public static final String ACTION_APNS_SEND_MSG = CMBaseApplication.Instance.getPackageName() + ".action.APNS_SEND_MSG";
	public static final String ACTION_APNS_STOP_SERVICE = CMBaseApplication.Instance.getPackageName() + ".action.APNS_STOP_SERVICE";//APNS 服务关闭
	public static final String ACTION_APNS_START_SERVICE = CMBaseApplication.Instance.getPackageName() + ".action.APNS_START_SERVICE";//APNS 服务启动
	public static final String ACTION_APNS_HEARTBEAT_SERVICE = CMBaseApplication.Instance.getPackageName() + ".action.APNS_HEARTBEAT_SERVICE";//APNS 心跳
	public static final String ACTION_APNS_KEEP_ALIVE_SERVICE = CMBaseApplication.Instance.getPackageName() + ".action.APNS_KEEP_ALIVE_SERVICE";
	public static final String ACTION_APNS_RECONNECT_SERVICE = CMBaseApplication.Instance.getPackageName() + ".action.APNS_RECONNECT_SERVICE";
	public static final String ACTION_APNS_SEND_RPNTF_SERVICE = CMBaseApplication.Instance.getPackageName() + ".action.APNS_SEND_RPNTF_SERVICE";
	public static final String ACTION_APNS_EMB_CONFIG_CHANGED = CMBaseApplication.Instance.getPackageName() + ".action.APNS_EMB_CONFIG_CHANGED";
	public static final String ACTION_CHAT_TARGET_OFF_LINE = CMBaseApplication.Instance.getPackageName() + ".action.CHAT_TARGET_OFF_LINE";
	public static final String ACTION_LOGIN_SUCCESS = AppGlobal.packageName + ".action.login_success";//账号登陆成功
	public static final String ACTION_LOGOUT = AppGlobal.packageName + ".action.logout";//账号登出
    public static final String ACTION_UPDATE_TOKEN = AppGlobal.packageName + ".action.update_token_success";//更新token
    public static final String ACTION_INVOKE_TIMER_TASK = AppGlobal.packageName + ".action.invoke_timer_task";//推送一次定时任务

	public static final String ACTION_SINGLE_DEVICE = AppGlobal.packageName + ".action.single_device";//多设备登陆提示
	
    //公告
  	public static final String ACTION_BULLETIN_ADD  = AppGlobal.packageName+".action.bulletin_add";//新闻添加
  	public static final String ACTION_LOCATION_SHARE_STATE_CHANGE  = AppGlobal.packageName+".location.share_state_change";//位置分享状态改变
  	public static final String ACTION_BULLETIN_DELETE  = AppGlobal.packageName+".action.bulletin_delete";//新闻删除
  	public static final String ACTION_BULLETIN_READED = AppGlobal.packageName+".action.bulletin_readed";//消息已读	
  	public static final String ACTION_DELETED_MSG = AppGlobal.packageName+".action.deleted_msg";  //消息阅后即焚删除
  	public static final String ACTION_DELETE_AFTER_READ_MESSAGE_READED = AppGlobal.packageName+".action.delete_after_read_message_readed";			//消息阅后即焚已读
    public static final String ACTION_REFRESH_ONE_MSG = AppGlobal.packageName+".action.refresh_one_msg";
	public static final String ACTION_SEND_MSG = AppGlobal.packageName + ".com.apns.processor.SEND_MSG";
	/**
	 * Takes its prefix from BaseApplication.Instance rather than CMBaseApplication or AppGlobal,
	 * so that instance must also exist before class initialization.
	 */
	public static final String ACTION_MESSAGE_READED = BaseApplication.Instance.getPackageName() + ".action.MESSAGE_READED";//消息已读
	public static final String ACTION_RECEIVE_ONE_BLOG_MSG = AppGlobal.packageName + ".com.apns.processor.RECEIVE_ONE_BLOG_MSG";//接收到一条微聊消息
	public static final String ACTION_READED_BLOG_MSG = AppGlobal.packageName + ".com.apns.processor.ACTION_READED_BLOG_MSG";//阅读过一条微聊消息
	public static final String ACTION_PC_ONLINE_CHANGED = AppGlobal.packageName + ".action.ACTION_PC_ONLINE_CHANGED";//PC客户端在线状态发生改变
	public static final String ACTION_CANCEL_MESSAGE = AppGlobal.packageName+".action.CANCEL_MESSAGE";  //终止消息发送
	public static final String ACTION_CANCEL_DOWNLOAD_AND_RETRY = AppGlobal.packageName+".action.ACTION_CANCEL_DOWNLOAD_AND_RETRY";  //取消重试，终止发送
	public static final String ACTION_MESSAGE_CENTER_TAB_UNREAD_COUNT_CHANGE = AppGlobal.packageName+".action.MESSAGE_CENTER_TAB_UNREAD_COUNT_CHANGE";  //消息Tab角标数量切换
	public static final String ACTION_CHAT_ACTION_TIP_CHANGED = AppGlobal.packageName+".action.ACTION_CHAT_ACTION_TIP_CHANGED";

	public static final String ACTION_GROUP_SILENT_STATUS_CHANGE = AppGlobal.packageName+"action.ACTION_GROUP_SILENT_STATUS_CHANGE"; //群消息免签状态切换

    public static final String ACTION_MICROBLOG_TWEET = "com.quaviro.sled.intent.action.MicroblogEditActivity"; //看看发条微博
    public static final String MESSAGE_CLEAN_RECEIVER = "message_clean_receiver"; //设置页面清理聊天记录广播

    /**
     * 300 in dip units, converted by UnitConverter.applyDimension when the class initializes; the
     * int cast drops any fraction, and the field is not final.
     */
    public static int ROUND_SIZE = (int)UnitConverter.applyDimension(CMBaseApplication.Instance, TypedValue.COMPLEX_UNIT_DIP, 300);
    /**
     * Filled by getContactTypeMap on first use; order matters because both converters return the
     * first matching pair.
     */
    protected static List<Pair<Integer, Integer>> CONTACT_TYPE_MAP;
    /**
     * Shared flag, false until some caller sets it.
     */
    public static boolean isRequestEnterpriseChanging = false;

    /**
     * Builds the four pairs on the first call and returns that same list afterwards. Each
     * talk-with code and each account code appears once, so lookups in either direction are
     * unambiguous.
     */
    protected static List<Pair<Integer, Integer>> getContactTypeMap()
    {
        if (CONTACT_TYPE_MAP == null)
        {
            CONTACT_TYPE_MAP = new ArrayList<Pair<Integer, Integer>>();
            CONTACT_TYPE_MAP.add(new Pair<Integer, Integer>(TALK_WITH_TYPE_USER, ACCOUNT_TYPE_USER));
            CONTACT_TYPE_MAP.add(new Pair<Integer, Integer>(TALK_WITH_TYPE_GROUP, ACCOUNT_TYPE_GROUP));
            CONTACT_TYPE_MAP.add(new Pair<Integer, Integer>(TALK_WITH_TYPE_ORG, ACCOUNT_TYPE_ORG));
            CONTACT_TYPE_MAP.add(new Pair<Integer, Integer>(TALK_WITH_TYPE_PUBLIC, ACCOUNT_TYPE_PUBLIC));
        }
        return CONTACT_TYPE_MAP;
    }

    /**
     * Looks up the all_member text on every call, unlike CHAT_AT_ALL.
     */
    public static String getChatAtAll()
    {
        return UITools.getLocaleTextResource(com.quaviro.sled.common.R.string.all_member);
    }

    /**
     * Scans the pairs in order and returns the account code of the first pair whose talk-with code
     * matches; pair.first is unboxed, so the test compares values. For example, 2 gives
     * ACCOUNT_TYPE_GROUP (1), and an unmapped 101 gives ACCOUNT_TYPE_USER (0).
     */
    public static int talkWithTypeToAccountType(int talkWithType)
    {
        for (Pair<Integer, Integer> pair : getContactTypeMap())
        {
            if (pair.first == talkWithType)
                return pair.second;
        }
        return ACCOUNT_TYPE_USER;
    }

    /**
     * Reverse lookup: 3 gives TALK_WITH_TYPE_PUBLIC (5), and any code outside 0 to 3 gives
     * TALK_WITH_TYPE_USER (1).
     */
    public static int accountTypeToTalkWithType(int accountType)
    {
        for (Pair<Integer, Integer> pair : getContactTypeMap())
        {
            if (pair.second == accountType)
                return pair.first;
        }
        return TALK_WITH_TYPE_USER;
    }

    /**
     * Each call builds new options whose bitmaps are drawn by RoundedBitmapDisplayer with
     * roundSize as the corner radius in pixels.
     */
    public static DisplayImageOptions genDisplayImageOptions(int roundSize)
    {
        return new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .displayer(new RoundedBitmapDisplayer(roundSize))
                .build();
    }

    /**
     * Uses the same caching as genDisplayImageOptions, but picks the displayer from
     * ATCompileUtil.ATContact.USER_PHOTO_STRETCH_MODE: AUTO_FILL selects
     * UserPhotoAutoFillBitmapDisplayer, and any other mode selects the rounded one; both receive
     * roundSize.
     */
    public static DisplayImageOptions genUserPhotoDisplayImageOptions(int roundSize)
    {
        BitmapDisplayer displayer = null;
        if (ATCompileUtil.ATContact.USER_PHOTO_STRETCH_MODE == ATCompileUtil.UserPhotoStretchMode.AUTO_FILL
                ) {
            displayer = new UserPhotoAutoFillBitmapDisplayer(roundSize);
        } else {
            displayer = new RoundedBitmapDisplayer(roundSize);
        }
        return new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .displayer(displayer)
                .build();
    }


    /**
     * The action and the flag share the AppGlobal.packageName prefix and differ only in suffix.
     */
    public static final String WEEX_SEND_BLOG_COMMENT_OR_REPLY_SUCCESS_ACTION = AppGlobal.packageName + ".WEEX_SEND_BLOG_COMMENT_OR_REPLY_SUCCESS_ACTION";
    public static final String WEEX_SEND_BLOG_COMMENT_OR_REPLY_SUCCESS_FLAG = AppGlobal.packageName + ".WEEX_SEND_BLOG_COMMENT_OR_REPLY_SUCCESS_FLAG";

    public static final String ACTION_DISK_SORT_NAME =  BaseApplication.Instance.getPackageName() + ".action.disk_sort_name";//u盘界面文件夹排序的的时候的广播

    /**
     * The remaining actions follow the AppGlobal.packageName plus ".action." pattern.
     */
    public static final String ACTION_INVOKE_ACTION_PARAMS = AppGlobal.packageName+".action.INVOKE_ACTION_PARAMS"; // 在轻应用之间进行切换

    public static final String ACTION_DISK_URL_CHANGED = AppGlobal.packageName+".action.ACTION_DISK_URL_CHANGED"; // 企业访问地址改变

    public static final String ACTION_MSG_REEDIT = AppGlobal.packageName+".action.ACTION_MSG_REEDIT"; // 恢复消息

    public static final String ACTION_RTC_SESSION_REJOIN_CHANGED = AppGlobal.packageName+".action.ACTION_RTC_SESSION_REJOIN_CHANGED"; // 会话重新启动
    public static final String ACTION_SERVER_CONFIG_CHANGED = AppGlobal.packageName+".action.ACTION_SERVER_CONFIG_CHANGED"; // 系统配置发生变化
}
