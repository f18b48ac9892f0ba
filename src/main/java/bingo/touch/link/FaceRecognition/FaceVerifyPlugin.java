/*
 * Builds the {code, message} JSON result object; the JSONException declared by put is rethrown
 * unchecked, so callers need no try block.
 */
package bingo.touch.link.FaceRecognition;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 刷脸核身结果的格式：{code, message}，code为0表示成功。
 */
public class FaceVerifyPlugin {
    public static JSONObject getResuleObject(String message, int code) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", code);
            result.put("message", message);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return result;
    }
}
