/*
 * Shows contact search results in the shared search list, using the nodeId passed in the host
 * activity's intent. Each result is a DUserModel shown in a DUserViewHolder row with the user-card
 * action visible. When the loaderView footer row is bound, it triggers the next page through
 * MvpSearchFragment. A tap opens a private chat when the message center allows it, and the user's
 * contact card otherwise.
 */
package com.quaviro.contact.search;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.contact.presenter.ContactSearchPresenter;
import com.quaviro.contact.presenter.ContactUserSearchPresenterDefault;
import com.quaviro.contact.view.viewholder.DUserViewHolder;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.LoaderView;

public class ContactUserSearchFragment extends MvpSearchFragment{

    @Override
    public RecyclerView.ViewHolder onRealCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType != 1) {
            viewHolder = onCreateUserViewHolder(parent);
        }else {
            viewHolder = new RecyclerView.ViewHolder(loaderView) {
            };
        }
        // Rows that have no layout params are given full width and content height, so they span
        // the list instead of wrapping their content.
        if (viewHolder.itemView.getLayoutParams() == null){
            viewHolder.itemView.setLayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
            );
        }
        return viewHolder;
    }

    @Override
    public void onRealBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Type 1 is the footer entry. Only a footer in NORMAL status starts loading, so a footer
        // that is already LOADING, COMPLETE or in RELOAD does not trigger a duplicate request.
        if (holder.getItemViewType() == 1) {

            if(loaderView.getStatus() == LoaderView.Status.NORMAL){
                loadData();
            }
            return;
        }else {
            DUserModel userModel = (DUserModel)dataList.get(position);

            DUserViewHolder dUserViewHolder = (DUserViewHolder)holder;
            dUserViewHolder.setOpenUserCardVisibility(View.VISIBLE);
            dUserViewHolder.setModel(userModel);
        }

    }

    @Override
    public String provideNoData() {
        return UITools.getLocaleTextResource(R.string.no_relevant_contact);
    }

    @Override
    public String provideSearchNoData() {
        return UITools.getLocaleTextResource(R.string.no_relevant_contact);
    }

    @Override
    public ContactSearchPresenter createPresenter() {
        // If the extra is absent, null is passed on to the presenter.
        String nodeId = getActivity().getIntent().getStringExtra("nodeId");
        return new ContactUserSearchPresenterDefault(nodeId);
    }

    protected RecyclerView.ViewHolder onCreateUserViewHolder(ViewGroup parent) {
        final DUserViewHolder userViewHolder = new DUserViewHolder(getContext());
        userViewHolder.setOpenUserCardVisibility(View.VISIBLE);
        // The listener is attached once per holder and reads the holder's current model on each
        // tap, so it stays correct after the row is rebound to another user.
        userViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity activity = (Activity)userViewHolder.itemView.getContext();
                DUserModel userModel = userViewHolder.getModel();

                // Both conditions must hold for chat. isCanUserChat is evaluated first and its
                // OObject out-parameter is discarded, so any failed case falls through to the user
                // card.
                if (ModuleApiManager.getMsgCenterApi().isCanUserChat(userModel, new OObject<>())
                        && ATCompileUtil.MESSAGE_CENTER_ENABLED) {
                    ModuleApiManager.getMsgCenterApi().goToActivityChat(activity,
                            userModel.getECode(),
                            userModel.getUserId(),
                            userModel.getName(),
                            DChatConversationModel.TALK_WITH_TYPE_PRIVATE);
                }else {
                    ModuleApiManager.getContactApi().startContactUserCardActivity(activity, userModel.getUserId());
                }
            }
        });
        return userViewHolder;
    }
}
