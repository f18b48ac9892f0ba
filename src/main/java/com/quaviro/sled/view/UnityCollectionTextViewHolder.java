/*
 * Shows a collected plain-text entry in an ellipsizing text view below the shared header. A
 * long-press builds a menu of share, copy when allowed, and delete when a delete callback is
 * registered; the chosen label decides the action. Share and copy take the text from the model's
 * content, while the displayed text comes from the typed collection content set in setModel.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.fragment.UnityCollectionFragment;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.collection.TextCollectionContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;
import java.util.List;

public class UnityCollectionTextViewHolder extends RecyclerView.ViewHolder implements UnityCollectionFragment.IUnityCollectionViewHolder{

    protected Context context;
    protected UnityCollectionViewHolderHeader header;
    protected EllipsizedTextView contentView;
    protected TextCollectionContent textCollectionContent;
    protected UnityCollectionModel model;
    protected Method.Action onDeleteMenuClickListener;

    public UnityCollectionTextViewHolder(Context context){
        this(LayoutInflater.from(context).inflate(R.layout.unity_collection_text_view_holder, null));
    }

    public UnityCollectionTextViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        initialize();
    }

    protected void initialize(){
        contentView = (EllipsizedTextView) itemView.findViewById(R.id.content_view);
        header = new UnityCollectionViewHolderHeader(itemView);

        // The menu is rebuilt on each long-press, so changes to the copy settings or the delete
        // callback take effect without reinstalling the listener.
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                final List<String> textList = new ArrayList<>();
                textList.add(UITools.getLocaleTextResource(R.string.share_to_chat));
                // Copy appears only when the global copy switch is off and safe mode is disabled;
                // e.g. with safe mode on and a delete callback, the items are [share, delete].
                if(!ATCompileUtil.ATGlobal.IS_DISABLE_COPY && !SystemConfigModel.isEnableSafeMode()){
                    textList.add(UITools.getLocaleTextResource(R.string.copy));
                }
                if(onDeleteMenuClickListener != null) textList.add(UITools.getLocaleTextResource(R.string.delete));
                final String[] items = textList.toArray(new String[0]);

                final CommonPopupWindow commonPopupWindow = new CommonPopupWindow(CMBaseApplication.Instance);
                commonPopupWindow.showPopupWindow(v, null, items, new CommonPopupWindow.PopupWindowItemClickListener() {
                    @Override
                    public void itemClick(int position) {
                        // The label at the tapped position picks the action, so the three
                        // localized labels must differ for the branches to be told apart.
                        String item = items[position];
                        if(item.equals(UITools.getLocaleTextResource(R.string.share_to_chat))){
                            ModuleApiManager.getMsgCenterApi().shareTextToChat(context, model.getContent());
                        }else if(item.equals(UITools.getLocaleTextResource(R.string.copy))) {
                            // android.text.ClipboardManager's setText stores the content as plain
                            // text, then a short toast confirms the copy.
                            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            cm.setText(model.getContent());
                            Toast.makeText(context, R.string.copied_to_the_clipboard, Toast.LENGTH_SHORT).show();
                        }else if(item.equals(UITools.getLocaleTextResource(R.string.delete))) {
                            if(onDeleteMenuClickListener != null)  onDeleteMenuClickListener.invoke();
                        }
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
        // A model whose collection content is another type throws ClassCastException here.
        textCollectionContent = (TextCollectionContent) model.getCollectionContent();
        header.setModel(model);
        // Shows the typed content's text; share and copy read model.getContent() instead.
        contentView.setText(textCollectionContent.getText());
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
