package com.quaviro.contact.search;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.contact.view.viewholder.DUserViewHolder;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.fragment.ISearchAdapter;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UITools;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * People section of the combined search: the stored users of the own enterprise whose name,
 * pinyin, keyword or account holds the search, up to top under a title row; a "more" row opens
 * the full user search (IContactApi.makeUserSearchIntent). A tap on a person opens the card.
 */
public class ContactUserSearchAdapter implements ISearchAdapter {
    protected String searchValue;
    /** Compared by identity to mark the "more" row. */
    protected Object moreData = new Object();
    protected int top = 3;

    @Override
    public String getTitle() {
        return UITools.getLocaleTextResource(R.string.contact);
    }

    @Override
    public void setSearchValue(String searchValue) {
        this.searchValue = searchValue;
    }

    /** The title, up to top users and the "more" row when there are more; empty when none match. */
    @Override
    public List<Object> getData() {
        List<DUserModel> users = DUserModel.getSelfCompanyQuery(searchValue).queryList();
        List<Object> resultData = new ArrayList<>();
        if (!users.isEmpty())
            resultData.add(getTitle());
        resultData.addAll(users.size() > top ? users.subList(0, top) : users);
        if (users.size() > top)
            resultData.add(moreData);
        return resultData;
    }

    @Override
    public Observable<Object> getObservable(Activity activity, Handler endLock) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                emitter.onNext(getData());
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public List<Object> getDataAtLast() {
        return null;
    }

    @Override
    public int getItemViewType(Object obj) {
        return obj == moreData ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0)
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.unity_search_category_more, null)) {};
        return new DUserViewHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, Object obj) {
        if (obj == moreData) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.getContext().startActivity(ModuleApiManager.getContactApi().makeUserSearchIntent(v.getContext(), null, searchValue));
                }
            });
        } else if (holder instanceof DUserViewHolder) {
            ((DUserViewHolder) holder).setModel((DUserModel) obj);
        }
    }
}
