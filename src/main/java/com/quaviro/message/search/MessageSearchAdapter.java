/*
 * Supplies the chat-history section of a combined search screen. getObservable runs getData on an
 * IO thread; getData skips the EmailNotify account's conversation and asks for top + 1 rows.
 * handleData trims these to top, puts the localized title first and appends the shared moreData
 * marker when the extra row existed. The item view type maps each entry to a holder: the marker
 * opens the full list screen, while grouped conversations and single messages get their own rows.
 * The static query methods are also used by the full-list fragment.
 */
package com.quaviro.message.search;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.fragment.ISearchAdapter;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DMessageModel_Table;
import com.quaviro.sled.util.UITools;
import com.raizlabs.android.dbflow.sql.language.Where;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageSearchAdapter implements ISearchAdapter {

    /**
     * Number of results shown in the summary; queries ask for one more so handleData can tell
     * whether the list was cut.
     */
    protected static int top = 3;

    protected String searchValue;
    protected Disposable mSubscription;

    /**
     * Sentinel appended as the last entry when more results exist; it is compared by identity, so
     * no real result can match it.
     */
    protected Object moreData = new Object();

    @Override
    public String getTitle() {
        return UITools.getLocaleTextResource(R.string.chat_history);
    }

    @Override
    public void setSearchValue(String value) {
        searchValue = value;
    }

    @Override
    public List<Object> getData() {
        // With a null activity, the read loop never stops early for a finishing screen.
        return getData(null);
    }

    public List<Object> getData(Activity activity) {
        List<String> ignoreTalkWithId = new ArrayList<>();

        // The conversation with the account coded "EmailNotify" is left out of results; if that
        // account does not exist, nothing is ignored.
        DAccountModel accountModel = DAccountModel.getByCode("EmailNotify");
        if (accountModel != null) {
            ignoreTalkWithId.add(accountModel.getAccountId());
        }
        List<Object> dataList = getMessageSearchData(activity, searchValue, ignoreTalkWithId, top + 1);

        return handleData(dataList);
    }

    private List<Object> handleData(List<Object> dataList) {
        List<Object> resultData = new ArrayList<>();
        boolean hasMore = false;
        // Example with top = 3: four rows come back, so hasMore is set and the first three are
        // kept, giving [title, r1, r2, r3, moreData].
        if (dataList.size() > top) {
            hasMore = true;
            dataList = dataList.subList(0, top);
        }

        // An empty search yields an empty list with no title, and the marker cannot appear alone
        // because hasMore needs more than top rows.
        if (dataList != null && !dataList.isEmpty()) {
            resultData.add(getTitle());
        }
        resultData.addAll(dataList);
        if (hasMore) {
            resultData.add(moreData);
        }

        return resultData;
    }

    @Override
    public Observable<Object> getObservable(final Activity activity, final Handler handler) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                // The database read happens here, on the IO scheduler set by subscribeOn, not on
                // the caller's thread.
                final List<Object> dataInDb = getData(activity);
                e.onNext(dataInDb);
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public List<Object> getDataAtLast() {
        return null;
    }

    @Override
    public int getItemViewType(Object model) {
        // View types: 0 is the more marker, 1 is a grouped conversation, and 2 is everything else,
        // which is a single DMessageModel.
        if (model == moreData) {
            return 0;
        } else if (model instanceof MessageSearchChatConversationModel) {
            return 1;
        }

        return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.unity_search_category_more, null);
            TextView textView = (TextView)layout.findViewById(R.id.text_view);

            holder = new RecyclerView.ViewHolder(layout) {
            };
        } else if(viewType == 1) {
            MessageSearchChatConversationViewHolder searchViewHolder = new MessageSearchChatConversationViewHolder(parent.getContext());
            holder = searchViewHolder;
        } else {
            MessageUnitySearchViewHolder searchViewHolder = new MessageUnitySearchViewHolder(parent.getContext());
            // Single-message rows in the summary hide their send date.
            searchViewHolder.showDateView(false);
            holder = searchViewHolder;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, Object model) {
        if (model == moreData) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The query travels as the "searchValue" extra, which the full-list fragment
                    // reads back to run the same search without a limit.
                    Intent intent = NormalFragmentActivity.makeIntent(holder.itemView.getContext(), MessageSearchChatConversationFragment.class);
                    intent.putExtra("searchValue", searchValue);
                    holder.itemView.getContext().startActivity(intent);
                }
            });
        } else if (holder instanceof MessageSearchChatConversationViewHolder) {
            MessageSearchChatConversationViewHolder viewHolder = (MessageSearchChatConversationViewHolder)holder;
            viewHolder.setModel(searchValue, (MessageSearchChatConversationModel) model);
        } else if (holder instanceof MessageUnitySearchViewHolder) {
            MessageUnitySearchViewHolder viewHolder = (MessageUnitySearchViewHolder)holder;
            viewHolder.setModel(searchValue, (DMessageModel) model);
        }
    }

    /**
     * All the search results, for the full list, without those whose talkWithId is in the ignore
     * list. Entries with an empty talkWithId stay.
     */
    public static List<Object> getMessageSearchDataWithIgnoreId(Activity activity, String searchValue, List<String> ignoreTalkWithId) {
        return getMessageSearchData(activity, searchValue, ignoreTalkWithId, Integer.MAX_VALUE);
    }

    public static List<Object> getMessageSearchData(Activity activity, final String searchValue) {
        // A null ignore list means no conversation is skipped.
        return getMessageSearchData(activity, searchValue, null, top + 1);
    }

    /**
     * Reads at most totalCount items. Ignored rows are skipped while reading, so they do not count
     * toward it. For the summary it is top + 1: with top = 3 this is 4, and the extra row signals
     * that more results exist.
     */
    private static List<Object> getMessageSearchData(Activity activity, final String searchValue, List<String> ignoreTalkWithId, int totalCount) {
        List<Object> dataList = new ArrayList<>();
        // Each row of this grouped query carries talk_with_id, count and send_time, which are read
        // below.
        Where<DMessageModel> query = DMessageModel.getSearchQueryGroupby(searchValue);
        Cursor cursor = query.query();

        // moveToNext is tested first, so the loop ends when rows run out, when totalCount items
        // are collected, or once the given activity is finishing.
        while (cursor.moveToNext() && dataList.size() < totalCount &&
                (activity == null || !activity.isFinishing())) {
            String talkWithId = cursor.getString(cursor.getColumnIndex("talk_with_id"));
            // Rows with an empty talkWithId are never ignored, even if the ignore list holds an
            // empty string.
            if (ignoreTalkWithId != null && !TextUtils.isEmpty(talkWithId) && ignoreTalkWithId.contains(talkWithId)) {
                continue;
            }
            int count = cursor.getInt(cursor.getColumnIndex("count"));
            Date sendTime = new Date(cursor.getLong(cursor.getColumnIndex("send_time")));
            // count 0 adds nothing; count 1 shows the message itself; a larger count shows one
            // grouped entry for the conversation.
            if (count == 0) {
                continue;
            } else if (count == 1) {
                // The single hit is found by conversation plus the row's send_time; if no visible
                // message matches, the row adds nothing.
                DMessageModel msg = DMessageModel.getVisibleQueryOrderBy(talkWithId).
                        and(DMessageModel_Table.send_time.eq(sendTime)).limit(1).querySingle();
                if (msg != null) {
                    dataList.add(msg);
                }
            } else {
                // The first message of the conversation's visible ordered query supplies its type
                // and name for the grouped entry.
                DMessageModel msg = DMessageModel.getVisibleQueryOrderBy(talkWithId).limit(1).querySingle();
                MessageSearchChatConversationModel groupbyModel = new MessageSearchChatConversationModel();
                groupbyModel.setTalkWithType(msg.getTalkWithType());
                groupbyModel.setTalkWithId(talkWithId);
                groupbyModel.setTalkWithName(msg.getTalkWithName());
                groupbyModel.setCount(count);

                dataList.add(groupbyModel);
            }
        }
        cursor.close();

        return dataList;
    }
}
