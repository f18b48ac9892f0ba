/*
 * Loads a blog post and its comments as two independent requests and shows them in one ListView,
 * with the post as the header view and the comments as rows. load subscribes both on the io thread
 * and delivers on the main thread. Subclasses override loadHead and loadChildren to show other
 * items in the same layout. Each result passes through checked, which turns a failed result into a
 * CustomException. It is then turned into Gson JsonObjects so that createItemView reads fields by
 * name whatever model class the service returned. Pending loads are disposed in onDestroyView.
 */
package com.quaviro.sled.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.BlogServiceV1;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.sled.util.ExpressionsFactory;
import com.quaviro.sled.util.UnitConverter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.extension.GsonFactory;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A blog post ("intent_blog_id") with its comments below it: each shows who wrote it and its
 * text (faces drawn).
 */
public class BlogDetailed2Fragment extends CMBaseFragment {
    /** How many comments are read. */
    public static final int CHILD_LIMIT = 50;

    protected ListView listView;
    protected View headView;
    /**
     * The rows the adapter shows; each comments result replaces the whole list.
     */
    protected final List<JsonObject> children = new ArrayList<>();
    protected BaseAdapter adapter;
    protected String blogId;
    /**
     * Holds both load subscriptions so they can be dropped together when the view goes away.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onDestroyView() {
        // Disposes pending loads so a late result cannot touch the destroyed list. clear, unlike
        // dispose, leaves the container usable if the view is built again.
        disposables.clear();
        super.onDestroyView();
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        return listView;
    }

    @Override
    protected void initViews() {
        super.initViews();
        blogId = getIntent().getStringExtra("intent_blog_id");
        listView.setAdapter(adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return children.size();
            }

            @Override
            public Object getItem(int position) {
                return children.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each row is built by createItemView as a non-head item.
                return createItemView(getActivity(), children.get(position), false);
            }
        });
        // Loading starts only after the adapter is set, because both result callbacks call
        // adapter.notifyDataSetChanged.
        load();
    }

    /** The post itself. */
    protected Observable<JsonObject> loadHead() {
        return BlogServiceV1.Instance.getBlogDetailV2(blogId, 0, 0, 0).map(new Function<DataResult2, JsonObject>() {
            @Override
            public JsonObject apply(DataResult2 result) throws Exception {
                return toJsonObject(checked(result).getData());
            }
        });
    }

    /** The comments under it. */
    protected Observable<List<JsonObject>> loadChildren() {
        return BlogServiceV1.Instance.getCommentListV2(blogId, null, CHILD_LIMIT).map(new Function<DataResult2<List<Object>>, List<JsonObject>>() {
            @Override
            public List<JsonObject> apply(DataResult2<List<Object>> result) throws Exception {
                return toJsonObjects(checked(result).getData());
            }
        });
    }

    protected void load() {
        // The two loads run in parallel, and either may finish first.
        disposables.add(loadHead().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject head) {
                        // Any earlier header is removed first, so a repeated load shows one post,
                        // not two.
                        if (headView != null)
                            listView.removeHeaderView(headView);
                        headView = createItemView(getActivity(), head, true);
                        listView.addHeaderView(headView);
                        adapter.notifyDataSetChanged();
                    }
                }, onError()));
        disposables.add(loadChildren().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<JsonObject>>() {
                    @Override
                    public void accept(List<JsonObject> list) {
                        // The rows are replaced, not appended, so a repeated load leaves no
                        // duplicates.
                        children.clear();
                        children.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                }, onError()));
    }

    /**
     * A new consumer for each subscription. A failure of one load only shows a toast, and the
     * other load's result is still shown.
     */
    protected Consumer<Throwable> onError() {
        return new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                BaseApplication.Instance.postToast(CustomException.formatMessage(e, e.toString()), Toast.LENGTH_SHORT);
            }
        };
    }

    /**
     * Returns the same result so it can be chained inside map. The exception thrown there reaches
     * the onError consumer, which shows the server's message.
     */
    protected static <T extends DataResult2> T checked(T result) throws CustomException {
        if (!result.isSuccess())
            throw new CustomException(result.getMessage());
        return result;
    }

    protected static JsonObject toJsonObject(Object data) {
        JsonElement element = GsonFactory.getGson().toJsonTree(data);
        // Gson gives JsonNull for null data, and a list or a plain value is not an object either.
        // Each of these becomes an empty JsonObject, so the item views show blank text instead of
        // failing.
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    protected static List<JsonObject> toJsonObjects(List<?> data) {
        List<JsonObject> list = new ArrayList<>();
        // Null data gives an empty list, which clears the rows.
        if (data != null) {
            for (Object item : data)
                list.add(toJsonObject(item));
        }
        return list;
    }

    protected static String getString(JsonObject json, String name) {
        JsonElement element = json.get(name);
        // A missing field or a JSON null reads as an empty string.
        if (element == null || element.isJsonNull())
            return "";
        // A plain value reads as its text (the number 5 gives "5"). An object or array reads as
        // its JSON text.
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    /** The writer ("accountName") and the time ("createdTime", ms) over the text ("content"); the head item is larger. */
    public static View createItemView(Context context, JsonObject json, boolean isHead) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = UnitConverter.dip2px(context, 12);
        layout.setPadding(padding, padding, padding, padding);
        TextView nameView = new TextView(context);
        nameView.setTypeface(Typeface.DEFAULT_BOLD);
        nameView.setText(getString(json, "accountName"));
        layout.addView(nameView);
        // The time line appears only when the item has a createdTime field.
        if (json.has("createdTime")) {
            TextView timeView = new TextView(context);
            timeView.setText(DateUtil.displayTimeNew(new Date(json.get("createdTime").getAsLong())));
            layout.addView(timeView);
        }
        TextView contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, isHead ? 17 : 15);
        contentView.setText(ExpressionsFactory.getInstance().parseExpressionsOfContent(getString(json, "content")));
        layout.addView(contentView);
        return layout;
    }
}
