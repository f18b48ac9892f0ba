// Stand-in for StickyHeaders (org.zakariya.stickyheaders; not served here): a sectioned list
// adapter (optional header, then items, per section) on RecyclerView; headers scroll with the list.
package org.zakariya.stickyheaders;

import android.view.View;
import android.view.ViewParent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** A vertical list of the adapter's rows. */
public class StickyHeaderLayoutManager extends LinearLayoutManager {

    public StickyHeaderLayoutManager() {
        super(null);
    }

    /** The first item row on screen (headers skipped), or null. */
    public SectioningAdapter.ItemViewHolder getFirstVisibleItemViewHolder(boolean fullyVisibleOnly) {
        int first = findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION) {
            return null;
        }
        for (int position = first; position < getItemCount(); position++) {
            View view = findViewByPosition(position);
            if (view == null) {
                return null;
            }
            ViewParent parent = view.getParent();
            if (!(parent instanceof RecyclerView)) {
                return null;
            }
            RecyclerView.Adapter adapter = ((RecyclerView) parent).getAdapter();
            if (!(adapter instanceof SectioningAdapter)) {
                return null;
            }
            SectioningAdapter.ViewHolder holder = ((SectioningAdapter) adapter).holderOf(view);
            if (holder instanceof SectioningAdapter.ItemViewHolder
                    && (!fullyVisibleOnly || (view.getTop() >= 0 && view.getBottom() <= ((RecyclerView) parent).getHeight()))) {
                return (SectioningAdapter.ItemViewHolder) holder;
            }
        }
        return null;
    }
}
