// Stand-in for the androidx RecyclerView (not served here): only the members this app calls.
// Every item of the adapter is bound into a ViewHolder whose view is a child of this view group;
// the LayoutManager stacks them (a list, or rows of spans), and scrolling moves them by an offset.
// Item decorations give offsets and draw; notify* calls rebind.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Unlike androidx, which binds and attaches only the items near the viewport and recycles holders
 * as they scroll off, this view binds every adapter item and keeps its view as a child. Measuring,
 * layout and adapter callbacks therefore run for all items, and scrolling only moves the children
 * already there.
 */
public class RecyclerView extends ViewGroup {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int NO_POSITION = -1;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private Adapter mAdapter;
    private LayoutManager mLayout;
    /** The bound holders, by adapter position. */
    final ArrayList<ViewHolder> mHolders = new ArrayList<>();
    private final ArrayList<ItemDecoration> mItemDecorations = new ArrayList<>();
    private final ArrayList<OnScrollListener> mScrollListeners = new ArrayList<>();
    private final State mState = new State();
    private ItemAnimator mItemAnimator;
    private int mScrollState = SCROLL_STATE_IDLE;
    private boolean mBinding;
    private boolean mBindAgain;
    /** A new adapter is bound at the next measure or layout, as the widget asks for its items then. */
    private boolean mBindPending;
    /** How far the content is scrolled from its start edge (the end edge in a reversed layout). */
    int mScrollOffset;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // ---- adapter and layout manager ----

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null)
            mAdapter.mObservers.remove(this);
        for (ViewHolder holder : mHolders)
            dropHolder(holder);
        mHolders.clear();
        mAdapter = adapter;
        mScrollOffset = 0;
        if (adapter != null)
            adapter.mObservers.add(this);
        mBindPending = true;
        requestLayout();
        invalidate();
    }

    void bindPending() {
        if (mBindPending)
            rebind();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    /**
     * The manager is not checked for an existing RecyclerView, unlike androidx, which throws
     * IllegalArgumentException when the LayoutManager is already attached to another one.
     */
    public void setLayoutManager(LayoutManager layout) {
        if (mLayout != null)
            mLayout.mRecyclerView = null;
        mLayout = layout;
        if (layout != null)
            layout.mRecyclerView = this;
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    /**
     * The animator is stored and never called, unlike androidx, which runs it to animate item
     * changes.
     */
    public void setItemAnimator(ItemAnimator animator) {
        mItemAnimator = animator;
    }

    public void addItemDecoration(ItemDecoration decor) {
        mItemDecorations.add(decor);
        setWillNotDraw(false);
        requestLayout();
        invalidate();
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mScrollListeners.add(listener);
    }

    // ---- binding ----

    /** Binds every item again, reusing holders of the same view type. */
    void rebind() {
        if (mBinding) {
            mBindAgain = true;
            return;
        }
        mBinding = true;
        mBindPending = false;
        try {
            do {
                mBindAgain = false;
                bindAll();
            } while (mBindAgain);
        } finally {
            mBinding = false;
        }
        requestLayout();
        invalidate();
    }

    @SuppressWarnings("unchecked")
    private void bindAll() {
        SparseArray<ArrayList<ViewHolder>> pool = new SparseArray<>();
        for (ViewHolder holder : mHolders) {
            ArrayList<ViewHolder> list = pool.get(holder.mItemViewType);
            if (list == null)
                pool.put(holder.mItemViewType, list = new ArrayList<>());
            list.add(holder);
        }
        ArrayList<ViewHolder> bound = new ArrayList<>();
        int count = mAdapter == null ? 0 : mAdapter.getItemCount();
        for (int position = 0; position < count; position++) {
            int type = mAdapter.getItemViewType(position);
            ArrayList<ViewHolder> list = pool.get(type);
            ViewHolder holder = list == null || list.isEmpty() ? null : list.remove(0);
            if (holder == null) {
                holder = mAdapter.onCreateViewHolder(this, type);
                holder.mItemViewType = type;
            }
            holder.mOwner = this;
            holder.mPosition = position;
            bound.add(holder);
        }
        for (int i = 0; i < pool.size(); i++) {
            for (ViewHolder holder : pool.valueAt(i))
                dropHolder(holder);
        }
        mHolders.clear();
        mHolders.addAll(bound);
        for (int position = 0; position < bound.size(); position++) {
            ViewHolder holder = bound.get(position);
            mAdapter.onBindViewHolder(holder, position);
            placeHolderView(holder, position);
        }
    }

    /** Binds one item again in its holder, or everything when its view type changed. */
    @SuppressWarnings("unchecked")
    void rebindItem(int position) {
        if (mBinding || mBindPending || position < 0 || position >= mHolders.size()
                || mAdapter.getItemCount() != mHolders.size()
                || mAdapter.getItemViewType(position) != mHolders.get(position).mItemViewType) {
            rebind();
            return;
        }
        mAdapter.onBindViewHolder(mHolders.get(position), position);
        requestLayout();
        invalidate();
    }

    private void placeHolderView(ViewHolder holder, int index) {
        View view = holder.itemView;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        LayoutParams lp;
        if (params instanceof LayoutParams)
            lp = (LayoutParams) params;
        else if (params instanceof MarginLayoutParams)
            lp = new LayoutParams((MarginLayoutParams) params);
        else if (params != null)
            lp = new LayoutParams(params);
        else
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.mViewHolder = holder;
        if (view.getParent() == this) {
            if (lp != params)
                view.setLayoutParams(lp);
            if (indexOfChild(view) == index)
                return;
            detachViewFromParent(view);
            attachViewToParent(view, index, lp);
            return;
        }
        if (view.getParent() != null)
            throw new IllegalStateException("ViewHolder views must not be attached when created.");
        addView(view, index, lp);
        // Called as soon as the view becomes a child, even when this RecyclerView is not in a
        // window, unlike androidx, which calls it only when the item view is attached to a window.
        mAdapter.onViewAttachedToWindow(holder);
    }

    @SuppressWarnings("unchecked")
    private void dropHolder(ViewHolder holder) {
        if (holder.itemView.getParent() == this) {
            mAdapter.onViewDetachedFromWindow(holder);
            removeView(holder.itemView);
        }
        holder.mOwner = null;
        holder.mPosition = NO_POSITION;
    }

    /**
     * A view that is not a direct child just gives null, or its stale holder, unlike androidx,
     * which throws IllegalArgumentException for a view whose parent is another view.
     */
    public ViewHolder getChildViewHolder(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        return lp instanceof LayoutParams ? ((LayoutParams) lp).mViewHolder : null;
    }

    public int getChildAdapterPosition(View child) {
        ViewHolder holder = getChildViewHolder(child);
        return holder == null || holder.mOwner == null ? NO_POSITION : holder.mPosition;
    }

    // ---- scrolling ----

    public void scrollToPosition(int position) {
        if (mLayout != null)
            mLayout.scrollToPosition(position);
    }

    /**
     * Jumps to the position at the next layout without animating and without leaving
     * SCROLL_STATE_IDLE, unlike androidx, which scrolls there over several frames in
     * SCROLL_STATE_SETTLING.
     */
    public void smoothScrollToPosition(int position) {
        scrollToPosition(position);
    }

    /**
     * The whole distance is scrolled within this call, so listeners see SETTLING and then IDLE
     * back to back. Androidx animates the distance over later frames and returns first.
     */
    public void smoothScrollBy(int dx, int dy) {
        setScrollState(SCROLL_STATE_SETTLING);
        scrollBy(dx, dy);
        setScrollState(SCROLL_STATE_IDLE);
    }

    @Override
    public void scrollBy(int x, int y) {
        if (mLayout == null)
            return;
        int delta = mLayout.vertical() ? y : x;
        if (delta == 0 || !(mLayout.vertical() ? mLayout.canScrollVertically() : mLayout.canScrollHorizontally()))
            return;
        int before = mScrollOffset;
        mScrollOffset = mLayout.clampScroll(mScrollOffset + (mLayout.reverse() ? -delta : delta));
        if (mScrollOffset != before) {
            mLayout.layoutChildren();
            int moved = mLayout.reverse() ? before - mScrollOffset : mScrollOffset - before;
            dispatchOnScrolled(mLayout.vertical() ? 0 : moved, mLayout.vertical() ? moved : 0);
        }
    }

    public int getScrollState() {
        return mScrollState;
    }

    public void onScrollStateChanged(int state) {
    }

    void setScrollState(int state) {
        if (state == mScrollState)
            return;
        mScrollState = state;
        onScrollStateChanged(state);
        for (OnScrollListener listener : new ArrayList<>(mScrollListeners))
            listener.onScrollStateChanged(this, state);
    }

    void dispatchOnScrolled(int dx, int dy) {
        for (OnScrollListener listener : new ArrayList<>(mScrollListeners))
            listener.onScrolled(this, dx, dy);
    }

    @Override
    protected int computeVerticalScrollRange() {
        return mLayout != null && mLayout.vertical() ? mLayout.mContentSize : super.computeVerticalScrollRange();
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return mLayout != null && mLayout.vertical() ? mLayout.viewportSize() : super.computeVerticalScrollExtent();
    }

    @Override
    protected int computeVerticalScrollOffset() {
        if (mLayout == null || !mLayout.vertical())
            return super.computeVerticalScrollOffset();
        return mLayout.reverse() ? mLayout.clampScroll(Integer.MAX_VALUE) - mScrollOffset : mScrollOffset;
    }

    // ---- measure, layout, draw ----

    Rect decorInsets(View child) {
        Rect insets = new Rect();
        Rect offsets = new Rect();
        for (ItemDecoration decor : mItemDecorations) {
            offsets.setEmpty();
            decor.getItemOffsets(offsets, child, this, mState);
            insets.left += offsets.left;
            insets.top += offsets.top;
            insets.right += offsets.right;
            insets.bottom += offsets.bottom;
        }
        return insets;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        bindPending();
        if (mLayout == null) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                    getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
            return;
        }
        int[] size = mLayout.measureChildren(widthSpec, heightSpec);
        setMeasuredDimension(size[0], size[1]);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        bindPending();
        if (mLayout == null)
            return;
        int before = mScrollOffset;
        mLayout.applyPendingScroll();
        mScrollOffset = mLayout.clampScroll(mScrollOffset);
        mLayout.layoutChildren();
        if (mScrollOffset != before) {
            int moved = mLayout.reverse() ? before - mScrollOffset : mScrollOffset - before;
            dispatchOnScrolled(mLayout.vertical() ? 0 : moved, mLayout.vertical() ? moved : 0);
        }
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        for (ItemDecoration decor : mItemDecorations)
            decor.onDraw(c, this, mState);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    // ---- nested types ----

    public abstract static class Adapter<VH extends ViewHolder> {
        final ArrayList<RecyclerView> mObservers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public void onViewAttachedToWindow(VH holder) {
        }

        public void onViewDetachedFromWindow(VH holder) {
        }

        /**
         * Rebinds at once, calling onBindViewHolder for every item before returning, unlike
         * androidx, which marks the data changed and rebinds in the next layout pass.
         */
        public final void notifyDataSetChanged() {
            for (RecyclerView rv : new ArrayList<>(mObservers))
                rv.rebind();
        }

        /**
         * The item is rebound synchronously here, unlike androidx, which defers the bind to the
         * next layout and may animate the change.
         */
        public final void notifyItemChanged(int position) {
            for (RecyclerView rv : new ArrayList<>(mObservers))
                rv.rebindItem(position);
        }

        /**
         * Rebinds every item instead of removing the range, so items before the range are rebound
         * too and nothing is animated, unlike androidx.
         */
        public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        RecyclerView mOwner;
        int mPosition = NO_POSITION;
        int mItemViewType = -1;

        public ViewHolder(View itemView) {
            if (itemView == null)
                throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }

        public final int getItemViewType() {
            return mItemViewType;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "{" + Integer.toHexString(hashCode()) + " position=" + mPosition + "}";
        }
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        ViewHolder mViewHolder;
        /** Where the item sits in the content: along the scrolling axis, and across it. */
        int mMainStart;
        int mCrossStart;
        final Rect mDecorInsets = new Rect();

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public abstract static class ItemDecoration {
        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    /** Kept for callers that set one; items are rebound at once, so no change is animated. */
    public abstract static class ItemAnimator {
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    /** Passed to item decorations, as in the library; nothing of it is read here. */
    public static class State {
    }

    /**
     * Places the children: a list along one axis, or rows of spans. Subclasses choose the
     * orientation, direction and spans.
     */
    public abstract static class LayoutManager {
        RecyclerView mRecyclerView;
        int mContentSize;
        private int mPendingPosition = NO_POSITION;
        private int mPendingOffset;
        private boolean mPendingWithOffset;

        int orientation() {
            return VERTICAL;
        }

        boolean reverse() {
            return false;
        }

        int spanCount() {
            return 1;
        }

        final boolean vertical() {
            return orientation() == VERTICAL;
        }

        public boolean canScrollHorizontally() {
            return false;
        }

        public boolean canScrollVertically() {
            return false;
        }

        public void scrollToPosition(int position) {
            mPendingPosition = position;
            mPendingWithOffset = false;
            if (mRecyclerView != null)
                mRecyclerView.requestLayout();
        }

        void scrollToPositionWithOffsetInternal(int position, int offset) {
            mPendingPosition = position;
            mPendingOffset = offset;
            mPendingWithOffset = true;
            if (mRecyclerView != null)
                mRecyclerView.requestLayout();
        }

        public int getItemCount() {
            Adapter adapter = mRecyclerView == null ? null : mRecyclerView.getAdapter();
            return adapter == null ? 0 : adapter.getItemCount();
        }

        /**
         * Returns the view for any bound position, including items scrolled far out of the
         * viewport. Androidx returns null for a position that has no attached child view.
         */
        public View findViewByPosition(int position) {
            if (mRecyclerView != null)
                mRecyclerView.bindPending();
            if (mRecyclerView == null || position < 0 || position >= mRecyclerView.mHolders.size())
                return null;
            return mRecyclerView.mHolders.get(position).itemView;
        }

        int viewportSize() {
            RecyclerView rv = mRecyclerView;
            return vertical() ? rv.getHeight() - rv.getPaddingTop() - rv.getPaddingBottom()
                    : rv.getWidth() - rv.getPaddingLeft() - rv.getPaddingRight();
        }

        int clampScroll(int scroll) {
            int max = Math.max(0, mContentSize - viewportSize());
            return Math.max(0, Math.min(scroll, max));
        }

        /** Moves a pending scrollToPosition into the scroll offset. */
        void applyPendingScroll() {
            RecyclerView rv = mRecyclerView;
            if (mPendingPosition == NO_POSITION)
                return;
            int position = mPendingPosition;
            mPendingPosition = NO_POSITION;
            if (position < 0 || position >= rv.mHolders.size())
                return;
            View child = rv.mHolders.get(position).itemView;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int start = lp.mMainStart;
            int end = start + mainExtent(child, lp);
            if (mPendingWithOffset) {
                rv.mScrollOffset = start - mPendingOffset;
            } else if (start < rv.mScrollOffset) {
                rv.mScrollOffset = start;
            } else if (end > rv.mScrollOffset + viewportSize()) {
                rv.mScrollOffset = end - viewportSize();
            }
        }

        private int mainExtent(View child, LayoutParams lp) {
            return vertical()
                    ? child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin + lp.mDecorInsets.top + lp.mDecorInsets.bottom
                    : child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin + lp.mDecorInsets.left + lp.mDecorInsets.right;
        }

        /** Measures every item into rows and returns this view's own measured size. */
        int[] measureChildren(int widthSpec, int heightSpec) {
            RecyclerView rv = mRecyclerView;
            boolean vertical = vertical();
            int crossSpec = vertical ? widthSpec : heightSpec;
            int mainSpec = vertical ? heightSpec : widthSpec;
            int crossMode = MeasureSpec.getMode(crossSpec);
            int mainMode = MeasureSpec.getMode(mainSpec);
            int crossPadding = vertical ? rv.getPaddingLeft() + rv.getPaddingRight() : rv.getPaddingTop() + rv.getPaddingBottom();
            int mainPadding = vertical ? rv.getPaddingTop() + rv.getPaddingBottom() : rv.getPaddingLeft() + rv.getPaddingRight();
            int crossAvail = Math.max(0, MeasureSpec.getSize(crossSpec) - crossPadding);
            int mainAvail = Math.max(0, MeasureSpec.getSize(mainSpec) - mainPadding);
            int spans = Math.max(1, spanCount());
            boolean cells = spans > 1 && crossMode != MeasureSpec.UNSPECIFIED;
            int cell = crossAvail / spans;

            int main = 0;
            int maxCross = 0;
            int n = rv.mHolders.size();
            int i = 0;
            while (i < n) {
                int rowMain = 0;
                int rowCross = 0;
                for (int used = 0; used < spans && i < n; used++, i++) {
                    View child = rv.mHolders.get(i).itemView;
                    LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    Rect insets = rv.decorInsets(child);
                    lp.mDecorInsets.set(insets);
                    int crossMargins = vertical ? lp.leftMargin + lp.rightMargin + insets.left + insets.right
                            : lp.topMargin + lp.bottomMargin + insets.top + insets.bottom;
                    int mainMargins = vertical ? lp.topMargin + lp.bottomMargin + insets.top + insets.bottom
                            : lp.leftMargin + lp.rightMargin + insets.left + insets.right;
                    int childCross = cells
                            ? MeasureSpec.makeMeasureSpec(Math.max(0, cell - crossMargins), MeasureSpec.EXACTLY)
                            : childSpec(crossAvail, crossMode, crossMargins, vertical ? lp.width : lp.height, false);
                    int childMain = childSpec(mainAvail, mainMode, mainMargins, vertical ? lp.height : lp.width, true);
                    child.measure(vertical ? childCross : childMain, vertical ? childMain : childCross);
                    lp.mMainStart = main;
                    lp.mCrossStart = cells ? cell * used : rowCross;
                    rowMain = Math.max(rowMain, (vertical ? child.getMeasuredHeight() : child.getMeasuredWidth()) + mainMargins);
                    rowCross = lp.mCrossStart + (vertical ? child.getMeasuredWidth() : child.getMeasuredHeight()) + crossMargins;
                }
                main += rowMain;
                maxCross = Math.max(maxCross, rowCross);
            }
            mContentSize = main;
            int cross = resolve(crossSpec, maxCross + crossPadding);
            int mainSize = resolve(mainSpec, main + mainPadding);
            return vertical ? new int[]{cross, mainSize} : new int[]{mainSize, cross};
        }

        private static int resolve(int spec, int wanted) {
            int size = MeasureSpec.getSize(spec);
            switch (MeasureSpec.getMode(spec)) {
                case MeasureSpec.EXACTLY:
                    return size;
                case MeasureSpec.AT_MOST:
                    return Math.min(size, wanted);
                default:
                    return wanted;
            }
        }

        private static int childSpec(int parentSize, int parentMode, int padding, int childDimension, boolean canScroll) {
            int size = Math.max(0, parentSize - padding);
            if (childDimension >= 0)
                return MeasureSpec.makeMeasureSpec(childDimension, MeasureSpec.EXACTLY);
            if (canScroll) {
                if (childDimension == ViewGroup.LayoutParams.MATCH_PARENT && parentMode != MeasureSpec.UNSPECIFIED)
                    return MeasureSpec.makeMeasureSpec(size, parentMode);
                return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            if (childDimension == ViewGroup.LayoutParams.MATCH_PARENT)
                return MeasureSpec.makeMeasureSpec(size, parentMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY);
            return MeasureSpec.makeMeasureSpec(size, parentMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
        }

        /** Lays the measured children out at the current scroll offset. */
        void layoutChildren() {
            RecyclerView rv = mRecyclerView;
            boolean vertical = vertical();
            int viewport = viewportSize();
            for (ViewHolder holder : rv.mHolders) {
                View child = holder.itemView;
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int extent = mainExtent(child, lp);
                int mainPos = reverse() ? viewport - (lp.mMainStart - rv.mScrollOffset) - extent
                        : lp.mMainStart - rv.mScrollOffset;
                Rect in = lp.mDecorInsets;
                int left, top;
                if (vertical) {
                    left = rv.getPaddingLeft() + lp.mCrossStart + lp.leftMargin + in.left;
                    top = rv.getPaddingTop() + mainPos + lp.topMargin + in.top;
                } else {
                    left = rv.getPaddingLeft() + mainPos + lp.leftMargin + in.left;
                    top = rv.getPaddingTop() + lp.mCrossStart + lp.topMargin + in.top;
                }
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
            rv.invalidate();
        }

        /** The first or last adapter position whose view shows in the viewport (fully if asked). */
        int findVisible(boolean first, boolean completely) {
            RecyclerView rv = mRecyclerView;
            if (rv == null)
                return NO_POSITION;
            int n = rv.mHolders.size();
            int start = vertical() ? rv.getPaddingTop() : rv.getPaddingLeft();
            int end = start + viewportSize();
            for (int k = 0; k < n; k++) {
                int position = first ? k : n - 1 - k;
                View child = rv.mHolders.get(position).itemView;
                int from = vertical() ? child.getTop() : child.getLeft();
                int to = vertical() ? child.getBottom() : child.getRight();
                boolean shows = completely ? from >= start && to <= end && to > from : from < end && to > start;
                if (shows)
                    return position;
            }
            return NO_POSITION;
        }
    }
}
