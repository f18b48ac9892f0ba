/*
 * Displays a cloud-disk share message as a card with its name, a type icon and an optional size.
 * Tapping the card opens the shared file list unless the share is older than 30 days. The static
 * helpers shareHasExpired and shareByPrivate guard both opening and forwarding. The long-press
 * menu adds collection and reply, drops forward when the share has no base URL, and blocks
 * forwarding of expired or private shares.
 */
package com.quaviro.message.view.viewholder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.http.UamApiService;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DiskShareModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.message.NewDiskShareMessageContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The holder is its own click listener, registered on the whole content card.
 */
public class NewDiskShareMessageViewHolder extends MessageOrientationBubbleViewHolder implements View.OnClickListener {
    protected NewDiskShareMessageContent messageContent;

    protected View diskShareContentRootView;
    protected TextView nameView;
    protected TextView sizeView;
    protected ImageView iconView;

    public NewDiskShareMessageViewHolder(View view, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(view, adapter, isReceiver);
    }

    @Override
    public void initialize() {
        super.initialize();
        View contentView = layoutInflater.inflate(R.layout.chat_msg_content_new_disk_share, null);
        diskShareContentRootView = contentView.findViewById(R.id.disk_share_content_root_view);
        nameView = (TextView) contentView.findViewById(R.id.name_view);
        sizeView = (TextView) contentView.findViewById(R.id.size_view);
        iconView = (ImageView) contentView.findViewById(R.id.icon_view);
        setContentView(contentView);
        contentView.setOnClickListener(this);
        contentView.setOnLongClickListener(defaultLongClickListener);
    }

    /**
     * Sent-side cards use a white inverted background instead of the default bubble.
     */
    protected void initSelfAfterSetContentView(){
        super.initSelfAfterSetContentView();
        contentLayout.setBackgroundResource(R.drawable.chat_msg_cell_self_inversion_white_content_selector);
    }

    @Override
    public void setMessageEntityCore(DMessageModel msgEntity) {
        super.setMessageEntityCore(msgEntity);
        messageContent = (NewDiskShareMessageContent) msgEntity.getMessageContent();

        nameView.setText(messageContent.getShareName());
        // Type "F" picks an icon from the share name's file extension and "D" a folder icon via
        // the ".dir" name. Any other type, including null, uses the generic share icon.
        if ("F".equals(messageContent.getType())) {
            iconView.setImageResource(FileUtil.getFileIconByName(messageContent.getShareName()));
        } else if ("D".equals(messageContent.getType())){
            iconView.setImageResource(FileUtil.getFileIconByName(".dir"));
        } else {
            iconView.setImageResource(R.drawable.ic_disk_shared);
        }
        // A null or zero size hides the size line.
        if (messageContent.getSize() != null && messageContent.getSize() > 0) {
            sizeView.setVisibility(View.VISIBLE);
            sizeView.setText(FileUtil.getFileSize(messageContent.getSize().longValue()));
        } else {
            sizeView.setVisibility(View.GONE);
        }

        ViewGroup.LayoutParams layoutParams = diskShareContentRootView.getLayoutParams();
        // The card is 62% of the screen width; on a 1080px screen, 669.6 is truncated to 669px.
        layoutParams.width = (int) (UnitConverter.getScreenWidth() * 0.62d);
        diskShareContentRootView.setLayoutParams(layoutParams);

        // Posted so it runs after layout, when getLineCount reflects wrapping. A name that wraps
        // gets a 2dp top margin on the size line, and a single-line name gets 10dp.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                int topMarginDp = nameView.getLineCount() > 1 ? 2 : 10 ;
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) sizeView.getLayoutParams();
                layoutParams.setMargins(layoutParams.leftMargin, UnitConverter.dip2px(topMarginDp), layoutParams.rightMargin, layoutParams.bottomMargin);
                sizeView.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // An expired share shows a toast and opens nothing.
        if(shareHasExpired(msgEntity, true)) return;

        DiskShareModel shareModel = new DiskShareModel();
        // The share id fills the link, id and shareId fields alike.
        shareModel.setLink(messageContent.getShareId());
        shareModel.setBaseUrl(messageContent.getBaseUrl());
        shareModel.setPassword(messageContent.getPassword());
        shareModel.setShareHref(messageContent.getShareHref());
        shareModel.setId(messageContent.getShareId());
        shareModel.setShareId(messageContent.getShareId());
        final Intent intent = ModuleApiManager.getDisk2Api().makeSharedFileListIntent(context, shareModel, true);
        context.startActivity(intent);

        sendReadedWhenReceiver();
    }

    /**
     * Compares whole days between send time and now; toDays truncates, so 30 days 23 hours is 30
     * and not expired, while 31 days is expired. The absolute difference also counts send times in
     * the future. A null message is never expired.
     */
    public static boolean shareHasExpired(DMessageModel msgEntity, boolean hasToast){
        if (msgEntity != null) {
            boolean isExpired = false;
            Calendar messageCtime = Calendar.getInstance();
            messageCtime.setTime(msgEntity.getSendTime());
            Calendar currentTime = Calendar.getInstance();
            currentTime.setTime(new Date());
            long elapsedDays = TimeUnit.MILLISECONDS.toDays(Math.abs(currentTime.getTimeInMillis() - messageCtime.getTimeInMillis()));
            isExpired = (elapsedDays > 30);
            if(isExpired){
                if(hasToast) BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.the_share_has_expired), Toast.LENGTH_SHORT);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when the content parses as JSON and has an "isPrivate" value read as true.
     * Content that fails to parse, for example empty content, raises an exception that is caught,
     * and the method returns false.
     */
    public static boolean shareByPrivate(DMessageModel msgEntity){
        boolean isPrivate = false;
        if (msgEntity != null) {
            try {
                String content = msgEntity.getContent();
                if (TextUtils.isEmpty(content)) isPrivate = false;
                JSONObject contentObj = new JSONObject(content);
                if (contentObj.has("isPrivate") && contentObj.getBoolean("isPrivate")) return true;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return isPrivate;
    }

    @Override
    protected List<ViewHolderLongClickMenu> getContextMenuItemList() {
        List<ViewHolderLongClickMenu> result =  super.getContextMenuItemList();
        // Forwarding is dropped for shares without a base URL.
        if(TextUtils.isEmpty(messageContent.getBaseUrl())) result.remove(getLongClickMenuForward());

        result.add(getLongClickMenuCollection());
        result.add(getLongClickMenuReply());
        return result;
    }

    @Override
    protected void onContextMenuItemClick(ViewHolderLongClickMenu menu) {
        // Expired or private shares stop the forward here. Any other forward falls through to the
        // superclass, because forward is not the collection item.
        if (getLongClickMenuForward().equals(menu)) {
            if(shareHasExpired(msgEntity, true))
                return;
            if (shareByPrivate(msgEntity)){
                BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.private_not_allowed_to_forwarded), Toast.LENGTH_SHORT);
                return;
            }
        }
        if(menu != null && menu.equals(getLongClickMenuCollection())){
            UnityCollectionModel collectionModel = new UnityCollectionModel();
            // Unlike the mix message holder, the from type is stored unchanged.
            collectionModel.setSourceType(msgEntity.getFromType());
            collectionModel.setSourceId(msgEntity.getFromId());
            collectionModel.setSourceName(msgEntity.getFromName());
            collectionModel.setSourceDisplayName(msgEntity.getSourceDisplayName());
            collectionModel.setContentType(UnityCollectionModel.CONTENT_TYPE_DISK);
            collectionModel.setContent(msgEntity.getContent());
            UamApiService.addUnityCollection(collectionModel);
        } else {
            super.onContextMenuItemClick(menu);
        }
    }

    @Override
    protected String getReadedString() {
        return UITools.getString(R.string.received_file);
    }

    @Override
    protected String getUnreadedString() {
        return UITools.getString(R.string.not_received_file);
    }

    @Override
    protected String getAllReadedString() {
        return UITools.getString(R.string.all_received_file);
    }

    @Override
    protected String getUnreadedPersonCountString() {
        return UITools.getString(R.string.not_received_person_count);
    }
}
