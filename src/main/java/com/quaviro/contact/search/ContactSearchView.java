package com.quaviro.contact.search;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.hannesdorfmann.mosby.mvp.MvpView;

/**
 * 联系人模块——搜索界面接口
 **/
public interface ContactSearchView extends MvpView {
    /**提示用户输入搜索关键字*/
    void  pleaseInputSearchKey();
    /**数据加载完成，数据为Presenter中的data*/
    void onDataLoaded(boolean isEnd);

    /**有搜索词但没有搜索结果时，提示文案*/
    String provideSearchNoData();

    /**没有搜索内容时，提示文案*/
    String provideNoData();
    /**数据加载出错，需要处理错误提示信息*/
    void onDataLoadError(Throwable e);

    /**子RecyclerView的ViewHolder，对应adapter中的 onCreateViewHolder方法*/
    RecyclerView.ViewHolder onRealCreateViewHolder(ViewGroup parent, int viewType);

    /**子RecyclerView的ViewBind，对应adapter中的 onBindViewHolder方法*/
    void onRealBindViewHolder(RecyclerView.ViewHolder holder, int position);
}
