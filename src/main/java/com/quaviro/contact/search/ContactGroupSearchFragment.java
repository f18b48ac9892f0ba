/*
 * Shows group search results in the shared search list. Rows are created and bound here, while
 * paging, refresh and empty-state text come from MvpSearchFragment, and results come from
 * ContactGroupSearchPresenterDefault. Each result is a DGroupSearchViewHolder.State, shown
 * together with the presenter's keyword. When the shared loaderView footer row is bound, it starts
 * the next page load. Tapping a group opens its chat if the logged-in user is a member, and its
 * group card otherwise.
 */
package com.quaviro.contact.search;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.contact.presenter.ContactGroupSearchPresenterDefault;
import com.quaviro.contact.presenter.ContactSearchPresenter;
import com.quaviro.contact.view.viewholder.DGroupSearchViewHolder;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.LoaderView;

public class ContactGroupSearchFragment extends MvpSearchFragment{
    @Override
    public RecyclerView.ViewHolder onRealCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder  viewHolder = null;
        // The base adapter returns view type 1 only for the loaderView footer entry, so every
        // other type is a group row.
        if (viewType != 1) {
            viewHolder = new DGroupSearchViewHolder(getContext());
        }else {
            viewHolder = new RecyclerView.ViewHolder(loaderView) {
            };
        }
        return viewHolder;
    }

    @Override
    public void onRealBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer check compares identity with the single shared footer view. Binding it in
        // NORMAL status means the list has reached its end, so the next page is requested; LOADING
        // or COMPLETE status leaves it alone.
        if (holder.itemView == loaderView) {
            if(loaderView.getStatus() == LoaderView.Status.NORMAL){
                loadData();
            }
        }else if(holder instanceof DGroupSearchViewHolder) {
            DGroupSearchViewHolder groupViewHolder = (DGroupSearchViewHolder)holder;
            DGroupSearchViewHolder.State state = (DGroupSearchViewHolder.State)dataList.get(position);
            groupViewHolder.setModel(presenter.getKeyword(), state);
            // 已在群内则进入群聊，否则打开群名片
            groupViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The model is read from the holder at click time, so a recycled row acts on
                    // the group it currently shows.
                    DGroupSearchViewHolder.State state = groupViewHolder.getModel();
                    DGroupModel groupModel = state.getGroupModel();
                    if(groupModel.hasUser(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {

                        ModuleApiManager.getMsgCenterApi().goToActivityChat(getActivity(), null,
                                groupModel.getGroupId(), groupModel.getName(), DChatConversationModel.TALK_WITH_TYPE_GROUP);
                    } else {
                        ModuleApiManager.getContactApi().startContactGroupCardActivity(
                                getActivity(),
                                groupModel.getGroupId());
                    }
                }
            });
        }
    }

    @Override
    public String provideNoData() {
        return UITools.getLocaleTextResource(R.string.no_relevant_group);
    }

    @Override
    public String provideSearchNoData() {
        return UITools.getLocaleTextResource(R.string.no_related_content);
    }

    @Override
    public ContactSearchPresenter createPresenter() {
        return new ContactGroupSearchPresenterDefault();
    }
}
