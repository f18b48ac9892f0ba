/*
 * Hosts the contact selector screen. makeIntent parks the caller's listener in the static
 * LISTENERS map under a random key and puts the parameters, key and mode into the intent; onCreate
 * reads them back and seeds the result with what the caller marked as selected. The view stacks a
 * close label, a content frame and a confirm button: the first page is added in onViewCreated, and
 * later pages are pushed onto the child back stack. Pages call isChoosed, chooseBefore and choose,
 * which read and change the shared result list, and confirm packs that list for a multiple
 * listener. The listener entry is dropped in onDestroy once the activity is finishing.
 */
package com.quaviro.contact.selector;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.IContactApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The contact selector: hosts the content pages (recent chats, organization tree, groups,
 * accounts, search) and keeps what has been picked. With one pick the single listener hears the
 * choice at once; with several, the confirm button hands the picks to the multiple listener. A
 * listener returning true closes the selector.
 */
public class ContactSelectorFragment extends CMBaseFragment {
    /** Listeners stay in the process while their selector is open; the intent carries the key. */
    protected static final Map<String, IContactApi.OnSelectedListener> LISTENERS = new HashMap<>();

    /**
     * Comes from the intent, or is a default instance when the intent carries none.
     */
    protected IContactApi.SelectorParamContext paramContext;
    /**
     * Looked up by listenerKey. It is null when LISTENERS holds no entry for the key, as in a new
     * process whose static map starts empty, and then no pick reaches a listener.
     */
    protected IContactApi.OnSelectedListener selectedListener;
    protected String listenerKey;
    protected boolean mulitSelectMode;
    /**
     * Shared with every page through getResult and kept in pick order. addSelected and choose
     * check contains before adding, but the user lists seeded in onCreate are added as given.
     */
    protected final ArrayList<SelectorModel> result = new ArrayList<>();
    /**
     * Id of the content frame, which the child fragment manager uses to add and replace pages.
     */
    protected int contentId;
    protected Button confirmButton;
    protected TextView closeView;

    /**
     * Starting the selector through this method is what registers the listener. Each call adds a
     * new map entry, and the entry is removed only in onDestroy when the activity finishes.
     */
    public static Intent makeIntent(Context context, IContactApi.SelectorParamContext paramContext,
                                    IContactApi.OnSelectedListener listener, boolean mulitSelectMode) {
        Intent intent = NormalFragmentActivity.makeIntent(context, ContactSelectorFragment.class);
        String key = UUID.randomUUID().toString();
        LISTENERS.put(key, listener);
        intent.putExtra("paramContext", paramContext);
        intent.putExtra("listenerKey", key);
        intent.putExtra("mulitSelectMode", mulitSelectMode);
        intent.putExtra(INTENT_TITLE_FLAG, paramContext.getTitle());
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        paramContext = (IContactApi.SelectorParamContext) intent.getSerializableExtra("paramContext");
        if (paramContext == null)
            paramContext = new IContactApi.SelectorParamContext();
        listenerKey = intent.getStringExtra("listenerKey");
        selectedListener = LISTENERS.get(listenerKey);
        mulitSelectMode = intent.getBooleanExtra("mulitSelectMode", false);
        // What the caller marked as selected starts in the result.
        if (paramContext.getUserSelectedList() != null)
            result.addAll(paramContext.getUserSelectedList());
        // User models are wrapped and added without checking for duplicates of the ids added just
        // above.
        if (paramContext.getUserModelSelectedList() != null) {
            for (DUserModel user : paramContext.getUserModelSelectedList()) {
                result.add(new SelectorModel(user));
            }
        }
        // Groups, organizations and accounts arrive as ids and are resolved to local models.
        addSelected(paramContext.getGroupSelectedList(), DChatConversationModel.TALK_WITH_TYPE_GROUP);
        addSelected(paramContext.getOrganizationSelectedList(), DChatConversationModel.TALK_WITH_TYPE_ORG);
        addSelected(paramContext.getAccountSelectedList(), DChatConversationModel.TALK_WITH_TYPE_ACCOUNT);
    }

    private void addSelected(List<String> ids, int talkWithType) {
        if (ids == null)
            return;
        for (String id : ids) {
            // Any kind other than group or organization is looked up as an account.
            Object raw = talkWithType == DChatConversationModel.TALK_WITH_TYPE_GROUP ? DGroupModel.getById(id) : talkWithType == DChatConversationModel.TALK_WITH_TYPE_ORG ? DOrganizationModel.getById(id) : DAccountModel.getById(id);
            // An id with no local record still becomes a pick, built from the id and the kind
            // alone.
            SelectorModel model = raw != null ? new SelectorModel(raw) : new SelectorModel(id, id, talkWithType);
            // Skips ids already in the result by SelectorModel equality, so a group listed twice
            // is added once.
            if (!result.contains(model))
                result.add(model);
        }
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // Builds the layout in code: the close label on top, the content frame taking the
        // remaining height through weight 1, and the confirm button at the bottom.
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        closeView = new TextView(context);
        closeView.setText("\u00D7");
        closeView.setTextSize(20);
        closeView.setPadding(30, 10, 30, 10);
        // Stays hidden until a page calls showCloseView with isRoot false.
        closeView.setVisibility(View.GONE);
        root.addView(closeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout content = new FrameLayout(context);
        // The generated id lets the frame host child fragments without an id from the layout
        // resources.
        contentId = View.generateViewId();
        content.setId(contentId);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        confirmButton = new Button(context);
        // Only multi mode shows the confirm button; single picks finish through choose.
        confirmButton.setVisibility(mulitSelectMode ? View.VISIBLE : View.GONE);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        root.addView(confirmButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Sets the first label, which already counts the picks seeded in onCreate.
        updateConfirmButton();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the fragment is recreated, the child fragment manager restores the page that was in
        // the frame, so adding another would stack two pages.
        if (getChildFragmentManager().findFragmentById(contentId) != null)
            return;
        ContactSelectorBaseContentFragment first;
        // The recent-chat page comes first when the parameters ask for it; otherwise the page for
        // the data type is used.
        if (paramContext.hasLatelyChatConversation())
            first = new ContactSelectorChatConversationFragment();
        else
            first = createContentFragment(paramContext.getDataType());
        first.setContactSelectorFragment(this);
        // commitAllowingStateLoss lets the add go through even after state was saved, at the risk
        // of losing it on restore.
        getChildFragmentManager().beginTransaction().add(contentId, first).commitAllowingStateLoss();
    }

    /**
     * The page for one kind of data: groups (2), organizations (4, or any kind with a department
     * to start at), accounts (8), else all.
     */
    protected ContactSelectorBaseContentFragment createContentFragment(int dataType) {
        // Only the exact values 2, 4 and 8 pick a single page, and a jump id outranks 8 but not 2.
        // For example, data type 6 with no jump id gives the main page.
        if (dataType == 2)
            return createSelectorGroupFragment();
        if (dataType == 4 || paramContext.getJumpToOrgId() != null)
            return createSelectorOrganTreeFragment(null, paramContext.getJumpToOrgId() == null ? null : DOrganizationModel.getById(paramContext.getJumpToOrgId()));
        if (dataType == 8)
            return createSelectorAccountFragment();
        return new ContactSelectorMainContentFragment();
    }

    public ContactSelectorBaseContentFragment createSelectorGroupFragment() {
        return ContactSelectorMainContentFragment.create(ContactSelectorMainContentFragment.SHOW_GROUPS);
    }

    public ContactSelectorBaseContentFragment createSelectorAccountFragment() {
        return ContactSelectorMainContentFragment.create(ContactSelectorMainContentFragment.SHOW_ACCOUNTS);
    }

    /** The organization tree of the enterprise (the user's own when null), opened at org. */
    public ContactSelectorBaseContentFragment createSelectorOrganTreeFragment(String eCode, DOrganizationModel org) {
        ContactSelectorOrganTreeFragment fragment = new ContactSelectorOrganTreeFragment();
        if (eCode == null) {
            // Falls back to the logged-in user's enterprise; with no user, eCode stays null.
            DUserModel self = com.quaviro.sled.module.ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
            eCode = self == null ? null : self.getECode();
        }
        fragment.setOrgModel(eCode, org);
        return fragment;
    }

    public void pushContentFragment(ContactSelectorBaseContentFragment fragment) {
        fragment.setContactSelectorFragment(this);
        // replace together with addToBackStack lets back and popBackStackContentFragment return to
        // the previous page.
        getChildFragmentManager().beginTransaction().replace(contentId, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    public void popBackStackContentFragment() {
        getChildFragmentManager().popBackStack();
    }

    @Override
    public boolean onBackPressedIntercept() {
        FragmentManager fm = getChildFragmentManager();
        // Back first pops the pages pushed onto the child stack. Only on the first page does it
        // fall through to the default handling.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return true;
        }
        return super.onBackPressedIntercept();
    }

    public void showCloseView(boolean isRoot, View.OnClickListener listener) {
        // Root pages hide the label. The click listener is set either way and replaces any earlier
        // one.
        closeView.setVisibility(isRoot ? View.GONE : View.VISIBLE);
        closeView.setOnClickListener(listener);
    }

    public void hideCloseView() {
        if (closeView != null)
            closeView.setVisibility(View.GONE);
    }

    public IContactApi.SelectorParamContext getParamContext() {
        return paramContext;
    }

    public IContactApi.OnSelectedListener getSelectedListener() {
        return selectedListener;
    }

    public boolean isMulitSelectMode() {
        return mulitSelectMode;
    }

    public List<SelectorModel> getResult() {
        return result;
    }

    public boolean isChoosed(SelectorModel model) {
        return result.contains(model);
    }

    /** True when the multiple listener refuses to add this pick. */
    public boolean chooseBefore(SelectorModel model) {
        // Asks the listener only when multi mode would add a new item. Taking back a pick, single
        // mode and other listener types never block.
        if (!mulitSelectMode || result.contains(model) || !(selectedListener instanceof IContactApi.OnMulitSelectedListener))
            return false;
        // Passes the count before this pick; for example, three picks so far pass 3.
        return ((IContactApi.OnMulitSelectedListener) selectedListener).onSelectBefore(result.size(), model.getRaw());
    }

    /** A single pick goes to the listener; with several, the pick is added or taken back. */
    public void choose(SelectorModel model) {
        // Single mode leaves the result unchanged. The selector closes only when the listener
        // returns true, and otherwise stays open for another pick.
        if (!mulitSelectMode) {
            if (selectedListener instanceof IContactApi.OnSingleSelectedListener
                    && ((IContactApi.OnSingleSelectedListener) selectedListener).onSelected(getActivity(), model))
                finish();
            return;
        }
        // Multi mode toggles, so a second tap on the same model removes it.
        if (result.contains(model))
            result.remove(model);
        else
            result.add(model);
        updateConfirmButton();
    }

    protected void updateConfirmButton() {
        if (confirmButton != null)
            confirmButton.setText(getString(android.R.string.ok) + (result.isEmpty() ? "" : " (" + result.size() + ")"));
    }

    /** Hands the picks, by kind, to the multiple listener. */
    protected void confirm() {
        // An empty result is ignored unless the parameters allow it.
        if (result.isEmpty() && !paramContext.isAllowEmpty())
            return;
        IContactApi.MulitSelectedResultContext resultContext = new IContactApi.MulitSelectedResultContext();
        // Adds every pick in pick order.
        for (SelectorModel model : result) {
            resultContext.add(model);
        }
        // The selector stays open when the listener returns false or is not a multiple listener.
        if (selectedListener instanceof IContactApi.OnMulitSelectedListener
                && ((IContactApi.OnMulitSelectedListener) selectedListener).onSelected(getActivity(), resultContext))
            finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing only while the activity finishes keeps the entry for a fragment recreated after
        // a configuration change.
        if (getActivity() != null && getActivity().isFinishing())
            LISTENERS.remove(listenerKey);
    }
}
