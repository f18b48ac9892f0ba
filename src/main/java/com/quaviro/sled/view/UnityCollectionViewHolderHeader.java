package com.quaviro.sled.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quaviro.sled.common.R;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.util.DateUtil;

/**
 * The top line of a collected item: where it came from and when it was collected. It fills
 * R.id.source_name_view and R.id.collect_time_view of the item's layout.
 */
public class UnityCollectionViewHolderHeader {

    protected final TextView sourceNameView;
    protected final TextView collectTimeView;

    public UnityCollectionViewHolderHeader(View itemView) {
        sourceNameView = (TextView) itemView.findViewById(R.id.source_name_view);
        collectTimeView = (TextView) itemView.findViewById(R.id.collect_time_view);
    }

    /**
     * The source's display name is preferred to its plain name.
     */
    public void setModel(UnityCollectionModel model) {
        String source = model.getSourceDisplayName();
        if (TextUtils.isEmpty(source))
            source = model.getSourceName();
        if (sourceNameView != null)
            sourceNameView.setText(source);
        if (collectTimeView != null)
            collectTimeView.setText(DateUtil.displayTimeNew(model.getCreatedDate()));
    }
}
