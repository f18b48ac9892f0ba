/*
 * Shows a company's organization tree as a drill-down. Each level is a list fragment stacked in a
 * child container, with a breadcrumb indicator kept in step with it. initRootOrgan picks the root
 * model from the enterprise code, the login and the activity intent. pushOrg then adds one list
 * fragment per level, tagged and named on the back stack by the model's hash, so that the
 * indicator's back callback can pop straight to that level. Typing in the search bar lazily
 * creates a search fragment over the tree, scoped to the current organization, and choosing a
 * search result rebuilds the tree with that organization as the new root.
 */
package com.quaviro.sled.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.authentication.PermissionInfo;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.empty.listener.EmptyAnimationListener;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.RegionEnterprisesModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ContactTreeIndicator;
import com.quaviro.sled.view.OrganizationListItemView;
import com.quaviro.sled.view.SearchBarView;
import com.quaviro.sled.view.UserListItemView;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class ContactOrganizationTreeFragment extends CMBaseFragment {

    /**
     * Enterprise code passed to every list fragment and to the search fragment; it also decides
     * whether the root takes the logged-in company's short name or a region enterprise's short
     * name.
     */
    protected String eCode;
    /**
     * Copied into list fragments when pushOrg creates them and into the search fragment once, when
     * it is first built, so a later setManage does not reach fragments that already exist.
     */
    protected boolean isManage = false;

    /**
     * Organization whose list is on top: set by pushOrg, by breadcrumb back and by a chosen search
     * result. It stays null until the first push, and the search uses it as its scope.
     */
    protected DOrganizationModel currentOrganizationModel;
    protected ContactTreeIndicator treeIndicator;
    /**
     * Compared by reference (==) in pushOrg, back() and both indicator listeners, so only this
     * exact instance counts as the root.
     */
    protected DOrganizationModel rootOrganizationModel;
    protected LayoutInflater inflater;
    protected Listener listener;

    protected SearchBarView searchBarView;
    protected View searchView;
    protected View organizationFrameLayout;
    protected ContactTreeSearchChildOrganFragment searchFragment;
    /**
     * Handed to each list fragment and to the search fragment when they are created, so it must be
     * set before the first push or search to take effect.
     */
    protected Method.Func1<BaseModel, Boolean> onAvatarClickListener;


    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout_ attributes on the XML root element are not
        // applied.
        return inflater.inflate(R.layout.contact_organization_main_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the root model is prepared here; no list fragment appears until a caller invokes
        // pushOrg or pushOrgRecursive.
        initRootOrgan();
    }


    public Method.Func1<BaseModel, Boolean> getOnAvatarClickListener() {
        return onAvatarClickListener;
    }

    public void setOnAvatarClickListener(Method.Func1<BaseModel, Boolean> onAvatarClickListener) {
        this.onAvatarClickListener = onAvatarClickListener;
    }

    public void seteCode(String eCode) {
        // Skips the rebuild when StringUtil treats the old and new codes as equal. Otherwise the
        // root is rebuilt, which reads the activity intent, so an attached activity is required.
        if (StringUtil.isEqualsNoCaseEmptyOrNull(this.eCode, eCode)) return;
        this.eCode = eCode;
        initRootOrgan();
    }

    protected void initRootOrgan() {
        // A new instance on every call, so references to an earlier root stop matching ==, and its
        // fragment tag, which comes from hashCode, may change.
        rootOrganizationModel = new DOrganizationModel();
        rootOrganizationModel.setName(UITools.getLocaleTextResource(R.string._contact_tab_organization_text));

        // Name precedence: the localized default, then a non-empty company short name for the same
        // company, or else a non-empty region enterprise short name.
        if(LoginInfo.isSameCompany(eCode)){
            DUserModel self = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
            if(!TextUtils.isEmpty(self.getEShortName())){
                rootOrganizationModel.setName(self.getEShortName());
            }
        }else{
            RegionEnterprisesModel regionEnterprisesModel = RegionEnterprisesModel.getEnterpriseByECode(eCode);
            if(regionEnterprisesModel != null && !TextUtils.isEmpty(regionEnterprisesModel.getShortName())){
                rootOrganizationModel.setName(regionEnterprisesModel.getShortName());
            }
        }

        Intent intent = getActivity().getIntent();
        // A non-null "rootModel" extra wins over "model"; a null extra keeps the name-only root
        // built above.
        if (getActivity().getIntent().hasExtra("rootModel")) {
            DOrganizationModel model = (DOrganizationModel) intent.getSerializableExtra("rootModel");
            if(model != null)
                rootOrganizationModel = model;
        } else if (getActivity().getIntent().hasExtra("model")) {
            DOrganizationModel model = (DOrganizationModel) intent.getSerializableExtra("model");
            if (model != null)
                rootOrganizationModel = model;
        }
        PermissionInfo permissionInfo = ModuleApiManager.getAuthApi().getLoginInfo().getPermissionInfo();
        // With the permission flag off, the "model" extra replaces the root even when "rootModel"
        // was present. For example, both extras set and isCanSeeOtherOrg false give the "model"
        // value as the root.
        if (permissionInfo != null && !permissionInfo.isCanSeeOtherOrg() && intent.hasExtra("model")) {
            rootOrganizationModel = (DOrganizationModel) intent.getSerializableExtra("model");
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        searchBarView = (SearchBarView) rootView.findViewById(R.id.search_bar_view);
        searchView = rootView.findViewById(R.id.search_ok_view);
        treeIndicator = (ContactTreeIndicator) rootView.findViewById(R.id.tree_indicator);
        organizationFrameLayout = rootView.findViewById(R.id.organization_framelayout);
        searchBarView.setHint(UITools.getLocaleTextResource(R.string.search_for_department_contact));

        // performClick in the text watcher fires this view's listener whatever its visibility.
        searchView.setVisibility(View.GONE);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        searchBarView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                FragmentManager fm = getChildFragmentManager();
                // The search fragment is created on the first text change, never before.
                if (searchFragment == null) {
                    initSearchFragment();
                }
                final String key = s.toString();

                // Clearing the text removes the search overlay and shows the breadcrumb again, but
                // only if some organization has already been pushed.
                if(TextUtils.isEmpty(key)) {
                    if(searchView.isShown()) {
                        changeSearchView(false);
                    }
                    if(searchFragment.isAdded()){
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.remove(searchFragment);
                        // commitAllowingStateLoss lets this run after state is saved without
                        // throwing, though the change may then be lost.
                        ft.commitAllowingStateLoss();
                    }
                    if(currentOrganizationModel == null){
                        treeIndicator.setVisibility(View.GONE);
                    }else{
                        treeIndicator.setVisibility(View.VISIBLE);
                    }
                    return;
                }else{
                    if (!searchView.isShown()) {
                        changeSearchView(true);
                    }
                }
                // A non-empty key goes through the click handler, which re-runs the search with
                // the current text.
                searchView.performClick();
            }
        });

        treeIndicator.setOnBackListener(new ContactTreeIndicator.OnBackListener() {
            // Returns to an organization chosen in the breadcrumb: pops the child back stack down
            // to its fragment, reloads that list and notifies the listener.
            public void backto(Object tag) {
                DOrganizationModel model = (DOrganizationModel) tag;
                currentOrganizationModel = model;
                String fragmentTag = getFragmentTagByModel(model);
                final FragmentManager fm = getChildFragmentManager();
                // Flag 0 pops only the entries above the named one, leaving that level's fragment
                // on top.
                fm.popBackStack(fragmentTag, 0);

                Fragment backToFragment = fm.findFragmentByTag(fragmentTag);
                if(backToFragment instanceof ContactOrganizationListFragment){
                    ContactOrganizationListFragment orgListF = (ContactOrganizationListFragment) backToFragment;
                    orgListF.init();
                }

                if(listener !=null){
                    listener.onOrgChanged(model);

                    // refreshHead fires only when returning to the exact root instance.
                    if(model == rootOrganizationModel){
                        listener.refreshHead(model);
                    }
                }
            }
        });

        treeIndicator.setOnTagChangedListener(new ContactTreeIndicator.OnTagChangedListener() {
            public void changed(Object tag) {

                // Non-root levels show the breadcrumb and play a 300 ms animation on the
                // container. The root branch sets no duration and hides the breadcrumb when its
                // animation ends.
                if (tag != rootOrganizationModel) {
                    treeIndicator.setVisibility(View.VISIBLE);
                    Animation animation = new Animation() {
                    };
                    animation.setDuration(300);
                    organizationFrameLayout.startAnimation(animation);
                } else {
                    Animation animation = new Animation() {
                    };
                    animation.setAnimationListener(new EmptyAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            treeIndicator.setVisibility(View.GONE);
                        }
                    });
                    organizationFrameLayout.startAnimation(animation);
                }
            }
        });

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Added once, with no animation and no back stack entry; back() dismisses the
                // search by clearing the text instead.
                if(!searchFragment.isAdded()){
                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    ft.setCustomAnimations(0, 0, 0, 0);
                    ft.add(R.id.organization_framelayout, searchFragment);
                    ft.commitAllowingStateLoss();
                }
                treeIndicator.setVisibility(View.GONE);
                // The search is scoped to the current organization and reads the live text, so
                // repeated clicks re-run it with the latest key.
                searchFragment.loadData(currentOrganizationModel, searchBarView.getText().toString());
            }
        });
    }

    // Does nothing; the search view is not animated.
    private void changeSearchView(boolean isShow) {
    }

    /**
     * isManage, eCode and the avatar listener are copied now; later changes to them do not reach
     * this fragment.
     */
    protected void initSearchFragment(){
        searchFragment = new ContactTreeSearchChildOrganFragment();
        searchFragment.setOnOrganClick(new Method.Func1<DOrganizationModel, Boolean>() {
            @Override
            public Boolean invoke(DOrganizationModel orgModel) {
                // Clearing the text first goes through the text watcher, which removes the search
                // overlay, before the tree itself is torn down below.
                searchBarView.setText("");
                FragmentManager fragmentManager = getChildFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                List<Fragment> fragments = fragmentManager.getFragments();
                if(fragments != null && !fragments.isEmpty()){
                    for (int i = 0; i < fragments.size(); i++) {
                        // Every child fragment is removed, list levels included, so the tree can
                        // restart from the chosen organization.
                        fragmentTransaction.remove(fragments.get(i));
                    }
                }
                fragmentTransaction.commitAllowingStateLoss();
                treeIndicator.clear();
                rootOrganizationModel = orgModel;
                currentOrganizationModel = orgModel;
                // The chosen organization is now the root, so this pushes a single root level with
                // init true.
                pushOrgRecursive(orgModel);

                if(listener != null)
                    listener.refreshHead(orgModel);
                return true;
            }
        });
        searchFragment.setManage(isManage);
        searchFragment.seteCode(eCode);
        searchFragment.setOnAvatarClickListener(onAvatarClickListener);
    }

    /**
     * Returns true when it consumed the back press: first it clears an active search, then it
     * steps the breadcrumb up one level, and at the root it returns false so the host handles it.
     */
    public boolean back() {
        if(!TextUtils.isEmpty(searchBarView.getText())) {
            searchBarView.setText("");
            treeIndicator.setVisibility(View.VISIBLE);
            return true;
        }
        if (treeIndicator.getCurrentTag() != rootOrganizationModel) {
            treeIndicator.back();
            return true;
        }
        return false;
    }

    /**
     * A null model pushes the current root. Otherwise both branches call pushOrg(null, true)
     * because parentList is empty, so the root is pushed and the loop runs zero times.
     */
    public void pushOrgRecursive(DOrganizationModel model){
        if(model == null) {
            pushOrg();
            return;
        }
        List<DOrganizationModel> parentList = new ArrayList<DOrganizationModel>();

        if(treeIndicator.size() == 0) {
            pushOrg(null, parentList.size() == 0);
        }else{
            pushOrg(null, parentList.size() == 0);
        }


        final int len = parentList.size();
        for(int i = 0; i< len; i++){
            pushOrg(parentList.get(i), (i == len - 1));
        }
    }

    protected void pushOrg() {
        pushOrg(null);
    }

    public void pushOrg(DOrganizationModel model) {
        pushOrg(model, true);
    }

    /**
     * A null model means the root. Each call adds a new list level, records it as current, appends
     * it to the breadcrumb and notifies the listener; init controls whether the new fragment loads
     * at once.
     */
    public void pushOrg(DOrganizationModel model, boolean init) {
        if (model == null)
            model = rootOrganizationModel;
        final FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ContactTreeOrganizationListFragment fragment;
        // A model equal to the root but a different instance takes the sliding branch.
        if (model == rootOrganizationModel) {
            ft.setCustomAnimations(0, 0, 0, 0);
            fragment = new ContactTreeOrganizationListFragment();
            fragment.setOrgId(eCode, model.getOrgId());

        } else {
            ft.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
                    R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
            fragment = new ContactTreeOrganizationListFragment();
            fragment.setOrgId(eCode, model.getOrgId());
        }
        fragment.setManage(isManage());
        fragment.setOrganTreeFragment(this);
        fragment.setOnAvatarClickListener(onAvatarClickListener);
        // add, not replace, keeps the lower levels in the container; popping the back stack by
        // this same tag removes the levels above.
        ft.add(R.id.organization_framelayout, fragment, getFragmentTagByModel(model));
        ft.addToBackStack(getFragmentTagByModel(model));
        ft.commitAllowingStateLoss();
        ft.setCustomAnimations(0, 0, 0, 0);
        currentOrganizationModel = model;
        treeIndicator.add(model.getName(), model);
        if(listener != null)
            listener.onOrgChanged(model);
        if(init)
            fragment.init();
    }

    // Fragment tag and back stack name are derived from the model's identity hash.
    protected String getFragmentTagByModel(DOrganizationModel model){
        // The same string serves as both fragment tag and back stack name; for example, a hash of
        // -42 gives "-42". Two models with equal hashCode would share a tag.
        return Integer.toString(model.hashCode());
    }

    public void refreshCurrentListFragment() {
        DOrganizationModel model = rootOrganizationModel;
        // Uses equals here, unlike the == checks elsewhere, to choose between the root and the
        // breadcrumb's current tag.
        if (!rootOrganizationModel.equals(treeIndicator.getCurrentTag())) {
            model = (DOrganizationModel) treeIndicator.getCurrentTag();
        }
        String fragmentTag = getFragmentTagByModel(model);
        ContactOrganizationListFragment listFragment = (ContactOrganizationListFragment) getChildFragmentManager().findFragmentByTag(fragmentTag);
        listFragment.refresh();
    }

    protected View createUserItemView(DUserModel userModel, View convertView) {
        // convertView is passed through so that UserListItemView can reuse a recycled row.
        return UserListItemView.getView(getActivity(), convertView, userModel);
    }

    protected View createOrgItemView(DOrganizationModel model, View convertView) {
        return OrganizationListItemView.getView(getActivity(), convertView, model);
    }
    /**
     * List level inside the tree: organization clicks push a deeper level onto the owning tree
     * fragment, and avatar clicks go to the shared listener when one is set. setOrganTreeFragment
     * must be called before any click.
     */
    public static class ContactTreeOrganizationListFragment extends ContactOrganizationListFragment {
        protected ContactOrganizationTreeFragment treeFragment;
        protected Method.Func1<BaseModel, Boolean> onAvatarClickListener;

        public void setOrganTreeFragment(ContactOrganizationTreeFragment treeFragment) {
            this.treeFragment = treeFragment;
        }

        public void setOnAvatarClickListener(Method.Func1<BaseModel, Boolean> onAvatarClickListener) {
            this.onAvatarClickListener = onAvatarClickListener;
        }

        @Override
        protected void onOrganClick(DOrganizationModel orgModel) {
            // Pushes with init true, so the new level loads immediately.
            treeFragment.pushOrg(orgModel);
        }

        @Override
        protected boolean onAvatarClickListener(BaseModel model){
            if(onAvatarClickListener != null){
                return onAvatarClickListener.invoke(model);
            }
            // Without a listener, the base class's avatar handling applies.
            return super.onAvatarClickListener(model);
        }
    }

    /**
     * Search results fragment with the same avatar-click delegation as the list levels.
     */
    public static class ContactTreeSearchChildOrganFragment extends ContactSearchChildOrganFragment {

        protected Method.Func1<BaseModel, Boolean> onAvatarClickListener;
        public void setOnAvatarClickListener(Method.Func1<BaseModel, Boolean> onAvatarClickListener) {
            this.onAvatarClickListener = onAvatarClickListener;
        }
        @Override
        protected boolean onAvatarClickListener(BaseModel model){
            if(onAvatarClickListener != null){
                return onAvatarClickListener.invoke(model);
            }
            return super.onAvatarClickListener(model);
        }
    }

    public DOrganizationModel getRootOrganizationModel() {
        return rootOrganizationModel;
    }

    public boolean isManage() {
        return isManage;
    }

    /**
     * Affects only fragments created after this call.
     */
    public void setManage(boolean manage) {
        isManage = manage;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks from the tree to its host about navigation between levels.
     */
    public static interface Listener {

        /**
         * Fired on every pushOrg and every breadcrumb back, with the organization now on top.
         */
        void onOrgChanged(DOrganizationModel currentModel);

        /***
         * Called when the root organization is replaced from a search result
         * or when navigation returns to the root organization.
         * @param rootModel
         */
        void refreshHead(DOrganizationModel rootModel);
    }
}
