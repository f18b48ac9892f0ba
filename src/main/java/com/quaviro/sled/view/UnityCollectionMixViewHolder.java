/*
 * Shows a mixed text-and-image collection entry by hosting, inside the layout's container, a
 * content view made by the message center's factory. The holder listens to that view and supplies
 * a load listener for each picture. Each listener records its image in imageList when loading
 * starts, and a tap on the picture opens a picture browser over all recorded images. setModel
 * clears imageList before passing new content to the content view, and one shared menu listener
 * handles long-presses on the content view, the item view and every picture.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.fragment.UnityCollectionFragment;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.collection.MixCollectionContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.module.message.IMixMessageContentView;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;
import java.util.List;

public class UnityCollectionMixViewHolder extends RecyclerView.ViewHolder
        implements UnityCollectionFragment.IUnityCollectionViewHolder, IMixMessageContentView.IListener {

    protected ViewGroup containerLayout;
    protected IMixMessageContentView mixMessageContentView;
    protected UnityCollectionViewHolderHeader header;
    protected Context context;
    protected UnityCollectionModel model;
    protected MixCollectionContent collectionContent;
    /**
     * Filled by onPicLoadBefore in the order pictures start loading and cleared on each setModel;
     * the picture browser receives this list.
     */
    protected List<FileModel> imageList = new ArrayList<>();

    protected Method.Action onDeleteMenuClickListener;


    public UnityCollectionMixViewHolder(Context context){
        this(LayoutInflater.from(context).inflate(R.layout.unity_collection_mix_view_holder, null));
    }

    /**
     * Runs from the constructor after the field initializers, so onLongClickListener is already
     * assigned when it is attached here.
     */
    protected void initialize() {
        header = new UnityCollectionViewHolderHeader(itemView);
        containerLayout = (ViewGroup) itemView.findViewById(R.id.container_layout);
        mixMessageContentView = createMixMessageContentView();
        // The content view becomes a child of the container, so a tap on it reaches the listener
        // set through setOnClickListener below, not the item view's.
        containerLayout.addView(mixMessageContentView.getView());
        setOnLongClickListener(onLongClickListener);

        // Also attached to the item view itself, so presses outside the content view get the same
        // menu.
        itemView.setOnLongClickListener(onLongClickListener);
    }

    public UnityCollectionMixViewHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        initialize();
    }

    protected IMixMessageContentView createMixMessageContentView() {
        // The factory result is cast, so it must be an IMixMessageContentView for this type
        // constant or a ClassCastException is thrown.
        IMixMessageContentView mixMessageContentView = (IMixMessageContentView) ModuleApiManager.getMsgCenterApi().getMessageContentViewFactory().createMessageContentView(context, 96);
        mixMessageContentView.setListener(this);
        return mixMessageContentView;
    }

    /**
     * Shared by the content view, the item view and each picture, so every long-press gives the
     * same menu; it reads collectionContent and the delete callback at press time.
     */
    protected View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View v) {
            final List<String> textList = new ArrayList<>();
            textList.add(UITools.getLocaleTextResource(R.string.share_to_chat));
            if(onDeleteMenuClickListener != null) textList.add(UITools.getLocaleTextResource(R.string.delete));
            final String[] items = textList.toArray(new String[0]);

            final CommonPopupWindow commonPopupWindow = new CommonPopupWindow(CMBaseApplication.Instance);
            commonPopupWindow.showPopupWindow(v, null, items, new CommonPopupWindow.PopupWindowItemClickListener() {
                @Override
                public void itemClick(int position) {
                    try{
                        String item = items[position];
                        if(item.equals(UITools.getLocaleTextResource(R.string.share_to_chat))){
                            ModuleApiManager.getMsgCenterApi().shareRawToChat(context, 96, collectionContent.toContentString());
                        }else if(item.equals(UITools.getLocaleTextResource(R.string.delete))) {
                            if(onDeleteMenuClickListener != null)  onDeleteMenuClickListener.invoke();
                        }
                    }catch (Throwable e){
                        e.printStackTrace();
                    }
                }
            });
            return true;
        }
    };

    @Override
    public View getView() {
        return itemView;
    }

    @Override
    public void setModel(UnityCollectionModel model) {
        this.model = model;
        header.setModel(model);
        // Cleared before setMessageContent, so pictures recorded for the previous entry are
        // dropped before any for the new entry are added.
        imageList.clear();
        this.collectionContent = (MixCollectionContent) model.getCollectionContent();
        this.mixMessageContentView.setMessageContent(collectionContent);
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
        // Taps are routed to the hosted content view rather than to itemView.
        this.mixMessageContentView.getView().setOnClickListener(listener);
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener listener) {
        this.mixMessageContentView.getView().setOnLongClickListener(listener);
    }

    @Override
    public IMixMessageContentView.IPicLoadListener createPicLoadListener(final String imageSource, View imageLayout) {
        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finds the tapped picture by disk id; e.g. with recorded ids [x, y, z], tapping y
                // gives index 1. An id that was never recorded leaves the index at -1, and that
                // value is passed on as it is.
                int index = -1;
                for(int i=0, len=imageList.size(); i<len; i++){
                    FileModel fileModel = imageList.get(i);
                    if(imageSource.equals(fileModel.getDiskId())){
                        index = i;
                        break;
                    }
                }

                Intent intent = ModuleApiManager.getDiskApi().getPicBrowserIntent(context, imageList);
                // The browser gets the whole recorded list plus the tapped position.
                intent.putExtra("isView", true);
                intent.putExtra("currIndex", index);
                context.startActivity(intent);
            }
        });
        imageLayout.setOnLongClickListener(onLongClickListener);

        return new IMixMessageContentView.IPicLoadListener() {

            @Override
            public void onPicLoadBefore() {
                // Records the picture as a browsable image, storing its source string as the disk
                // id that the click handler later matches.
                FileModel fileModel = new FileModel();
                fileModel.setFileType(FileModel.FILE_TYPE_IMAGE);
                fileModel.setDiskId(imageSource);

                imageList.add(fileModel);
            }

            // Nothing to do on completion, because the image was already recorded when loading
            // began.
            @Override
            public void onPicLoadingComplete() {

            }
        };
    }
}
