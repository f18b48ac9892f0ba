/*
 * One participant tile for a voice call: an avatar, the name, a mute badge, a mask over the photo
 * and a state label. Every constructor inflates the layout and looks up the child views, and
 * setModel then sets their content and visibility from a UserInfo. The avatar uses the logged-in
 * user's own name for their tile, while the name label always shows the display name.
 */
package com.quaviro.sled.call.voice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import b.com.linkstub.R;

import com.quaviro.sled.call.UserInfo;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.module.ModuleApiManager;

public class VoiceItemView extends FrameLayout{

    protected ImageView photoView;
    protected TextView nameView;
    protected View muteView;
    protected View photoMaskView;
    protected TextView stateTextView;
    
    protected UserInfo userInfo;
    
    public VoiceItemView(Context context) {
        super(context);
        initialize();
    }
    
    public VoiceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }
    
    public VoiceItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }
    
    protected void initialize(){
        View view = inflate(getContext(), R.layout.chat_voice_item_view, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Added without explicit layout params, so the frame's default params apply.
        addView(view);
        
        photoView = (ImageView)findViewById(R.id.photo_view);
        nameView = (TextView)findViewById(R.id.name_view);
        muteView = findViewById(R.id.mute_view);
        photoMaskView = findViewById(R.id.photo_mask_view);
        stateTextView = (TextView)findViewById(R.id.state_text_view);
    }
    
    public void setModel(UserInfo userInfo, boolean isOwner){
        this.userInfo = userInfo;
        String name = userInfo.getDisplayUserName();
        // For the logged-in user's own tile the avatar is drawn from their profile name instead of
        // the display name.
        if(userInfo.getUserId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId()))
        {
            name = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName();
        }
        ModuleApiManager.getContactApi().setAvatar(photoView, DChatConversationModel.TALK_WITH_TYPE_PRIVATE, userInfo.getUserId(), name);
        // The label keeps the display name even on the user's own tile.
        nameView.setText(userInfo.getDisplayUserName());
        
        // The badge shows only for a user who is talking and force-muted; INVISIBLE keeps its
        // space so the layout does not shift.
        if(userInfo.getState() == UserInfo.State.TALKING && userInfo.isForceMute())
            muteView.setVisibility(View.VISIBLE);
        else
            muteView.setVisibility(View.INVISIBLE);
        
        // Any state other than talking dims the photo and shows the state text.
        photoMaskView.setVisibility(userInfo.getState() == UserInfo.State.TALKING ? View.INVISIBLE : View.VISIBLE);
        stateTextView.setVisibility(userInfo.getState() == UserInfo.State.TALKING ? View.INVISIBLE : View.VISIBLE);
        // Only the call owner sees the state text; for others it is hidden whatever the state.
        if(!isOwner)
            stateTextView.setVisibility(View.INVISIBLE);
        
        // The text is set even while hidden, so it is already current when it becomes visible.
        stateTextView.setText(userInfo.getState().getText());
    }
    
    public UserInfo getModel(){
        return userInfo;
    }

}
