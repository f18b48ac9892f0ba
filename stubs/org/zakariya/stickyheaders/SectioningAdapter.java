// Stand-in for StickyHeaders (org.zakariya.stickyheaders; not served here): a sectioned list
// adapter (optional header, then items, per section) on RecyclerView; headers scroll with the list.
package org.zakariya.stickyheaders;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class SectioningAdapter extends RecyclerView.Adapter<SectioningAdapter.ViewHolder> {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    /** View types keep the row kind in the low bits and the user type above them. */
    private static final int TYPE_BITS = 2;

    /** Flat positions: for each row, its section and its item index (-1 for the header). */
    private final List<int[]> rows = new ArrayList<>();
    private final Map<View, ViewHolder> holders = new WeakHashMap<>();

    public int getNumberOfSections() {
        return 0;
    }

    public int getNumberOfItemsInSection(int sectionIndex) {
        return 0;
    }

    public boolean doesSectionHaveHeader(int sectionIndex) {
        return false;
    }

    public int getSectionHeaderUserType(int sectionIndex) {
        return 0;
    }

    public int getSectionItemUserType(int sectionIndex, int itemIndex) {
        return 0;
    }

    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemUserType) {
        return null;
    }

    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType) {
        return null;
    }

    public void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemUserType) {
    }

    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerUserType) {
    }

    /** Re-reads the sections and items and redraws the list. */
    public void notifyAllSectionsDataSetChanged() {
        buildRows();
        notifyDataSetChanged();
    }

    /**
     * Rows are only headers and items: the library also lays out section footers
     * (doesSectionHaveFooter) and a ghost header row per section, and this stub has neither.
     */
    private void buildRows() {
        rows.clear();
        int sections = getNumberOfSections();
        for (int s = 0; s < sections; s++) {
            if (doesSectionHaveHeader(s)) {
                rows.add(new int[]{s, -1});
            }
            int items = getNumberOfItemsInSection(s);
            for (int i = 0; i < items; i++) {
                rows.add(new int[]{s, i});
            }
        }
    }

    @Override
    public int getItemCount() {
        // The rows are rebuilt on every count call, whereas the library builds its section index
        // once and keeps it until notifyAllSectionsDataSetChanged or a section notify.
        buildRows();
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        int[] row = rows.get(position);
        if (row[1] < 0) {
            return (getSectionHeaderUserType(row[0]) << TYPE_BITS) | TYPE_HEADER;
        }
        return (getSectionItemUserType(row[0], row[1]) << TYPE_BITS) | TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int userType = viewType >> TYPE_BITS;
        ViewHolder holder = (viewType & ((1 << TYPE_BITS) - 1)) == TYPE_HEADER
                ? onCreateHeaderViewHolder(parent, userType) : onCreateItemViewHolder(parent, userType);
        holders.put(holder.itemView, holder);
        return holder;
    }

    /** The holder whose row view this is, or null. */
    ViewHolder holderOf(View view) {
        return holders.get(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int[] row = rows.get(position);
        holder.section = row[0];
        if (holder instanceof HeaderViewHolder) {
            onBindHeaderViewHolder((HeaderViewHolder) holder, row[0], getSectionHeaderUserType(row[0]));
        } else {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.positionInSection = row[1];
            onBindItemViewHolder(itemHolder, row[0], row[1], getSectionItemUserType(row[0], row[1]));
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private int section;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public int getSection() {
            return section;
        }
    }

    public static class ItemViewHolder extends ViewHolder {
        private int positionInSection;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        public int getPositionInSection() {
            return positionInSection;
        }
    }

    public static class HeaderViewHolder extends ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
