/*
 * Shows a chat message whose content is an emoji image, either as an animated GIF from a saved
 * local file or as a static image loaded by URL through the image loader. Each bind resets the
 * view to a 110dp placeholder. It then shows the saved file, or calls tryDownloadAndShowGifImage,
 * which starts a download or joins one already running for the same file. Download callbacks
 * arrive later, so showGifImageView, showFailedImage and displayEmojiImage first compare their
 * model with the one in the current emojiMessageContent, and do nothing if the holder has since
 * been bound to another message. Tapping the content retries the load.
 */
package com.quaviro.message.view.viewholder;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.message.view.viewholder.forward.ForwardMenu;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.http.file.FileDownloader;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DEmojiPackageItemModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.message.EmojiMessageContent;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UnitConverter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.extension.BGImageLoader;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class EmojiMessageViewHolder extends MessageOrientationInversionBubbleViewHolder implements View.OnClickListener {
    protected GifImageView gifImageView;
    /**
     * Content of the message bound most recently; the async callbacks compare against its item
     * model to tell whether their result still belongs to this row.
     */
    protected EmojiMessageContent emojiMessageContent;

    public EmojiMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(itemView, adapter, isReceiver);
    }

    @Override
    public void initialize() {
        super.initialize();
        View chatContentRootView = layoutInflater.inflate(R.layout.chat_msg_content_emoji_image_layout, null);
        gifImageView = (GifImageView) chatContentRootView.findViewById(R.id.emoji_gif_image_view);
        setContentView(chatContentRootView);
        // Gives the view the 110dp placeholder size before any message is bound, so the row has a
        // size even before an image file exists.
        setGifImageViewSize(null);
        // A click goes to onClick, which retries the load; a long click opens the shared context
        // menu.
        chatContentRootView.setOnClickListener(this);
        chatContentRootView.setOnLongClickListener(defaultLongClickListener);
    }

    @Override
    public void setMessageEntityCore(final DMessageModel msgEntity) {
        super.setMessageEntityCore(msgEntity);

        // Size and placeholder are reset first because a recycled holder may still show the
        // previous message's image at that image's size.
        setGifImageViewSize(null);
        gifImageView.setImageResource(R.drawable.chat_msg_default_img_bg);

        // The cast assumes this holder is only bound to messages with emoji content.
        emojiMessageContent = (EmojiMessageContent)msgEntity.getMessageContent();
        DEmojiPackageItemModel emojiPackageItemModel = emojiMessageContent.getEmojiPackageItemModel();
        // If the content has no item model yet, it is asked to build one, because the code below
        // dereferences the model without a null check.
        if (emojiPackageItemModel == null) {
            emojiMessageContent.initEmojiPackageItemModel();
            emojiPackageItemModel = emojiMessageContent.getEmojiPackageItemModel();
        }
        // Only GIF items check for a saved file here; non-GIF items always go through
        // tryDownloadAndShowGifImage, which also shows an existing file at once.
        if (emojiPackageItemModel.isGifImage()) {
            if (EmojiMessageContent.getEmojiSaveFile(emojiPackageItemModel).exists()) {  //gif图片文件已经下载有，直接显示
                showGifImageView(emojiPackageItemModel);
            } else {
                tryDownloadAndShowGifImage();
            }
        } else {
            tryDownloadAndShowGifImage();
        }
    }

    private void showGifImageView(DEmojiPackageItemModel emojiPackageItemModel) {
        // Drops stale results: a download may finish after the holder was rebound, and this equals
        // check stops the old emoji from replacing the new message's image.
        if(emojiPackageItemModel == null || !emojiPackageItemModel.equals(emojiMessageContent.getEmojiPackageItemModel())) return;
        if(!EmojiMessageContent.getEmojiSaveFile(emojiPackageItemModel).exists()) return;
        // Sizes the view from the saved file's pixel bounds before showing it.
        setGifImageViewSize(emojiPackageItemModel);
        gifImageView.setVisibility(View.VISIBLE);
        gifImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // GIFs are loaded from the local file URI so GifImageView can animate them; other images
        // are loaded through the image loader.
        if (emojiPackageItemModel.isGifImage()) { //gif图片
            gifImageView.setImageURI(Uri.fromFile(EmojiMessageContent.getEmojiSaveFile(emojiPackageItemModel)));
        } else {
            displayEmojiImage(emojiPackageItemModel);
        }
    }

    /** Uses the same check as showGifImageView. */
    private void showFailedImage(DEmojiPackageItemModel emojiPackageItemModel) {
        if(emojiPackageItemModel == null || !emojiPackageItemModel.equals(emojiMessageContent.getEmojiPackageItemModel())) return;
        gifImageView.setVisibility(View.VISIBLE);
        gifImageView.setImageResource(R.drawable.chat_msg_default_failed_img_bg);
    }

    @Override
    protected boolean canOpenSelectMode() {
        // Emoji messages never enter multi-select mode.
        return false;
    }

    @Override
    protected List<ViewHolderLongClickMenu> getContextMenuItemList() {
        List<ViewHolderLongClickMenu> result = super.getContextMenuItemList();
        result.addAll(ForwardMenu.createForwardMenus(context, msgEntity));
        result.add(getLongClickMenuReply());
        // The generic forward entry is removed after the ForwardMenu entries are added, so
        // forwarding is offered only through those entries.
        result.remove(getLongClickMenuForward());
        return result;
    }

    @Override
    protected void onContextMenuItemClick(ViewHolderLongClickMenu menu) {
        // ForwardMenu handles the click first; when it reports the item as handled, the base
        // handler is skipped.
        if(ForwardMenu.handleContextMenuItemClick(context, menu, msgEntity)){
            return;
        }
        super.onContextMenuItemClick(menu);
    }

    @Override
    public void onClick(View v) {
        tryDownloadAndShowGifImage();
    }

    private void displayEmojiImage(DEmojiPackageItemModel emojiPackageItemModel) {
        if(emojiPackageItemModel == null || !emojiPackageItemModel.equals(emojiMessageContent.getEmojiPackageItemModel())) return;

        gifImageView.setVisibility(View.VISIBLE);
        // The loader caches in memory and on disk, shows the default background while loading, and
        // shows the failed background on error or an empty URL.
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .showImageOnFail(R.drawable.chat_msg_default_failed_img_bg)
                .showImageForEmptyUri(R.drawable.chat_msg_default_failed_img_bg)
                .showImageOnLoading(R.drawable.chat_msg_default_img_bg)
                .build();
        // Loads by the content's emoji URL, not from the saved file, so a non-GIF image displays
        // even when its file is not yet on disk.
        BGImageLoader.getInstance().displayImage(emojiMessageContent.getEmojiUrl(), gifImageView, displayImageOptions);
    }

    private void tryDownloadAndShowGifImage() {
        // Captured as final so the callbacks below can check that the model is still the bound
        // one.
        final DEmojiPackageItemModel emojiPackageItemModel = emojiMessageContent.getEmojiPackageItemModel();
        final File emojiFile = EmojiMessageContent.getEmojiSaveFile(emojiMessageContent.getEmojiPackageItemModel());
        if (emojiFile.exists()) {
            showGifImageView(emojiPackageItemModel);
            return;
        }

        // Running downloads are keyed by the target file's absolute path, so a download already
        // started for this emoji is joined here instead of being started a second time.
        FileDownloader fileDownloader = FileDownloader.downloadManager.get(
                FileStorageClient.getInstance().getDownloadKey(emojiFile.getAbsolutePath()));
        if (fileDownloader == null) {
            // Starts a new download: success calls showGifImageView, failure calls
            // showFailedImage, and both check the captured model first.
            EmojiMessageContent.downloadGifImageAsync(
                    emojiPackageItemModel, new Method.Action() {
                        @Override
                        public void invoke() {
                            showGifImageView(emojiPackageItemModel);
                        }
                    }, new Method.Action() {
                        @Override
                        public void invoke() {
                            showFailedImage(emojiPackageItemModel);
                        }
                    });
        } else {
            // 已有下载任务时，订阅其结果
            fileDownloader.getDownloadSubject().subscribe(new Observer<Object>() {
                // Only terminal events are used: an error shows the failed image, completion shows
                // the file, and progress events in onNext are ignored.
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(Object o) {
                }

                @Override
                public void onError(Throwable e) {
                    showFailedImage(emojiPackageItemModel);
                }

                @Override
                public void onComplete() {
                    showGifImageView(emojiPackageItemModel);
                }
            });
        }
    }

    /**
     * A null model sets a fixed 110dp square with center crop; otherwise the size is derived from
     * the saved file's pixel bounds, capped against the screen size minus 80dp.
     */
    private void setGifImageViewSize(DEmojiPackageItemModel emojiPackageItemModel) {
        ViewGroup.LayoutParams vglp = gifImageView.getLayoutParams();
        if(vglp == null) vglp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (emojiPackageItemModel == null) {
            vglp.height = UnitConverter.dip2px(110);
            vglp.width = UnitConverter.dip2px(110);
            gifImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            gifImageView.setLayoutParams(vglp);
            return;
        }
        try{
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // inJustDecodeBounds reads only the width and height into opts, without decoding any
            // pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(EmojiMessageContent.getEmojiSaveFile(emojiPackageItemModel).getAbsolutePath(), opts);
            int w = opts.outWidth;
            int h = opts.outHeight;
            int maxHeight = UnitConverter.getDisplayHeight(itemView.getContext()) - UnitConverter.dip2px(80);
            int maxWidth = UnitConverter.getDisplayWidth(itemView.getContext()) - UnitConverter.dip2px(80);
            // Too wide: width becomes three quarters of maxWidth and height wraps; for example,
            // with a maxWidth of 840 px the width is set to 630.
            if (w >= maxWidth) {
                vglp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                vglp.width = (int) (maxWidth * 0.75);
            } else if (h >= maxHeight) {
                vglp.height = (int) (maxHeight * 0.75);
                vglp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (h >= UnitConverter.dip2px(110)) {
                if (h > (int) (maxHeight * 0.75) && w > (int) (maxWidth * 0.75)) {
                    if (h > w) {
                        vglp.height = (int) (maxHeight * 0.75);
                        vglp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else {
                        vglp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        vglp.width = (int) (maxWidth * 0.75);
                    }
                } else {
                    vglp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    vglp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            } else {
                // Shorter than 110dp: both sides are scaled up by one ratio so the height is
                // 110dp. For example, a 100x50 image with 110dp = 330 px gives ratio 6.6 and width
                // 660, used as is if under maxWidth.
                double sr = UnitConverter.dip2px(110) / (h * 1.0);
                double nw = w * sr;
                if (nw >= maxWidth) {
                    vglp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    vglp.width = (int) (maxWidth * 0.75);
                } else {
                    vglp.height = UnitConverter.dip2px(110);
                    vglp.width = (int) nw;
                }
            }
            gifImageView.setLayoutParams(vglp);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
