/*
 * Builds a blog feed screen that fetches one batch of posts from BlogServiceV1 and shows them in a
 * list whose footer reports loading, empty or failure. initViews reads the list kind and id (only
 * outside tab mode), puts an adapter over the shared blogs list and calls load. createObservable
 * picks the service call from listType; load runs it on an io thread and applies the result on the
 * main thread. The first open, a pull to refresh and the footer's retry all go through load, which
 * replaces the rows rather than appending. Taps hand the post's blogId and actionParams to
 * BlogItemUtil.
 */
package com.quaviro.sled.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.activity.TabActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.BlogServiceV1;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.BlogItemUtil;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.ViewUtil;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The blog feed: the home's "blog" tab (posts of the followed accounts) and, opened on its own
 * screen, the list named by INTENT_LIST_TYPE: favourites, the square (all posts), a group's posts,
 * posts by id, an account's posts (its card) or a project's posts. Pull to load again; a tap opens
 * the post.
 */
public class BlogMainFragment extends TabItemFragment {
    /**
     * Holds one of the TYPE_ values below; when the extra is missing the list falls back to
     * TYPE_MAIN.
     */
    public static final String INTENT_LIST_TYPE = "blog_list_type";
    /** The group, account or project id, or the post ids, the list is of. */
    public static final String INTENT_LIST_ID = "blog_list_id";
    /**
     * makeIntent does not set this, so it is 0 unless the caller adds the extra; only the account
     * list sends it.
     */
    public static final String INTENT_ACCOUNT_TYPE = "blog_account_type";

    /**
     * A value outside these constants takes the default branch in both defaultTitle and
     * createObservable, so it behaves like TYPE_MAIN.
     */
    public static final int TYPE_MAIN = 0;
    public static final int TYPE_FAVOR = 1;
    public static final int TYPE_SQUARE = 2;
    public static final int TYPE_GROUP = 3;
    public static final int TYPE_POSTS = 4;
    public static final int TYPE_ACCOUNT = 5;
    public static final int TYPE_PROJECT = 6;

    /**
     * Sent as the "limit" of every request; load replaces the rows on each call, so only one batch
     * of this size is asked for.
     */
    public static final int PAGE_SIZE = 20;

    protected View backView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected ListView listView;
    protected LoaderView loaderView;
    protected BaseAdapter adapter;
    /**
     * Shared by the adapter, the click listener and load, all of which run on the main thread
     * because load observes on AndroidSchedulers.mainThread().
     */
    protected final List<JsonObject> blogs = new ArrayList<>();
    protected int listType = TYPE_MAIN;
    protected String listId;
    protected int accountType;

    public static Intent makeIntent(Context context, int listType, String title, String listId) {
        Intent intent = NormalFragmentActivity.makeIntent(context, BlogMainFragment.class);
        intent.putExtra(INTENT_LIST_TYPE, listType);
        intent.putExtra(INTENT_TITLE_FLAG, title);
        intent.putExtra(INTENT_LIST_ID, listId);
        return intent;
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.blog_main_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        swipeRefreshLayout = findViewById(R.id.blog_swipe_refresh_layout);
        ViewUtil.initSwipeRefreshLayoutStyle(swipeRefreshLayout);
        listView = findViewById(R.id.blog_list_view);
        // In tab mode the intent is not read, so listType stays TYPE_MAIN and the tab shows the
        // followed accounts' posts.
        if (mode == Mode.TAB) {
            // As a tab of the home there is no way back, and the title is the tab's text.
            backView.setVisibility(View.GONE);
            // If more than one tab item names this class, the last match sets the title.
            for (HashMap<String, String> item : ATCompileUtil.TAB_ITEMS) {
                if (getClass().getName().equals(item.get("fragment")))
                    setTitle(ATCompileUtil.getString(item.get("text")));
            }
        } else {
            Intent intent = getIntent();
            listType = intent.getIntExtra(INTENT_LIST_TYPE, TYPE_MAIN);
            listId = intent.getStringExtra(INTENT_LIST_ID);
            accountType = intent.getIntExtra(INTENT_ACCOUNT_TYPE, 0);
            // A non-empty title is kept; only an empty one is replaced by the title for the list
            // kind.
            if (TextUtils.isEmpty(title))
                setTitle(defaultTitle());
        }
        loaderView = new LoaderView(getActivity());
        // The footer sits after the rows, at position blogs.size(); the click listener's bounds
        // check keeps that position from reaching blogs.get.
        listView.addFooterView(loaderView, null, false);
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
                // convertView is not reused; every call builds a new row from the post's JSON.
                return BlogDetailed2Fragment.createItemView(getActivity(), blogs.get(position), false);
            }
        });
        load();
    }

    /**
     * TYPE_GROUP, TYPE_ACCOUNT and TYPE_MAIN have no case of their own and get the generic "blog"
     * string.
     */
    protected String defaultTitle() {
        switch (listType) {
            case TYPE_FAVOR:
                return getString2(R.string.blog_feed_favor);
            case TYPE_SQUARE:
                return getString2(R.string.blog_feed_square);
            case TYPE_POSTS:
                return getString2(R.string.blog_feed_recommend);
            case TYPE_PROJECT:
                return getString2(R.string.blog_feed_project);
            default:
                return UITools.getString("blog");
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load();
            }
        });
        loaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the footer while it shows loading, empty or complete are ignored; only
                // the RELOAD state retries.
                if (loaderView.getStatus() == LoaderView.Status.RELOAD)
                    load();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns for the footer's position, which is one past the last post.
                if (position >= blogs.size())
                    return;
                JsonObject blog = blogs.get(position);
                BlogItemUtil.handleBlogItemClick(getActivity(), BlogDetailed2Fragment.getString(blog, "blogId"),
                        BlogDetailed2Fragment.getString(blog, "actionParams"));
            }
        });
    }

    /** The new-post mark on the tab goes once the tab is opened. */
    @Override
    public void onTouchInTab() {
        super.onTouchInTab();
        TabActivity.setMenuNotifyStatic(getClass(), null);
    }

    /** The service call for this list. */
    protected Observable<DataResult2<List<JsonObject>>> createObservable() {
        // Every branch starts from a map holding only "limit". List kinds that need an id add it
        // encoded, and the account list also adds accountType. With TYPE_GROUP and listId "g 1",
        // the query is {limit=20, groupId=g+1}.
        Map<String, Object> query = new HashMap<>();
        query.put("limit", PAGE_SIZE);
        switch (listType) {
            case TYPE_FAVOR:
                return BlogServiceV1.Instance.getFavorBlogList(query);
            case TYPE_SQUARE:
                return BlogServiceV1.Instance.getAllBlogList(query);
            case TYPE_GROUP:
                query.put("groupId", encode(listId));
                return BlogServiceV1.Instance.getGroupBlogList(query);
            case TYPE_POSTS:
                query.put("blogIds", encode(listId));
                return BlogServiceV1.Instance.getBlogListDetail(query);
            case TYPE_ACCOUNT:
                query.put("accountId", encode(listId));
                query.put("accountType", accountType);
                return BlogServiceV1.Instance.getProfileBlogList(query);
            case TYPE_PROJECT:
                query.put("projectId", encode(listId));
                return BlogServiceV1.Instance.getProjectBlogList(query);
            default:
                return BlogServiceV1.Instance.getAttentionBlogList(query);
        }
    }

    /** The query map is sent unescaped, so values are escaped here. */
    protected static String encode(String value) {
        try {
            // A null value becomes "", so a missing list id is sent as an empty parameter.
            // URLEncoder turns a space into "+" and "/" into "%2F".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            // If encoding throws, the raw value is returned and the request is still sent.
            return value;
        }
    }

    protected void load() {
        // The footer shows LOADING during a pull to refresh as well, while the rows from the last
        // load stay visible until the result arrives.
        loaderView.setStatus(LoaderView.Status.LOADING);
        createObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DataResult2<List<JsonObject>>>() {
                    @Override
                    public void accept(DataResult2<List<JsonObject>> result) {
                        // Both the success path and the error path stop the refresh spinner, so a
                        // pull never leaves it spinning.
                        swipeRefreshLayout.setRefreshing(false);
                        if (!result.isSuccess()) {
                            onLoadFailed(String.valueOf(result.getMessage()));
                            return;
                        }
                        // Rows are replaced, not appended. A successful result with null data ends
                        // as an empty list with the EMPTY footer.
                        blogs.clear();
                        if (result.getData() != null)
                            blogs.addAll(result.getData());
                        loaderView.setStatus(blogs.isEmpty() ? LoaderView.Status.EMPTY : LoaderView.Status.COMPLETE);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Errors thrown by the request take the same path as a failed result: the
                        // footer switches to RELOAD and a toast shows the message.
                        onLoadFailed(CustomException.formatMessage(e, e.toString()));
                    }
                });
    }

    /** The rows already shown stay; the footer offers to try again. */
    protected void onLoadFailed(String message) {
        loaderView.setStatus(LoaderView.Status.RELOAD);
        BaseApplication.Instance.postToast(message, Toast.LENGTH_SHORT);
    }
}
