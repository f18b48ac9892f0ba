/*
 * Shows a paged list inside a pull-to-refresh container. Each page is fetched on a background
 * thread through the subclass's loadDataing, and the results are appended to one shared dataList
 * that backs the inner BaseAdapter. The last row of dataList is a loader view, and its status
 * drives paging: binding that row while it is NORMAL starts the next fetch, and tapping it while
 * it is RELOAD retries. A refresh clears the list back to just the loader. A load counter makes
 * the results of any superseded fetch get dropped. setAdapter must run before reset or any
 * completed load, because those call notifyDataSetChanged on the adapter.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quaviro.sled.adapter.BGAdapter;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.R;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;
import java.util.List;

public abstract class PageRefreshListView extends RefreshListView{

	/**
	 * Default page size. A returned page with fewer items than pageSize is taken as the last page.
	 */
	protected static final int LIST_PAGE_SIZE = 10;
	
	protected BaseAdapter adapter;
    protected LogoLoaderView loader;
    protected View headView;
    protected ArrayList<Object> dataList;
    protected int pageSize;
    /**
     * Bumped by every loadData and loadDataMore call. Each background fetch keeps its own copy,
     * and its result is dropped if the counter has moved on since.
     */
    protected int loadCount = 0;
    protected OnPageRefreshListListener listener;
    
    public interface OnPageRefreshListListener
    {
		public void onLoadData();
		public void onLoadDataAfter(List<Object> datas);
    }
    
    public PageRefreshListView(Context context) {
        super(context);
    }

    public PageRefreshListView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public PageRefreshListView(Context context, AttributeSet attrs, int defStyle){
    	super(context, attrs, defStyle);
    }

    @Override
    protected void initialize() {
    	super.initialize();
    	this.pageSize = LIST_PAGE_SIZE;
    	listView = new ListView(getContext());
    	addView(listView);
    	addMarginView();
    	
    	ViewUtil.initListViewStyle(listView);
    	
    	// Every pull-to-refresh goes through onRefresh, which restarts from an empty list.
    	this.setOnRefreshListioner2(new OnRefreshListioner2() {
			
			@Override
			public void onRefresh(boolean manual) {
				PageRefreshListView.this.onRefresh(manual);
			}
		});
    }

    public void setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
    }
    
    public void setAdapter(BaseAdapter adapter)
    {
    	this.adapter = adapter;
    	listView.setAdapter(adapter);
    }
    
    protected void onRefresh(boolean manual)
    {
    	loadData();
    }
    
    /**
     * Same rebuild as reset, but the adapter is not notified, so this does not need setAdapter to
     * have run.
     */
    public void resetWithoutNotify()
    {
    	dataList = new ArrayList<>();
    	loader =generateLoader();
    	
        loader.logoView.setVisibility(View.GONE);
        loader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(loader.getStatus() == LoaderView.Status.RELOAD){
                    loadDataMore();
                }
            }
        });
        
        dataList.add(loader);
    }
    
    public void reset()
    {
    	dataList = new ArrayList<>();
    	loader =generateLoader();
    	
        loader.logoView.setVisibility(View.GONE);
        loader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(loader.getStatus() == LoaderView.Status.RELOAD){
                    loadDataMore();
                }
            }
        });
        
        dataList.add(loader);
        // Throws a NullPointerException if setAdapter has not run yet.
        adapter.notifyDataSetChanged();
    }
    
    protected LogoLoaderView generateLoader()
    {
    	LogoLoaderView loader = new LogoLoaderView(getContext());
    	loader.loadingView.setVisibility(INVISIBLE);
        return loader;
    }
    
    /**
     * Fetches nothing itself. It invalidates any fetch in flight, empties the list and tells the
     * listener; pages then come through loadDataMore.
     */
    public void loadData()
    {
    	loadCount++;
    	reset();
    	if(listener != null)
			listener.onLoadData();
    }
    
    public void loadDataMore()
    {
    	loadCount++;
    	loader.setStatus(LoaderView.Status.LOADING);
    	loader.loadingView.setVisibility(state == 1 ? INVISIBLE : VISIBLE);
    	loadDataBefore();
    	
    	final OObject<Exception> exObject = new OObject<>();
    	final OObject<Object> extraObject = new OObject<>();
    	// Example: a fetch starts with loadId 3, then the user refreshes, so loadCount becomes 4.
    	// When fetch 3 finishes, 3 != 4 and its result is ignored.
    	final int loadId = loadCount;
    	
    	new Thread(){
    		public void run() {
    			List<Object> data = null;
				final List<Object> tmpData;
    			try {
    				// Runs off the UI thread. An exception leaves data null, which loadDataAfter
    				// turns into RELOAD status with an error message.
    				data = loadDataing(extraObject);
				} catch (Exception e) {
					exObject.set(e);
					e.printStackTrace();
				}
    			
    			tmpData = data;
    			
    			post(new Runnable() {
					
					@Override
					public void run() {
						// Ignore results of a load that has been superseded
						if(loadId != loadCount)
							return;
						loadDataAfter(tmpData,exObject.get(),extraObject);
					}
				});
    		};
    	}.start();
    	
    }
    
    protected void loadDataBefore() {
    	
	}

	public abstract List<Object> loadDataing(OObject<Object> oObject) throws Exception;

	public void loadDataAfter(List<Object> data, Exception e,OObject<Object> extra)
    {
    	this.onRefreshComplete();
    	if(data == null)
    	{
    		String errMsg = UITools.getLocaleTextResource(R.string.load_failed_please_click_retry);
    		if(e instanceof CustomException)
    			errMsg = e.getMessage();
    		loader.setStatus(LoaderView.Status.RELOAD,errMsg);
    	}
    	else
    	{
    		if(data.size() == 0)
    		{
    			// If the page is empty and there are no real rows yet, the whole list is empty, so
    			// the loader stays visible in EMPTY status. Otherwise earlier pages exist, and the
    			// loader row is removed with END status.
    			if(dataList.size() == 0 || (dataList.size() == 1 && dataList.get(0).equals(loader)))
    				loader.setStatus(LoaderView.Status.EMPTY);
    			else
    			{
    				loader.setStatus(LoaderView.Status.END);
    				dataList.remove(loader);
    				adapter.notifyDataSetChanged();
    			}
    		}
    		else
    		{
    			loader.logoView.setVisibility(View.GONE);
	    		// Example with pageSize 10: a page of 4 items ends paging and removes the loader.
	    		// A full page of 10 keeps the loader in NORMAL status, so binding it again fetches
	    		// the next page.
	    		if(data.size() < pageSize)
	    		{
	    			if(dataList.contains(loader))
	    				dataList.remove(loader);
	    			loader.setStatus(LoaderView.Status.END);
	    		}
	    		else
	    			loader.setStatus(LoaderView.Status.NORMAL);
    			
	    		if(dataList.contains(loader))
	    		{
	    			// Inserting at size-1 keeps the loader last. For example, [a..j, loader] plus
	    			// 10 items puts the new items at indexes 10-19, and the loader moves to index
	    			// 20.
	    			dataList.addAll(dataList.size()-1, data);
	    		}
	    		else 
	    		{
	    			dataList.addAll(data);
				}
	    		
	    		adapter.notifyDataSetChanged();
    		}
    	}
    	
    	if(listener != null)
			listener.onLoadDataAfter(data);
    }
    
    public ArrayList<Object> getDataList()
    {
    	if(dataList == null)
    	{
	    	dataList = new ArrayList<>();
    	}
    	return dataList;
    }
    
    public BaseAdapter getAdapter()
    {
    	return adapter;
    }
    
    /**
     * Needs reset or resetWithoutNotify to have run first, since loader is created there.
     */
    public LoaderView.Status getStatus()
    {
    	return loader.getStatus();
    }
    
    public void setOnPageRefreshListListener(OnPageRefreshListListener listener)
    {
    	this.listener = listener;
    }
    
    public class BaseAdapter extends BGAdapter{
    	
    	@Override
    	protected int getPaddingLeftDip() {
    		return 8;
    	}
    	
    	@Override
		public View getView2(int position, View convertView, ViewGroup parent) {
    		switch (getItemViewType(position)) {
			case 0:
				return null;
			case 1:
			{
				if(loader.getStatus() == LoaderView.Status.NORMAL)
					loadDataMore();
				return loader;
			}
			case 2:
			{
				return headView;
			}
			default:
				break;
			}
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}
		
		@Override
		public int getCount() {
			return dataList == null ? 0 : dataList.size();
		}
		
		@Override
		public int getViewTypeCount() {
			return 3;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Compared with == rather than equals, so only the exact headView and loader instances
			// get types 2 and 1. Every other item is type 0, for which getView2 here returns null.
			Object obj = dataList.get(position);
			if(obj == headView)
				return 2;
			else if(obj == loader)
				return 1;
			return 0;
		}
    }

}
