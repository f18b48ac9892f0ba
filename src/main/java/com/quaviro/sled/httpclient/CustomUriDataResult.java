/*
 * Wraps a JSON reply of code, message and repData, where code 1 means success. parseResponse reads
 * the body once, turns a non-2xx status into an Exception holding the status and body, and turns a
 * parsed code other than 1 into a CustomException with the server message.
 */
package com.quaviro.sled.httpclient;

import com.quaviro.sled.exception.CustomException;
import com.google.gson.extension.GsonFactory;

import okhttp3.Response;

public class CustomUriDataResult<T> {

    public static final int CODE_SUCCESS = 1;
    public static final int CODE_FAIL = -1;

    protected int code;

    protected String message;

    protected T repData;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getRepData() {
        return repData;
    }

    public void setRepData(T repData) {
        this.repData = repData;
    }

    public boolean isSuccess(){
        return this.code == CODE_SUCCESS;
    }

    @Override
    public String toString() {
        return "CustomUriDataResult{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", repData=" + repData +
                '}';
    }

    public static <T> T parseResponse(Response resp) throws Exception{
        String bodyString = resp.body().string();
        if (!resp.isSuccessful()) {
            throw new Exception(String.format("request error! code:%s,body:%s", resp.code(),bodyString));
        }
        // The class is passed raw, so Gson has no type for T and repData is not checked against
        // it; a missing code parses as 0 and counts as failure.
        CustomUriDataResult<T> dataResult = GsonFactory.getGson().fromJson(bodyString, CustomUriDataResult.class);
        if (dataResult.getCode() != CODE_SUCCESS) {
            throw new CustomException(dataResult.getMessage());
        }

        return dataResult.getRepData();
    }
}
