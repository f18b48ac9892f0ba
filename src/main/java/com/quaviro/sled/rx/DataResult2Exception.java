package com.quaviro.sled.rx;

import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.httpclient.DataResult2;

/**
 * A DataResult2 that did not succeed, as an error; its message is the server's.
 */
public class DataResult2Exception extends CustomException {
    protected DataResult2<?> dataResult;

    public DataResult2Exception(DataResult2<?> dataResult) {
        super(dataResult.getMessage());
        this.dataResult = dataResult;
    }

    public DataResult2<?> getDataResult() {
        return dataResult;
    }
}
