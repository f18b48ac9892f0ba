/*
 * Renders a collection entry that bundles several collected items: a shared header, a title, and
 * one line for each child item's keyword. setModel must run before any tap or long-press, because
 * both read the collectionContent it stores. A tap opens the message center's combined-message
 * list for those children. A long-press shows a popup whose entries depend on whether a delete
 * callback was registered through setOnDeleteMenuClickListener.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.fragment.UnityCollectionFragment;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.collection.CombineCollectionContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;
import java.util.List;

public class UnityCollectionCombineViewHolder extends RecyclerView.ViewHolder implements UnityCollectionFragment.IUnityCollectionViewHolder{

    protected Context context;
    protected UnityCollectionViewHolderHeader header;
    protected TextView titleView;
    protected TextView msgsView;
    protected CombineCollectionContent collectionContent;
    protected UnityCollectionModel model;
    protected Method.Action onDeleteMenuClickListener;

    public UnityCollectionCombineViewHolder(Context context){
        // Inflates with a null parent, so the root gets no layout params from a container; the
        // View constructor then wires up the holder.
        this(LayoutInflater.from(context).inflate(R.layout.unity_collection_combine_view_holder, null));
    }

    public UnityCollectionCombineViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        initialize();
    }

    /**
     * Looks up the child views and installs both listeners once per holder. The listeners read the
     * fields when an event fires, so later setModel or setOnDeleteMenuClickListener calls take
     * effect without reinstalling them.
     */
    protected void initialize(){

        header = new UnityCollectionViewHolderHeader(itemView);
        titleView = (TextView)itemView.findViewById(R.id.title_view);
        msgsView = (TextView)itemView.findViewById(R.id.msgs_view);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any failure while building or starting the intent is printed and swallowed
                // rather than crashing the list, including a tap before setModel while
                // collectionContent is still null.
                try{
                    Intent intent = ModuleApiManager.getMsgCenterApi().makeCombineMessageListIntent(context, collectionContent.getTitle(), collectionContent.getCollectionModels());
                    context.startActivity(intent);
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }
        });

        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                // The menu is rebuilt on every long-press, so a delete callback set or cleared
                // after initialize is reflected: with a callback the items are [share, delete],
                // without one only [share].
                final List<String> textList = new ArrayList<>();
                textList.add(UITools.getLocaleTextResource(R.string.share_to_chat));
                if(onDeleteMenuClickListener != null) textList.add(UITools.getLocaleTextResource(R.string.delete));
                final String[] items = textList.toArray(new String[0]);

                final CommonPopupWindow commonPopupWindow = new CommonPopupWindow(CMBaseApplication.Instance);
                commonPopupWindow.showPopupWindow(v, null, items, new CommonPopupWindow.PopupWindowItemClickListener() {
                    @Override
                    public void itemClick(int position) {
                        try{
                            // The tapped position indexes the same array that was shown, and the
                            // label text decides the action; e.g. position 1 in [share, delete]
                            // yields the delete label and runs the callback.
                            String item = items[position];
                            if(item.equals(UITools.getLocaleTextResource(R.string.share_to_chat))){
                                // Shares the serialized bundle; the numeric constant is passed to
                                // the message center unchanged.
                                ModuleApiManager.getMsgCenterApi().shareRawToChat(context, 24, collectionContent.toContentString());
                            }else if(item.equals(UITools.getLocaleTextResource(R.string.delete))) {
                                if(onDeleteMenuClickListener != null)  onDeleteMenuClickListener.invoke();
                            }
                        }catch (Throwable e){
                            e.printStackTrace();
                        }
                    }
                });
                // Returning true consumes the long-press, so Android does not also deliver a click
                // for it.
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
        // A model whose collection content is another type throws ClassCastException here.
        this.collectionContent = (CombineCollectionContent) model.getCollectionContent();
        titleView.setText(collectionContent.getTitle());
        final List<String> texts = new ArrayList<>();
        // Each child contributes its keyword as one line, so children with keywords "a", "b" and
        // "c" show as "a\nb\nc".
        for(UnityCollectionModel um : collectionContent.getCollectionModels()){
            String text = um.getKeyword();
            texts.add(text);
        }
        msgsView.setText(ArrayUtil.join(texts, "\n"));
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

    @Override
    public void setOnLongClickListener(View.OnLongClickListener listener) {
        itemView.setOnLongClickListener(listener);
    }
}
