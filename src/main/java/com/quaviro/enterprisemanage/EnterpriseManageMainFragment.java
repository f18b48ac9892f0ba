/*
 * Runs the enterprise management screen, built around a child organization tree fragment in manage
 * mode that starts from the organization passed in the launching intent. The organization the user
 * has drilled into is kept in currentOrgModel, where null means the root. That value sets the
 * header title, picks which of the invited or close labels shows, and decides the parent handed to
 * the add-organization and add-employee screens. Avatar taps open user or organization edit
 * screens. A refresh event on the bus only marks the tree stale; the reload happens on the next
 * resume or on returning to the root.
 */
package com.quaviro.enterprisemanage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.fragment.ContactOrganizationTreeFragment;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.CommonEventBus;
import com.quaviro.sled.util.InputMethodManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.view.TotalCountView;
import com.google.common.eventbus.Subscribe;
import com.raizlabs.android.dbflow.structure.BaseModel;

public class EnterpriseManageMainFragment extends CMBaseFragment implements View.OnClickListener {

    protected ContactOrganizationTreeFragment mOrganListFragment;
    protected DOrganizationModel rootModel = null;
    /**
     * Selected organization, or null while the tree shows its root; every consumer treats null as
     * the top level.
     */
    protected DOrganizationModel currentOrgModel;

    private TextView mENameView;
    private TextView mHaveBeenInvitedView;
    private TextView mCloseView;
    private String mEName;

    /**
     * Set by a refresh event; makes the next resume reload whatever list is showing.
     */
    private boolean mNeedRefresh = false;
    /**
     * Stays true while the root list is still stale after a reload done at a deeper level.
     */
    private boolean mMainNeedRefresh = false;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before inflation, so the models are already set when initListeners later pushes
        // rootModel into the tree.
        initData();
        // Registered here and unregistered in onDestroy, so refresh events reach this fragment for
        // the whole of its lifetime.
        CommonEventBus.getInstance().registerEventBus(this);
        return inflater.inflate(R.layout.enterprise_manage_main_fragment_layout, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        DUserModel user = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
        mENameView = (TextView) findViewById(R.id.head_bar_title_view);
        mEName = user.getEShortName();
        mENameView.setText(mEName);
        mHaveBeenInvitedView = (TextView) findViewById(R.id.tv_have_been_invited_enterprise_manage);
        mCloseView = (TextView) findViewById(R.id.tv_close_enterprise_manage);

        // The tree must already be hosted in the child fragment manager under this id, and it must
        // be this type, or the cast fails; initListeners relies on this field.
        mOrganListFragment = (ContactOrganizationTreeFragment) getChildFragmentManager().findFragmentById(R.id.root_framelayout);
        mOrganListFragment.setManage(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // INVISIBLE rather than GONE keeps the label's space in the header when it is hidden.
        mHaveBeenInvitedView.setVisibility(ATCompileUtil.ATGlobal.HAS_INVITATION_USER ? View.VISIBLE : View.INVISIBLE);
    }

    protected void initData() {
        // Both fields start as the same reference, so the screen opens at the root; null if the
        // intent has no "model" extra.
        currentOrgModel = rootModel = (DOrganizationModel) getIntent().getSerializableExtra("model");
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Keeps the keyboard hidden and stops it from resizing or panning the layout when it does
        // show.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // Example: after an event both flags are true; the current list reloads, then the main
        // flag stays true only if a sub-organization is showing, so that returning to the root
        // reloads the root too.
        if (mNeedRefresh || (mMainNeedRefresh && currentOrgModel == null)) {
            mNeedRefresh = false;
            mOrganListFragment.refreshCurrentListFragment();
            mMainNeedRefresh = currentOrgModel == null ? false : true;
        }
    }

    public void onDestroy() {
        CommonEventBus.getInstance().getEventBus().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewById(R.id.btn_add_organ_enterprise_manage).setOnClickListener(this);
        findViewById(R.id.btn_add_user_enterprise_manage).setOnClickListener(this);
        mHaveBeenInvitedView.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.tv_have_been_invited_enterprise_manage).setOnClickListener(this);
        findViewById(R.id.tv_close_enterprise_manage).setOnClickListener(this);

        mOrganListFragment.setListener(new ContactOrganizationTreeFragment.Listener() {

            @Override
            public void onOrgChanged(DOrganizationModel model) {
                // Compared by identity, so only the tree's own root instance is mapped to null.
                if (model == mOrganListFragment.getRootOrganizationModel()) {
                    // the root organization counts as no selection
                    model = null;
                }
                InputMethodManager.hideSoftInputFromWindow();
                EnterpriseManageMainFragment.this.currentOrgModel = model;

                if (model == null) {
                    // At the root the invited label returns only if invitations are compiled in;
                    // the close label is hidden and the title goes back to the enterprise short
                    // name.
                    if (ATCompileUtil.ATGlobal.HAS_INVITATION_USER) {
                        mHaveBeenInvitedView.setVisibility(View.VISIBLE);
                    }
                    mCloseView.setVisibility(View.INVISIBLE);
                    mENameView.setText(mEName);

                    // Resets the saved count request time for the root id before reloading, so the
                    // root total is fetched again.
                    if (mMainNeedRefresh) {
                        TotalCountView.saveRequestUserCountTime(null,
                                TotalCountView.ROOT_ORG_ID, -1);
                        mOrganListFragment.refreshCurrentListFragment();
                    }
                } else {
                    // Inside a sub-organization the title shows its name and the close label
                    // offers to leave the screen.
                    mHaveBeenInvitedView.setVisibility(View.INVISIBLE);
                    mCloseView.setVisibility(View.VISIBLE);
                    mENameView.setText(currentOrgModel.getName());
                }
            }

            @Override
            public void refreshHead(DOrganizationModel organizationModel) {

            }
        });
        // Returning true marks the tap as handled; any other model type returns false.
        setOnAvatarClickListener(new Method.Func1<BaseModel, Boolean>() {
            @Override
            public Boolean invoke(BaseModel param) {
                if (param instanceof DUserModel) {
                    Intent intent = NormalFragmentActivity.makeIntent(getBaseActivity(), EnterpriseUserEditFragment.class);
                    intent.putExtra("intent_user_model_flag", (DUserModel) param);
                    intent.putExtra("intent_user_id_flag", ((DUserModel) param).getUserId());
                    startActivity(intent);
                    return true;
                } else if (param instanceof DOrganizationModel) {
                    Intent intent = NormalFragmentActivity.makeIntent(getBaseActivity(), EnterpriseOrganEditFragment.class);
                    intent.putExtra("intent_organ_model_flag", (DOrganizationModel) param);
                    intent.putExtra("intent_organ_id_flag", ((DOrganizationModel) param).getOrgId());
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });
        // Pushed last, once the tree listener and avatar handler are in place.
        mOrganListFragment.pushOrgRecursive(rootModel);
    }

    protected void setOnAvatarClickListener(final Method.Func1<BaseModel, Boolean> onAvatarClickListener) {
        mOrganListFragment.setOnAvatarClickListener(onAvatarClickListener);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_add_organ_enterprise_manage) {
            Intent intentOrgan = NormalFragmentActivity.makeIntent(getBaseActivity(), EnterpriseAddOrganFragment.class);
            intentOrgan.putExtra(INTENT_TITLE_FLAG, getString2(R.string.add_organization));
            // With no selection, no parent extras are sent, so the new organization has no parent
            // given.
            if (currentOrgModel != null) {
                intentOrgan.putExtra("intent_parent_organ_model_flag", currentOrgModel);
                intentOrgan.putExtra("intent_parent_organ_id_flag", currentOrgModel.getOrgId());
            }
            startActivity(intentOrgan);
        } else if (viewId == R.id.btn_add_user_enterprise_manage) {
            Intent intentUser = NormalFragmentActivity.makeIntent(getBaseActivity(), EnterpriseAddUserFragment.class);
            intentUser.putExtra(INTENT_TITLE_FLAG, getString2(R.string.add_employee));
            // Passes the selected organization as the employee's organization; if none is
            // selected, no organization extras are sent.
            if (currentOrgModel != null) {
                intentUser.putExtra("intent_organ_model_flag", currentOrgModel);
                intentUser.putExtra("intent_organ_id_flag", currentOrgModel.getOrgId());
            }

            startActivity(intentUser);
        } else if (viewId == R.id.btn_back) {
            onBackPressed();
        } else if (viewId == R.id.tv_have_been_invited_enterprise_manage) {
            Intent historyIntent = NormalFragmentActivity.makeIntent(getContext(), EnterpriseInviteUserHistoryFragment.class);
            historyIntent.putExtra(INTENT_TITLE_FLAG, getString2(R.string.have_invited_employee));
            getBaseActivity().startActivity(historyIntent);
        } else if (viewId == R.id.tv_close_enterprise_manage) {
            finish();
        }
    }

    @Override
    public boolean onBackPressedIntercept() {
        // The tree consumes the press while it can step up a level; only at its top does the
        // normal back handling run.
        if (mOrganListFragment.back()) {
            return true;
        }
        return super.onBackPressedIntercept();
    }

    @Subscribe
    public void refreshObserver(EnterpriseManageRefresh refresh) {
        // clearData also clears every stored count request time before the tree is flagged for
        // reload.
        if (refresh.clearData) {
            TotalCountView.clearRequestUserCountTime();
        }
        mNeedRefresh = true;
        mMainNeedRefresh = true;
    }

    /**
     * Bus event posted to request a reload; clearData decides whether stored count times are
     * dropped too.
     */
    public static class EnterpriseManageRefresh {
        boolean clearData;

        public EnterpriseManageRefresh(boolean clearData) {
            this.clearData = clearData;
        }
    }
}
