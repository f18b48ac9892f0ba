package com.quaviro.sled.rx;

import com.quaviro.sled.httpclient.DataResult2;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * Unwraps a DataResult2: its data when it succeeded, else an error with the server's message.
 */
public class DataResultFlatMapJust<T> implements Function<DataResult2<T>, ObservableSource<T>> {
    @Override
    public ObservableSource<T> apply(DataResult2<T> dataResult) {
        if(!dataResult.isSuccess())
            return Observable.error(new DataResult2Exception(dataResult));
        if(dataResult.getData() == null)
            return Observable.empty();
        return Observable.just(dataResult.getData());
    }
}
