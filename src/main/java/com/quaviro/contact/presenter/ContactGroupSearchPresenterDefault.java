/*
 * Searches groups by keyword for a search view, running the group search on the computation
 * scheduler and delivering the result on the main thread. initSearch cancels any running search,
 * stores the keyword and empties the data list. loadData then checks the keyword and starts a new
 * search whose result replaces the list contents before the view is told. getData returns that
 * same list instance, so the view reads results from it after onDataLoaded.
 */
package com.quaviro.contact.presenter;

import android.text.TextUtils;

import com.quaviro.contact.search.ContactSearchView;
import com.quaviro.contact.view.viewholder.DGroupSearchViewHolder;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.util.UITools;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ContactGroupSearchPresenterDefault extends MvpBasePresenter<ContactSearchView> implements ContactSearchPresenter {

    /**
     * One list instance for the presenter's whole life; getData hands out this reference, so
     * callers see every later clear and refill.
     */
    protected List<Object> data;
    protected String keyword;
    /**
     * Handle of the current search, set in onSubscribe; disposing it keeps a stale result from
     * overwriting data for a newer keyword.
     */
    protected Disposable subscription;

    public ContactGroupSearchPresenterDefault() {
        data = new ArrayList<>();
    }

    @Override
    public void initSearch(String keyword) {
        // Cancelling before clearing stops a pending search from refilling data with results for
        // the old keyword.
        if(subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        this.keyword = keyword;
        data.clear();
    }

    @Override
    public void loadData() {
        // A null or empty keyword asks the view for input and starts no search.
        if(!validParams()) return;

        loadDataCore();
    }

    protected void loadDataCore() {
        if(subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        // searchGroups runs inside subscribe, so it executes on the computation thread chosen
        // below, not on the caller's thread.
        Observable.create(new ObservableOnSubscribe<List<DGroupSearchViewHolder.State>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DGroupSearchViewHolder.State>> emitter) throws Exception {
                List<DGroupSearchViewHolder.State> stateList = DGroupSearchViewHolder.searchGroups(keyword);
                emitter.onNext(stateList);

            }
        })
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<List<DGroupSearchViewHolder.State>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Stored at subscription time so the next loadData or initSearch can cancel this
                // search.
                subscription = d;
            }

            @Override
            public void onNext(List<DGroupSearchViewHolder.State> dGroupModels) {
                // Clearing first makes each result replace earlier results, and onDataLoaded(true)
                // tells the view there is nothing more to load, since this presenter has no
                // paging.
                data.clear();
                data.addAll(dGroupModels);
                // The view may have detached while the search ran on another thread.
                if(getView() != null) {
                    getView().onDataLoaded(true);
                }
            }

            @Override
            public void onError(Throwable e) {
                if(getView() != null) {
                    getView().onDataLoadError(e);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public List<Object> getData() {
        return data;
    }

    @Override
    public String getSearchHintText() {
        return UITools.getLocaleTextResource(R.string.input_search_keyword_please);
    }

    @Override
    public String getKeyword() {
        return keyword;
    }

    protected boolean validParams() {
        // TextUtils.isEmpty treats both null and "" as empty; reached from loadData, this expects
        // a view to be attached.
        if (TextUtils.isEmpty(keyword)) {
            getView().pleaseInputSearchKey();
            return false;
        }

        return true;
    }

}
