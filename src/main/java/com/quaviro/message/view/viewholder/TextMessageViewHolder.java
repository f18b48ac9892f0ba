/*
 * Shows a chat text message in a bubble. The text is parsed into clickable link and phone spans,
 * styled by whether the message is incoming or outgoing, and shown with an optional translation
 * area below it. initialize builds the views once, and setMessageEntityCore runs for each bound
 * message, ending in setTranslateView, which reads the translation model attached to the message
 * content. The long-press menu adds copy, forward, set-as-notice, collect, reply and translate
 * entries, and onContextMenuItemClick dispatches them. translate saves a pending translation
 * model, fetches the result on an IO thread and calls refresh so the row redraws from that model's
 * state.
 */
package com.quaviro.message.view.viewholder;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.message.view.viewholder.forward.ForwardMenu;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.LinkWebviewActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.InstrumentService;
import com.quaviro.sled.http.UamApiService;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.BulletinModel;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DMsgTranslateTextModel;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.message.TextMessageContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.util.Util;
import com.quaviro.sled.view.ActionSheet;
import com.quaviro.sled.view.SpannableStringHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import rx.extension.RxHelper;

public class TextMessageViewHolder extends MessageOrientationViewHolder {
    protected View textLayout;
    protected TextView textView;
    protected SpannableStringHelper spannableStringHelper;

    protected View convertLayout;
    protected View convertLoadingView;
    protected View convertCompleteLayout;
    protected TextView convertContentView;
    /**
     * Set by setTranslateView only when translated text is on screen, and read by
     * getContextMenuItemList to offer either hide-translation or translate, never both.
     */
    protected boolean isShowConvertResult = false;

    public TextMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(itemView, adapter, isReceiver);
    }

    @Override
    public void initialize() {
        super.initialize();
        View contentView = layoutInflater.inflate(R.layout.chat_msg_content_text, null);
        textLayout = contentView.findViewById(R.id.bubble_layout);
        textView = (TextView)contentView.findViewById(R.id.text_view);
        // getTextSize returns pixels, so the size is set back in COMPLEX_UNIT_PX; a multiple of
        // 1.5 turns 30px into 45px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize()
                * ModuleApiManager.getSettingApi().getTextSizeMultiple());
        convertLayout = contentView.findViewById(R.id.convert_layout);
        convertLoadingView = contentView.findViewById(R.id.convert_loading_view);
        convertCompleteLayout = contentView.findViewById(R.id.convert_complete_layout);
        convertContentView = (TextView)contentView.findViewById(R.id.convert_content_view);
        // LinkMovementMethod routes touches on the spans from SpannableStringHelper to the href
        // and tel listeners below; without it those spans would not react to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // Plain taps on the text go to TxtClickListener, which detects double taps to show the
        // full text.
        textView.setOnClickListener(new TxtClickListener());

        textView.setOnLongClickListener(defaultLongClickListener);
        spannableStringHelper = new SpannableStringHelper(context);
        spannableStringHelper.setOnHrefClickListener(new Method.Action1<String>() {
            @Override
            public void invoke(String href) {
                // A long press can also end in a span click; the flag set for it swallows that one
                // click and is cleared here, so the next tap opens the link. The opened page gets
                // the message's source and id as extras.
                if (isLongPress) {
                    isLongPress = false;
                } else {
                    Intent intent = LinkWebviewActivity.createIntent(context, null, href, true);
                    intent.putExtra("sourceType", msgEntity.getFromType());
                    intent.putExtra("sourceId", msgEntity.getFromId());
                    intent.putExtra("sourceName", msgEntity.getFromName());
                    intent.putExtra("sourceDisplayName", msgEntity.getSourceDisplayName());
                    intent.putExtra("inlineMsgId", msgEntity.getMsgId());
                    context.startActivity(intent);
                }
            }
        });
        spannableStringHelper.setOnTelClickListener(new Method.Action1<String>() {
            @Override
            public void invoke(final String tel) {
                // Same long-press guard as the link listener; a normal tap offers a one-item sheet
                // whose only choice dials the number and then closes the sheet.
                if (isLongPress) {
                    isLongPress = false;
                } else {
                    LogPrint.mark();
                    final ActionSheet actionSheet = new ActionSheet(context);
                    actionSheet.show(new String[]{UITools.getLocaleTextResource(R.string.dial)}, new Method.Action1<Integer>() {
                        @Override
                        public void invoke(Integer which) {
                            Util.callPhone(context, tel);
                            actionSheet.hide();
                        }
                    }, true);
                }
            }
        });
        setContentView(contentView);
    }

    @Override
    protected void initOtherAfterSetContentView() {
        super.initOtherAfterSetContentView();
        textLayout.setBackgroundResource(R.drawable.chat_msg_cell_other_selector);
        ((LinearLayout)contentView).setGravity(Gravity.LEFT);

        // Gives the translation area a 6dp margin on the left for incoming messages; the self
        // variant below sets the right margin instead.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) convertLayout.getLayoutParams();
        mlp.leftMargin = UnitConverter.dip2px(6);
        convertLayout.setLayoutParams(mlp);

        textView.setTextColor(ATCompileUtil.ATMessageCenter.CHAT_OTHER_TEXT_COLOR);
    }

    @Override
    protected void initSelfAfterSetContentView() {
        super.initSelfAfterSetContentView();
        textLayout.setBackgroundResource(R.drawable.chat_msg_cell_self_selector);
        ((LinearLayout)contentView).setGravity(Gravity.RIGHT);

        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) convertLayout.getLayoutParams();
        mlp.rightMargin = UnitConverter.dip2px(6);
        convertLayout.setLayoutParams(mlp);

        textView.setTextColor(ATCompileUtil.ATMessageCenter.CHAT_SELF_TEXT_COLOR);
        // Links in outgoing bubbles use the same color as the text; incoming bubbles keep the
        // TextView's default link color.
        textView.setLinkTextColor(ATCompileUtil.ATMessageCenter.CHAT_SELF_TEXT_COLOR);
    }

    @Override
    public void setOnlyContentStyle() {
        super.setOnlyContentStyle();
        textLayout.setBackground(null);
        ViewGroup.LayoutParams lp = textLayout.getLayoutParams();
        // With the bubble background removed, the text spans the full row.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        textLayout.setLayoutParams(lp);
        textView.setPadding(0,0,0,0);
    }

    @Override
    public void setMessageEntityCore(DMessageModel msgEntity) {
        super.setMessageEntityCore(msgEntity);

        CharSequence text;
        // Structured text content wins; other content types fall back to the raw content string,
        // and a null result becomes an empty string so parse always gets a value.
        if(msgEntity.getMessageContent() instanceof TextMessageContent){
            TextMessageContent messageContent = (TextMessageContent)msgEntity.getMessageContent();
            text = messageContent.getText();
        } else {
            text = msgEntity.getContent();
        }

        if(text == null){
            text = "";
        }

        SpannableString ss = spannableStringHelper.parse(text);
        textView.setText(ss);
        textView.requestLayout();
        // The receipt tip is hidden first and only then shown when needed, so a recycled holder
        // never keeps the tip of the message it showed before.
        if(isReceiver) {
            recReceiptTipView.setVisibility(View.GONE);
            if (msgEntity.isNeedReadReceipt()) {
                recReceiptTipView.setVisibility(View.VISIBLE);
            }
        }

        setTranslateView();
    }

    /**
     * Picks one of three states from the attached translation model: translated text present shows
     * the result, a conversion in progress shows the spinner, anything else hides the area.
     * Converted text is checked first, so a model with both set shows the result.
     */
    protected void setTranslateView(){
        DMsgTranslateTextModel msgTranslateTextModel = null;
        if(msgEntity.getMessageContent() instanceof TextMessageContent){
            TextMessageContent messageContent = (TextMessageContent)msgEntity.getMessageContent();
            msgTranslateTextModel = messageContent.getMsgTranslateTextModel();
        }

        // Reset on every bind so a recycled holder does not keep the previous message's menu
        // choice.
        isShowConvertResult = false;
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
        } else if(isConvertingText){
            convertLayout.setVisibility(View.VISIBLE);
            convertLoadingView.setVisibility(View.VISIBLE);
            convertCompleteLayout.setVisibility(View.GONE);
        } else {
            convertLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected List<ViewHolderLongClickMenu> getContextMenuItemList() {
        List<ViewHolderLongClickMenu> items = super.getContextMenuItemList();

        // Copy is placed at position 1, right after the first inherited item, so the inherited
        // list must already hold at least one entry; it is left out when copy is disabled at build
        // time or safe mode is on.
        if(!ATCompileUtil.ATGlobal.IS_DISABLE_COPY && !SystemConfigModel.isEnableSafeMode()) {
            items.add(1, getLongClickMenuCopy());
        }

        items.addAll(ForwardMenu.createForwardMenus(context, msgEntity));

        // Set-as-notice appears only in group chats whose group is found locally and where the
        // logged-in user is the owner or an admin.
        if(msgEntity.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_GROUP) {
            String groupId = msgEntity.getTalkWithId();
            DGroupModel groupModel = DGroupModel.getById(groupId);
            if(groupModel != null
                    && (ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(groupModel.getOwnerId())
                        || groupModel.isAdmin(ModuleApiManager.getAuthApi().getLoginInfo().getUserId()))){
                items.add(getLongClickMenuSetAsNotice());
            }
        }

        // Collect is offered unless the message id is marked read-only.
        if(!DMessageModel.isMsgReadOnly(msgEntity.getMsgId())){
            items.add(getLongClickMenuCollection());
        }

        items.add(getLongClickMenuReply());

        // Hide-translation takes priority; translate is offered only when no result is showing and
        // translation is enabled in the system config.
        if(isShowConvertResult)
            items.add(getLongClickMenuHideTranslateText());
        else if(SystemConfigModel.isTranslationEnable())
            items.add(getLongClickMenuTranslateText());
        return items;
    }

    @Override
    protected void onContextMenuItemClick(ViewHolderLongClickMenu menu) {
        // Forward entries are handled first; the rest are matched by equals against the same menu
        // getters used to build the list.
        if(ForwardMenu.handleContextMenuItemClick(context, menu, msgEntity)){
            return;
        }
        if(menu != null && menu.equals(getLongClickMenuSetAsNotice())) {
            forwardBulletin(context, msgEntity);
        } else if(menu != null && menu.equals(getLongClickMenuCollection())){
            UnityCollectionModel collectionModel = new UnityCollectionModel();

            // From types 1 and 2 are both stored as source type 1; any other from type is copied
            // unchanged.
            if(msgEntity.getFromType() == 2
                    || msgEntity.getFromType() == 1)
                collectionModel.setSourceType(1);
            else
                collectionModel.setSourceType(msgEntity.getFromType());

            collectionModel.setSourceId(msgEntity.getFromId());
            collectionModel.setSourceName(msgEntity.getFromName());
            collectionModel.setSourceDisplayName(msgEntity.getSourceDisplayName());
            collectionModel.setContentType(UnityCollectionModel.CONTENT_TYPE_TEXT);
            collectionModel.setContent(msgEntity.getContent());

            UamApiService.addUnityCollection(collectionModel);
        } else if(menu != null && menu.equals(getLongClickMenuHideTranslateText())){
            // Deletes the stored translation and detaches it from the content, so the next bind's
            // setTranslateView hides the area.
            DMsgTranslateTextModel.delete(msgEntity.getMsgId());
            if(msgEntity.getMessageContent() instanceof TextMessageContent){
                TextMessageContent messageContent = (TextMessageContent)msgEntity.getMessageContent();
                messageContent.setMsgTranslateTextModel(null);
            }
            refresh();
        } else if(menu != null && menu.equals(getLongClickMenuTranslateText())){
            translate();
        }else  {
            super.onContextMenuItemClick(menu);
        }
    }

    /**
     * Does nothing outside group chats. The title is the current user's name, a fullwidth colon
     * and the message text, cut to 20 characters; the content is the text cut to 500. For example,
     * a 4-character name plus a 30-character message gives 35 characters, trimmed to the first 20.
     */
    public static void forwardBulletin(Context context, DMessageModel msg){
        if(msg.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_GROUP) {
            String title = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName() + "\uff1a" + msg.getContent();
            String content = msg.getContent();
            if(title.length() > 20)
                title = title.substring(0, 20);
            if(content.length() > 500)
                content = content.substring(0, 500);
            BulletinModel model = new BulletinModel();
            model.setTitle(title);
            model.setContent(content);

            ModuleApiManager.getContactApi().startBulletinSendActivity(context, msg.getTalkWithId(), model);
        }
    }

    protected void translate(){
        if(!(msgEntity.getMessageContent() instanceof TextMessageContent)){
            return;
        }
        final TextMessageContent messageContent = (TextMessageContent)msgEntity.getMessageContent();
        // Sends the text as displayed in the bubble, meaning the parsed spans turned into a
        // string, read on the main thread before the request starts.
        final String sourceText = textView.getText().toString();
        // The pending model is saved and attached before the request, so the refresh at the end of
        // this method already shows the spinner.
        final DMsgTranslateTextModel msgTranslateTextModel = new DMsgTranslateTextModel();
        msgTranslateTextModel.setMsgId(msgEntity.getMsgId());
        msgTranslateTextModel.setConvertedText(null);
        msgTranslateTextModel.setConvertingText(true);
        // STATE_NORMAL while pending; the code below sets STATE_SUCCESS or STATE_FAIL.
        msgTranslateTextModel.setState(DMsgTranslateTextModel.STATE_NORMAL);
        msgTranslateTextModel.save();
        messageContent.setMsgTranslateTextModel(msgTranslateTextModel);

        Observable.create(new ObservableOnSubscribe<DMsgTranslateTextModel>() {
            @Override
            public void subscribe(ObservableEmitter<DMsgTranslateTextModel> emitter) throws Exception {
                try{
                    // Runs on the IO scheduler and waits for the first result of the translation
                    // request; a non-success result is turned into an exception so it goes through
                    // the same failure path as a network error.
                    DataResult2<String> dataResult = RxHelper.getNextFirstResult( InstrumentService.translateText(sourceText));
                    if(dataResult.isSuccess()){
                        msgTranslateTextModel.setConvertingText(false);
                        msgTranslateTextModel.setConvertedText(dataResult.getData());
                        msgTranslateTextModel.setState(DMsgTranslateTextModel.STATE_SUCCESS);
                        msgTranslateTextModel.save();

                        messageContent.setMsgTranslateTextModel(msgTranslateTextModel);
                        emitter.onComplete();
                    } else {
                        throw new CustomException(dataResult.getMessage());
                    }
                }catch (Throwable e){
                    // On failure the model keeps no converted text and stops converting, so
                    // setTranslateView hides the area; the saved state is STATE_FAIL.
                    msgTranslateTextModel.setConvertingText(false);
                    msgTranslateTextModel.setState(DMsgTranslateTextModel.STATE_FAIL);
                    msgTranslateTextModel.save();

                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<DMsgTranslateTextModel>() {
            // Nothing is emitted through onNext; success arrives as onComplete after the model has
            // been updated.
            @Override
            public void onSubscribe(Disposable d) {

            }
            @Override
            public void onNext(DMsgTranslateTextModel dMsgTranslateTextModel) {

            }
            @Override
            public void onError(Throwable e) {
                // Shows the exception's message, or a localized try-again text, then redraws so
                // the spinner goes away.
                BaseApplication.Instance.postToast(CustomException.formatMessage(e, UITools.getString(R.string.translation_failed_please_click_to_try_again)), Toast.LENGTH_LONG);
                refresh();
            }
            @Override
            public void onComplete() {
                refresh();
            }
        });

        // Runs right away on the calling thread, before the request finishes, to show the loading
        // state.
        refresh();
    }

    /**
     * Treats two taps less than 400ms apart as a double tap and asks the adapter to show the full
     * text; lastClickTime starts at -1, so the first tap never qualifies.
     */
    class TxtClickListener implements View.OnClickListener {

        long lastClickTime = -1;

        @Override
        public void onClick(final View v) {

            // Every tap updates lastClickTime, so three quick taps fire twice, on the second and
            // on the third.
            if(System.currentTimeMillis() - lastClickTime < 400){
                if(adapter != null)
                    adapter.showFullTxt(textView, textView.getText());
            }
            lastClickTime = System.currentTimeMillis();
        }
    }
}
