/*
 * Shows the user's own sent items as a paged, refreshable list whose first row is an inflated
 * entry view that opens the draft list. loadData resets the paging cursor and the draft count and
 * builds a fresh entry view before the base class loads. loadDataing then fetches pages of 10
 * keyed by the start time of the last item loaded, fetches the draft count once per reload, and
 * prepends the entry row when dataList does not already hold it. The adapter recognizes the entry
 * row by object identity and gives it view type 3.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaviro.link.business.TeamWorkBusiness;
import com.quaviro.link.model.TWShortProcInstModel;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.fragment.TWDraftListFragment;
import com.quaviro.sled.listitem.TWSelfSendedItemView;
import com.quaviro.sled.teamwork.R;
import com.quaviro.sled.util.OObject;

import java.util.List;

public class TWSelfListView extends  PageRefreshListView{

	/**
	 * Start time in milliseconds of the last item of the previous page; null requests the first
	 * page.
	 */
	protected Long lastCreatedTime;
	/**
	 * Null means the draft count has not been fetched since the last loadData; it is set to 0
	 * before the fetch, so later pages never fetch again even when that fetch throws.
	 */
	protected Integer draftCount;
	protected View gotoDraftView;
	
	public TWSelfListView(Context context) {
		super(context);
	}
	
	public TWSelfListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TWSelfListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initialize() {
		super.initialize();

		setPageSize(10);
		this.setAdapter(new BaseAdapter() {
			@Override
			public View getView2(int position, View view, ViewGroup parent) {
				int type = getItemViewType(position);
				switch (type) {
					case 0:
					{
						TWShortProcInstModel model = (TWShortProcInstModel) dataList.get(position);
						return TWSelfSendedItemView.getView(getContext(), view, model);
					}
					case 3:
						// The same entry view instance is returned whatever recycled view is
						// passed in, so this row never takes on another row's content.
						return gotoDraftView;
				}
				return super.getView2(position, view, parent);
			}

			@Override
			public int getViewTypeCount() {
				// Adds one view type for the draft entry row on top of the base adapter's types.
				return super.getViewTypeCount() + 1;
			}

			@Override
			public int getItemViewType(int position) {
				Object data = dataList.get(position);
				// the draft entry row gets its own view type
				if (data == gotoDraftView)
					return 3;
				else
					return super.getItemViewType(position);
			}

			@Override
			protected int getPaddingLeftDip() {
				return 8;
			};
		});
	}
	
	@Override
	public void loadData() {
		lastCreatedTime = null;
		draftCount = null;
		// A new instance on every reload, so the identity check in loadDataing treats it as absent
		// and prepends it to the first page again.
		gotoDraftView = inflate(getContext(), R.layout.tw_goto_draft_list_item_view, null);
		gotoDraftView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = NormalFragmentActivity.makeIntent(getContext(), TWDraftListFragment.class);
				getContext().startActivity(intent);
			}
		});
		super.loadData();
	}

	@Override
	public List<Object> loadDataing(OObject<Object> OObject) throws Exception {
		if(draftCount == null) {
			draftCount = 0;
			loadDraftCount();
		}
		// The page size of 10 matches setPageSize; the cursor narrows each request to items after
		// the last one already shown.
		List<Object> datas = (List<Object>) TeamWorkBusiness.getMyProjectList(10, lastCreatedTime);
		if(!datas.isEmpty())
			lastCreatedTime = ((TWShortProcInstModel)datas.get(datas.size() - 1)).getStartTime().getTime();
		// Checks dataList, the rows already shown, so the entry row is added only to the first
		// page after a reload.
		if(!dataList.contains(gotoDraftView))
			datas.add(0, gotoDraftView);
		return datas;
	}

	protected void loadDraftCount() throws Exception {
		draftCount = TeamWorkBusiness.getDraftCount();
		// Copied into a final local so the Runnable sees the value read here even if draftCount
		// changes later.
		final int count = draftCount;
		// The badge update is posted to the view's UI thread rather than run in place.
		post(new Runnable() {
			@Override
			public void run() {
				TextView draftCountView = (TextView) gotoDraftView.findViewById(R.id.draft_count_view);
				if(count == 0) {
					draftCountView.setVisibility(View.INVISIBLE);
				} else {
					draftCountView.setVisibility(View.VISIBLE);
					// Counts above 99 show a fixed marker text; 99 shows "99", while 150 shows the
					// marker.
					draftCountView.setText(count > 99 ? "···" :  String.valueOf(count));
				}
			}
		});
	}
}
