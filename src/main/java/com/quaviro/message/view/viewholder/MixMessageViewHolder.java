/*
 * Renders a chat message whose content mixes text and pictures, with an optional translated-text
 * panel under the bubble. initialize inflates the bubble and hosts a content view from
 * MessageContentViewFactoryImpl, with this holder registered as its listener. setMessageEntityCore
 * binds the content and calls setTranslateView, which shows a result, a loading indicator or
 * nothing, based on the content's translate model. The long-press menu adds reply, collection and
 * a show or hide translation item. translate() saves a converting record, requests the translation
 * on an IO thread and calls refresh() immediately and again when the request ends. Picture load
 * callbacks record the scroll position before an image loads and restore it afterwards, so a
 * change in item height does not move the visible list.
 */
package com.quaviro.message.view.viewholder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.message.view.messagecontent.MessageContentViewFactoryImpl;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.InstrumentService;
import com.quaviro.sled.http.UamApiService;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DMsgTranslateTextModel;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.message.MixMessageContent;
import com.quaviro.sled.module.message.IMixMessageContentView;
import com.quaviro.sled.msgctr.MessageHelper;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.ViewUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import rx.extension.RxHelper;

/**
 * Serves as the mix content view's listener; for each picture that view asks createPicLoadListener
 * for a listener bound to that image.
 */
public class MixMessageViewHolder extends MessageOrientationViewHolder implements IMixMessageContentView.IListener{
	protected MixMessageContent messageContent;

	protected IMixMessageContentView mixContentLayout;
	protected ViewGroup mixLayout;

	protected View convertLayout;
	protected View convertLoadingView;
	protected View convertCompleteLayout;
	protected TextView convertContentView;
	protected View bubbleLayout;

	/**
	 * True only after setTranslateView has displayed a non-empty converted text;
	 * getContextMenuItemList reads it to offer either the hide item or the translate item.
	 */
	protected boolean isShowConvertResult = false;

	public MixMessageViewHolder(View view, ChatRecycleView.Adapter adapter, boolean isReceiver) {
		super(view, adapter, isReceiver);
	}

	@Override
	public void initialize() {
		super.initialize();

		ViewGroup contentView = (ViewGroup) layoutInflater.inflate(R.layout.chat_msg_content_mix, null);
		bubbleLayout = contentView.findViewById(R.id.bubble_layout);

		mixLayout = (ViewGroup)contentView.findViewById(R.id.mix_layout);
		convertLayout = contentView.findViewById(R.id.convert_layout);
		convertLoadingView = contentView.findViewById(R.id.convert_loading_view);
		convertCompleteLayout = contentView.findViewById(R.id.convert_complete_layout);
		convertContentView = (TextView) contentView.findViewById(R.id.convert_content_view);
		// The result is cast to IMixMessageContentView, so the view type passed to the factory
		// must produce a view implementing that interface.
		mixContentLayout = (IMixMessageContentView) MessageContentViewFactoryImpl.getInstance()
				.createMessageContentView(context, 96);
		mixContentLayout.setTextColor(isReceiver
				? ATCompileUtil.ATMessageCenter.CHAT_OTHER_TEXT_COLOR
				: ATCompileUtil.ATMessageCenter.CHAT_SELF_TEXT_COLOR);
		// Registering this holder routes picture callbacks to createPicLoadListener.
		mixContentLayout.setListener(this);
		mixLayout.addView(mixContentLayout.getView());

		setContentView(contentView);

		// 添加长按点击事件
		mixContentLayout.getView().setOnLongClickListener(defaultLongClickListener);
	}

	@Override
	protected void initOtherAfterSetContentView() {
		super.initOtherAfterSetContentView();

		// Received-side layout: left gravity and a 6dp left margin on the translation panel;
		// initSelfAfterSetContentView mirrors this with right gravity and a right margin.
		bubbleLayout.setBackgroundResource(R.drawable.chat_msg_cell_other_selector);
		((LinearLayout)contentView).setGravity(Gravity.LEFT);
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) convertLayout.getLayoutParams();
		mlp.leftMargin = UnitConverter.dip2px(6);
		convertLayout.setLayoutParams(mlp);
	}

	@Override
	protected void initSelfAfterSetContentView() {
		super.initSelfAfterSetContentView();

		bubbleLayout.setBackgroundResource(R.drawable.chat_msg_cell_self_selector);
		((LinearLayout)contentView).setGravity(Gravity.RIGHT);
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) convertLayout.getLayoutParams();
		mlp.rightMargin = UnitConverter.dip2px(6);
		convertLayout.setLayoutParams(mlp);
	}

	@Override
	protected void setMessageEntityOnOther() {
		super.setMessageEntityOnOther();

		// Reserves 40dp to the right of received messages so their content does not reach the far
		// edge.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
		layoutParams.rightMargin = UnitConverter.dip2px(40);
		contentLayout.setLayoutParams(layoutParams);
	}

	@Override
	public void setMessageEntityCore(DMessageModel msgEntity) {
		super.setMessageEntityCore(msgEntity);
		// The cast assumes this holder is bound only to messages whose content is
		// MixMessageContent; any other content type throws ClassCastException here.
		this.messageContent = (MixMessageContent) msgEntity.getMessageContent();

		mixContentLayout.setMessageContent(messageContent);

		setTranslateView();
	}

	/**
	 * Converted text takes precedence over the converting flag: a model with converting true and
	 * text "hola" shows the result panel. A null model or empty text with converting false hides
	 * the panel.
	 */
	protected void setTranslateView(){
		DMsgTranslateTextModel msgTranslateTextModel = messageContent.getMsgTranslateTextModel();

		// Reset on every bind so a value left from a previously bound message cannot make the menu
		// offer the hide item wrongly.
		this.isShowConvertResult = false;
		boolean isConvertingText = false;
		String convertedText = null;

		if(msgTranslateTextModel != null){
			isConvertingText = msgTranslateTextModel.isConvertingText();
			convertedText = msgTranslateTextModel.getConvertedText();
		}

		if(!TextUtils.isEmpty(convertedText)){
			convertLayout.setVisibility(View.VISIBLE);
			convertLoadingView.setVisibility(View.GONE);
			convertCompleteLayout.setVisibility(View.VISIBLE);
			convertContentView.setText(convertedText);
			isShowConvertResult = true;
		}else if(isConvertingText){
			convertLayout.setVisibility(View.VISIBLE);
			convertLoadingView.setVisibility(View.VISIBLE);
			convertCompleteLayout.setVisibility(View.GONE);
		}else{
			convertLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected List<ViewHolderLongClickMenu> getContextMenuItemList() {
		List<ViewHolderLongClickMenu> items =  super.getContextMenuItemList();
		items.add(getLongClickMenuReply());
		// Collection is offered only when the message is not read-only.
		if (!DMessageModel.isMsgReadOnly(msgEntity.getMsgId())){
			items.add(getLongClickMenuCollection());
		}

		// At most one translation item is added. While a translation is still loading,
		// isShowConvertResult is false, so the translate item can appear again if translation is
		// enabled.
		if(isShowConvertResult)
			items.add(getLongClickMenuHideTranslateText());
		else if(SystemConfigModel.isTranslationEnable())
			items.add(getLongClickMenuTranslateText());
		return items;
	}

	@Override
	protected void onContextMenuItemClick(ViewHolderLongClickMenu menu) {
		if(menu != null && menu.equals(getLongClickMenuCollection())){
			UnityCollectionModel collectionModel = new UnityCollectionModel();
			// From types 1 and 2 are both stored as source type 1; every other from type is passed
			// through unchanged.
			if (msgEntity.getFromType() == 2
					|| msgEntity.getFromType() == 1) {
				collectionModel.setSourceType(1);
			}else {
				collectionModel.setSourceType(msgEntity.getFromType());
			}
			collectionModel.setSourceId(msgEntity.getFromId());
			collectionModel.setSourceName(msgEntity.getFromName());
			collectionModel.setSourceDisplayName(msgEntity.getSourceDisplayName());
			collectionModel.setContentType(UnityCollectionModel.CONTENT_TYPE_MIX);
			collectionModel.setContent(msgEntity.getContent());
			UamApiService.addUnityCollection(collectionModel);
		}else if(menu != null && menu.equals(getLongClickMenuHideTranslateText())){
			// Hiding deletes the stored translation record and clears it from the content, so the
			// next setTranslateView finds no model and hides the panel.
			DMsgTranslateTextModel.delete(msgEntity.getMsgId());
			messageContent.setMsgTranslateTextModel(null);
			refresh();
		}else if(menu != null && menu.equals(getLongClickMenuTranslateText())){
			translate();
		}else{
			super.onContextMenuItemClick(menu);
		}
	}

	@Override
	public IMixMessageContentView.IPicLoadListener createPicLoadListener(final String imageSource, View imageLayout){
		imageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageHelper.openMedia((Activity) context, rawMsgEntity, imageSource);
			}
		});

		imageLayout.setOnLongClickListener(defaultLongClickListener);

		return new IMixMessageContentView.IPicLoadListener() {
			// Written by onPicLoadBefore and read by onPicLoadingComplete, so the before call must
			// come first. Otherwise the array stays null, which turns off position restoring, and
			// itemHeightBefore stays 0.
			int[] firstVisiblePositionAndOffsetBefore;
			int itemHeightBefore;
			boolean isRecycleViewTopmostInMaxHeight;

			@Override
			public void onPicLoadBefore() {
				// Locals shadow the fields. With no adapter the stored values stay null and false.
				int[] firstVisiblePositionAndOffsetBefore = null;
				boolean isRecycleViewTopmostInMaxHeight = false;

				if (adapter != null) {
					firstVisiblePositionAndOffsetBefore = adapter.getFirstVisiblePositionAndOffset();
					isRecycleViewTopmostInMaxHeight = adapter.isRecycleViewTopmostInMaxHeight();
				}

				this.firstVisiblePositionAndOffsetBefore = firstVisiblePositionAndOffsetBefore;
				this.itemHeightBefore = rootLayout.getHeight();
				this.isRecycleViewTopmostInMaxHeight = isRecycleViewTopmostInMaxHeight;
			}

			@Override
			public void onPicLoadingComplete(){
				int[] firstVisiblePositionAndOffsetAfter = null;
				boolean isScrolling = false;

				if (adapter != null){
					firstVisiblePositionAndOffsetAfter = adapter.getFirstVisiblePositionAndOffset();
					// 0: idle
					isScrolling = adapter.getScrollState() != 0;
				}

				// Requesting layout on the enclosing list lets it measure the item's new height.
				final ChatRecycleView chatRecycleView = ViewUtil.findParent(contentView, ChatRecycleView.class);
				if (chatRecycleView != null){
					chatRecycleView.requestLayout();
				}

				// If the list was at its top within its maximum height, it scrolls back to the
				// top. The call is posted 1ms later so it runs after the requested layout.
				if (isRecycleViewTopmostInMaxHeight) {
					BaseApplication.uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							adapter.scrollToTop();
						}
					}, 1);
				}else if (!isScrolling){
					// keep the visible position when the item height changes after the picture is loaded
					if (firstVisiblePositionAndOffsetBefore != null && firstVisiblePositionAndOffsetAfter != null &&
							firstVisiblePositionAndOffsetAfter[0] != 0 && firstVisiblePositionAndOffsetBefore[0] == firstVisiblePositionAndOffsetAfter[0] && firstVisiblePositionAndOffsetBefore[1] == firstVisiblePositionAndOffsetAfter[1]){

						// Restores only when the same non-zero first position and offset were seen
						// before and after. Example: both [5, -120], and the item grows from 200
						// to 500px; the new offset is -120 + 200 - 500 = -420, which moves the
						// list up by the 300px added. The height is read when the runnable runs.
						final int[] finalFirstVisiblePositionAndOffsetAfter = firstVisiblePositionAndOffsetAfter;
						BaseApplication.uiHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								adapter.scrollToPositionWithOffset(finalFirstVisiblePositionAndOffsetAfter[0], finalFirstVisiblePositionAndOffsetAfter[1] + itemHeightBefore - rootLayout.getHeight());
							}
						}, 1);
					}
				}
			}
		};
	}

	@Override
	public void onViewAttachedToWindow() {
		super.onViewAttachedToWindow();

		// Each TextView under the root is disabled and then enabled again, so every one ends
		// enabled after attachment.
		List<TextView> textViews = ViewUtil.findViewsByType(rootLayout, TextView.class);
		for (TextView textView : textViews) {
			textView.setEnabled(false);
		}
		textViews = ViewUtil.findViewsByType(rootLayout, TextView.class);
		for (TextView textView : textViews){
			textView.setEnabled(true);
		}
	}

	@Override
	public void tryAutoDownload(){
		super.tryAutoDownload();
		// Besides the base behaviour, the content object runs its own auto-download.
		messageContent.tryAutoDownload();
	}

	/**
	 * The converting record is saved and attached before the request starts, so the refresh() at
	 * the end shows the loading indicator. The observable emits no items, only completion or an
	 * error.
	 */
	protected void translate(){
		final DMsgTranslateTextModel msgTranslateTextModel = new DMsgTranslateTextModel();
		msgTranslateTextModel.setMsgId(msgEntity.getMsgId());
		msgTranslateTextModel.setConvertedText(null);
		msgTranslateTextModel.setConvertingText(true);
		msgTranslateTextModel.setState(DMsgTranslateTextModel.STATE_NORMAL);
		msgTranslateTextModel.save();
		messageContent.setMsgTranslateTextModel(msgTranslateTextModel);
		// Captured so the result is attached to the content that was translated, even if the
		// holder is bound to another message before the request finishes.
		final MixMessageContent translatingContent = messageContent;

		Observable.create(new ObservableOnSubscribe<DMsgTranslateTextModel>() {
			@Override
			public void subscribe(ObservableEmitter<DMsgTranslateTextModel> emitter) throws Exception {
				try{
					// The content's brief text is sent and the call blocks on the IO thread. An
					// unsuccessful result is thrown so the catch block records STATE_FAIL.
					DataResult2<String> dataResult = RxHelper.getNextFirstResult(InstrumentService.translateText(translatingContent.getBrief()));
					if(!dataResult.isSuccess()) throw new CustomException(dataResult.getMessage());

					msgTranslateTextModel.setConvertingText(false);
					msgTranslateTextModel.setConvertedText(dataResult.getData());
					msgTranslateTextModel.setState(DMsgTranslateTextModel.STATE_SUCCESS);
					msgTranslateTextModel.save();
					translatingContent.setMsgTranslateTextModel(msgTranslateTextModel);
					emitter.onComplete();
				}catch (Throwable e){
					msgTranslateTextModel.setConvertingText(false);
					msgTranslateTextModel.setState(DMsgTranslateTextModel.STATE_FAIL);
					msgTranslateTextModel.save();
					e.printStackTrace();
					emitter.onError(e);
				}
			}
		})
		.subscribeOn(Schedulers.io())
		.subscribe(new Observer<DMsgTranslateTextModel>() {
			@Override
			public void onSubscribe(Disposable d) {
			}

			@Override
			public void onNext(DMsgTranslateTextModel dMsgTranslateTextModel) {
			}

			@Override
			public void onError(Throwable e) {
				BaseApplication.Instance.postToast(CustomException.formatMessage(e, UITools.getString(R.string.translation_failed_please_click_to_try_again)), Toast.LENGTH_LONG);
				refresh();
			}

			@Override
			public void onComplete() {
				refresh();
			}
		});
		// Runs right after subscribing to show the loading state, whether or not the request has
		// already finished.
		refresh();
	}
}
