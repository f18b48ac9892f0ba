package com.quaviro.sled.fragment;

/**
 * Makes one kind of result source for the unified search, with its ordering weight among the
 * registered factories.
 */
public abstract class ISearchAdapterFactory {

    protected abstract int getPriority();

    public abstract ISearchAdapter createSearchAdapter();
}
