package com.quaviro.sled.util;

import com.quaviro.sled.httpclient.DataResult2;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Pages a list by the time of its last item: the first page is asked with "0", each next page
 * with the time the subclass keeps in mLastQueryTime. A new load replaces one still running.
 * The request runs on an IO thread and the results come back on the main thread.
 */
public abstract class LastQueryTimePagingLoader {

    protected String mLastQueryTime = "0";
    protected int mPageSize = 20;
    protected Disposable disposable;

    public void loadFirstPage() {
        mLastQueryTime = "0";
        onLoadFirstPage();
        load();
    }

    public void loadNextPage() {
        onLoadNextPage(mLastQueryTime);
        load();
    }

    protected void load() {
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();
        final String lastQueryTime = mLastQueryTime;
        onStart(lastQueryTime);
        createObservable(lastQueryTime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Object value) {
                        LastQueryTimePagingLoader.this.onNext(lastQueryTime, (DataResult2) value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LastQueryTimePagingLoader.this.onError(lastQueryTime, e);
                    }

                    @Override
                    public void onComplete() {
                        onCompleted(lastQueryTime);
                    }
                });
    }

    protected abstract void onLoadFirstPage();

    protected abstract void onLoadNextPage(String lastQueryTime);

    protected abstract void onStart(String lastQueryTime);

    protected abstract Observable createObservable(String lastQueryTime);

    protected abstract void onNext(String lastQueryTime, DataResult2 dataResult);

    protected abstract void onError(String lastQueryTime, Throwable t);

    protected abstract void onCompleted(String lastQueryTime);
}
