/*
 * Shows blog topics under a row of category tabs: pinned topics first, then the current year and
 * the two years before it, then everything older. Tapping a tab stores a time range and index, and
 * onRefresh asks mTopPagingLoader for the first page. Its createObservable sends either the pinned
 * query or the newest-topic query, using the search bar text and a last-query-time cursor. onNext
 * turns the results into models for TopicAdapter, which groups them into month sections between an
 * optional search-bar item and a trailing load-more view. Binding that view in NORMAL state pulls
 * the next page. Long-pressing a topic offers delete and pin or unpin, each run as a request
 * behind a progress dialog.
 */
package com.quaviro.sled.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.activity.TargetScrollToTopActivity;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.BlogServiceV1;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.BlogProjectTopicModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.sled.util.InputMethodManager;
import com.quaviro.sled.util.LastQueryTimePagingLoader;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.TextSizeChangeUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.Util;
import com.quaviro.sled.view.BlogTopicSearchBarView;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.ProgressDialog;
import com.quaviro.sled.view.SearchBarView;
import com.quaviro.sled.view.ViewUtil;
import com.google.gson.extension.GsonFactory;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.zakariya.stickyheaders.SectioningAdapter;
import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

import retrofit2.HttpException;

public class BlogTopicFragment extends BaseRefreshFragment {
    /**
     * Read in initViews to choose the starting tab, and written into the Intent built for
     * BlogTopicSearchFragment, so the search screen receives the current tab.
     */
    static final String INTENT_KEY_SELECTED_CATEGORY_INDEX = "INTENT_KEY_SELECTED_CATEGORY_INDEX";
    /**
     * The text of this bar is the keyword sent with every page request, for both the pinned query
     * and the newest-topic query.
     */
    protected SearchBarView mSearchBarView;
    /**
     * A separate view from mSearchBarView. TopicAdapter places it as the first list item, but only
     * while it is visible.
     */
    protected BlogTopicSearchBarView blogTopicSearchBarView;
    protected View mListTopView;
    protected RecyclerView mRecyclerView;
    /**
     * Always kept as the last list entry by TopicAdapter. Its status (NORMAL, LOADING, COMPLETE,
     * RELOAD, EMPTY) decides whether binding it fetches another page.
     */
    protected LoaderView mListLoadMoreView;
    protected StickyHeaderLayoutManager mLinearLayoutManager;
    protected TopicAdapter mTopicAdapter;
    /**
     * When true, initViews starts the first page load right away. A subclass can clear it to load
     * later.
     */
    protected boolean mAutoGetData = true;
    protected String mKeyword;
    /**
     * Text-size multiplier the list was last drawn with. onFragmentResume compares the current
     * setting against it to decide whether rows must be redrawn.
     */
    private float mLastTextSizeScale = 0.0f;
    /**
     * Handle of the delete request in flight. A new delete disposes it first, so only one delete
     * runs at a time.
     */
    Disposable deleteBlogTopicSubscription;
    /**
     * Same role as deleteBlogTopicSubscription, but for pin and unpin requests.
     */
    Disposable topBlogTopicSubscription;
    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Records the starting text-size multiplier, so onFragmentResume has a value to compare
        // against.
        mLastTextSizeScale = ModuleApiManager.getSettingApi().getTextSizeMultiple();
        return inflater.inflate(R.layout.blog_topic_fragment_layout, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Must run before initCategoryItems, which uses this index to mark the selected tab and to
        // copy that tab's time range into the query fields.
        selectedCategoryIndex = getIntent().getIntExtra(INTENT_KEY_SELECTED_CATEGORY_INDEX, 0);
        mListTopView = findViewById(R.id.list_top_view);
        mListLoadMoreView = new LoaderView(getBaseActivity());
        mListLoadMoreView.setStatus(LoaderView.Status.NORMAL);
        mListLoadMoreView.setBackgroundColor(Color.TRANSPARENT);
        mSearchBarView = (SearchBarView) findViewById(R.id.sbv_blog_topic);
        blogTopicSearchBarView = new BlogTopicSearchBarView(getContext());
        View searchBarView = blogTopicSearchBarView.getSearchBarCenterView();

        // Attaches BlogTopicSearchFragment to the centre of the list's search bar. Each Intent
        // passed to the callback gets the currently selected tab index.
        TargetScrollToTopActivity.initWithTarget(getBaseActivity(), BlogTopicSearchFragment.class, searchBarView, new Method.Action1<Intent>() {
            @Override
            public void invoke(Intent data) {
                data.putExtra(INTENT_KEY_SELECTED_CATEGORY_INDEX, selectedCategoryIndex);
            }
        });

        yearContainerLayout = (ViewGroup)findViewById(R.id.year_container_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_topic_list);
        // The layout manager is kept in mLinearLayoutManager because refreshGoTopView and
        // onRefresh need its sticky-header methods, such as getFirstVisibleItemViewHolder.
        mRecyclerView.setLayoutManager(mLinearLayoutManager = new StickyHeaderLayoutManager());
        mRecyclerView.setAdapter(mTopicAdapter = new TopicAdapter());
        // Builds the tabs, and with them the queryStartTime and queryEndTime that createObservable
        // reads. It has to run before the first page is requested below.
        initCategoryItems();
        if (mAutoGetData) {
            mTopPagingLoader.loadFirstPage();
            showRefreshAuto();
        }
    }

    protected ViewGroup yearContainerLayout;
    /**
     * Builds a list of plain maps, one per tab, then inflates a tab view for each map. The pinned
     * tab has index 0 and only a text, so its query fields become null. The year tabs hold a start
     * and end time in milliseconds. If anything throws, the stack trace is printed and the row may
     * be left partly built.
     */
    protected void initCategoryItems(){
        try{
            List<Map> itemsData = new ArrayList<>();
            {
                Map data = new HashMap();
                data.put("index", 0);
                data.put("text", UITools.getString(R.string.top_message));
                itemsData.add(data);
            }

            // Number of single-year tabs. With current year Y they are Y, Y-1 and Y-2, with
            // indexes 1 to 3, and the older-topics tab gets index 4.
            int maxItemSize = 3;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            int thisYear = calendar.get(Calendar.YEAR);
            int year = thisYear;
            for(int i=0; i<maxItemSize; i++) {
                year = thisYear - i;
                Map data = new HashMap();
                data.put("index", i + 1);
                data.put("queryStartTime", AppGlobal.sdf2.parse(year + "-1-1").getTime());
                // The end is the next year's start minus one millisecond. For example, the year-Y
                // range runs from the start of Y to one millisecond before Y+1, so neighbouring
                // year ranges never overlap.
                data.put("queryEndTime", AppGlobal.sdf2.parse((year + 1) + "-1-1").getTime() - 1);
                data.put("text", Util.toString(year));
                itemsData.add(data);
            }

            // Everything older than the oldest listed year
            {
                Map data = new HashMap();
                data.put("index", maxItemSize + 1);
                data.put("queryStartTime", 0L);
                // After the loop, year holds the oldest listed year, Y-2. This tab therefore
                // covers time 0 up to one millisecond before that year starts.
                data.put("queryEndTime", AppGlobal.sdf2.parse(year + "-1-1").getTime() - 1);
                data.put("text", UITools.getString(R.string.more));
                itemsData.add(data);
            }

            for(Map data : itemsData){
                View yearItemView = inflater.inflate(R.layout.blog_topic_year_item, null);
                yearContainerLayout.addView(yearItemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                TextView yearTextView = (TextView)yearItemView.findViewById(R.id.year_text_view);
                yearTextView.setText((String)data.get("text"));
                yearItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The range and index are stored before onRefresh, because
                            // createObservable reads them when the new first page is requested.
                            // For the pinned tab both values come out null.
                            queryStartTime = (Long) data.get("queryStartTime");
                            queryEndTime = (Long) data.get("queryEndTime");
                            selectedCategoryIndex = (Integer) data.get("index");
                            onRefresh();
                            changeYearSelectedFlag(v);
                        }
                        catch (Throwable e){
                            e.printStackTrace();
                        }
                    }
                });

                // The boxed Integer from the map is compared by value with the autoboxed
                // selectedCategoryIndex. Only the matching tab shows its flag at start, and its
                // range becomes the initial query range.
                if(data.get("index").equals(selectedCategoryIndex)) {
                    yearItemView.findViewById(R.id.selected_flag_view).setVisibility(View.VISIBLE);
                    queryStartTime = (Long) data.get("queryStartTime");
                    queryEndTime = (Long) data.get("queryEndTime");
                }
            }
        }
        catch (Throwable e){
            e.printStackTrace();
        }
    }
    /**
     * Hides every selected_flag_view found under the tab row, then shows only the tapped one, so
     * exactly one tab looks selected.
     */
    protected void changeYearSelectedFlag(View selectedItem){
        for(View flagView : ViewUtil.findViewsById(yearContainerLayout, R.id.selected_flag_view))
            flagView.setVisibility(View.INVISIBLE);

        selectedItem.findViewById(R.id.selected_flag_view).setVisibility(View.VISIBLE);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Rows are redrawn only when the text-size setting changed since the last draw. Redrawing
        // re-binds the rows, which is where TextSizeChangeUtil applies the size. The new scale is
        // stored only when the list has items, so with an empty list the change is picked up on a
        // later resume.
        float scale = ModuleApiManager.getSettingApi().getTextSizeMultiple();
        if(scale != mLastTextSizeScale){
            if(mTopicAdapter != null && mTopicAdapter.getItemCount() > 0){
                mLastTextSizeScale = scale;
                mTopicAdapter.notifyAllSectionsDataSetChanged();
            }
        }
    }

    /**
     * Empty here, so nothing happens; a subclass can override it.
     */
    protected void initshowSoftInput() {
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        mListTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goListTop();
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Re-evaluated on every scroll so the back-to-top button follows the first visible
                // row.
                refreshGoTopView(recyclerView);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Closes the keyboard as soon as the user starts dragging the list.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                    InputMethodManager.hideSoftInputFromWindow();
            }

            private void refreshGoTopView(RecyclerView recyclerView) {
                SectioningAdapter.ItemViewHolder itemViewHolder = mLinearLayoutManager.getFirstVisibleItemViewHolder(false);
                // The button shows once the first visible row is anything other than the first
                // item of the first section. For example, section 0 at position 2 shows it, while
                // section 0 at position 0 hides it.
                if (itemViewHolder != null && (itemViewHolder.getSection() > 0 || itemViewHolder.getPositionInSection() > 0))
                    mListTopView.setVisibility(View.VISIBLE);
                else
                    mListTopView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Hides the back-to-top button and jumps to the first row before reloading, so a new
        // result set never opens at an old scroll offset.
        mListTopView.setVisibility(View.GONE);
        mLinearLayoutManager.scrollToPosition(0);
        mTopPagingLoader.loadFirstPage();
    }

    /**
     * Called at the end of the loader's onError with the failure. Empty here; a subclass can
     * override it.
     */
    protected void loadOnError(Throwable t) {

    }

    /**
     * Called from the loader's onStart, after the load-more view is set to LOADING. Empty here.
     */
    protected void loadOnStart() {

    }

    @Override
    public void onErrorViewOnClick() {
        // Switches the status view to LOADING first, so the user sees progress while the first
        // page reloads.
        showStatusView(LoaderView.Status.LOADING);
        onRefresh();
    }

    /**
     * Called after each onNext, successful or not, with the cursor of the page that was handled
     * ("0" for the first page). Empty here.
     */
    protected void onLoadNextPage(String mLastQueryTime) {
    }

    /**
     * A subclass returns true to handle a topic tap itself. Returning false, as here, opens
     * BlogTopicListFragment.
     */
    protected boolean itemOnClick(BlogProjectTopicModel model) {
        return false;
    }

    protected void goListTop() {
        mListTopView.setVisibility(View.GONE);
        mRecyclerView.getLayoutManager().scrollToPosition(0);
        // Posted rather than run directly, so the swipe spinner and the refresh start after the
        // current click handling and scroll request return.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                onRefresh();
            }
        });
    }

    /**
     * Drives paging with a last-query-time cursor. Throughout onNext and onError, a lastQueryTime
     * of "0" means the first page.
     */
    protected LastQueryTimePagingLoader mTopPagingLoader = new LastQueryTimePagingLoader() {
        @Override
        protected void onLoadFirstPage() {
            // The first-page, next-page and start callbacks all put the load-more view into
            // LOADING, so its spinner shows for any request.
            mListLoadMoreView.setStatus(LoaderView.Status.LOADING);

        }

        @Override
        protected void onLoadNextPage(String lastQueryTime) {
            mListLoadMoreView.setStatus(LoaderView.Status.LOADING);
        }

        @Override
        protected void onStart(String lastQueryTime) {
            mListLoadMoreView.setStatus(LoaderView.Status.LOADING);
            loadOnStart();
        }

        @Override
        protected Observable createObservable(String lastQueryTime) {
            // "0" marks the first page, which is requested without a last query time
            if (isTopTopicCategory()){
                return BlogServiceV1.Instance.getTopTopic(
                        mSearchBarView.getText().toString(),
                        "0".equals(mLastQueryTime) ? null : Long.parseLong(mLastQueryTime),
                        mPageSize);
            }
            else {
                return BlogServiceV1.Instance.getNewestTopic(
                        queryStartTime,queryEndTime,
                        mSearchBarView.getText().toString(),
                        "0".equals(mLastQueryTime) ? null : Long.parseLong(mLastQueryTime),
                        mPageSize);
            }
        }

        @Override
        protected void onNext(final String lastQueryTime, DataResult2 dataResult) {
            // Shows the list whether or not the result succeeded. The swipe spinner is stopped and
            // swiping re-enabled 500 ms later, from a delayed post.
            showContentView();
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setSwipeRefreshRefreshing(false);
                    setSwipeRefreshEnable(true);
                }
            }, 500L);
            // A successful first page with null data or an empty list clears the adapter. It then
            // shows the full-screen empty state, with a pinned-topic message on tab 0 and a
            // generic not-found message elsewhere, and stops.
            if(dataResult != null && dataResult.isSuccess()
                    && "0".equals(lastQueryTime)
                    && (dataResult.getData() == null
                            || (dataResult.getData() instanceof List) && ((List) dataResult.getData()).size() <= 0)
                    ) {
                mTopicAdapter.initDataList();
                showStatusView(LoaderView.Status.EMPTY,
                        (isTopTopicCategory() ? UITools.getString(R.string.no_sticky_topic) : UITools.getString(R.string.not_found_relate_data)));
                BlogTopicFragment.this.onLoadNextPage(lastQueryTime);
                mTopicAdapter.notifyAllSectionsDataSetChanged();
                return;
            }
            // A null result counts as a failure. The load-more view switches to RELOAD with a
            // retry message, and binding that view makes it clickable to retry.
            if(!(dataResult == null ? false : dataResult.isSuccess())) {
                mListLoadMoreView.setStatus(LoaderView.Status.RELOAD, getString2(R.string.load_failed_please_click_retry));
                BlogTopicFragment.this.onLoadNextPage(lastQueryTime);
                return;
            }
            // A first page replaces what is listed, so the adapter is reset to just the search bar
            // and the loader before new rows are added.
            if("0".equals(lastQueryTime))
                mTopicAdapter.initDataList();

            List<BlogProjectTopicModel> models = new ArrayList<>();
            List<Map> topics = (List<Map>) dataResult.getData();
            // Each raw map becomes JSON and then a BlogProjectTopicModel. An item that fails to
            // convert is only logged and skipped, so one bad item does not drop the page.
            for(Map object : topics){
                try {
                    String json = new JSONObject(object).toString();
                   BlogProjectTopicModel model = GsonFactory.getGson().fromJson(json, BlogProjectTopicModel.class);
                    // Topics already listed are skipped, judged by equals on the model. The cursor
                    // moves to the start time of the last new topic, which is the point the next
                    // page continues from.
                    if (!mTopicAdapter.contains(model)) {
                        models.add(model);
                        mLastQueryTime = "" + model.getTopicStartTime().getTime();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                // Reached when a first page had data but every item was a duplicate or failed to
                // convert. The empty message goes on the load-more view instead of the full
                // screen, and the cursor goes back to "0".
                if ("0".equals(lastQueryTime) && models.size() <= 0) {
                    mTopicAdapter.initDataList();
                    mListLoadMoreView.setVisibility(View.VISIBLE);
                    mListLoadMoreView.setStatus(LoaderView.Status.EMPTY,
                            (isTopTopicCategory() ? UITools.getString(R.string.no_sticky_topic) : UITools.getString(R.string.not_found_relate_data)));
                    mTopicAdapter.notifyAllSectionsDataSetChanged();
                    mLastQueryTime = "0";
                    return;
                }
                // Fewer new topics than mPageSize means there are no more pages, so the loader
                // shows COMPLETE and binding it stops fetching. For example, with a page size of
                // 20, 13 new topics gives COMPLETE and 20 gives NORMAL. Skipped duplicates reduce
                // this count.
                if("0".equals(lastQueryTime) && mPageSize > models.size()) {
                    mListLoadMoreView.setVisibility(View.VISIBLE);
                    mListLoadMoreView.setStatus(LoaderView.Status.COMPLETE);
                }
                else if(mPageSize > models.size()) {
                    mListLoadMoreView.setStatus(LoaderView.Status.COMPLETE);
                }
                else {
                    // NORMAL makes the next bind of the load-more view, when it scrolls into view,
                    // request the following page.
                    mListLoadMoreView.setStatus(LoaderView.Status.NORMAL);
                }
                mTopicAdapter.updateDataList(models);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            BlogTopicFragment.this.onLoadNextPage(lastQueryTime);
        }

        @Override
        protected void onError(String lastQueryTime, Throwable t) {
            setSwipeRefreshRefreshing(false);
            // If the list holds no more than one entry and the loader is among them, the failure
            // is shown on the loader itself. A first-page failure on a fuller list uses the
            // full-screen reload state, and a later-page failure puts a click-to-retry message on
            // the loader.
            if (mTopicAdapter.contains(mListLoadMoreView) && mTopicAdapter.getModels().size() <= 1) {
                mListLoadMoreView.setStatus(LoaderView.Status.RELOAD);
                mListLoadMoreView.setVisibility(View.VISIBLE);
                mTopicAdapter.notifyAllSectionsDataSetChanged();
            }
            else if (("0".equals(lastQueryTime)))
                showStatusView(LoaderView.Status.RELOAD, UITools.getLocaleTextResource(R.string.load_failed_please_refresh_retry));
            else {
                mListLoadMoreView.setStatus(LoaderView.Status.RELOAD, getString2(R.string.load_failed_please_click_retry));
                mTopicAdapter.notifyAllSectionsDataSetChanged();
            }

            if(t instanceof HttpException || t instanceof TimeoutException){

            }
            else if(t instanceof CustomException){

            }
            // Runs after the on-screen state has been updated, whatever kind of error was
            // received.
            loadOnError(t);
        }

        @Override
        protected void onCompleted(String lastQueryTime) {

        }
    };

    private int selectedCategoryIndex;
    private Long queryStartTime;
    private Long queryEndTime;
    boolean isTopTopicCategory(){
        // Tab index 0 is the pinned-topics tab. This choice decides the query, the empty-state
        // message and which pin item the context menu offers.
        return selectedCategoryIndex == 0;
    }
    /**
     * Row holder for one topic: the title, plus a time label that can be hidden.
     */
    private class TopicViewHolder extends SectioningAdapter.ItemViewHolder {
        private TextView mNameView;
        private TextView mCreateTimeView;
        public TopicViewHolder(Context context) {
            super(LayoutInflater.from(context).inflate(R.layout.topic_new_list_item_layout, null));
            initView();
        }

        private void initView() {
            // Inflating with a null parent leaves the row without layout params, so full width and
            // wrap-content height are set here.
            if (itemView.getLayoutParams() == null) {
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            mNameView = (TextView) itemView.findViewById(R.id.topic_name);
            mCreateTimeView = (TextView) itemView.findViewById(R.id.topic_create_time);
           
        }

        public void setModel(BlogProjectTopicModel model, boolean isShowTime) {
            // The title is wrapped in hash marks, so a title "travel" shows as "#travel#". The
            // time label shows only when isShowTime is true.
            mNameView.setText("#" + model.getTitle() + "#");
            if (isShowTime) {
                mCreateTimeView.setVisibility(View.VISIBLE);
                mCreateTimeView.setText(DateUtil.displayTimeNew(model.getTopicStartTime()));
            }
            else
                mCreateTimeView.setVisibility(View.GONE);
        }
    }

    /**
     * A month group: its title is the sticky header text, and items holds the topic models in
     * arrival order. type stays 0 in the code shown.
     */
    class Section {
        int type = 0;
        String title;
        ArrayList<Object> items = new ArrayList<Object>();
        public Section(String title) {
            this.title = title;
        }
        public void addItem(Object item) {
            items.add(item);
        }
        public int getType() {
            return type;
        }
        public String getTitle() {
            return title;
        }
        public ArrayList<Object> getItems() {
            return items;
        }
    }
    /**
     * models holds, in order: the optional search-bar view, any number of Sections, then
     * mListLoadMoreView. Each Section is a headed section of topic rows. Any other entry is its
     * own headerless section with exactly one item.
     */
    public class TopicAdapter extends SectioningAdapter {
        private List<Object> models = new LinkedList<>();
        private final static int SEARCH_BAR_VIEW = 1;
        private final static int TOPIC_VIEW_HOLDER_VIEW = 2;
        private final static int LOADER_VIEW = 0;

        /**
         * Matches by equals, both against top-level entries and against items inside each Section.
         * onNext and onError use it for topics and for the load-more view.
         */
        public boolean contains(Object input){
            for(Object obj : models){
                if(obj instanceof Section){
                    Section s = (Section) obj;
                    for(Object item : s.items) {
                        if(input.equals(item))
                            return true;
                    }
                }
                else if(input.equals(obj))
                    return true;
            }
            return false;
        }
        @Override
        public SectioningAdapter.ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            // The loader and search-bar holders wrap the single shared views, so each of them is
            // shown in at most one row. Any other view type gets no holder.
            if(viewType == LOADER_VIEW) {
                return new SectioningAdapter.ItemViewHolder(mListLoadMoreView) {};
            }
            else if (viewType == TOPIC_VIEW_HOLDER_VIEW) {
                return new TopicViewHolder(getBaseActivity());
            }
            else if (viewType == SEARCH_BAR_VIEW) {
                return new SectioningAdapter.ItemViewHolder(blogTopicSearchBarView) {};
            }
            return null;
        }

        private boolean isShowTime = true;
        @Override
        public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemViewType) {
            if(itemViewType == LOADER_VIEW) {
                // Binding the load-more view is the paging trigger. NORMAL loads the next page,
                // RELOAD makes the view a retry button, and COMPLETE or LOADING only runs the
                // empty check.
                if (mListLoadMoreView.getVisibility() == View.GONE) return;
                    if (mListLoadMoreView.getStatus() == LoaderView.Status.EMPTY) {
                    }
                    else if (mListLoadMoreView.getStatus() == LoaderView.Status.NORMAL && mTopPagingLoader != null) {
                        // Before fetching, sets the loader to EMPTY if the list holds no more than
                        // one entry.
                        mTopicAdapter.notifyDataSetChangedFirst();
                        mTopPagingLoader.loadNextPage();
                    }
                    else if (mListLoadMoreView.getStatus() == LoaderView.Status.RELOAD) {
                        mListLoadMoreView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mTopPagingLoader.loadNextPage();
                            }
                        });
                    }
                    else if(mListLoadMoreView.getStatus() != LoaderView.Status.NORMAL) {
                        mTopicAdapter.notifyDataSetChangedFirst();
                    }
            }
            else if(itemViewType == SEARCH_BAR_VIEW) {

            }
            else if(itemViewType == TOPIC_VIEW_HOLDER_VIEW) {
                if (isShowTime) {
                    // Text size is reapplied only when times are shown, which is the default. This
                    // is why a redraw after a settings change picks up the new size.
                    TextSizeChangeUtil.changeTextSize(viewHolder.itemView);
                }
                // Safe only because getSectionItemUserType returns the topic type just for Section
                // items holding a model.
                Section section = (Section) models.get(sectionIndex);
                BlogProjectTopicModel model = (BlogProjectTopicModel) section.items.get(itemIndex);
                ((TopicViewHolder) viewHolder).setModel(model, isShowTime);
                View view = viewHolder.itemView.findViewById(R.id.ll_topic_new_list_item);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A subclass hook can take over the tap. Otherwise the topic's title and
                        // id are passed to BlogTopicListFragment.
                        if (itemOnClick(model)) return;
                        Intent intent = NormalFragmentActivity.makeIntent(getContext(), BlogTopicListFragment.class);
                        intent.putExtra("topicTitle", model.getTitle());
                        intent.putExtra("topicId", model.getTopicId());
                        getContext().startActivity(intent);
                    }
                });
                view.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                    @Override
                    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                        menu.add(UITools.getLocaleTextResource(R.string.delete)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                handleDeleteMenuItemClick(model);
                                return true;
                            }
                        });
                        // The menu always offers delete. On tab 0 it adds an unpin item, and on
                        // the other tabs a pin item.
                        if(isTopTopicCategory())
                            menu.add(UITools.getLocaleTextResource(R.string.cancel_the_top)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    handleSetTopMenuItemClick(model, false);
                                    return true;
                                }
                            });
                        else
                            menu.add(UITools.getLocaleTextResource(R.string.top_message)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    handleSetTopMenuItemClick(model, true);
                                    return true;
                                }
                            });
                    }
                });
            }
            // Any holder still without layout params, such as the wrapped loader or search bar,
            // gets full width and wrap-content height.
            if (viewHolder.itemView != null && viewHolder.itemView.getLayoutParams() == null) {
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                viewHolder.itemView.setLayoutParams(lp);
            }
        }
        void handleDeleteMenuItemClick(final BlogProjectTopicModel model){
            // Disposes a still-running delete before starting another, so at most one delete
            // request is live at a time.
            if (deleteBlogTopicSubscription != null && !deleteBlogTopicSubscription.isDisposed()) {
                deleteBlogTopicSubscription.dispose();
            }
            // Holds the progress dialog created in doOnSubscribe, so the result callbacks can
            // close it with a success or error message.
            final AtomicReference<ProgressDialog> progressDialogAtomicReference = new AtomicReference<>();
            BlogServiceV1.Instance.deleteTopic(model.getTopicId())
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe( new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            // Runs at subscription time; the non-cancelable dialog stays up until
                            // the request reports a result.
                            ProgressDialog progressDialog = new ProgressDialog(getContext());
                            progressDialog.setCancelable(false);
                            progressDialog.setMessage(UITools.getLocaleTextResource(R.string.deleteing));
                            progressDialog.show();
                            progressDialogAtomicReference.set(progressDialog);
                        }
                    })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<DataResult2<DataResult2>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            deleteBlogTopicSubscription = d;
                        }
                        @Override
                        public void onNext(DataResult2<DataResult2> dataResult) {
                            LogPrint.debug("");
                            if (dataResult.isSuccess()) {
                                if(progressDialogAtomicReference.get() != null)
                                    progressDialogAtomicReference.get().success(UITools.getLocaleTextResource(R.string.delete_success), new Method.Action() {
                                        @Override
                                        public void invoke() {
                                            mTopicAdapter.removeModel(model);
                                        }
                                    });
                            }
                            else {
                                if(progressDialogAtomicReference.get() != null)
                                    progressDialogAtomicReference.get().error(!TextUtils.isEmpty(dataResult.getMessage()) ? dataResult.getMessage() : getString2(R.string.delete_fail), null);
                            }
                        }
                        @Override
                        public void onError(Throwable e) {
                            LogPrint.debug("");
                            if(progressDialogAtomicReference.get() != null)
                                progressDialogAtomicReference.get().error(CustomException.formatMessage(e, getString2(R.string.delete_fail)), null);
                        }

                        @Override
                        public void onComplete() {
                            LogPrint.debug("");
                        }
                    });

        }
        void handleSetTopMenuItemClick(final BlogProjectTopicModel model, boolean isTop){
            // Same one-at-a-time rule as delete: a pending pin or unpin is disposed before a new
            // one starts.
            if (topBlogTopicSubscription != null && !topBlogTopicSubscription.isDisposed()) {
                topBlogTopicSubscription.dispose();
            }
            final AtomicReference<ProgressDialog> progressDialogAtomicReference = new AtomicReference<>();
            Observable<DataResult2<DataResult2>> request;
            // isTop true pins the topic and false unpins it, and both go through the same dialog
            // and result handling.
            if(isTop)
                request = BlogServiceV1.Instance.topTopic(model.getTopicId());
            else
                request = BlogServiceV1.Instance.cancelTopTopic(model.getTopicId());
            request
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe( new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            ProgressDialog progressDialog = new ProgressDialog(getContext());
                            progressDialog.setCancelable(false);
                            progressDialog.setMessage(UITools.getLocaleTextResource(R.string.being_operation));
                            progressDialog.show();
                            progressDialogAtomicReference.set(progressDialog);
                        }
                    })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<DataResult2<DataResult2>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            topBlogTopicSubscription = d;
                        }
                        @Override
                        public void onNext(DataResult2<DataResult2> dataResult) {
                            LogPrint.debug("");
                            if (dataResult.isSuccess()) {
                                if(progressDialogAtomicReference.get() != null)
                                    progressDialogAtomicReference.get().success(UITools.getLocaleTextResource(R.string.handle_success), new Method.Action() {
                                        @Override
                                        public void invoke() {
                                            // Only the pinned tab reloads after a change, because
                                            // its list comes from the pinned-topic query. The year
                                            // tabs are left as they are.
                                            if (isTopTopicCategory()) {
                                                onRefresh();
                                            }
                                        }
                                    });
                            }
                            else {
                                if(progressDialogAtomicReference.get() != null)
                                    progressDialogAtomicReference.get().error(!TextUtils.isEmpty(dataResult.getMessage()) ? dataResult.getMessage() : getString2(R.string.operation_fail), null);
                            }
                        }
                        @Override
                        public void onError(Throwable e) {
                            LogPrint.debug("");
                            if(progressDialogAtomicReference.get() != null)
                                progressDialogAtomicReference.get().error(CustomException.formatMessage(e, getString2(R.string.operation_fail)), null);

                        }

                        @Override
                        public void onComplete() {
                            LogPrint.debug("");
                        }
                    });
        }

        public List<Object> getModels() {
            return models;
        }

        /**
         * Removes the topic from the first Section that holds it and redraws. A Section emptied
         * this way stays in the list with its header.
         */
        public void removeModel(BlogProjectTopicModel model) {
            List<Object> models = this.models;
            if (models == null) return;
            for(Object obj : models) {
                if (!(obj instanceof Section)) continue;
                Section s = (Section) obj;
                if(s.items.contains(model)) {
                    s.items.remove(model);
                    notifyAllSectionsDataSetChanged();
                    break;
                }
            }
        }

        @Override
        public boolean doesSectionHaveHeader(int sectionIndex) {
            // Only Section entries get a sticky header. The search bar and loader are headerless
            // one-item sections.
            return models.get(sectionIndex) instanceof Section;
        }

        @Override
        public SectioningAdapter.HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType) {
            // Each header is a list_group_head view, which onBindHeaderViewHolder treats as a
            // TextView showing the section title.
            View view = inflater.inflate(R.layout.list_group_head, null);
            return new SectioningAdapter.HeaderViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex, int headerType) {
            super.onBindHeaderViewHolder(viewHolder, sectionIndex, headerType);
            Section section = (Section) models.get(sectionIndex);
            TextView textView = (TextView) viewHolder.itemView;
            textView.setText(section.title);
        }

        @Override
        public int getNumberOfSections() {
            return models.size();
        }

        @Override
        public int getNumberOfItemsInSection(int sectionIndex) {
            // A Section contributes one row per topic, and any other entry exactly one row.
            Object object = models.get(sectionIndex);
            if(object instanceof Section) {
                Section section = (Section) object;
                return section.items.size();
            }
            return 1;
        }

        @Override
        public int getSectionItemUserType(int sectionIndex, int itemIndex) {
            Object object = models.get(sectionIndex);
            if(object instanceof Section) {
                Section section = (Section) object;
                object = section.items.get(itemIndex);
            }
            // The loader and search bar are recognised by identity, since both are single shared
            // view instances. Anything unrecognised returns -1, for which onCreateItemViewHolder
            // builds no holder.
            if(object == mListLoadMoreView)
                return LOADER_VIEW;
            else if(object instanceof BlogProjectTopicModel)
                return TOPIC_VIEW_HOLDER_VIEW;
            else if(object == blogTopicSearchBarView)
                return SEARCH_BAR_VIEW;
            return -1;
        }

        public boolean isShowTime() {
            return isShowTime;
        }

        public void setShowTime(boolean showTime) {
            isShowTime = showTime;
        }



        /**
         * Resets to the base layout: the search bar first, but only when visible, then the loader
         * in NORMAL state. New sections are always placed between the two.
         */
        public void initDataList(){
            models.clear();
            if(blogTopicSearchBarView.getVisibility() == View.VISIBLE)
                models.add(blogTopicSearchBarView);
            mListLoadMoreView.setStatus(LoaderView.Status.NORMAL);
            models.add(mListLoadMoreView);
        }
        // Groups topics into sections by month, inserted before the load-more view
        public void updateDataList(List<BlogProjectTopicModel> linkedList) {
            // Sets up the search-bar and loader entries if a first page was not reset before these
            // rows arrive.
            if(models.isEmpty())
                initDataList();
            for(BlogProjectTopicModel topicModel : linkedList){
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(topicModel.getTopicStartTime());
                String title;
                // For the pinned and older-topics tabs (range start null or 0), titles include the
                // year, for example "Y.3" for March, since MONTH counts from 0. A single-year tab
                // shows only the short month name.
                if(queryStartTime == null || queryStartTime == 0)
                    title = String.format("%s.%s", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
                else
                    title = DateUtil.getShortMonthName(calendar.get(Calendar.MONTH) + 1);
                boolean containSection = false;
                // A topic joins the existing section with the same title, so topics from one month
                // arriving on different pages share one header.
                for(Object model : models){
                    if(!(model instanceof Section)) continue;
                    Section section = (Section) model;
                    if(!title.equals(section.title))
                        continue;
                    containSection = true;
                    section.addItem(topicModel);
                    break;
                }
                if(containSection) continue;
                Section section = new Section(title);
                section.addItem(topicModel);
                // New sections go just before the loader, so the loader stays last and keeps
                // triggering the next page when reached.
                if(models.contains(mListLoadMoreView))
                    models.add(models.indexOf(mListLoadMoreView), section);
                else
                    models.add(section);
            }

            mTopicAdapter.notifyAllSectionsDataSetChanged();
        }

        public void notifyDataSetChangedFirst() {
            // One entry or fewer means only the loader or the search bar is listed, so the loader
            // is marked EMPTY.
            if (models.size() <= 1) {
                mListLoadMoreView.setStatus(LoaderView.Status.EMPTY);
            }
        }
    }
}
