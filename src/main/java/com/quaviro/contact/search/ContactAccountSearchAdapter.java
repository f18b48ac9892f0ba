/*
 * Supplies one section of a combined search list. It takes the search text, builds its rows off
 * the calling thread, and creates and binds views for them. Rows are a title string, account
 * models and a shared sentinel object for "more"; view type 0 marks the sentinel. Account rows
 * open an account card, and the "more" row passes the search text to ContactAccountSearchFragment.
 */
package com.quaviro.contact.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.contact.view.viewholder.DAccountViewHolder;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.fragment.ISearchAdapter;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UITools;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Service account section of the combined search: the stored accounts whose name, pinyin or code
 * holds the search, up to top under a title row; a "more" row opens ContactAccountSearchFragment
 * with the search. A tap on an account opens its card.
 */
public class ContactAccountSearchAdapter implements ISearchAdapter {
    protected String searchValue;
    /** Compared by identity to mark the "more" row. */
    protected Object moreData = new Object();
    /**
     * At most this many accounts show in the section; a fourth or later match adds the "more" row.
     */
    protected int top = 3;

    @Override
    public String getTitle() {
        return UITools.getLocaleTextResource(R.string.contact_service_accounts);
    }

    @Override
    public void setSearchValue(String searchValue) {
        this.searchValue = searchValue;
    }

    /** The title, up to top accounts and the "more" row when there are more; empty when none match. */
    @Override
    public List<Object> getData() {
        // For example, 5 matches give the title, the first 3 accounts and the "more" row; 3
        // matches give the title and all 3, with no "more" row.
        List<DAccountModel> accounts = DAccountModel.geAllQuery(searchValue).queryList();
        List<Object> resultData = new ArrayList<>();
        if (!accounts.isEmpty())
            resultData.add(getTitle());
        resultData.addAll(accounts.size() > top ? accounts.subList(0, top) : accounts);
        if (accounts.size() > top)
            resultData.add(moreData);
        return resultData;
    }

    @Override
    public Observable<Object> getObservable(Activity activity, Handler endLock) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                // The emitter sends one list and never completes; subscribing on the io scheduler
                // keeps the database query off the calling thread.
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
        // The "more" row uses an anonymous ViewHolder over the category-more layout, inflated
        // without a parent.
        if (viewType == 0)
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.unity_search_category_more, null)) {};
        final DAccountViewHolder accountViewHolder = new DAccountViewHolder(parent.getContext());
        // The listener is set once per holder and reads the holder's current model when tapped, so
        // it follows rebinding.
        accountViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModuleApiManager.getContactApi().startContactAccountCardActivity(v.getContext(), accountViewHolder.getModel().getAccountId());
            }
        });
        return accountViewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, Object obj) {
        if (obj == moreData) {
            // The listener reads searchValue when tapped, so it sends the latest search text, not
            // the text from bind time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = NormalFragmentActivity.makeIntent(v.getContext(), ContactAccountSearchFragment.class);
                    intent.putExtra("searchValue", searchValue);
                    v.getContext().startActivity(intent);
                }
            });
        } else if (holder instanceof DAccountViewHolder) {
            ((DAccountViewHolder) holder).setModel((DAccountModel) obj);
        }
    }
}
