/*
 * Runs one keyword through every search source registered process-wide and lists all their results
 * in one RecyclerView. Each fragment turns the registered factories into its own adapters, with
 * one result list per adapter at the same index. Each text change cancels the running queries,
 * clears all lists and starts every adapter's query again. ResultAdapter flattens the lists in
 * registration order and encodes the adapter index in each view type, so creating and binding go
 * back to the adapter that owns the row.
 */
package com.quaviro.sled.fragment.unitysearch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.fragment.ISearchAdapter;
import com.quaviro.sled.fragment.ISearchAdapterFactory;
import com.quaviro.sled.view.SearchBarView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * 统一搜索：各模块登记的搜索适配器按关键字各自查询，结果依次列出
 * （extra "search_value"为初始关键字）。
 */
public class UnitySearchFragment extends Fragment {
    /**
     * Shared by all instances and guarded by synchronizing on the list itself, both when adding
     * and when copying in onCreateView.
     */
    protected static final List<ISearchAdapterFactory> searchAdapterFactories = new ArrayList<>();

    /**
     * 登记搜索适配器，结果按登记的先后列出
     */
    public static void addSearchAdapterFactory(ISearchAdapterFactory factory) {
        synchronized (searchAdapterFactories) {
            searchAdapterFactories.add(factory);
        }
    }

    /**
     * 点击搜索框时打开统一搜索
     */
    public static void initStart(Activity activity, SearchBarView searchBarView) {
        // The bar and its text box open the same screen, carrying any text already typed as the
        // starting keyword.
        View.OnClickListener start = v -> {
            Intent intent = NormalFragmentActivity.makeIntent(activity, UnitySearchFragment.class);
            String text = searchBarView.getText() == null ? null : searchBarView.getText().toString();
            if (!TextUtils.isEmpty(text)) intent.putExtra("search_value", text);
            activity.startActivity(intent);
        };
        searchBarView.setOnClickListener(start);
        // Made not focusable so a tap opens the search screen instead of a keyboard here.
        searchBarView.getTextboxView().setFocusable(false);
        searchBarView.getTextboxView().setOnClickListener(start);
    }

    protected final List<ISearchAdapter> searchAdapters = new ArrayList<>();
    /**
     * Parallel to searchAdapters: results.get(i) holds the rows from searchAdapters.get(i),
     * including any String titles.
     */
    protected final List<List<Object>> results = new ArrayList<>();
    /**
     * Clearing it disposes the running queries and still allows new ones to be added, which search
     * relies on for every keyword.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * A main-thread handler that is passed to every adapter's query.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected EditText searchView;
    protected RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        synchronized (searchAdapterFactories) {
            for (ISearchAdapterFactory factory : searchAdapterFactories) {
                searchAdapters.add(factory.createSearchAdapter());
                results.add(new ArrayList<>());
            }
        }
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        searchView = new EditText(getContext());
        searchView.setSingleLine(true);
        layout.addView(searchView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new ResultAdapter());
        layout.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit starts a new search at once, with no delay between keystrokes.
                search(s.toString());
            }
        });
        String searchValue = getActivity().getIntent().getStringExtra("search_value");
        if (!TextUtils.isEmpty(searchValue)) {
            // The watcher is already attached, so setting the initial text also runs its search.
            searchView.setText(searchValue);
        }
        return layout;
    }

    protected void search(String value) {
        // Disposing the previous queries first keeps late results for an old keyword out of the
        // new lists.
        disposables.clear();
        for (int i = 0; i < searchAdapters.size(); i++) {
            results.get(i).clear();
        }
        recyclerView.getAdapter().notifyDataSetChanged();
        // A blank or whitespace-only keyword only clears the list; adapters still receive the
        // untrimmed value otherwise.
        if (TextUtils.isEmpty(value.trim())) {
            return;
        }
        for (int i = 0; i < searchAdapters.size(); i++) {
            // Copied to a final local so each callback writes into its own adapter's list.
            final int index = i;
            ISearchAdapter searchAdapter = searchAdapters.get(i);
            searchAdapter.setSearchValue(value);
            disposables.add(searchAdapter.getObservable(getActivity(), handler)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(data -> {
                        // Each emission replaces that adapter's rows rather than adding to them;
                        // data that is not a List leaves the section empty.
                        results.get(index).clear();
                        if (data instanceof List) results.get(index).addAll((List<Object>) data);
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }, Throwable::printStackTrace));
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared before the view goes away, so no result callback touches the destroyed
        // RecyclerView.
        disposables.clear();
        super.onDestroyView();
    }

    /**
     * 各适配器的结果依次排列；视图类型带上适配器序号，由该适配器创建与绑定
     */
    protected class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * A row's view type is its adapter index times this plus the adapter's own type. Adapter 2
         * with type 3 gives 200003, which splits back to 2 and 3. This needs adapter types from 0
         * to 99999.
         */
        protected static final int TYPE_SPAN = 100000;

        /**
         * Maps a flat position to a section and an offset. With sizes [3, 0, 5], position 4 goes 4
         * → 1 → 1 and gives {2, 1}. A position past the total throws.
         */
        protected int[] locate(int position) {
            for (int i = 0; i < results.size(); i++) {
                if (position < results.get(i).size()) return new int[]{i, position};
                position -= results.get(i).size();
            }
            throw new IndexOutOfBoundsException();
        }

        @Override
        public int getItemCount() {
            int count = 0;
            for (List<Object> result : results) count += result.size();
            return count;
        }

        /** A section's title (the String an adapter puts before its rows) is drawn here, not by the adapter. */
        protected static final int TYPE_TITLE = -1;

        @Override
        public int getItemViewType(int position) {
            int[] at = locate(position);
            Object item = results.get(at[0]).get(at[1]);
            // -1 stays clear of every encoded type as long as adapter types are not negative.
            if (item instanceof String) return TYPE_TITLE;
            return at[0] * TYPE_SPAN + searchAdapters.get(at[0]).getItemViewType(item);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_TITLE) return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {};
            // Division recovers the adapter and the remainder its own view type.
            return searchAdapters.get(viewType / TYPE_SPAN).onCreateViewHolder(parent, viewType % TYPE_SPAN);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int[] at = locate(position);
            Object item = results.get(at[0]).get(at[1]);
            // Titles are written directly into the bare TextView; other rows are bound by the
            // adapter that made them.
            if (item instanceof String) ((TextView) holder.itemView).setText((String) item);
            else searchAdapters.get(at[0]).onBindViewHolder(holder, item);
        }
    }
}
