/*
 * Renders a mixed message as a vertical stack of text and picture rows built from the content's
 * JSON array. setMessageContent clears the stack and walks the array in order. It hands type 1
 * items to addText and type 2 items to addPic, and addSpace puts a gap before each item after the
 * first. The text colour and the listener are read while rows are built, so setTextColor and
 * setListener must be called before setMessageContent to take effect. Pictures load
 * asynchronously, and each row's progress bar and optional load listener are updated from the
 * image loader's callbacks.
 */
package com.quaviro.message.view.messagecontent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.message.view.viewholder.ImageMessageViewHolder;
import com.quaviro.sled.AppInit;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.module.message.IMessageContent;
import com.quaviro.sled.module.message.IMixMessageContent;
import com.quaviro.sled.module.message.IMixMessageContentView;
import com.quaviro.sled.util.EmptyImageLoadingListener;
import com.quaviro.sled.util.ExpressionsFactory;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.CircleProgressBar;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.extension.BGImageLoader;

import org.json.JSONObject;

public class MixMessageContentView extends LinearLayout implements IMixMessageContentView {
	
	protected IMixMessageContent messageContent;
	protected IMixMessageContentView.IListener listener;
	protected int textColor = Color.BLACK;
	
	public MixMessageContentView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	public void setMessageContent(IMessageContent messageContent) {
		// The cast sits outside the try below, so content of any other type throws
		// ClassCastException to the caller.
		this.messageContent = (IMixMessageContent)messageContent;
		// Clearing first means a second call shows only the new message's rows.
		this.removeAllViews();
		JsonArray contentJson = this.messageContent.getContentJson();
		try {
			// i counts every array element, including empty texts and unknown types that add no
			// row, so the gap depends on the item's position in the array: an empty first text
			// still gives the following picture a gap above it.
			int i = 0;
			for (JsonElement element : contentJson) {
				JsonObject item = element.getAsJsonObject();
				int type = item.get("msg_type").getAsInt();
				switch (type) {
				// 文本类型
				case 1:
					// The regex strips only leading and trailing line breaks, so "\n\nhi\n"
					// becomes "hi" while inner breaks and spaces stay; a text made only of line
					// breaks becomes empty and is skipped.
					String text = item.get("content").getAsString().replaceAll("^\n*|\n*$", "");
					if (!TextUtils.isEmpty(text)) {
						if (i > 0)
							addSpace();
						addText(text);
					}
					break;
		
				// 图片类型
				case 2:
					{
						String content = item.get("content").getAsString();
						// The picture item's content is itself a JSON string, parsed a second time
						// here; a missing download_url throws and, through the catch below, stops
						// the loop.
						String url = new JSONObject(content).getString("download_url");
						if (i > 0)
							addSpace();
						addPic(url);
						break;
					}
				}
				i++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public View getView() {
		return this;
	}
	
	@Override
	public void setListener(IMixMessageContentView.IListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void setTextColor(int color) {
		this.textColor = color;
	}
	
	/**
	 * Adds one text row wrapped in a FrameLayout; the TextView is inflated without a parent, so it
	 * takes the wrap-content params given here.
	 */
	protected TextView addText(String text) throws Exception {
		FrameLayout followerContent = new FrameLayout(getContext());
		TextView textView = (TextView)LayoutInflater.from(getContext())
				.inflate(R.layout.ui_refresh_listview_cell_mix_txt, null);
		// The size is read in pixels from the inflated layout and scaled by the user's multiple,
		// e.g. 42px × 1.2 gives 50.4px.
		textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
                textView.getTextSize()*ModuleApiManager.getSettingApi().getTextSizeMultiple());
		textView.setTextColor(textColor);
		textView.setText(ExpressionsFactory.getInstance().parseExpressionsOfContent(text));
		followerContent.addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(followerContent, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Selection is turned off while safe mode is enabled.
		textView.setTextIsSelectable(!SystemConfigModel.isEnableSafeMode());
		return textView;
	}
	
	/**
	 * The row is added at once and filled when the image arrives; the returned row is the same
	 * view handed to the listener.
	 */
	protected View addPic(final String url) throws Exception {
		String compatUrl = ATCompileUtil.tryCompatUrlForSZGA(url);
		View itemView = LayoutInflater.from(getContext()).inflate(R.layout.ui_refresh_listview_cell_mix_picture, null);
		final ImageView imageView = (ImageView)itemView.findViewById(R.id.image_view);
		final CircleProgressBar progressBar = (CircleProgressBar)itemView.findViewById(R.id.progress_bar);
		addView(itemView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		LogPrint.debug("addPicBegin:" + url);
		// A load listener is created per picture from the url and row, and stays null when no
		// listener was set, so each call on it is guarded.
		final IMixMessageContentView.IPicLoadListener finalPicLoadListener;
		if (listener != null)
			finalPicLoadListener = listener.createPicLoadListener(url, itemView);
		else
			finalPicLoadListener = null;
		
		if (finalPicLoadListener != null)
			finalPicLoadListener.onPicLoadBefore();
		
		progressBar.setVisibility(View.VISIBLE);
		NonViewAware viewAware = new NonViewAware(
				compatUrl, AppInit.imageLoaderConfiguration.getMaxImageSize(), ViewScaleType.CROP){

					// Returning this object's own hash gives each load a distinct id, even when
					// two rows use the same URL.
					@Override
					public int getId() {
						return this.hashCode();
					}
		};
		BGImageLoader.getInstance().displayImage(compatUrl, viewAware, null, new EmptyImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				LogPrint.debug("addPicComplete:" + url);
				ImageMessageViewHolder.setImageBitmap(imageView, loadedImage);
				// INVISIBLE rather than GONE keeps the bar's space in the row after loading.
				progressBar.setVisibility(View.INVISIBLE);
				if (finalPicLoadListener != null)
					finalPicLoadListener.onPicLoadingComplete();
			}
		}, new ImageLoadingProgressListener(){
			protected int lastPercent = -1;
			@Override
			public void onProgressUpdate(final String imageUri, View view,
					final int current, final int total) {
				// Integer percent, e.g. 512 of 2048 bytes gives 25; values over 100 are clamped,
				// and the bar is touched only when the percent changes.
				int percent = current * 100 / total;
				if (percent > 100)percent=100;
				if (percent != lastPercent)
				{
					progressBar.setProgress(percent);
					lastPercent = percent;
				}
			}
		});
		return itemView;
	}
	
	protected void addSpace() throws Exception {
		View view = new View(getContext());
		// Zero width and 10dp high, giving a purely vertical gap in this vertical layout.
		view.setLayoutParams(new LayoutParams(0, UnitConverter.dip2px(getContext(), 10)));
		addView(view);
	}
}
