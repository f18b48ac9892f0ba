/*
 * Renders a centered footer line with a formatted total of users, groups or subscriptions. Static
 * helpers append TotalCount marker objects to mixed adapter lists so that a footer row can be
 * drawn for them. User totals for the enterprise root and for single organizations are cached in
 * SharedPreferences files named per login id, under keys built by createKey, together with the
 * time each total was fetched. The request methods skip the network while the cached value is
 * fresh (one hour for the async root request, five minutes for the sync requests) and otherwise
 * store the result. getUserCount returns -1 when no user is logged in or nothing is cached.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quaviro.contact.view.viewholder.DGroupSearchViewHolder;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DEnterpriseModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.rx.EmptyNextAction;
import com.quaviro.sled.rx.EmptyThrowableAction;
import com.quaviro.sled.util.CommonEventBus;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class TotalCountView extends FrameLayout {
	/**
	 * Suffix of the preferences file that holds the counts; the login id is prepended to it.
	 */
	private static String SP_NAME = "UserTotalCount";
	/**
	 * Suffix of the preferences file that holds the fetch time of each count.
	 */
	private static String SP_NAME_REQUEST_TIME = "UserTotalCount_R_T";

	/**
	 * Sentinel organization id for the enterprise root; createKey substitutes it for an empty
	 * organization id.
	 */
	public static String ROOT_ORG_ID = "root_org_id";

	/**
	 * Marker placed in adapter lists to stand for a footer row; the subclass decides which label
	 * is shown.
	 */
	public static class TotalCount {
		private int count;

		public TotalCount(int count) {
			this.count = count;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public void increment() {
			this.count++;
		}
	}

	public static class UserTotalCount extends TotalCount {
		public UserTotalCount(int count) {
			super(count);
		}
	}

	public static class GroupTotalCount extends TotalCount{
		public GroupTotalCount(int count) {
			super(count);
		}
	}

	public static class SubscriptionTotalCount extends TotalCount {
		public SubscriptionTotalCount(int count) {
			super(count);
		}
	}

	/**
	 * The only child view, sized 50dp high with 12dp top padding in initViews.
	 */
	private TextView countView;
	

	public TotalCountView(Context context) {
		super(context);
		initViews();
	}

	public TotalCountView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		initViews();
	}

	public TotalCountView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	private void initViews() {
		countView = new TextView(getContext());
		countView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		countView.setHeight(UnitConverter.dip2px(50));
		countView.setTextColor(Color.parseColor("#A6A6A6"));
		countView.setGravity(Gravity.CENTER_HORIZONTAL);
		countView.setPadding(0, UnitConverter.dip2px(12), 0, 0);
		this.addView(countView);
	}

	// type: 0 users, 1 groups, 3 subscriptions
	private void setCount(int type, int count) {
		// Any type other than 1 or 3 falls back to the users label.
		String countText = UITools.getLocaleTextResource(R.string.total_count_users);
		if(1 == type) {
			countText = UITools.getLocaleTextResource(R.string.total_count_groups);
		} else if(3 == type) {
			countText = UITools.getLocaleTextResource(R.string.total_count_subscription);
		}
		// The localized label is used as a format string, with the count filled in.
		countView.setText(StringUtil.format(countText, count));
	}

	public void setUserCount(int count) {
		setCount(0, count);
	}

	public void setAccountCount(int count) {
		setCount(3, count);
	}

	public void setGroupCount(int count) {
		setCount(1, count);
	}

	/**
	 * With search text, fromDatas is copied without a footer marker. Without search text,
	 * fromDatas is copied and then followed by a SubscriptionTotalCount holding the number of
	 * non-null entries; for example, three accounts make the list end with a marker of 3.
	 */
	public static void handleAccountCount(List<Object> targetDatas, List<DAccountModel> fromDatas,
										  String searchText) {
		if(!TextUtils.isEmpty(searchText)) {
			if(targetDatas != null && fromDatas != null) {
				targetDatas.addAll(fromDatas);
			}
		} else {
			if (fromDatas != null && !fromDatas.isEmpty()) {
				int count = 0;
				for (int i = 0; i < fromDatas.size(); i++) {
					if (fromDatas.get(i) instanceof DAccountModel) {
						count++;
					}
				}

				targetDatas.addAll(fromDatas);
				if (count > 0) {
					SubscriptionTotalCount subscriptionTotalCount = new SubscriptionTotalCount(count);
					targetDatas.add(subscriptionTotalCount);
				}
			}
		}
	}

	/**
	 * Recounts in place: it removes every TotalCount marker of any subclass and then appends a
	 * fresh subscription marker, so repeated calls do not stack markers. For example, [a1, a2,
	 * Sub(2), a3] becomes [a1, a2, a3, Sub(3)].
	 */
	public static void handleAccountCount(List<Object> targetDatas,
										  String searchText) {
		if(!TextUtils.isEmpty(searchText))
			return;
		if (targetDatas != null && !targetDatas.isEmpty()) {
			int count = 0;
			List<TotalCount> removes = new ArrayList<TotalCount>();
			for (int i = 0; i < targetDatas.size(); i++) {
				if (targetDatas.get(i) instanceof DAccountModel) {
					count++;
				}
				else if(targetDatas.get(i) instanceof TotalCount) {
					removes.add((TotalCount) targetDatas.get(i));
				}
			}
			// TotalCount does not override equals, so removeAll drops exactly the collected marker
			// instances.
			if(!removes.isEmpty())
				targetDatas.removeAll(removes);

			if (count > 0) {
				SubscriptionTotalCount subscriptionTotalCount = new SubscriptionTotalCount(count);
				targetDatas.add(subscriptionTotalCount);
			}
		}
	}

	public static View createAccountItemView(Context context, SubscriptionTotalCount subscriptionTotalCount) {
		TotalCountView totalCountView = new TotalCountView(context);
		totalCountView.setCount(3, subscriptionTotalCount.getCount());
		return totalCountView;
	}

	/**
	 * Unlike the recounting overload above, it leaves existing markers in place, so each call
	 * appends another GroupTotalCount.
	 */
	public static void handleGroupTotalCount(List<Object> targetDatas,
										  String searchText) {
		if(!TextUtils.isEmpty(searchText))
			return;
		if (targetDatas != null && !targetDatas.isEmpty()) {
			int count = 0;
			for (int i = 0; i < targetDatas.size(); i++) {
				if (targetDatas.get(i) instanceof DGroupModel) {
					count++;
				}
			}
			if (count > 0) {
				GroupTotalCount groupTotalCount = new GroupTotalCount(count);
				targetDatas.add(groupTotalCount);
			}
		}
	}

	/**
	 * Fills a view the caller already holds, so a recycled footer view can be reused.
	 */
	public static View handleGroupTotalView(TotalCountView totalCountView, GroupTotalCount groupTotalCount) {
		totalCountView.setCount(1, groupTotalCount.getCount());
		return totalCountView;
	}

	public static View handleGroupTotalView(Context context, GroupTotalCount groupTotalCount) {
		TotalCountView totalCountView = new TotalCountView(context);
		totalCountView.setCount(1, groupTotalCount.getCount());
		return totalCountView;
	}

	/**
	 * Counts organizations and group-search holder or state entries, appends a GroupTotalCount
	 * when there is at least one, and returns the same list instance.
	 */
	public static List<Object>  handleGroupCount(List<Object> datas, String searchText)  {
		if(datas != null && !datas.isEmpty()) {
			GroupTotalCount groupTotalCount = new GroupTotalCount(0);
			for (int i = 0; i < datas.size(); i++) {
				if (datas.get(i) instanceof DOrganizationModel
						|| datas.get(i) instanceof DGroupSearchViewHolder
						|| datas.get(i) instanceof DGroupSearchViewHolder.State) {
					groupTotalCount.increment();
				}
			}
			if (groupTotalCount.getCount() > 0) {
				datas.add(groupTotalCount);
			}
		}
		return datas;
	}
	/**
	 * Adds the number of distinct user ids from other enterprises in the list to the cached root
	 * total. For example, a cached total of 120 and outside users x, y, x give 122. When the login
	 * has no enterprise code, every user with an id is counted. The result is -1 whenever the root
	 * total is not cached.
	 */
	public static int getContactMainUserCount(List<Object> datas) {
		int allUserCount = TotalCountView.getUserCount(null, TotalCountView.ROOT_ORG_ID);
		if(datas != null && !datas.isEmpty()) {
			List<String> friendIds = new ArrayList<>();
			String eCode = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getECode();
			for (Object o : datas) {
				if (o instanceof DUserModel) {
					DUserModel userModel = (DUserModel) o;
					// only users outside the own enterprise are counted on top
					boolean isAdd = false;
					if(TextUtils.isEmpty(eCode)) {
						isAdd = true;
					} else if( !eCode.equals(userModel.getECode())) {
						isAdd = true;
					}
					if(isAdd) {
						if(!TextUtils.isEmpty(userModel.getUserId()) && !friendIds.contains(userModel.getUserId())) {
							friendIds.add(userModel.getUserId());
						}
					}
				}
			}
			if(allUserCount == -1) {
				return -1;
			}
			return allUserCount + friendIds.size();
		}
		return allUserCount;
	}

	private static Observable<DataResult<JsonArray>> requestAllUserObservable(String eCode) {
		return ContactService.Instance.enterpriseInfo(eCode, true);
	}

	public static void requestAllUserCountAsync(final String eCode) {
		// A missing time reads as -1, which makes the age huge, so a stored count without a stored
		// time is always refetched.
		if(getUserCount(eCode, TotalCountView.ROOT_ORG_ID) != -1 && ((System.currentTimeMillis() - getRequestUserCountTime(eCode,
				TotalCountView.ROOT_ORG_ID)) <= 1000 * 60 * 60)) {
			return;
		}
		// The request runs on the io scheduler; errors are printed and passed to the error action
		// instead of reaching the caller.
		Observable.create(new ObservableOnSubscribe<Boolean>() {
			@Override
			public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
				try {
					requestAllUserCount(eCode);
					e.onComplete();
				} catch (Throwable throwable) {
					throwable.printStackTrace();
					e.onError(throwable);
				}
			}
		}).subscribeOn(Schedulers.io()).subscribe(new EmptyNextAction(), new EmptyThrowableAction());
	}

	public static void requestAllUserCountSync(final String eCode) {
		// Uses a five-minute freshness window instead of one hour and subscribes on the caller's
		// thread without switching schedulers.
		if(getUserCount(eCode, TotalCountView.ROOT_ORG_ID) != -1 && ((System.currentTimeMillis() - getRequestUserCountTime(eCode,
				TotalCountView.ROOT_ORG_ID)) <= 1000 * 60 * 5)) {
			return;
		}
		requestAllUserCount(eCode);
	}

	public static void requestAllUserCount(final String eCode) {
		requestAllUserObservable(eCode).subscribe(new DisposableObserver<DataResult<JsonArray>>() {

			@Override
			public void onComplete() {

			}

			@Override
			public void onError(Throwable e) {
				e.printStackTrace();
			}

			@Override
			public void onNext(DataResult<JsonArray> enterpriseResult) {
				try {
					if (enterpriseResult.isS()) {
						// Only the first element of the result array is parsed, as the enterprise
						// model.
						DEnterpriseModel enterpriseModel = new Gson().fromJson(enterpriseResult.getR().get(0), DEnterpriseModel.class);
						int oldCount = TotalCountView.getUserCount(eCode, TotalCountView.ROOT_ORG_ID);
						int newCount = enterpriseModel.getUserCount();
						// a changed total invalidates all cached request times
						if (oldCount != -1 && oldCount != newCount) {
							// Once the times are cleared they read as -1, so every cached
							// organization count counts as stale on its next sync request.
							TotalCountView.clearRequestUserCountTime();
						}
						// The time and the count are saved together, so the freshness checks
						// measure the age of this count.
						TotalCountView.saveRequestUserCountTime(eCode, TotalCountView.ROOT_ORG_ID, System.currentTimeMillis());
						TotalCountView.saveUserCount(eCode, TotalCountView.ROOT_ORG_ID, newCount);
						// Posts the new total as a UserTotalCount event for any listeners on the
						// shared event bus.
						CommonEventBus.getInstance().getEventBus().post(new UserTotalCount(enterpriseModel.getUserCount()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void requestOrgUserCountSync(final String eCode, final String orgId) {
		// An empty organization id returns without a request.
		if(TextUtils.isEmpty(orgId))
			return;
		if(getUserCount(eCode, orgId) != -1 && ((System.currentTimeMillis() - getRequestUserCountTime(eCode,
				orgId)) <= 1000 * 60 * 5)) {
			return;
		}
		// Unlike the root request, this stores the organization count without posting an event.
		ContactService.Instance.getOrgById(orgId, true).subscribe(new DisposableObserver<DataResult<DOrganizationModel>>() {
			@Override
			public void onComplete() {
				LogPrint.debug("");
			}

			@Override
			public void onError(Throwable e) {
				LogPrint.debug("");
			}

			@Override
			public void onNext(DataResult<DOrganizationModel> organizationResult) {
				try {
					if (organizationResult.isS()) {
						DOrganizationModel organizationModel = organizationResult.getR();
						TotalCountView.saveRequestUserCountTime(eCode, orgId, System.currentTimeMillis());
						TotalCountView.saveUserCount(eCode, orgId, organizationModel.getUserCount());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Hides the split line of the row at position when the next item is a TotalCount marker, so no
	 * divider sits directly above a footer; the last row keeps its line. For example, in [u1, u2,
	 * UserTotal], position 1 hides its line and position 0 shows it.
	 */
	public static void handleSplitLineView(View view, List<Object> objects, int position) {
		if(view != null && objects != null && !objects.isEmpty()) {
			View splitLineView = view.findViewById(R.id.split_line_view);
			if(splitLineView == null) {
				return;
			}
			if(position < objects.size() && position + 1 < objects.size()) {
				if(objects.get(position + 1) instanceof TotalCount) {
					splitLineView.setVisibility(View.GONE);
				} else {
					splitLineView.setVisibility(View.VISIBLE);
				}
			}
			else {
				splitLineView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Writes -1, which getRequestUserCountTime cannot tell apart from a missing entry, so the next
	 * freshness check fails.
	 */
	public static void clearRequestUserCountTime(String eCode, String orgId) {
		SharedPreferences sp = BaseApplication.Instance.getSharedPreferences(ModuleApiManager.getAuthApi().getLoginInfo().getLoginId() + SP_NAME_REQUEST_TIME, Context.MODE_PRIVATE);
		sp.edit().putLong(createKey(eCode, orgId), -1L).commit();
	}

	public static void saveRequestUserCountTime(String eCode, String orgId, long requestTime) {
		SharedPreferences sp = BaseApplication.Instance.getSharedPreferences(ModuleApiManager.getAuthApi().getLoginInfo().getLoginId() + SP_NAME_REQUEST_TIME, Context.MODE_PRIVATE);
		sp.edit().putLong(createKey(eCode, orgId), requestTime).commit();
	}


	/**
	 * Clears the fetch time of every cached count for the current login.
	 */
	public static void clearRequestUserCountTime() {
		SharedPreferences sp = BaseApplication.Instance.getSharedPreferences(ModuleApiManager.getAuthApi().getLoginInfo().getLoginId() + SP_NAME_REQUEST_TIME, Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}

	public static long getRequestUserCountTime(String eCode, String orgId) {
		SharedPreferences sp = BaseApplication.Instance.getSharedPreferences(ModuleApiManager.getAuthApi().getLoginInfo().getLoginId() + SP_NAME_REQUEST_TIME, Context.MODE_PRIVATE);
		return sp.getLong(createKey(eCode, orgId), -1);
	}

	/**
	 * Does nothing when no user is logged in, because the file name needs the login id.
	 */
	public static void saveUserCount(String eCode, String orgId, int count) {
		if(!ModuleApiManager.getAuthApi().isLogin()) {
			return;
		}
		SharedPreferences sp = BaseApplication.Instance.getSharedPreferences(ModuleApiManager.getAuthApi().getLoginInfo().getLoginId() + SP_NAME, Context.MODE_PRIVATE);
		sp.edit().putInt(createKey(eCode, orgId), count).commit();
	}

	/**
	 * Returns -1 when no user is logged in or no count is stored for this key.
	 */
	public static int getUserCount(String eCode, String orgId) {
		if(!ModuleApiManager.getAuthApi().isLogin()) {
			return -1;
		}
		SharedPreferences sp = BaseApplication.Instance.getSharedPreferences(ModuleApiManager.getAuthApi().getLoginInfo().getLoginId() + SP_NAME, Context.MODE_PRIVATE);
		return sp.getInt(createKey(eCode, orgId), -1);
	}

	// the root organization key is qualified by the enterprise code
	protected static String createKey(String eCode, String orgId) {
		// For example, createKey("E1", "") gives "E1_root_org_id", while createKey("E1", "o7")
		// gives "o7" and ignores the enterprise code.
		if(TextUtils.isEmpty(orgId)) {
			orgId = ROOT_ORG_ID;
		}
		String key = orgId;
		if(ROOT_ORG_ID.equals(orgId)) {
			if(TextUtils.isEmpty(eCode)) {
				// An empty enterprise code for the root falls back to the logged-in user's
				// enterprise code.
				eCode = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getECode();
			}
			key = eCode + "_" + orgId;
		}
		return key;
	}
}
