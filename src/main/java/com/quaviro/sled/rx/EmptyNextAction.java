package com.quaviro.sled.rx;

import io.reactivex.functions.Consumer;

/**
 * For a subscription whose values are not needed.
 */
public class EmptyNextAction<T> implements Consumer<T> {
    @Override
    public void accept(T t) throws Exception {
    }
}
