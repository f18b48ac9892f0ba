package com.quaviro.sled.rx;

import io.reactivex.functions.Consumer;

/**
 * For a subscription whose errors are only logged.
 */
public class EmptyThrowableAction<T extends Throwable> implements Consumer<T> {
    @Override
    public void accept(T throwable) throws Exception {
        throwable.printStackTrace();
    }
}
