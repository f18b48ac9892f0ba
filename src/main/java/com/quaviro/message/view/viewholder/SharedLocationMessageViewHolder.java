/*
 * Shows a location-sharing notice as a single text bubble with a location icon. Binding parses the
 * message content as JSON, and when "cmd" is 1 it shows the start-sharing text, padded with a
 * trailing space for the user's own messages and a leading space for others'. The text turns grey
 * once no sharing session runs for the conversation. A tap opens the location-share screen only
 * while that session runs and, in a group chat, only for a member of the group. Menu mode is off
 * and the read-receipt view is hidden.
 */
package com.quaviro.message.view.viewholder;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.LocationShare.SingleLocationShareService;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DGroupUserRelationModel;
import com.quaviro.sled.model.DLocationShareSessionModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.JsonUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;

import org.json.JSONObject;

public class SharedLocationMessageViewHolder extends MessageOrientationBubbleViewHolder {
    private int cmd;

    private TextView textView;
    /**
     * Held per holder and padded at each bind; the endsWith and startsWith checks keep repeated
     * binds from stacking spaces on the same side.
     */
    private String text = UITools.getLocaleTextResource(R.string.who_start_location_sharing);

    public SharedLocationMessageViewHolder(View convertView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(convertView, adapter, isReceiver);
    }

    @Override
    public void initialize() {
        super.initialize();
        textView = (TextView) layoutInflater.inflate(R.layout.chat_msg_content_single_text, null);
        // Scales the layout's pixel text size by the user's text-size multiple; e.g. 42 px with a
        // multiple of 1.2 becomes 50.4 px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * ModuleApiManager.getSettingApi().getTextSizeMultiple());
        setContentView(textView);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session is found by conversation type and a local session id built from the
                // conversation id, the same check setMessageEntityCore uses to pick the colour.
                if (DLocationShareSessionModel.isRunning(msgEntity.getTalkWithType(), SingleLocationShareService.createLocalSessionId(msgEntity.getTalkWithId()))) {
                    // in a group chat, only members may open the sharing screen
                    if (msgEntity.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_GROUP &&
                            !DGroupUserRelationModel.isExists(msgEntity.getTalkWithId(), ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
                        return;
                    }
                    SingleLocationShareService.startLocationShareFragment(context, true, msgEntity.getTalkWithType(), msgEntity.getTalkWithId(), msgEntity.getTalkWithCompany(), msgEntity.getTalkWithName());
                }
            }
        });
    }

    @Override
    public void setMessageEntityCore(DMessageModel msgEntity) {
        super.setMessageEntityCore(msgEntity);
        // Content that fails to parse is printed and ignored, and cmd keeps the value it had
        // before this bind (0 for a new holder).
        try {
            String content = msgEntity.getContent();
            JSONObject jsonObject = new JSONObject(content);
            cmd = JsonUtil.getInteger(jsonObject, "cmd");    // 1:start
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only cmd 1 touches the text and colour; any other value leaves the view as it was.
        if (cmd == 1) {
            if (ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(msgEntity.getFromId())) {
                // e.g. a text "X" becomes "X " for the user's own message and " X" for someone
                // else's.
                text += text.endsWith(" ") ? "" : " ";
            } else {
                text = text.startsWith(" ") ? text : (" " + text);
            }
            textView.setText(text);

            if (!DLocationShareSessionModel.isRunning(msgEntity.getTalkWithType(), SingleLocationShareService.createLocalSessionId(msgEntity.getTalkWithId()))) {
                // A conversation with no running session shows the notice in a fixed grey;
                // otherwise the usual chat text colour for the bubble's side is used.
                textView.setTextColor(Color.parseColor("#7A7A7A"));
            } else {
                if (isReceiver) {
                    textView.setTextColor(ATCompileUtil.ATMessageCenter.CHAT_OTHER_TEXT_COLOR);
                } else {
                    textView.setTextColor(ATCompileUtil.ATMessageCenter.CHAT_SELF_TEXT_COLOR);
                }
            }
        }
    }

    @Override
    protected boolean canOpenMenuMode() {
        return false;
    }

    @Override
    protected void initOtherAfterSetContentView() {
        super.initOtherAfterSetContentView();

        UnitConverter.dip2px(context, 13);

        UITools.getLocaleTextResource(R.string.who_start_location_sharing);

        Drawable drawable = context.getResources().getDrawable(R.drawable.location_share_icon_dark);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; the other side's bubble puts the icon on the left.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(drawable, null, null, null);


    }

    @Override
    protected void initSelfAfterSetContentView() {
        super.initSelfAfterSetContentView();
        Drawable drawable = context.getResources().getDrawable(R.drawable.location_share_icon_dark);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // The user's own bubble puts the same icon on the right of the text.
        textView.setCompoundDrawables(null, null, drawable, null);
    }

    @Override
    protected void setRecReceiptView() {
        // The receipt text is hidden for every message of this type, whatever the base class would
        // show.
        recReceiptTextView.setVisibility(View.GONE);
    }
}
