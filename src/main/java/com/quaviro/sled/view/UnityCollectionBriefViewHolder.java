/*
 * One RecyclerView row for a collected item, used through UnityCollectionFragment's view holder
 * interface. The constructor inflates the row, creates the shared header and sets up the
 * long-press menu. setModel then fills the header and the content line from the model. Subclasses
 * differ only in the label resource they pass in. The fragment supplies the delete and click
 * handlers, and the holder only forwards them.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.fragment.UnityCollectionFragment;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;

/**
 * A collected item shown by a label of its kind (e.g. "[File]") and its searchable text, under the
 * usual header (source and time). A long press offers delete when the list allows it.
 */
public class UnityCollectionBriefViewHolder extends RecyclerView.ViewHolder implements UnityCollectionFragment.IUnityCollectionViewHolder {
    protected Context context;
    protected UnityCollectionViewHolderHeader header;
    protected TextView contentView;
    protected UnityCollectionModel model;
    /**
     * Read at long-press time, so it may be set after construction; null means no menu is shown.
     */
    protected Method.Action onDeleteMenuClickListener;
    /** String resource of the kind's label, or 0 for none. */
    protected final int labelResId;

    public UnityCollectionBriefViewHolder(Context context, int labelResId) {
        super(LayoutInflater.from(context).inflate(R.layout.unity_collection_text_view_holder, null));
        this.context = context;
        this.labelResId = labelResId;
        contentView = (TextView) itemView.findViewById(R.id.content_view);
        header = new UnityCollectionViewHolderHeader(itemView);
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The press is still consumed, so no plain click follows it on release.
                if (onDeleteMenuClickListener == null)
                    return true;
                // The menu has a single entry, so any item click means delete.
                final String[] items = new String[]{UITools.getLocaleTextResource(R.string.delete)};
                new CommonPopupWindow(CMBaseApplication.Instance).showPopupWindow(v, null, items, new CommonPopupWindow.PopupWindowItemClickListener() {
                    @Override
                    public void itemClick(int position) {
                        onDeleteMenuClickListener.invoke();
                    }
                });
                return true;
            }
        });
    }

    @Override
    public View getView() {
        return itemView;
    }

    @Override
    public void setModel(UnityCollectionModel model) {
        this.model = model;
        header.setModel(model);
        contentView.setText(getBrief(model));
    }

    protected String getBrief(UnityCollectionModel model) {
        String label = labelResId == 0 ? "" : "[" + UITools.getLocaleTextResource(labelResId) + "]";
        String keyword = model.getCollectionContent().getKeyword();
        // A holder with a label always shows the label. The keyword is used only by holders
        // without one, and an empty keyword then leaves the line empty. Example: the file holder
        // shows the bracketed R.string.file text; a holder built with 0 and keyword "abc" shows
        // "abc".
        return TextUtils.isEmpty(keyword) || labelResId != 0 ? label : keyword;
    }

    @Override
    public UnityCollectionModel getModel() {
        return model;
    }

    @Override
    public void setOnDeleteMenuClickListener(Method.Action onDeleteMenuClickListener) {
        this.onDeleteMenuClickListener = onDeleteMenuClickListener;
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }
}
