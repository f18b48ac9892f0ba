/*
 * Lists the messages that one user sent, reading the user's id and name from the intent. The id is
 * handed to an embedded SearchByUserFragment, whose createPagerQuery adds a sender filter to the
 * shared search query, and a search with an empty keyword is started 10 ms after the child
 * fragment is committed, which gives the asynchronous transaction time to run.
 */
package com.quaviro.message.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaviro.sled.db.DModelPager;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DMessageModel_Table;
import com.raizlabs.android.dbflow.sql.language.Where;

public class SearchMessageByUserFragment extends CMBaseFragment {

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_message_by_user_layout,null);
    }

    private String userName;
    private String userId;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Intent intent = this.getIntent();
        userName = intent.getStringExtra("userName");
        userId = intent.getStringExtra("userId");

        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        searchByUserFragment = new SearchByUserFragment();
        // The id has to be set before the first search, because createPagerQuery reads it whenever
        // a pager is built.
        searchByUserFragment.setUserId(userId);
        fragmentTransaction.replace(R.id.search_message_list_by_user, searchByUserFragment);
        fragmentTransaction.commitAllowingStateLoss();

        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchByUserFragment.search("", true);
            }
        },10);
    }

    private SearchByUserFragment searchByUserFragment;

    public static class SearchByUserFragment extends BaseSearchMessageListFragment {

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        private String userId;

        @Override
        protected DModelPager<DMessageModel> createPagerQuery(int talkWithType, String talkWithId, String name,String keyword) {
            // The name and keyword arguments are ignored here: the base query always gets an empty
            // keyword, and only the conversation and the sender id narrow the results.
            Where<DMessageModel> query = DMessageModel.getSearchQuery(talkWithType, talkWithId, "", false);
            query.and(DMessageModel_Table.from_id.eq(userId));
            return new DModelPager<>(query);
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
