/*
 * Contract for the contact search presenters: the view calls initSearch with a keyword, then
 * loadData, and reads the results through getData.
 */
package com.quaviro.contact.presenter;

import com.quaviro.contact.search.ContactSearchView;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;

import java.util.List;

public interface ContactSearchPresenter extends MvpPresenter<ContactSearchView> {
    /**
     * 初始化搜索，主要目的是重新保存关键词
     * @param keyword
     */
    void initSearch(String keyword);

    void loadData();

    List<Object> getData();

    String getSearchHintText();

    String getKeyword();
}
