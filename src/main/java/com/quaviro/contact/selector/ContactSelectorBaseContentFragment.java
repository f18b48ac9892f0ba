/*
 * Base for the selector's content pages. Each page reaches the hosting ContactSelectorFragment
 * through the reference set by setContactSelectorFragment and reads its display options from the
 * selector's parameter context, with absent id lists turned into empty ones. Picks go through
 * chooseBefore and choose on the selector, and a row counts as checked when its SelectorModel is
 * in the selector's result list. The reference must be set before nearly any accessor is called,
 * because all of them except hideCloseView dereference it without a null check.
 */
package com.quaviro.contact.selector;

import android.view.View;

import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DOrganizationModel_Table;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.IContactApi;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A page of the contact selector. It reads what to show from the selector's parameters and
 * hands picks to the selector, which keeps the result.
 */
public abstract class ContactSelectorBaseContentFragment extends CMBaseFragment {
    /**
     * Set by the selector when it adds or pushes the page, and null until then.
     */
    protected ContactSelectorFragment contactSelectorFragment;
    /**
     * Rows the subclass shows. They can mix types such as users, organizations, conversations or
     * labels, so readers dispatch with instanceof.
     */
    protected final List<Object> dataList = new ArrayList<>();

    /** Redraws the page's list after the result changed. */
    abstract void notifyDataSetChanged();

    public void setContactSelectorFragment(ContactSelectorFragment contactSelectorFragment) {
        this.contactSelectorFragment = contactSelectorFragment;
    }

    protected IContactApi.SelectorParamContext params() {
        return contactSelectorFragment.getParamContext();
    }

    /**
     * Turns a missing parameter list into a fresh empty list so callers can use contains without
     * null checks. A list that was supplied comes back as the same instance.
     */
    private static List<String> orEmpty(List<String> list) {
        return list == null ? new ArrayList<String>() : list;
    }

    /**
     * Filters the selector's result by conversation kind and keeps only the ids. For example, a
     * result holding one private user and one group gives a single id for TALK_WITH_TYPE_PRIVATE.
     */
    private List<String> resultIds(int talkWithType) {
        List<String> ids = new ArrayList<>();
        for (SelectorModel model : getResult()) {
            if (model.getTalkWithType() == talkWithType)
                ids.add(model.getId());
        }
        return ids;
    }

    /**
     * Same filter as resultIds, but it keeps the whole SelectorModel objects in a new list.
     */
    private ArrayList<SelectorModel> resultModels(int talkWithType) {
        ArrayList<SelectorModel> models = new ArrayList<>();
        for (SelectorModel model : getResult()) {
            if (model.getTalkWithType() == talkWithType)
                models.add(model);
        }
        return models;
    }

    public int getDataType() { return params().getDataType(); }
    public int getSearchScope() { return params().getSearchScope(); }
    public boolean isMulitSelectMode() { return contactSelectorFragment.isMulitSelectMode(); }
    public boolean isShowDisableUser() { return params().isShowDisableUser(); }
    public boolean onlyChatEnable() { return params().isOnlyChatEnable(); }
    public boolean checkVisible() { return params().isCheckVisible(); }
    public boolean hasFileTransfer() { return params().hasFileTransfer(); }
    public boolean isIgnoreFileTransfer() { return params().isIgnoreFileTransfer(); }
    /**
     * Mapped from the only-self-enterprise-user flag of the parameters.
     */
    public boolean hasSelfEnterprise() { return params().isOnlySelfEnterpriseUser(); }
    /** Labels can be picked when the data type has the label bit (16). */
    public boolean hasLabelSelect() { return (getDataType() & 16) != 0; }
    public List<Map<String, Object>> getExtraHeadItems() { return params().getExtraHeadItems(); }

    /**
     * Each of these list getters returns an empty list when the parameters hold none.
     */
    public List<String> getUserIgnoreList() { return orEmpty(params().getUserIgnoreList()); }
    public List<String> getGroupIgnoreList() { return orEmpty(params().getGroupIgnoreList()); }
    public List<String> getOrganizationIgnoreList() { return orEmpty(params().getOrganizationIgnoreList()); }
    public List<String> getAccountIgnoreList() { return orEmpty(params().getAccountIgnoreList()); }
    public List<String> getUserFixSelectedList() { return orEmpty(params().getUserFixSelectedList()); }
    public List<String> getGroupFixSelectedList() { return orEmpty(params().getGroupFixSelectedList()); }
    public List<String> getOrganizationFixSelectedList() { return orEmpty(params().getOrganizationFixSelectedList()); }
    public List<String> getAccountFixSelectedList() { return orEmpty(params().getAccountFixSelectedList()); }

    /** The ids of the users picked so far. */
    public List<String> getUserSelectedList() { return resultIds(DChatConversationModel.TALK_WITH_TYPE_PRIVATE); }
    /**
     * Groups and accounts come back as whole models, organizations as ids. All are rebuilt from
     * the result on every call, so changing a returned list never changes the result.
     */
    public ArrayList<SelectorModel> getGroupSelectedList() { return resultModels(DChatConversationModel.TALK_WITH_TYPE_GROUP); }
    public List<String> getOrganizationSelectedList() { return resultIds(DChatConversationModel.TALK_WITH_TYPE_ORG); }
    public ArrayList<SelectorModel> getAccountSelectedList() { return resultModels(DChatConversationModel.TALK_WITH_TYPE_ACCOUNT); }

    /**
     * The selector's own result list, returned as is. Pages read it, and picks change it through
     * choose.
     */
    public List<SelectorModel> getResult() { return contactSelectorFragment.getResult(); }
    public IContactApi.OnSelectedListener getSelectedListener() { return contactSelectorFragment.getSelectedListener(); }
    /**
     * Membership uses the result list's contains, so it rests on SelectorModel equality.
     */
    public boolean isChoosed(SelectorModel model) { return contactSelectorFragment.isChoosed(model); }
    public boolean chooseBefore(SelectorModel model) { return contactSelectorFragment.chooseBefore(model); }

    /**
     * In single mode the selector may finish the screen. In multi mode it toggles the model in the
     * result, and the page has to redraw itself afterwards.
     */
    public void choose(SelectorModel model) {
        contactSelectorFragment.choose(model);
    }

    public void pushContentFragment(ContactSelectorBaseContentFragment fragment) {
        contactSelectorFragment.pushContentFragment(fragment);
    }

    public void popBackStackContentFragment() {
        contactSelectorFragment.popBackStackContentFragment();
    }

    public void showCloseView(boolean isRoot, View.OnClickListener listener) {
        contactSelectorFragment.showCloseView(isRoot, listener);
    }

    /**
     * Unlike the other delegations this one is null-checked, so it can run before the page has a
     * selector.
     */
    public void hideCloseView() {
        if (contactSelectorFragment != null)
            contactSelectorFragment.hideCloseView();
    }

    /**
     * Whether a user may be picked: not fixed, visible when visibility is checked, and enabled
     * when only chat-enabled users count.
     */
    public boolean isUserCanChoose(DUserModel user, List<String> fixList, boolean checkVisible, boolean onlyChatEnable) {
        // The fixed-list check comes first. For example, a visible, enabled user whose id is in
        // fixList still gives false.
        if (fixList != null && fixList.contains(user.getUserId()))
            return false;
        if (checkVisible && !user.isVisible())
            return false;
        // When onlyChatEnable is false, any user passing the first two checks may be picked.
        return !onlyChatEnable || user.isEnable();
    }

    /**
     * Leaves out ignored users, users outside the only-in list when there is one, and, unless they
     * are to be shown, disabled ones.
     */
    public void handleUserIgnoreList(List<DUserModel> users) {
        // A null in-list means no restriction, while a non-null empty list removes every user.
        List<String> inList = params().getUserInList();
        // Removes through the iterator so the list can shrink while it is walked; the list passed
        // in must support remove.
        Iterator<DUserModel> it = users.iterator();
        while (it.hasNext()) {
            DUserModel user = it.next();
            // getUserIgnoreList re-reads the parameters for each user in the loop.
            if (getUserIgnoreList().contains(user.getUserId()) || (!isShowDisableUser() && !user.isEnable())
                    || (inList != null && !inList.contains(user.getUserId())))
                it.remove();
        }
    }

    /** Marks the rows that are in the result as checked. */
    public void setDataListChecked(List<Object> rows) {
        for (Object row : rows) {
            setDataListChecked(row);
        }
    }

    /**
     * Rows of any other type, such as entries or labels, keep their state.
     */
    public void setDataListChecked(Object row) {
        if (row instanceof DUserModel)
            ((DUserModel) row).setChecked(isChoosed(new SelectorModel(row)));
        else if (row instanceof DOrganizationModel)
            ((DOrganizationModel) row).setChecked(isChoosed(new SelectorModel(row)));
        else if (row instanceof CheckChatConversationModel)
            ((CheckChatConversationModel) row).setChecked(isChoosed(new SelectorModel(row)));
    }

    /** The departments matching the search, by name or keyword, in order. */
    public Where<DOrganizationModel> getOrgQuery(String search) {
        // The search text is wrapped in % for a contains match, and orderBy with true sorts
        // ascending by orderNo.
        String like = "%" + search + "%";
        return new Select().from(DOrganizationModel.class)
                .where(ConditionGroup.clause().or(DOrganizationModel_Table.name.like(like)).or(DOrganizationModel_Table.keyword.like(like)))
                .orderBy(DOrganizationModel_Table.orderNo, true);
    }
}
