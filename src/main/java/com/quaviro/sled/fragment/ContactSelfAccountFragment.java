/*
 * Lists the accounts from DAccountModel.geAllQuery(null) by name and returns the tapped one to the
 * caller. initViews runs the query once, on the calling thread, before binding the adapter. The
 * click handler reads the same list by position, puts the account under the "model" extra, sets
 * RESULT_OK and finishes.
 */
package com.quaviro.sled.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.util.UnitConverter;

import java.util.List;

/**
 * Picks one of the stored (not deleted) service accounts; the result carries it as "model".
 */
public class ContactSelfAccountFragment extends CMBaseFragment {

    protected ListView listView;
    /**
     * Filled once in initViews; the adapter and the click listener both index into it, so their
     * positions stay aligned.
     */
    protected List<DAccountModel> accounts;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        return listView;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle(getString2(R.string.account_card));
        accounts = DAccountModel.geAllQuery(null).queryList();
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return accounts.size();
            }

            @Override
            public Object getItem(int position) {
                return accounts.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled TextView is reused, and its padding, size and text are set again on
                // every call. The 14 dp padding is 42 px at density 3.
                TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(getActivity());
                int padding = UnitConverter.dip2px(getActivity(), 14);
                textView.setPadding(padding, padding, padding, padding);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                textView.setText(accounts.get(position).getName());
                return textView;
            }
        });
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("model", accounts.get(position));
                // The result is set before finish so that it goes back with the closing page.
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
