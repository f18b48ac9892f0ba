// Stand-in for Mosby MVP (com.hannesdorfmann.mosby; the served 2.x is built on the old support
// Fragment): a presenter attached to its view while the fragment's view exists.
package com.hannesdorfmann.mosby.mvp;

public interface MvpPresenter<V extends MvpView> {
    void attachView(V view);

    void detachView(boolean retainInstance);
}
