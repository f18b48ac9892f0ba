package com.ralvalor.uaac.api;

/**
 * @Des 错误码
 */
class ErrorCode {
    /**
     * 统一认证未安装或版本过低
     */
    final static int UAAC_NOT_INSTALLED = -7;
    /**
     * 统一认证关联启动权限未开启
     */
    final static int UAAC_CORRELATION_START_NOT_ENABLED = -8;
    /**
     * 凭证不存在
     */
    final static int TOKEN_CREDENTIAL_NOT_EXISTS = -5;
}
