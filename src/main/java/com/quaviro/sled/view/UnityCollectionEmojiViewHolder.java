/*
 * Shows a collected emoji. It loads the emoji from a locally saved file when one exists; otherwise
 * it displays the image from its URL while a GIF download runs in the background. setModel resets
 * the image to a placeholder and records which emoji item the holder now shows, and the download
 * callbacks compare against that field so a late result cannot overwrite a recycled holder. A tap
 * retries the load, and a long-press offers only delete, and only when a delete callback is
 * registered.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.fragment.UnityCollectionFragment;
import com.quaviro.sled.model.DEmojiPackageItemModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.collection.EmojiCollectionContent;
import com.quaviro.sled.model.message.EmojiMessageContent;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.nostra13.universalimageloader.extension.BGImageLoader;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class UnityCollectionEmojiViewHolder extends RecyclerView.ViewHolder implements UnityCollectionFragment.IUnityCollectionViewHolder{

    protected Context context;
    protected GifImageView imageView;
    protected UnityCollectionViewHolderHeader header;
    protected EmojiCollectionContent collectionContent;
    protected UnityCollectionModel model;
    /**
     * Current emoji item, or null when the model carries no emoji content; the async callbacks
     * compare against it by identity.
     */
    protected DEmojiPackageItemModel emojiPackageItemModel;
    protected Method.Action onDeleteMenuClickListener;

    public UnityCollectionEmojiViewHolder(Context context){
        this(LayoutInflater.from(context).inflate(R.layout.unity_collection_emoji_view_holder, null));
    }

    public UnityCollectionEmojiViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        initialize();

        // Running the load again on tap shows a file that has since finished downloading, or
        // starts another download if it has not.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initEmojiView(emojiPackageItemModel);
            }
        });

        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                final List<String> textList = new ArrayList<>();
                if(onDeleteMenuClickListener != null) textList.add(UITools.getLocaleTextResource(R.string.delete));
                // With no delete callback there is nothing to offer, so the long-press is still
                // consumed but no popup appears.
                if(textList.isEmpty()) return true;
                final String[] items = textList.toArray(new String[0]);

                final CommonPopupWindow commonPopupWindow = new CommonPopupWindow(CMBaseApplication.Instance);
                commonPopupWindow.showPopupWindow(v, null, items, new CommonPopupWindow.PopupWindowItemClickListener() {
                    @Override
                    public void itemClick(int position) {
                        try{
                            // Only one entry can exist, so position 0 maps to delete; the label
                            // check ties the action to the text rather than to the index.
                            String item = items[position];
                            if(item.equals(UITools.getLocaleTextResource(R.string.delete))) {
                                if(onDeleteMenuClickListener != null)  onDeleteMenuClickListener.invoke();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                return true;
            }
        });
    }

    protected void initialize() {
        imageView = (GifImageView) itemView.findViewById(R.id.image_view);
        header = new UnityCollectionViewHolderHeader(itemView);
    }

    @Override
    public View getView() {
        return itemView;
    }

    @Override
    public void setModel(UnityCollectionModel model) {
        this.model = model;
        this.collectionContent = (EmojiCollectionContent) model.getCollectionContent();
        // Cleared first so that a model without emoji content does not keep the previous item,
        // which would let that item's pending download callbacks update this row.
        this.emojiPackageItemModel = null;
        if(collectionContent != null && collectionContent.getEmojiMessageContent() != null){
            this.emojiPackageItemModel = this.collectionContent.getEmojiMessageContent().getEmojiPackageItemModel();
        }
        header.setModel(model);

        // The placeholder is set before loading so the previously bound row's image does not stay
        // visible while the new one is fetched.
        imageView.setImageResource(R.drawable.chat_msg_default_img_bg);
        initEmojiView(emojiPackageItemModel);
    }

    private void initEmojiView(final DEmojiPackageItemModel emojiPackageItemModel) {

        // With no item there is nothing to load, and the placeholder set in setModel stays.
        if(emojiPackageItemModel == null) return;

        // A saved file takes precedence over the network: it is shown directly and no download
        // starts.
        if (EmojiMessageContent.getEmojiSaveFile(emojiPackageItemModel).exists()) {
            imageView.setImageURI(Uri.fromFile(EmojiMessageContent.getEmojiSaveFile(emojiPackageItemModel)));
        }
        else{
            // Shows the remote image right away while the GIF file downloads. collectionContent is
            // non-null here because setModel took the item from it.
            BGImageLoader.getInstance().displayImage(collectionContent.getEmojiMessageContent().getEmojiUrl(), imageView);
            EmojiMessageContent.downloadGifImageAsync(emojiPackageItemModel, new Method.Action() {
                @Override
                public void invoke() {
                    // Ignore results for an emoji this holder no longer shows
                    if(!(emojiPackageItemModel == UnityCollectionEmojiViewHolder.this.emojiPackageItemModel)) return;
                    // Swaps in the file only if it is now on disk; otherwise the image loaded from
                    // the URL stays.
                    if (EmojiMessageContent.getEmojiSaveFile(emojiPackageItemModel).exists()) {
                        imageView.setImageURI(Uri.fromFile(EmojiMessageContent.getEmojiSaveFile(emojiPackageItemModel)));
                    }
                }
            }, new Method.Action() {
                @Override
                public void invoke() {
                    // On failure the row falls back to the placeholder, but only if it still shows
                    // the same emoji, matching the check in the success callback.
                    if(!(emojiPackageItemModel == UnityCollectionEmojiViewHolder.this.emojiPackageItemModel)) return;
                    imageView.setImageResource(R.drawable.chat_msg_default_img_bg);
                }
            });
        }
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
