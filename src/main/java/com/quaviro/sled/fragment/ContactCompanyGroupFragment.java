/*
 * Lists the groups published by one friend company, fetched from the server by name, with a search
 * bar that follows the list as it scrolls. The company comes from the intent extra "model" and is
 * passed to the nested CompanyGroupListView before its first load. The search button stores the
 * typed text in the list and reloads it. A content observer on the local group table reloads the
 * list one second after a change, but only while another activity is current. Tapping a group
 * opens its card screen.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.activeandroid.content.ContentProvider;
import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.FriendCompanyModel;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.view.GroupListItemView;
import com.quaviro.sled.view.PageRefreshListView;
import com.quaviro.sled.view.SearchBarView;
import com.google.gson.extension.GsonFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactCompanyGroupFragment extends CMBaseFragment{
	
	protected FriendCompanyModel friendCompanyModel;
	protected ViewGroup listLayout;
	protected View backView;
	
	protected View cardView;
	protected SearchBarView searchBarView;
	protected View searchButtonView;
	protected View scrollLaout;
	protected CompanyGroupListView listView;
	
	/**
	 * Created with a Handler on the thread that builds the fragment, so onChange and the delayed
	 * reload run on that thread.
	 */
	protected ContentObserver dataChangedObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Changes made while this fragment's activity is the current one are ignored. The
			// reload happens only when another activity is in front, for example a group card
			// opened from this list.
			if(!CMBaseActivity.currentActivity.equals(getActivity())){
				if(rootView != null){
					rootView.postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.loadData();
						}
					}, 1000);
				}
			}
		}
	};
	
	@Override
	protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The friend company must be present in the extra, because every load reads its enterprise
		// code.
		friendCompanyModel = (FriendCompanyModel) getIntent().getSerializableExtra("model");
		return inflater.inflate(R.layout.contact_company_group_activity, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Uri uri = ContentProvider.createDUri(DGroupModel.class, null);
		// notifyForDescendants is true, so changes to any URI under the group table's URI also
		// trigger the observer. It is unregistered again in onDestroy.
		getActivity().getContentResolver().registerContentObserver(uri, true, dataChangedObserver);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().getContentResolver().unregisterContentObserver(dataChangedObserver);
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		backView = findViewById(R.id.back_view);
		listLayout = (ViewGroup) findViewById(R.id.list_layout);
		scrollLaout = findViewById(R.id.scroll_llyt);
		searchBarView = (SearchBarView) findViewById(R.id.search_bar_view);
		searchButtonView = findViewById(R.id.search_button_view);
		searchBarView.setHint(getString2(R.string.search_for_name_pinyin));
		
		listView = new CompanyGroupListView(getActivity()){
			@Override
			protected boolean move(float deltaY, boolean auto) {
				// The search bar follows the list during pull movements too, not only during
				// scroll events.
				boolean moved = super.move(deltaY, auto);
				
				scrollSearchView();
				
				return moved;
			}
		};
		// Must be set before loadData below, which sends this company's code in the request.
		listView.setFriendCompanyModel(friendCompanyModel);
		listLayout.addView(listView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		listView.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				scrollSearchView();
			}
		});
		listView.loadData();
	}
	
	@Override
	protected void initListeners() {
		super.initListeners();
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		searchButtonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The typed text is kept in the list view, so later reloads, including
				// observer-triggered ones, use the same search value.
				listView.setSearchValue(searchBarView.getText().toString());
				listView.loadData();
			}
		});
	}
	
	/**
	 * Uses the same rule as the header-following logic in the account screen: it follows row 0
	 * while that row is visible, and otherwise shifts up by the search bar's height.
	 */
	protected void scrollSearchView(){
		if(listView.getListView().getFirstVisiblePosition() == 0){
			if(listView.getListView().getChildCount() > 0){
				scrollLaout.scrollTo(0, -listView.getListView().getTop() - listView.getListView().getChildAt(0).getTop());
			}
		}else{
			scrollLaout.scrollTo(0, searchBarView.getHeight());
		}
	}
	
	/**
	 * A paged list that loads the published groups of one friend company, filtered by name, and
	 * opens a group card when a row is tapped.
	 */
	public static class CompanyGroupListView extends PageRefreshListView {
		
		protected FriendCompanyModel friendCompanyModel;
		protected String searchValue;
		
		public CompanyGroupListView(Context context) {
			super(context);
		}
		
		public CompanyGroupListView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}
		
		public CompanyGroupListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		
		@Override
		protected int getPaddingTopDip() {
			// Returns 53 as this list's top padding in dip.
			return 53;
		}
		
		@Override
		protected void initialize() {
			super.initialize();
			// The page size is set to 999.
			setPageSize(999);
			setAdapter(new PageRefreshListView.BaseAdapter(){
				@Override
				public View getView2(int position, View convertView, ViewGroup parent) {
					// Rows of view type 0 are DGroupModel entries and are drawn with
					// GroupListItemView. Other types are left to the base adapter.
					if(getItemViewType(position) == 0){
						final DGroupModel model = (DGroupModel) dataList.get(position);
						View view = GroupListItemView.getView((Activity) getContext(), convertView, model, false);
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// If the group is stored locally, only its id is passed and the
								// card loads it itself. Otherwise the server model is passed to
								// the card directly.
								DGroupModel dbModel = DGroupModel.getById(model.getGroupId());
								if(dbModel != null){
									Intent intent = NormalFragmentActivity.makeIntent(getContext(), ContactGroupCardFragment.class);
									intent.putExtra("groupId", dbModel.getGroupId());
									getContext().startActivity(intent);
								}else{
									Intent intent = NormalFragmentActivity.makeIntent(getContext(), ContactGroupCardFragment.class);
									intent.putExtra("model", model);
									getContext().startActivity(intent);
								}
							}
						});
						return view;
					}
					return super.getView2(position, convertView, parent);
				}
			});
		}
		
		public void setFriendCompanyModel(FriendCompanyModel friendCompanyModel) {
			this.friendCompanyModel = friendCompanyModel;
		}
		
		public void setSearchValue(String searchValue) {
			this.searchValue = searchValue;
		}

		@Override
		public List<Object> loadDataing(OObject<Object> extraObject) throws Exception {
			List<Object> data = new ArrayList<Object>();
			
			// POSTs friendCode and name, then reads the reply under the key named after the same
			// operation.
			String url = "odata/getPublishedGroupOfFriendByName?$format=json";
			JSONObject param = new JSONObject();
			param.put("friendCode", friendCompanyModel.getFriendEntCode());
			// Until a search is run, searchValue is null, and org.json's put with a null value
			// removes the key, so no name is sent.
			param.put("name", searchValue);
			JSONObject response = HttpRequestClient.doRequest(url, HttpRequest.HttpType.POST, param, null);
			// The reply's value is a string that DataResult parses. isS reports success, getR
			// gives the group array and getM gives the message.
			DataResult<JSONArray> dataResult = new DataResult<JSONArray>(response.getString("getPublishedGroupOfFriendByName"));
			if(dataResult.isS()){
				JSONArray jsonArray = dataResult.getR();
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					DGroupModel model = GsonFactory.getGson().fromJson(jsonObject.toString(), DGroupModel.class);
					// The server's last-updated date is copied into the on-server field of each
					// model, so it is kept alongside any local date.
					model.setLastUpdatedDateOnServer(model.getLastUpdatedDate());
					data.add(model);
				}
			}else{
				// A failed result becomes an exception, which the base list receives in place of
				// data.
				throw new CustomException(dataResult.getM());
			}
			
			return data;
		}
	}
}
