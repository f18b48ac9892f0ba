/*
 * Supplies the keyword variant of the shared message search list: each query is a pager over the
 * message search filtered by conversation type, conversation id and keyword.
 */
package com.quaviro.message.view.fragment;

import com.quaviro.sled.db.DModelPager;
import com.quaviro.sled.model.DMessageModel;
import com.raizlabs.android.dbflow.sql.language.Where;

public class SearchMessageByKeywordFragment extends BaseSearchMessageListFragment {
    @Override
    protected DModelPager<DMessageModel> createPagerQuery(int talkWithType, String talkWithId, String name, String keyword) {
        Where<DMessageModel> query = DMessageModel
                .getSearchQuery(talkWithType, talkWithId, keyword);
        return new DModelPager<>(query);
    }
}
