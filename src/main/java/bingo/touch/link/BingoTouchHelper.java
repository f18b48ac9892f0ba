/*
 * Returns the MD5 hex digest of a password, passing null through as null.
 */
package bingo.touch.link;

import bingo.security.utils.MD5;

/**
 * 交给轻应用的登录密码取其摘要，不传明文。
 */
public class BingoTouchHelper {
    public static String encryptPassword(String password) {
        if (password == null) return null;
        return MD5.encrypt(password);
    }
}
