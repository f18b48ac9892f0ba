/*
 * Builds a search screen scoped to one conversation, whose type, id and name are read from the
 * launching intent. Until the user types, it shows a two-column grid of search categories. Typing
 * hides the grid, shows a child keyword-search list and forwards each non-empty text to it, while
 * clearing the text brings the grid back. Each category opens another screen, and the member
 * category first goes through a contact selector. The cancel button grows from zero width shortly
 * after the view appears, and tapping it closes the screen.
 */
package com.quaviro.message.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.InputMethodManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.SimpleTextWatcher;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.SearchBarView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

public class SearchChatMessageMainFragment extends CMBaseFragment {
    private SearchBarView searchBarView;
    private View cancelSearchView;

    private View searchChatMessageListRoot;
    private View searchClassifyRoot;

    private RecyclerView recyclerView;
    private SearchChatClassifyAdapter searchChatClassifyAdapter;

    private SearchMessageByKeywordFragment searchMessageListFragment;

    /**
     * Conversation identity set in onCreateView2 and then read by every category action and by the
     * member search, so it must be filled before initAdapter builds the actions.
     */
    private String talkWithId;
    private String talkWithName;
    private int talkWithType;
    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intent intent = this.getIntent();
        // With the extra absent the type falls back to private, and initAdapter then leaves out
        // the member category, so only date, media and file remain.
        this.talkWithType = intent.getIntExtra("talkWithType", DChatConversationModel.TALK_WITH_TYPE_PRIVATE);
        this.talkWithId = intent.getStringExtra("talkWithId");
        this.talkWithName = intent.getStringExtra("talkWithName");

        return inflater.inflate(R.layout.search_chat_message_main_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cancel button reveal waits 250 ms after view creation, and doCancelSearchAnim then
        // grows it over another 300 ms.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                doCancelSearchAnim();
            }
        }, 250);

        // The keyword list lives in the search_chat_message_list container; the text watcher calls
        // search on this field, so it must be assigned before the first non-empty text arrives.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        searchMessageListFragment = new SearchMessageByKeywordFragment();
        fragmentTransaction.replace(R.id.search_chat_message_list, searchMessageListFragment);
        // commitAllowingStateLoss lets the commit go through without throwing even if the host's
        // state has already been saved.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void initViews() {
        super.initViews();
        cancelSearchView = this.findViewById(R.id.cancel_search_view);
        searchBarView = (SearchBarView) this.findViewById(R.id.search_bar_view);
        searchChatMessageListRoot = this.findViewById(R.id.search_chat_message_list);
        searchClassifyRoot = this.findViewById(R.id.search_chat_message_search_classify);
        recyclerView = (RecyclerView) this.findViewById(R.id.search_chat_classify);

        // Two columns: a group or organization chat yields four categories in two full rows, while
        // a private chat yields three, leaving one cell of the second row empty.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        initAdapter();
    }

    private void initAdapter() {
        // Insertion order here is the order the categories appear in the grid.
        List<SearchClassify> searchClassifies = new ArrayList<>();
        // 2: group chat, 4: organization chat
        if(talkWithType == DChatConversationModel.TALK_WITH_TYPE_GROUP
                || talkWithType == DChatConversationModel.TALK_WITH_TYPE_ORG) {
            searchClassifies.add(new SearchClassify(UITools.getLocaleTextResource(R.string.group_members), new Method.Action() {
                @Override
                public void invoke() {
                    // The outer condition guarantees exactly one of these branches matches,
                    // choosing the group or organization member selector.
                    if(talkWithType == DChatConversationModel.TALK_WITH_TYPE_GROUP)
                        searchByGroupUser();
                    else if(talkWithType == DChatConversationModel.TALK_WITH_TYPE_ORG)
                        searchByOrgUser();
                }
            }));
        }
        searchClassifies.add(new SearchClassify(UITools.getLocaleTextResource(R.string.date_time), new Method.Action() {
            @Override
            public void invoke() {
                // The date search screen receives the conversation type and id but not its name.
                Intent intent = NormalFragmentActivity.makeIntent(getContext(), SearchMessageByTimeFragment.class);
                intent.putExtra("talkWithType", talkWithType);
                intent.putExtra("talkWithId", talkWithId);
                startActivity(intent);
            }
        }));
        searchClassifies.add(new SearchClassify(UITools.getLocaleTextResource(R.string.image_and_video), new Method.Action() {
            @Override
            public void invoke() {
                // The media and file screens are built by the message center API from the
                // conversation type and id; this fragment only starts them.
                Intent intent = ModuleApiManager.getMsgCenterApi().generaChatImageAndVideoResourcesIntent(getContext(), talkWithType, talkWithId);
                startActivity(intent);
            }
        }));
        searchClassifies.add(new SearchClassify(UITools.getLocaleTextResource(R.string.file), new Method.Action() {
            @Override
            public void invoke() {
                Intent intent = ModuleApiManager.getMsgCenterApi().generaChatFileResourcesIntent(getContext(), talkWithType, talkWithId);
                startActivity(intent);
            }
        }));

        searchChatClassifyAdapter = new SearchChatClassifyAdapter();
        searchChatClassifyAdapter.setSearchClassifies(searchClassifies);
        recyclerView.setAdapter(searchChatClassifyAdapter);
    }

    /**
     * Opens a single-choice selector over the members of conversation talkWithId, and on a pick
     * starts the per-user search using the listener's own getSelectorModel(), not the data
     * argument.
     */
    private void searchByGroupUser() {
        BaseActivity activity = getBaseActivity();
        IContactApi contactApi = ModuleApiManager.getContactApi();
        IContactApi.SelectorParamContext paramContext = new IContactApi.SelectorParamContext();
        paramContext.setTitle(UITools.getLocaleTextResource(R.string.find_by_group_member));
        Intent intent = contactApi.makeContactGroupUserSingleSelectorIntent(activity, talkWithId, paramContext, new IContactApi.OnSingleSelectedListener() {
            @Override
            public boolean onSelected(Activity selectorActivity, String modelId, String modelName, Object data) {
                startSearchByUser(this.getSelectorModel(), DChatConversationModel.TALK_WITH_TYPE_GROUP, talkWithId, talkWithName);
                return true;
            }
        });
        // This extra is added only on the group path; the organization selector intent is started
        // without it.
        intent.putExtra("canSelectSelf", true);
        activity.startActivity(intent);
    }

    /**
     * Same flow as searchByGroupUser but over organization members, and with the same title
     * string.
     */
    private void searchByOrgUser() {
        BaseActivity activity = getBaseActivity();
        IContactApi contactApi = ModuleApiManager.getContactApi();
        IContactApi.SelectorParamContext paramContext = new IContactApi.SelectorParamContext();
        paramContext.setTitle(UITools.getLocaleTextResource(R.string.find_by_group_member));
        Intent intent = contactApi.makeContactOrganUserSingleSelectorIntent(activity, talkWithId, paramContext, new IContactApi.OnSingleSelectedListener() {
            @Override
            public boolean onSelected(Activity selectorActivity, String modelId, String modelName, Object data) {
                // Only a SelectorModel payload starts the user search; any other data closes out
                // the selection with nothing opened, though true is still returned.
                if(data instanceof SelectorModel) {
                    startSearchByUser((SelectorModel) data, DChatConversationModel.TALK_WITH_TYPE_ORG, talkWithId, talkWithName);
                }
                return true;
            }
        });
        activity.startActivity(intent);
    }

     /**
      * The parameters shadow the fields of the same names, and both callers pass the fields'
      * values; selectorModel must be non-null because its id and name become the userId and
      * userName extras.
      */
     private void startSearchByUser(SelectorModel selectorModel, int talkWithType, String talkWithId, String talkWithName) {
         Intent searchByUserIntent = NormalFragmentActivity.makeIntent(getContext(), SearchMessageByUserFragment.class);
         searchByUserIntent.putExtra("talkWithType", talkWithType);
         searchByUserIntent.putExtra("talkWithId", talkWithId);
         searchByUserIntent.putExtra("talkWithName", talkWithName);
         searchByUserIntent.putExtra("userId", selectorModel.getId());
         searchByUserIntent.putExtra("userName", selectorModel.getName());
         startActivity(searchByUserIntent);
     }

    @Override
    protected void initListeners() {
        super.initListeners();
        cancelSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The soft keyboard is hidden before finishing so it does not linger over the
                // previous screen.
                InputMethodManager.hideSoftInputFromWindow();
                finish();
            }
        });

        searchBarView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // TextUtils.isEmpty counts null and "" as empty, so text of only spaces, such as "
                // ", still switches to the list and is searched.
                if(TextUtils.isEmpty(s)) {
                    searchChatMessageListRoot.setVisibility(View.GONE);
                    searchClassifyRoot.setVisibility(View.VISIBLE);
                } else {
                    searchChatMessageListRoot.setVisibility(View.VISIBLE);
                    searchClassifyRoot.setVisibility(View.GONE);
                    searchMessageListFragment.search(s.toString(), false);
                }
            }
        });
    }

    /**
     * Holds the category list by reference and has no notify calls; it works because initAdapter
     * sets the list before the adapter is attached.
     */
    private class SearchChatClassifyAdapter extends RecyclerView.Adapter {
        List<SearchClassify> searchClassifies;
        public List<SearchClassify> getSearchClassifies() {
            return searchClassifies;
        }

        public void setSearchClassifies(List<SearchClassify> searchClassifies) {
            this.searchClassifies = searchClassifies;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.search_chat_message_main_item_layout, null);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough to
            // wrap the inflated item.
            return new RecyclerView.ViewHolder(view){};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final SearchClassify searchClassify = this.searchClassifies.get(position);
            View view = holder.itemView;
            TextView nameView = (TextView) view.findViewById(R.id.name);
            nameView.setText(searchClassify.name);
            // The listener is replaced on every bind, so a recycled item view always runs the
            // action of the category it currently shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchClassify.action.invoke();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reports zero items while no list has been set, instead of failing on null.
            return this.searchClassifies == null ? 0 : this.searchClassifies.size();
        }
    }

    /**
     * Pairs a category label with the action run when its grid cell is tapped.
     */
    private class SearchClassify {
        public SearchClassify(String name, Method.Action action) {
            this.name = name;
            this.action = action;
        }
        String name;
        Method.Action action;
    }

    /**
     * Shows the cancel button, then animates its width from 0 to its natural width by rewriting
     * the same layout params on each frame.
     */
    public void doCancelSearchAnim() {
        cancelSearchView.setVisibility(View.VISIBLE);
        // measure(0,0) passes UNSPECIFIED for both dimensions, so getMeasuredWidth returns the
        // width the view wants rather than its current laid-out width.
        cancelSearchView.measure(0,0);
        final int width = cancelSearchView.getMeasuredWidth();
        final ViewGroup.LayoutParams cancelSearchLp = cancelSearchView.getLayoutParams();
        ValueAnimator va = ValueAnimator.ofInt(0, width).setDuration(300);
        va.start();
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });

        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // For a measured width of 120 px, the animated value climbs from 0 through
                // intermediate values to 120; setLayoutParams then requests a relayout so each new
                // width is drawn.
                cancelSearchLp.width = (Integer) valueAnimator.getAnimatedValue();
                cancelSearchView.setLayoutParams(cancelSearchLp);
            }
        });
    }
}
