/*
 * Searches users by keyword, optionally scoped to one node, through a paged service call and
 * appends each page to a shared list. initSearch cancels any running request, stores the keyword,
 * resets page to 1 and clears the list. Each loadData then fetches the current page on the io
 * scheduler, appends it on the main thread and advances page. onDataLoaded tells the view whether
 * the last page was reached, and the hint text names the node when a model was loaded for the id.
 */
package com.quaviro.contact.presenter;

import android.text.TextUtils;

import com.quaviro.contact.search.ContactSearchView;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.model.DInteractionNodeModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.rx.DataResultFlatMapJust;
import com.quaviro.sled.util.UITools;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ContactUserSearchPresenterDefault extends MvpBasePresenter<ContactSearchView> implements ContactSearchPresenter {

    protected String nodeId;
    /**
     * Looked up only in the constructor and only for a non-empty nodeId; when it is null the
     * generic hint is used.
     */
    protected DInteractionNodeModel nodeModel;
    protected String keyword;
    /**
     * 1-based number of the next page to request; set by initSearch and incremented after each
     * page arrives.
     */
    protected int page;
    protected Disposable subscription;
    protected List<Object> data;

    /**
     * A page shorter than this marks the end of the results.
     */
    protected final static int PAGE_SIZE = 10;

    public ContactUserSearchPresenterDefault(String nodeId) {
        this.nodeId = nodeId;
        if(!TextUtils.isEmpty(nodeId)) {
            nodeModel = DInteractionNodeModel.getById(nodeId);
        }
        data = new ArrayList<>();
    }

    @Override
    public void initSearch(String keyword) {
        if(subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        this.keyword = keyword;
        page = 1;
        data.clear();
    }

    @Override
    public void loadData() {
        if(!validParams()) return;

        loadDataCore();
    }

    protected void loadDataCore() {
        // Cancels the previous page request so only the newest one can append to data and advance
        // page.
        if(subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        // flatMap sits after observeOn, so it and the observer both run on the main thread.
        ContactService.Instance.searchUsersWithNodeId(nodeId, keyword, page, PAGE_SIZE, 1)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .flatMap(new DataResultFlatMapJust<List<DUserModel>>())
        .subscribe(new Observer<List<DUserModel>>() {
            @Override
            public void onSubscribe(Disposable d) {
                subscription = d;
            }

            @Override
            public void onNext(List<DUserModel> listDataResult) {
                // Appends rather than replaces, so repeated loadData calls build one growing list;
                // only initSearch empties it.
                data.addAll(listDataResult);
                page ++;
                if(getView() != null) {
                    // With PAGE_SIZE 10, a page of 7 users reports true (end reached) and a full
                    // page of 10 reports false; a final page of exactly 10 therefore needs one
                    // more request returning fewer to report the end.
                    getView().onDataLoaded(listDataResult.size() < PAGE_SIZE);
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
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

    protected boolean validParams() {
        if(TextUtils.isEmpty(keyword)) {
            getView().pleaseInputSearchKey();
            return false;
        }

        return true;
    }

    @Override
    public String getSearchHintText() {
        // The node-specific hint includes the node's name; without a node model the plain hint is
        // shown.
        if(nodeModel == null) {
            return UITools.getLocaleTextResource(R.string.input_search_keyword_please);
        }
        else {
            return UITools.getLocaleTextResource(R.string.input_search_keyword_on_please, nodeModel.getNodeName());
        }
    }

    @Override
    public String getKeyword() {
        return keyword;
    }
}
