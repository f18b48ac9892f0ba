/*
 * Returns the lowercase MD5 hex digest of the given password.
 */
package bingo.touch.link;

import bingo.security.utils.MD5;

/**
 * 修改密码时提交新密码的摘要。
 */
public class BingoTouchHelper2 {
    public static String encryptChangePassword(String password) {
        return MD5.encrypt(password);
    }
}
