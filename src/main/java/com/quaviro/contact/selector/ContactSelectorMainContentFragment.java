/*
 * Shows one list whose content depends on the show mode set by create. That is either local groups
 * or public accounts minus the ignored ids, or, by default, entry rows that push the organization
 * tree or the group page. Taps on data rows go through chooseBefore and choose on the selector and
 * then redraw, and a row gets a check mark when its SelectorModel is in the result. loadData runs
 * when the view is created.
 */
package com.quaviro.contact.selector;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.LabelModel;
import com.quaviro.sled.util.UITools;

/**
 * The selector's contact page. Without a kind it offers the organization tree and the group
 * list, as far as the data type asks for them; with a kind it lists the user's groups or the
 * public accounts, leaving out the ignored ones, and a tap picks the row.
 */
public class ContactSelectorMainContentFragment extends ContactSelectorBaseContentFragment {
    /**
     * Show modes. The default, SHOW_ENTRIES, lists navigation rows instead of data.
     */
    public static final int SHOW_ENTRIES = 0;
    public static final int SHOW_GROUPS = 1;
    public static final int SHOW_ACCOUNTS = 2;

    protected int show = SHOW_ENTRIES;
    protected ArrayAdapter<Object> adapter;

    public static ContactSelectorMainContentFragment create(int show) {
        ContactSelectorMainContentFragment fragment = new ContactSelectorMainContentFragment();
        fragment.show = show;
        return fragment;
    }

    /** A row of the entry list that opens another page. */
    protected static class Entry {
        final String name;
        /**
         * SHOW_GROUPS opens the group page; any other value, such as the -1 of the organization
         * row, opens the tree.
         */
        final int show;

        Entry(String name, int show) {
            this.name = name;
            this.show = show;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    protected void loadData() {
        dataList.clear();
        if (show == SHOW_GROUPS) {
            for (DGroupModel group : DGroupModel.getDefaultQuery(null).queryList()) {
                if (!getGroupIgnoreList().contains(group.getGroupId()))
                    dataList.add(group);
            }
        } else if (show == SHOW_ACCOUNTS) {
            for (DAccountModel account : DAccountModel.geAllQuery(null).queryList()) {
                if (!getAccountIgnoreList().contains(account.getAccountId()))
                    dataList.add(account);
            }
        } else {
            // Mask 5 tests bits 1 and 4 and mask 2 tests bit 2. For example, data type 3 gives
            // both rows and data type 8 gives none.
            if ((getDataType() & 5) != 0)
                dataList.add(new Entry(UITools.getLocaleTextResource(R.string._contact_tab_organization_text), -1));
            if ((getDataType() & 2) != 0)
                dataList.add(new Entry(UITools.getLocaleTextResource(R.string.group_text), SHOW_GROUPS));
        }
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        loadData();
        // The adapter wraps dataList itself, so rows added later show up after
        // notifyDataSetChanged.
        adapter = new ArrayAdapter<Object>(inflater.getContext(), android.R.layout.simple_list_item_1, dataList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Object row = dataList.get(position);
                // The name comes from the model type; other rows, entries included, use toString.
                String name = row instanceof DUserModel ? ((DUserModel) row).getName()
                        : row instanceof DGroupModel ? ((DGroupModel) row).getName()
                        : row instanceof DAccountModel ? ((DAccountModel) row).getName()
                        : row instanceof LabelModel ? ((LabelModel) row).getName() : row.toString();
                // Entries are never marked, while a chosen data row gets a check mark prefix.
                boolean chosen = !(row instanceof Entry) && isChoosed(new SelectorModel(row));
                ((android.widget.TextView) view).setText(chosen ? "\u2713 " + name : name);
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object row = dataList.get(position);
                if (row instanceof Entry) {
                    Entry entry = (Entry) row;
                    // Creates a new page on each tap, titles it with the entry's name and pushes
                    // it onto the selector's stack.
                    ContactSelectorBaseContentFragment next = entry.show == SHOW_GROUPS
                            ? contactSelectorFragment.createSelectorGroupFragment()
                            : contactSelectorFragment.createSelectorOrganTreeFragment(null, null);
                    next.setTitle(entry.name);
                    pushContentFragment(next);
                    return;
                }
                SelectorModel model = new SelectorModel(row);
                // A refusal from the multiple listener leaves the result untouched.
                if (chooseBefore(model))
                    return;
                choose(model);
                // Redraws so the check mark follows the toggle.
                notifyDataSetChanged();
            }
        });
        return listView;
    }

    @Override
    void notifyDataSetChanged() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
}
