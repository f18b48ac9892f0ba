/*
 * Shows a list of accounts that can be filtered by typing in a search bar laid over the top of the
 * list. The first load fetches data through AccountAttentListView and keeps it in allData. Every
 * later load filters that cached list on the client by the current search text, with no second
 * fetch. Text changes call searchData, which reloads only once the cache exists. List scrolls and
 * pull movements call scrollSearchView, which moves the search bar so it follows the list's first
 * row.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.quaviro.sled.contact.R;
import com.quaviro.sled.listview.AccountAttentListView;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.util.InputMethodManager;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.SimpleTextWatcher;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.PageRefreshListView;
import com.quaviro.sled.view.SearchBarView;
import com.quaviro.sled.view.TotalCountView;

import java.util.ArrayList;
import java.util.List;

public class ContactAccountAttentFragment extends CMBaseFragment{
	
	protected View backView;
	
	protected View searchBarLayout;
	protected SearchBarView searchBarView;
	protected AccountAttentListView refreshListView;
	/**
	 * Cache of the first successful load. It stays null until then, and also if the super load
	 * returned null, in which case the next load fetches again.
	 */
	protected List<Object> allData;
	protected ViewGroup listLayout;
	
	@Override
	protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.contact_account_attent_activity, null);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		
		backView = findViewById(R.id.back_view);
		
		listLayout = (ViewGroup) findViewById(R.id.list_layout);
		searchBarLayout = findViewById(R.id.search_bar_layout);
		searchBarView = (SearchBarView) findViewById(R.id.search_bar_view);
		searchBarView.setHint(getString2(R.string.search_for_name_describe));
		
		refreshListView = new AccountAttentListView(getActivity()){
			@Override
			protected void initialize() {
				super.initialize();
			}
			@Override
			public void setAdapter(PageRefreshListView.BaseAdapter adapter) {
				// An invisible SearchBarView is added as the list header so it takes up the same
				// height as the real search bar, and the first data row starts just below it.
				SearchBarView tmpView = new SearchBarView(ContactAccountAttentFragment.this.getActivity());
				tmpView.setVisibility(View.INVISIBLE);
				listView.addHeaderView(tmpView);
				
				super.setAdapter(adapter);
			}
			@Override
			public List<Object> loadDataing(OObject<Object> extraObject) throws Exception {
				// The first call assigns the fetched list to allData. Later calls reuse it, so
				// pull-to-refresh does not fetch new data once the cache is set.
				List<Object> data = allData == null ? (allData = super.loadDataing(extraObject)) : allData;
				if(data != null){
					// The search text is lower-cased. Name and description are lower-cased before
					// matching, but the two pinyin fields are matched as they are.
					String searchValue = searchBarView.getText().toString().toLowerCase();
					if(!TextUtils.isEmpty(searchValue)){
						List<Object> tmpData = new ArrayList<Object>();
						for(Object modelObj : data){
							// Entries that are not DAccountModel are dropped while filtering. With
							// empty search text the whole cached list is returned, including such
							// entries.
							if(!(modelObj instanceof DAccountModel)){
								continue;
							}
							DAccountModel model = (DAccountModel) modelObj;
							// For example, typing "Li" gives "li", and a model named "LiMing"
							// matches through its lower-cased name "liming".
							if((model.getName() != null && model.getName().toLowerCase().contains(searchValue)) 
									|| (model.getNamePinYin() != null && model.getNamePinYin().contains(searchValue))
									|| (model.getNamePY() != null && model.getNamePY().contains(searchValue))
									|| (model.getDescription() != null && model.getDescription().toLowerCase().contains(searchValue))){
								tmpData.add(model);
							}
						}
						data = tmpData;
					}
				}
				return data;
			}
			
			@Override
			public void loadDataAfter(List<Object> data, Exception e, OObject<Object> extraObject) {
				String searchText = searchBarView.getText().toString();
				// The total count is updated from the filtered data and search text before the
				// base class handles the result.
				TotalCountView.handleAccountCount(data, searchText);
				
				super.loadDataAfter(data, e, extraObject);
				// Runs after super so this EMPTY message replaces the base status when a non-empty
				// search finds nothing. The typed text is put into the message.
				if((data == null || data.isEmpty()) && !TextUtils.isEmpty(searchText)){
					loader.setStatus(LoaderView.Status.EMPTY, StringUtil.format(ContactAccountAttentFragment.this.getString2(R.string.no_relate_account), searchBarView.getText().toString()));
				}
			}
			
			@Override
			protected boolean move(float deltaY, boolean auto) {
				// The pull distance changes without a scroll event, so the search bar is
				// repositioned here as well.
				boolean moved = super.move(deltaY, auto);
				
				scrollSearchView();
				
				return moved;
			}
		};
		// Index 0 puts the list first in drawing order, so the search bar layout added in XML is
		// drawn over it.
		listLayout.addView(refreshListView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		refreshListView.loadData();
	}
	
	@Override
	protected void initListeners() {
		super.initListeners();
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The soft keyboard is hidden before the screen closes, because the search bar may
				// have focus.
				InputMethodManager.hideSoftInputFromWindow();
				finish();
			}
		});
		
		searchBarView.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void realChanged(String s) {
				searchData();
			}
		});
		
		refreshListView.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				scrollSearchView();
			}
		});
	}
	
	/**
	 * While position 0 (the invisible header) is the first visible item, the bar is scrolled by
	 * -(list top) - (first child top). For example, a list top of 0 and a child top of -20 give
	 * scrollTo(0, 20), so the bar moves up 20 px with the header. Once the header is scrolled
	 * past, the bar is shifted up by its full height.
	 */
	protected void scrollSearchView(){
		if(refreshListView.getListView().getFirstVisiblePosition() == 0){
			// A list with no laid-out children has no row to follow, so the bar is left where it
			// is.
			if(refreshListView.getListView().getChildCount() > 0){
				searchBarLayout.scrollTo(0, -refreshListView.getListView().getTop() - refreshListView.getListView().getChildAt(0).getTop());
			}
		}else{
			searchBarLayout.scrollTo(0, searchBarView.getHeight());
		}
	}
	
	protected void searchData(){
		// Typing before the first load finishes does nothing; that load applies the current search
		// text when it runs.
		if(allData == null){
			return;
		}
		refreshListView.setVisibility(View.VISIBLE);
		refreshListView.loadData();
	}
}
