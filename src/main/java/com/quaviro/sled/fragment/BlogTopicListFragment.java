/*
 * Shows the posts of one topic in a plain ListView created in code, with no inflated layout,
 * header or footer. initViews sets the title and the adapter, then fetches the topic's posts from
 * BlogServiceV1 on an io thread and applies the result on the main thread. The fetch runs once,
 * with no refresh or retry, so a failure only shows a toast and leaves the list as it was. A tap
 * hands the post's blogId and actionParams to BlogItemUtil, in the same way the blog feed opens a
 * post.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.BlogServiceV1;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.view.BlogItemUtil;
import com.google.gson.JsonObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The blog posts of a topic ("topicId", titled "topicTitle"); a tap opens the post.
 */
public class BlogTopicListFragment extends CMBaseFragment {

    protected ListView listView;
    protected final List<JsonObject> blogs = new ArrayList<>();
    protected BaseAdapter adapter;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        return listView;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle(getIntent().getStringExtra("topicTitle"));
        listView.setAdapter(adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return blogs.size();
            }

            @Override
            public Object getItem(int position) {
                return blogs.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is ignored; each row is built anew from the post's JSON.
                return BlogDetailed2Fragment.createItemView(getActivity(), blogs.get(position), false);
            }
        });
        Map<String, Object> query = new HashMap<>();
        query.put("topicId", getIntent().getStringExtra("topicId"));
        // Asks for BlogDetailed2Fragment.CHILD_LIMIT posts rather than the feed's PAGE_SIZE, and
        // fetches only that first batch.
        query.put("limit", BlogDetailed2Fragment.CHILD_LIMIT);
        BlogServiceV1.Instance.getTopicBlogList(query).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DataResult2<List<JsonObject>>>() {
                    @Override
                    public void accept(DataResult2<List<JsonObject>> result) {
                        // A failed result and a null data list both show a toast and keep the
                        // current rows, which on this single load means an empty list.
                        if (!result.isSuccess() || result.getData() == null) {
                            BaseApplication.Instance.postToast(String.valueOf(result.getMessage()), Toast.LENGTH_SHORT);
                            return;
                        }
                        blogs.clear();
                        blogs.addAll(result.getData());
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        BaseApplication.Instance.postToast(CustomException.formatMessage(e, e.toString()), Toast.LENGTH_SHORT);
                    }
                });
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no header or footer, every clicked position indexes blogs directly, so no
                // bounds check is needed.
                JsonObject blog = blogs.get(position);
                BlogItemUtil.handleBlogItemClick(getActivity(), BlogDetailed2Fragment.getString(blog, "blogId"),
                        BlogDetailed2Fragment.getString(blog, "actionParams"));
            }
        });
    }
}
