/*
 * Lets the user browse an organization tree and pick users or organizations for a contact
 * selector. Each level is a ContactSelectorOrganListFragment stacked in the child fragment
 * manager's back stack under a tag built from its model, mirrored by a ContactTreeIndicator
 * breadcrumb. Typing in the search bar lays a ContactSelectorSearchOrganFragment over the stack,
 * and clearing the text removes it again. setOrgModel and setRootOrgModel must run before
 * onCreate, because initRootOrgan reads eCode and both models there. Row views for the list and
 * the search results come from the same two builders, so selection rules stay the same in both.
 */
package com.quaviro.contact.selector;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.CheckedTextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.authentication.PermissionInfo;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.empty.listener.EmptyAnimationListener;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.RegionEnterprisesModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ContactTreeIndicator;
import com.quaviro.sled.view.OrganizationSelectorListItemView;
import com.quaviro.sled.view.SearchBarView;
import com.quaviro.sled.view.UserSelectorListItemView;

import java.util.ArrayList;
import java.util.List;

public class ContactSelectorOrganTreeFragment extends ContactSelectorBaseContentFragment {
	
	/**
	 * Enterprise code passed to every child list and search fragment and used to pick the default
	 * root's display name.
	 */
	protected String eCode;
	/**
	 * Top of the tree; the indicator compares against this exact instance (!=) to decide whether
	 * the root is showing.
	 */
	protected DOrganizationModel rootOrganizationModel;
	/**
	 * Level currently on top of the stack, updated by pushOrg, by indicator back navigation and by
	 * pushOrgRecursive.
	 */
	protected DOrganizationModel currentOrganizationModel;
	protected SearchBarView searchBarView;
	protected ContactTreeIndicator treeIndicator;
	protected View organizationFrameLayout;
	protected ContactSelectorSearchOrganFragment searchFragment;
	protected View mSplitLineView;
	
	public ContactSelectorOrganTreeFragment() {
	}
	
	public void setOrgModel(String eCode, DOrganizationModel model) {
		this.eCode = eCode;
		this.currentOrganizationModel = model;
	}
	public void setRootOrgModel(DOrganizationModel model) {
		this.rootOrganizationModel = model;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initRootOrgan();
	}
	
	/**
	 * A root already given through setRootOrgModel is kept as is. Otherwise a default root with a
	 * localized name is built. That name is replaced by the user's own enterprise short name or by
	 * the matching region enterprise's short name. An intent extra "rootModel", or failing that
	 * "model", then replaces the built root outright. Last, a user not allowed to see other
	 * organizations is confined to currentOrganizationModel when one was set.
	 */
	protected void initRootOrgan(){
		if (rootOrganizationModel != null) {
			return;
		}
		rootOrganizationModel = new DOrganizationModel();
		rootOrganizationModel.setName(UITools.getLocaleTextResource(R.string._contact_tab_organization_text));
		if(LoginInfo.isSameCompany(eCode)) {
			DUserModel self = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
			if(!TextUtils.isEmpty(self.getEShortName())) {
				rootOrganizationModel.setName(self.getEShortName());
			}
		}else{
			//从区域列表中取企业
			RegionEnterprisesModel regionEnterprisesModel = RegionEnterprisesModel.getEnterpriseByECode(eCode);
			if (regionEnterprisesModel != null && !TextUtils.isEmpty(regionEnterprisesModel.getShortName())) {
				rootOrganizationModel.setName(regionEnterprisesModel.getShortName());
			}
		}

		Intent intent = getActivity().getIntent();
		if(getActivity().getIntent().hasExtra("rootModel")) {
			DOrganizationModel model = (DOrganizationModel) intent.getSerializableExtra("rootModel");
			rootOrganizationModel = model;
		}
		else if(getActivity().getIntent().hasExtra("model")) {
			DOrganizationModel model = (DOrganizationModel) intent.getSerializableExtra("model");
			rootOrganizationModel = model;
		}
		PermissionInfo permissionInfo = ModuleApiManager.getAuthApi().getLoginInfo().getPermissionInfo();
		if(permissionInfo != null && !permissionInfo.isCanSeeOtherOrg()) {

			// Only a non-null current model is used, so a restricted user with no current model
			// keeps the root chosen above.
			if(currentOrganizationModel != null) {
				rootOrganizationModel = currentOrganizationModel;

			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		hideCloseView();
	}
	
	@Override
	protected View onCreateView2(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return	inflater.inflate(R.layout.contact_selector_organ_tree_fragment, null);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A null current model makes pushOrgRecursive show the root level.
		pushOrgRecursive(currentOrganizationModel);
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		
		searchBarView = (SearchBarView) findViewById(R.id.search_bar_view);
		treeIndicator = (ContactTreeIndicator) findViewById(R.id.tree_indicator);
		mSplitLineView = findViewById(R.id.cti_split_line_view);
		organizationFrameLayout = findViewById(R.id.organization_framelayout);

		searchBarView.setHint(getString2(R.string.search_for_department_contact));
	}
	
	@Override
	protected void initListeners() {
		super.initListeners();
		
		treeIndicator.setOnBackListener(new ContactTreeIndicator.OnBackListener() {
			
			@Override
			public void backto(Object tag) {
				// Pops back to the level whose crumb was tapped. popBackStack with flag 0 keeps
				// that named entry on top rather than removing it too. The surviving list fragment
				// is then re-initialized so it shows fresh data.
				DOrganizationModel model = (DOrganizationModel) tag;
				currentOrganizationModel = model;
				myShowCloseView();
				String fragmentTag = getFragmentTagByModel(model);
				FragmentManager fm = getChildFragmentManager();
				fm.popBackStack(fragmentTag, 0);
				Fragment backToFragment = fm.findFragmentByTag(fragmentTag);
				if(backToFragment instanceof ContactSelectorOrganListFragment) {
					ContactSelectorOrganListFragment orgListF = (ContactSelectorOrganListFragment) backToFragment;
					orgListF.init();
				}
				if(model == null) {
					hideCloseView();
				}
			}
		});
		treeIndicator.setOnTagChangedListener(new ContactTreeIndicator.OnTagChangedListener() {

			@Override
			public void changed(Object tag) {
				// Uses reference identity, so an equal but distinct root object counts as a
				// non-root level.
				if (tag != rootOrganizationModel) {
					myShowCloseView();
					treeIndicator.setVisibility(View.VISIBLE);
					mSplitLineView.setVisibility(View.VISIBLE);
					// An empty Animation subclass draws nothing; it only serves to time the frame
					// layout. When returning to the root, the listener hides the breadcrumb and
					// split line once it ends. No duration is set in that branch, so that happens
					// right away.
					Animation animation = new Animation() {
					};
					animation.setDuration(300);
					organizationFrameLayout.startAnimation(animation);
				} else {
					myShowCloseView();
					Animation animation = new Animation() {};
					animation.setAnimationListener(new EmptyAnimationListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
							treeIndicator.setVisibility(View.GONE);
							mSplitLineView.setVisibility(View.GONE);
						}
					});
					organizationFrameLayout.startAnimation(animation);
				}
			}
		});

		searchBarView.addTextChangedListener(new TextWatcher() {
			

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				FragmentManager fm = getChildFragmentManager();
				// The search fragment is created lazily on the first text change and then reused.
				if(searchFragment == null)
					initSearchFragment();
				String key = s.toString();
				// Empty text removes the search overlay. The breadcrumb comes back only if some
				// level is current, matching what pushOrg left on screen.
				if (TextUtils.isEmpty(key)) {
					if(searchFragment.isAdded()) {
						FragmentTransaction ft = fm.beginTransaction();
						ft.remove(searchFragment);
						ft.commitAllowingStateLoss();
					}
					if(currentOrganizationModel == null){
						treeIndicator.setVisibility(View.GONE);
						mSplitLineView.setVisibility(View.GONE);
					}
					else{
						treeIndicator.setVisibility(View.VISIBLE);
						mSplitLineView.setVisibility(View.VISIBLE);
					}
				}else {
					// Added only once; later keystrokes just reload data in the fragment already
					// shown.
					if(!searchFragment.isAdded()){
						FragmentTransaction ft = getChildFragmentManager().beginTransaction();
						ft.setCustomAnimations(0, 0, 0, 0);
						ft.add(R.id.organization_framelayout, searchFragment);
						ft.commitAllowingStateLoss();
					}
					treeIndicator.setVisibility(View.GONE);
					mSplitLineView.setVisibility(View.GONE);
					searchFragment.loadData(searchBarView.getText().toString());
				}
			}
		});
	}
	
	@Override
	void notifyDataSetChanged() {
		
	}
	
	/**
	 * Returns true when it consumed the back press. A non-empty search is cleared first; setting
	 * "" triggers afterTextChanged, which removes the overlay. Otherwise the breadcrumb moves up
	 * one level unless the root is on top. false lets the caller handle back itself.
	 */
	public boolean back(){
		if(!TextUtils.isEmpty(searchBarView.getText())){
			searchBarView.setText("");
			return true;
		}
		else if(treeIndicator.getCurrentTag() != rootOrganizationModel) {
			treeIndicator.back();
			return true;
		}
		return false;
	}

	protected void pushOrgRecursive(DOrganizationModel org){
		if(org == null){
			pushOrg();
			return ;
		}
		// A user limited to their own organization gets that level pushed directly, with no root
		// above it.
		PermissionInfo permissionInfo = ModuleApiManager.getAuthApi().getLoginInfo().getPermissionInfo();
		if(permissionInfo != null && !permissionInfo.isCanSeeOtherOrg()) {
			pushOrg(org);
			return;
		}
		currentOrganizationModel = org;
		DOrganizationModel currentModel = currentOrganizationModel;
		List<DOrganizationModel> parentList = new ArrayList<DOrganizationModel>();
		// An empty breadcrumb means nothing is stacked yet, so the root level is pushed and
		// initialized. Otherwise the breadcrumb is walked back to the root. Each entry of
		// parentList is then pushed, and only the last is initialized.
		if(treeIndicator.size() == 0){
			pushOrg(null, parentList.size() == 0);
		}
		else{
			treeIndicator.back(rootOrganizationModel);
		}
		int len = parentList.size();
		for (int i = 0 ; i < len; i++){
			DOrganizationModel m = parentList.get(i);
			pushOrg(m, (i == len -1));
		}
	}
	
	protected void pushOrg(){
		pushOrg(null);
	}
	
	protected void pushOrg(DOrganizationModel model){
		pushOrg(model, true);
	}
	
	/**
	 * A null model means the root. If there is no root either, an unanimated list with a null org
	 * id lists the top level for eCode. A real model slides in and shows the close control. The
	 * tag and back-stack name are the same string, which lets the indicator's backto pop to this
	 * exact entry.
	 */
	protected void pushOrg(DOrganizationModel model, boolean init){
		if(model == null)
			model = rootOrganizationModel;
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ContactSelectorOrganListFragment fragment;
		if(model == null) {
			ft.setCustomAnimations (0, 0, 0, 0);
			fragment = new ContactSelectorOrganListFragment();
			fragment.setOrgId(eCode, null);
			fragment.setHasSelfEnterprise(hasSelfEnterprise());
			hideCloseView();
		}
		else {
			ft.setCustomAnimations (R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
					R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);

			fragment = new ContactSelectorOrganListFragment();
			fragment.setOrgId(eCode, model.getOrgId());
			myShowCloseView();
		}
		fragment.setContactSelectorFragment(contactSelectorFragment);
		ft.add(R.id.organization_framelayout, fragment, getFragmentTagByModel(model));
		ft.addToBackStack(getFragmentTagByModel(model));
		// The commit is scheduled, not run immediately, so the listener and init calls below reach
		// the fragment before the transaction executes.
		ft.commitAllowingStateLoss();
		ft.setCustomAnimations (0, 0, 0, 0);
		currentOrganizationModel = model;
		treeIndicator.add(model.getName(), model);
		
		fragment.setOnListener(new ContactSelectorOrganListFragment.OnListener() {
			
			@Override
			public View onCreateUserItemView(DUserModel userModel, View convertView) {
				return createUserItemView(userModel, convertView);
			}
			
			@Override
			public View onCreateOrgItemView(DOrganizationModel model,
					View convertView) {
				return createOrgItemView(model, convertView);
			}
		});
		// pushOrgRecursive passes false for intermediate levels so only the visible level loads
		// its data.
		if(init)
			fragment.init();
	}

	/**
	 * isRootOrg is true when both models are null or their org ids match, e.g. root id "A" and
	 * current id "A". The close control's click unwinds everything back to the root.
	 */
	private void myShowCloseView() {
		boolean isRootOrg = false;
		if(rootOrganizationModel == null && currentOrganizationModel == null){
			isRootOrg = true;
		}
		else if(rootOrganizationModel !=null && currentOrganizationModel != null
				&& rootOrganizationModel.getOrgId() != null
				&& rootOrganizationModel.getOrgId().equals(currentOrganizationModel.getOrgId())){
			isRootOrg = true;
		}
		showCloseView(isRootOrg, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//关闭子组织列表，回到根组织
				treeIndicator.back(rootOrganizationModel);
				popBackStackContentFragment();
				hideCloseView();
			}
		});
	}

	/**
	 * model must be non-null. Two models with equal hashCode values share a tag, so popBackStack
	 * and findFragmentByTag resolve to the same entry.
	 */
	protected String getFragmentTagByModel(DOrganizationModel model){
		return Integer.toString(model.hashCode());
	}
	
	protected View createUserItemView(DUserModel userModel, final View convertView){

		View listItemView = UserSelectorListItemView.getView(getActivity(), convertView, userModel, UserSelectorListItemView.POST_DESCRIPTION);
		final CheckedTextView checkedView = (CheckedTextView) listItemView.findViewById(R.id.checked_view);
		
		// chooseBefore returning true cancels the tap; otherwise the check mark and the model's
		// flag are toggled together before choose is called.
		listItemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SelectorModel selectorModel = new SelectorModel(userModel);
				if(chooseBefore(selectorModel))
					return;
				boolean isChecked = !checkedView.isChecked();
				checkedView.setChecked(isChecked);
				userModel.setChecked(isChecked);
				choose(selectorModel);
			}
		});
		
		// A selected listener that returns true takes over binding, and the multi-select styling
		// below is skipped.
		if(getSelectedListener() != null && getSelectedListener().onBindViewHolder(new SelectorModel(userModel), listItemView)) {
			return listItemView;
		}
		if(isMulitSelectMode()){
			checkedView.setVisibility(View.VISIBLE);
			
			boolean isCanChoose = isUserCanChoose(userModel, getUserFixSelectedList(), checkVisible(), onlyChatEnable());
			// The original background is cached once in a one-element array under the view's tag.
			// A recycled row first gets it back before possibly getting the can-not-select
			// drawable, so that drawable doesn't stick to reused rows.
			if (checkedView.getTag(R.id.checked_view) == null) {
				checkedView.setTag(R.id.checked_view, new Drawable[]{checkedView.getBackground()});
			}
			checkedView.setBackgroundDrawable(((Drawable[]) checkedView.getTag(R.id.checked_view))[0]);
			if(!isCanChoose){
				if(getUserFixSelectedList()!= null 
						&& getUserFixSelectedList().contains(userModel.getUserId())){
					checkedView.setChecked(true);
				}
				else {
					checkedView.setBackgroundDrawable(checkedView.getResources().getDrawable(R.drawable.ic_selected_can_not_select_green));
				}
			}
			
			checkedView.setEnabled(true);
			// Order of precedence: already in the result means checked; otherwise an unchoosable
			// user is shown checked and disabled; everyone else is unchecked.
			if(getResult().contains(new SelectorModel(userModel))){
				checkedView.setChecked(true);
			}
			else if(!isCanChoose){
				checkedView.setChecked(true);
				checkedView.setEnabled(false);
			}
			else
				checkedView.setChecked(false);
			
		}
		// The whole row follows the checkbox, so a disabled user row also ignores taps.
		listItemView.setEnabled(checkedView.isEnabled());
		return listItemView;
	}
	
	protected OrganizationSelectorListItemView createOrgItemView(final DOrganizationModel model, View convertView){
		final OrganizationSelectorListItemView organizationSelectorListItemView = (OrganizationSelectorListItemView) OrganizationSelectorListItemView.getView(this.getActivity(), convertView, model);
		final CheckedTextView checkedView = organizationSelectorListItemView.checkedView;
		// Bit 4 of the data type enables picking organizations; the checkbox stays hidden in
		// chat-only mode.
		if((getDataType() & 4) > 0 && !onlyChatEnable()){
			checkedView.setVisibility(View.VISIBLE);
			checkedView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A checked but disabled box marks a fixed selection and ignores taps.
					if(checkedView != null && checkedView != null && checkedView.isChecked() && !checkedView.isEnabled())
						return;
					if(isMulitSelectMode()){
						boolean isChecked = !checkedView.isChecked();
						checkedView.setChecked(isChecked);
						model.setChecked(isChecked);
					}
					choose(new SelectorModel(model));
				}
			});
		}
		else {
			checkedView.setVisibility(View.GONE);
			checkedView.setOnClickListener(null);
		}
		if(isMulitSelectMode()){
			if(model != null){
				if(getOrganizationFixSelectedList().contains(model.getOrgId())){
					checkedView.setEnabled(false);
					checkedView.setChecked(true);
				}
				else
					checkedView.setEnabled(true);
			}
		}
		// The ignore list runs after the fixed-selection check, so an org in both ends up disabled
		// and unchecked.
		if(getOrganizationIgnoreList().contains(model.getOrgId())){
			checkedView.setEnabled(false);
			checkedView.setChecked(false);
		}
		
		// An org already chosen in multi-select mode can't be opened, so its arrow hides and the
		// row loses its click handler.
		if(isMulitSelectMode() && isChoosed(new SelectorModel(model))){
			organizationSelectorListItemView.arrowView.setVisibility(View.INVISIBLE);
			organizationSelectorListItemView.setOnClickListener(null);
		}
		else{
			organizationSelectorListItemView.arrowView.setVisibility(View.VISIBLE);
			organizationSelectorListItemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!checkedView.isEnabled())
						return;
					// With dataType 4 (organizations only, bit 1 clear), tapping a leaf org
					// selects it like tapping its checkbox. With dataType 5, or an org that has
					// children, the tap opens the next level instead.
					if((getDataType() & 4) > 0 && (getDataType() & 1) == 0
							&& model.getChildOrgCount() == 0){
						checkedView.performClick();
					}
					else {
						pushOrg(model);
					}
				}
			});
		}

		//只显示自己的企业且组织没有下级组织时不显示箭头
		if(hasSelfEnterprise() && model.getChildOrgCount()<=0) {
			organizationSelectorListItemView.arrowView.setVisibility(View.INVISIBLE);
		} else {
			organizationSelectorListItemView.arrowView.setVisibility(View.VISIBLE);
		}
		
		return organizationSelectorListItemView;
	}

	/**
	 * Search result rows are bound through createUserItemView and createOrgItemView, so they
	 * follow the same selection rules as the tree list.
	 */
	protected void initSearchFragment(){
		searchFragment = new ContactSelectorSearchOrganFragment();
		searchFragment.seteCode(eCode);
		searchFragment.setOnContactSelectorSearchOrganFragmentListener(new ContactSelectorSearchOrganFragment.OnContactSelectorSearchOrganFragmentListener() {
			@Override
			public RecyclerView.ViewHolder onCreateUserViewHolder(ViewGroup parent) {
				return new RecyclerView.ViewHolder(new UserSelectorListItemView(getContext())) {
				};
			}

			@Override
			public void onBindUserViewHolder(RecyclerView.ViewHolder holder, DUserModel userModel) {
				createUserItemView(userModel, holder.itemView);
			}

			@Override
			public RecyclerView.ViewHolder onCreateOrganViewHolder(ViewGroup parent) {
				return new RecyclerView.ViewHolder(new OrganizationSelectorListItemView(getContext())) {
				};
			}

			@Override
			public void onBindOrganViewHolder(RecyclerView.ViewHolder holder, DOrganizationModel organModel) {
				final OrganizationSelectorListItemView orgItemView = createOrgItemView(organModel, holder.itemView);
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// Taps are ignored on fixed selections and, in multi-select mode, on orgs
						// already checked.
						if(orgItemView != null && orgItemView.checkedView != null)
							if(orgItemView.checkedView.isChecked() && !orgItemView.checkedView.isEnabled())
								return;
						if(isMulitSelectMode()
								&& orgItemView.checkedView.isChecked()){
							return;
						}
						// Clearing the text removes the overlay. The tapped org then becomes the
						// new root, and with the breadcrumb cleared, pushOrgRecursive pushes it as
						// the first level.
						searchBarView.setText("");
						rootOrganizationModel = organModel;
						treeIndicator.clear();
						pushOrgRecursive(organModel);
					}
				});
			}
		});
		searchFragment.setContactSelectorFragment(contactSelectorFragment);
	}
}
