/*
 * Names the string keys used with the authentication app: request and result Bundle keys, a cursor
 * column name, and the extra keys sent to its login activity. Several parts of UaacApi also write
 * the same key names as literals.
 */
package com.ralvalor.uaac.api;

class ParamKeys {
    static final String KEY_SAFE_CLIENT_STATUS = "safeClientStatus";
    static final String KEY_RESULT_CODE = "resultCode";
    static final String KEY_MESSAGE_ID = "messageId";
    static final String KEY_VERSION = "version";
    static final String KEY_APP_ID = "appId";
    static final String KEY_ORG_ID = "orgId";
    static final String KEY_NETWORK_AREA_CODE = "networkAreaCode";
    static final String KEY_PACKAGE_NAME = "packageName";
    static final String KEY_MESSAGE = "message";
    static final String KEY_BILL_STR = "billStr";
    static final String KEY_LOGIN_TIME = "login_time";
    static final String KEY_LOGOUT_TIME = "logout_time";
    static final String KEY_THIRD_APP_PACKAGE_NAME = "third_app_package_name";
    static final String KEY_THIRD_APP_INFO = "third_app_info";
}
