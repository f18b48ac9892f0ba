// Stand-in for FloatMenu (com.noober.menu; not served here): a pop-up menu at the anchor view
// listing the items; a choice calls the listener with its index.
package com.noober.menu;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

public class FloatMenu {
    private final Context context;
    private final View anchor;
    private final List<MenuItem> items = new ArrayList<>();
    private OnItemClickListener listener;

    public FloatMenu(Context context, View anchor) {
        this.context = context;
        this.anchor = anchor;
    }

    public void items(List<MenuItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        PopupMenu popup = new PopupMenu(context, anchor);
        for (int i = 0; i < items.size(); i++) {
            popup.getMenu().add(0, i, i, items.get(i).getItem());
        }
        popup.setOnMenuItemClickListener(menuItem -> {
            if (listener != null) {
                listener.onClick(anchor, menuItem.getItemId());
            }
            return true;
        });
        popup.show();
    }

    public interface OnItemClickListener {
        void onClick(View v, int position);
    }
}
