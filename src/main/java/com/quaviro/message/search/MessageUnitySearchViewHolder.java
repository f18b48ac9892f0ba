/*
 * Row view for one matching message. setModel fills in the avatar, name, send time and message
 * text, with the search term highlighted. Clicking the row opens the chat screen for that
 * conversation and passes the message as "toMsg". setModel must run before any click, since
 * onClick reads the stored model.
 */
package com.quaviro.message.search;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.message.view.fragment.ChatFragment;
import com.quaviro.sled.activity.ChatFragmentActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.sled.view.ChatConversationViewHolder;
import com.quaviro.sled.view.ViewUtil;

public class MessageUnitySearchViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    protected Context context;
    protected ImageView photoView;
    protected TextView nameView;
    protected TextView dateView;
    protected TextView keywordView;
    protected DMessageModel model;
    protected String searchValue;

    public MessageUnitySearchViewHolder(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.message_unity_search_view_holder, null));

        this.context = context;

        initialize();
    }

    protected void initialize() {
        // A view inflated with a null parent has no layout params, so it is given full width and
        // wrapped height to span the list.
        if (itemView.getLayoutParams() == null) {
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        photoView = (ImageView) itemView.findViewById(R.id.photo_view);
        nameView = (TextView) itemView.findViewById(R.id.name_view);
        dateView = (TextView) itemView.findViewById(R.id.date_view);
        keywordView = (TextView) itemView.findViewById(R.id.keyword_view);

        // The holder is its own click listener, set once; each bind only swaps the model that
        // onClick reads.
        itemView.setOnClickListener(this);
    }

    public void setModel(String searchValue, DMessageModel model) {
        this.searchValue = searchValue;
        this.model = model;
        //加载头像
        ModuleApiManager.getContactApi().setAvatar(photoView,model.getTalkWithType(), model.getTalkWithId(), model.getTalkWithName());
        //设置名字
        nameView.setText(model.getTalkWithName());
        //设置时间
        dateView.setText(DateUtil.getDateContent(model.getSendTime().getTime()));
        //显示消息
        String message = ChatConversationViewHolder.getMessageContent(ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), model);
        // The text comes from the shared conversation formatter, given the logged-in user's id,
        // and then occurrences of searchValue are highlighted.
        keywordView.setText(ViewUtil.highlightKeyword(message, searchValue));
    }

    public void showDateView(boolean isShow) {
        // GONE rather than INVISIBLE, so the hidden date frees its space in the row.
        dateView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The message is reloaded by its id and that copy is sent as "toMsg", while the
        // conversation extras come from the bound model.
        DMessageModel msgModel = DMessageModel.getById(model.getMsgId());

        Intent intent = NormalFragmentActivity.makeIntent(context, ChatFragmentActivity.class, ChatFragment.class);
        intent.putExtra("talkWithType", model.getTalkWithType());
        intent.putExtra("talkWithId", model.getTalkWithId());
        intent.putExtra("talkWithName", model.getTalkWithName());
        intent.putExtra("toMsg", msgModel);
        context.startActivity(intent);
    }
}
