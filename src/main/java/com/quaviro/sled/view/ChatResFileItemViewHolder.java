/*
 * Binds a chat file message to one list row, showing file icon, name, send date, size, sender name
 * and avatar. setModel reads size and name only from file messages, and other message types fall
 * back to the unknown-file icon and an empty name. The display name is built from a shortened base
 * name plus the extension, with keyWord highlighted by SpannableStringUtil.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.message.FileMessageContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.SpannableStringUtil;

import java.util.Date;

public class ChatResFileItemViewHolder extends RecyclerView.ViewHolder {

    protected ImageView iconView;
    protected TextView nameView;
    protected TextView dateView;
    protected TextView sizeView;
    protected TextView fromView;
    protected DMessageModel msgModel;
    protected ImageView userHeadPortraitView;
    /**
     * Stored for callers; setModel itself does not use it.
     */
    protected Context context;

    public ChatResFileItemViewHolder(Context context) {
        // Inflated with no parent, so the row's root layout params are not taken from the
        // RecyclerView.
        super(LayoutInflater.from(context).inflate(R.layout.chat_res_file_item_view_holder, null));
        this.context = context;
        iconView = itemView.findViewById(R.id.icon_view);
        nameView = itemView.findViewById(R.id.name_view);
        dateView = itemView.findViewById(R.id.date_view);
        sizeView = itemView.findViewById(R.id.size_view);
        fromView = itemView.findViewById(R.id.from_view);
        userHeadPortraitView = itemView.findViewById(R.id.user_head_portrait_chat_file);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public void setModel(DMessageModel msgModel, String keyWord){
        this.msgModel = msgModel;
        Date sendDate = msgModel.getSendTime();
        // These defaults hold for non-file messages: a size of 0 and a null name.
        long fileSize = 0;
        String fileName = null;
        // file message
        if(msgModel.getMsgType() == 3){
            FileMessageContent content = (FileMessageContent)msgModel.getMessageContent();
            fileSize = content.getSize();
            fileName = content.getFileName();
        }
        dateView.setText(AppGlobal.sdf3.format(sendDate));
        // A size of 0 or less leaves the size text blank.
        sizeView.setText(fileSize > 0 ? FileUtil.getFileSize(fileSize) : null);
        if(TextUtils.isEmpty(fileName)){
            iconView.setImageResource(R.drawable.file_ic1_unkonw);
            nameView.setText(null);
        }else {
            iconView.setImageResource(FileUtil.getFileIconByName(fileName));
            String exts = FileUtil.getFileExtentions(fileName);
            if (!TextUtils.isEmpty(exts)) {
                // The dot is added only when there is an extension, so "readme" stays without a
                // trailing dot.
                exts = "." + exts;
            }
            String nameWithoutExt = FileUtil.getNameWithoutExt(fileName);
            // Example: "quarterly_report_final.pdf" has a 22-character base name, which becomes
            // "quarterly_repor..." and then "quarterly_repor....pdf" once the extension is
            // appended.
            if (nameWithoutExt.length() > 15) {
                nameWithoutExt = nameWithoutExt.substring(0, 15) + "...";
            }
            nameWithoutExt = nameWithoutExt + exts;
            SpannableStringUtil.setContentText(nameView, nameWithoutExt, keyWord);
        }
        fromView.setText(msgModel.getFromName());
        // The avatar comes from the contact API, keyed by the sender's type, id and name.
        ModuleApiManager.getContactApi().setAvatar(userHeadPortraitView, msgModel.getFromType(),msgModel.getFromId(),msgModel.getFromName());
    }

    public DMessageModel getModel(){
        return this.msgModel;
    }
}
