/*
 * Reports a light-app call's outcome: success, optionally with a value, or an error.
 */
package bingo.lightapp;

/**
 * 轻应用调用结果的回调
 */
public interface ICallback {
    void success();

    void success(Object val);

    void error(Object val);
}
