/*
 * Shows one attached resource as an icon, a title, an optional content line and a delete control,
 * and holds the disk, blog resource and local file models it was bound to. For URL-type blog
 * resources the icon becomes the resource's thumbnail. An existing thumb is loaded at once;
 * otherwise the image path is fetched on an IO thread, stored back into the model as its thumb,
 * and displayed on the main thread. The one pending fetch is tracked, so rebinding or calling
 * dispose cancels it.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.common.R;
import com.quaviro.sled.http.HttpUtil;
import com.quaviro.sled.model.BlogResourceModel;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.view.viewholder.ResBaseItemView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

/**
 * <p>
 * 文件item view<br>
 * </p>
 */

public class FileResItemView extends FrameLayout implements ResBaseItemView {

    private ImageView iconImage;
    private TextView titleTextView;
    private TextView contentTextView;
    private View delView;
    private DiskModel diskModel;
    private BlogResourceModel blogResourceModel;
    /**
     * Subscription of the pending thumbnail lookup; each new lookup replaces it.
     */
    private Disposable disposable;
    private File localFile;


    public FileResItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.blog_res_item_layout, this);
        iconImage = (ImageView) findViewById(R.id.mb_et_card_img);
        titleTextView = (TextView) findViewById(R.id.mb_et_card_author);
        contentTextView = (TextView) findViewById(R.id.mb_et_card_content);
        delView = findViewById(R.id.del_view);
    }


    public void SetData(int iconRes, String title) {
        SetData(iconRes, title, null);
    }

    /**
     * Null or whitespace-only content hides the content line rather than showing it blank.
     */
    public void SetData(int iconRes, String title, String content) {
        iconImage.setImageResource(iconRes);
        titleTextView.setText(title);
        if (StringUtil.isNullOrWhiteSpace(content)) {
            contentTextView.setVisibility(GONE);
        } else {
            contentTextView.setText(content);
            contentTextView.setVisibility(VISIBLE);
        }
    }


    public ImageView getIconImage() {
        return iconImage;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public TextView getContentTextView() {
        return contentTextView;
    }

    public View getDelView() {
        return delView;
    }

    @Override
    public DiskModel getDiskModel() {
        return diskModel;
    }

    public void setDiskModel(DiskModel diskModel) {
        this.diskModel = diskModel;
    }

    public BlogResourceModel getBlogResourceModel() {
        return blogResourceModel;
    }

    public void setBlogResourceModel(BlogResourceModel blogResourceModel) {
        this.blogResourceModel = blogResourceModel;
        // Cancels a lookup started for an earlier model, so that lookup stops delivering into this
        // view.
        dispose();
        // Only URL resources change the icon here; for any other type the icon is left as it is.
        if (blogResourceModel.getResourceType() == BlogResourceModel.MICROBLOG_RESOURCE_TYPE_URL) {
            if (TextUtils.isEmpty(blogResourceModel.getResourceThumb())) {
                getImagePath(blogResourceModel);
            } else {
                displayImage();
            }
        }
    }

    public File getLocalFile() {
        return localFile;
    }

    public void setLocalFile(File localFile) {
        this.localFile = localFile;
    }

    private void getImagePath(final BlogResourceModel blogResourceModel) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // A lookup error and a null path both become an empty string, which onNext
                // ignores, so the icon is left unchanged.
                String url = null;
                try {
                    url = HttpUtil.getImagePath(blogResourceModel.getResourceUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (url == null) {
                    url = "";
                }
                emitter.onNext(url);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(String s) {
                if (!TextUtils.isEmpty(s)) {
                    // Storing the path in the model lets a later bind of the same model load the
                    // thumb directly, without another lookup.
                    blogResourceModel.setResourceThumb(s);
                    displayImage();
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void displayImage() {
        if (!TextUtils.isEmpty(blogResourceModel.getResourceThumb())) {
            // Uses rounded corners of 8px radius and shows the link icon while loading and on
            // failure. It caches in memory and on disk, and uses RGB_565 bitmaps, which take 2
            // bytes per pixel instead of 4.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .displayer(new RoundedBitmapDisplayer(8))
                    .showImageOnLoading(R.drawable.blog_ic_res_href)
                    .showImageOnFail(R.drawable.blog_ic_res_href)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            // Center-crop fills the whole icon area with the thumbnail and cuts off what
            // overflows.
            iconImage.setAdjustViewBounds(true);
            iconImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(blogResourceModel.getResourceThumb(), iconImage, options);
        }
    }

    /**
     * Does nothing when there is no lookup or it has already been cancelled.
     */
    public void dispose() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
