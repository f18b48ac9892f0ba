/*
 * Supplies a group section for a search results list: it searches groups for the current value and
 * keeps at most top (3) of them. getObservable builds the section's rows on the io scheduler: the
 * title string, the kept group states, then the moreData marker, or an empty list when nothing
 * matched. The view-holder methods tell the "more" row apart by identity with moreData, and that
 * row opens ContactGroupSearchFragment with the same search value. A tap on a group opens its chat
 * when the logged-in user is a member, otherwise its group card.
 */
package com.quaviro.contact.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.contact.view.viewholder.DGroupSearchViewHolder;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.fragment.ISearchAdapter;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UITools;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ContactGroupSearchAdapter implements ISearchAdapter {
    private static final String TAG = "ContactGroupSearchAdapter";
    protected String searchValue;
    /**
     * Marker object compared by identity to find the "more" row; a fresh Object never equals a
     * real data item.
     */
    protected Object moreData = new Object();
    /**
     * Cap on groups shown in this section; the screen opened from the "more" row is not limited by
     * it.
     */
    protected int top = 3;

    @Override
    public String getTitle() {
        return UITools.getLocaleTextResource(R.string.group_text);
    }

    @Override
    public void setSearchValue(String searchValue) {
        this.searchValue = searchValue;
    }

    @Override
    public List<Object> getData() {
        // Uses the value last given to setSearchValue and runs on the caller's thread, which is io
        // when called from getObservable.
        List<DGroupSearchViewHolder.State> groupList = DGroupSearchViewHolder.searchGroups(searchValue);
        return handleData(groupList);
    }

    private List<Object> handleData(List<DGroupSearchViewHolder.State> groupList) {
        List<Object> resultData = new ArrayList<>();
        // With 5 matches subList(0, 3) keeps the first three; with 2 both are kept. Copying into a
        // new ArrayList gives getObservable a list it can insert the title and marker into.
        resultData.addAll(groupList.size() > top ? groupList.subList(0, top) : groupList);
        return resultData;
    }

    protected Disposable mSubscription;
    @Override
    public Observable<Object> getObservable(Activity activity, Handler endLock) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                List<Object> resultData = getData();
                boolean hasMore = false;
                // The marker is appended whenever at least one group matched, even if fewer than
                // top: 2 matches give [title, g1, g2, moreData], while no match emits an empty
                // list.
                if (resultData != null && !resultData.isEmpty()) {
                    hasMore = true;
                    resultData.add(0, getTitle());
                }
                if (hasMore) {
                    resultData.add(moreData);
                }
                emitter.onNext(resultData);
            }
        })
        .subscribeOn(Schedulers.io());
    }

    @Override
    public List<Object> getDataAtLast() {
        return null;
    }

    @Override
    public int getItemViewType(Object obj) {
        // Type 0 is only the "more" row; every other object, including the title string, gets type
        // 1.
        if(obj == moreData) {
            return 0;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if(viewType == 0) {
            View moreLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.unity_search_category_more, null);
            TextView view = (TextView) moreLayout.findViewById(R.id.text_view);
            viewHolder = new RecyclerView.ViewHolder(moreLayout) {};
        }
        else {
            DGroupSearchViewHolder groupViewHolder = new DGroupSearchViewHolder(parent.getContext());
            viewHolder = groupViewHolder;
            groupViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item view's context is cast to Activity, so rows must be created inside
                    // an Activity.
                    Activity activity = (Activity) groupViewHolder.itemView.getContext();
                    DGroupSearchViewHolder.State state = groupViewHolder.getModel();
                    DGroupModel groupModel = state.getGroupModel();
                    // Membership is checked against the user id of the current login.
                    if(groupModel.hasUser(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
                        ModuleApiManager.getMsgCenterApi().goToActivityChat(activity, null, groupModel.getGroupId(), groupModel.getName(), DChatConversationModel.TALK_WITH_TYPE_GROUP);
                    }
                    else {
                        ModuleApiManager.getContactApi().startContactGroupCardActivity(activity, groupModel.getGroupId());
                    }
                }
            });
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object obj) {
        if(obj == moreData) {
            // The listener reads searchValue when clicked, so the opened screen gets the value
            // current at that moment.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = NormalFragmentActivity.makeIntent(holder.itemView.getContext(), ContactGroupSearchFragment.class);
                    intent.putExtra("searchValue", searchValue);
                    holder.itemView.getContext().startActivity(intent);
                }
            });
        }
        else if(holder instanceof DGroupSearchViewHolder) {
            DGroupSearchViewHolder groupViewHolder = (DGroupSearchViewHolder) holder;
            // The current search value is passed to the holder along with the group state.
            groupViewHolder.setModel(searchValue, (DGroupSearchViewHolder.State) obj);
        }
    }
}
