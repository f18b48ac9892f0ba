package com.quaviro.sled.rx;

import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.DataResult2;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * Unwraps a service answer, a DataResult2 or an older DataResult: its data when it succeeded, else
 * an error with the server's message.
 */
@SuppressWarnings("unchecked")
public class DataResultFlatMapJust<T> implements Function<Object, ObservableSource<T>> {
    @Override
    public ObservableSource<T> apply(Object result) {
        T data;
        if (result instanceof DataResult) {
            DataResult<T> dataResult = (DataResult<T>) result;
            if(!dataResult.isS())
                return Observable.error(new CustomException(dataResult.getM()));
            data = dataResult.getR();
        } else {
            DataResult2<T> dataResult = (DataResult2<T>) result;
            if(!dataResult.isSuccess())
                return Observable.error(new DataResult2Exception(dataResult));
            data = dataResult.getData();
        }
        if(data == null)
            return Observable.empty();
        return Observable.just(data);
    }
}
