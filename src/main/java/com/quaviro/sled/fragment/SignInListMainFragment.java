/*
 * Lists the logged-in user's check-ins from the local DBFlow table, newest checkinTime first.
 * addForCache saves a check-in, filling in the user id from the login info when it is missing,
 * then sends ACTION_SIGN_IN_ADDED through LocalBroadcastManager. The receiver, registered from
 * onAttach to onDetach, answers by calling reload. reload refills signIns, the list the adapter
 * was built on, and notifyDataSetChanged then shows the new rows.
 */
package com.quaviro.sled.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.model.DSignInModel;
import com.quaviro.sled.model.DSignInModel_Table;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.DateUtil;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's check-ins, newest first, from the device's record of them; a new check-in shows as
 * soon as it is added.
 */
public class SignInListMainFragment extends CMBaseFragment {
    public static final String ACTION_SIGN_IN_ADDED = "com.quaviro.sled.SIGN_IN_ADDED";

    protected final List<DSignInModel> signIns = new ArrayList<>();
    protected ArrayAdapter<DSignInModel> adapter;

    protected BroadcastReceiver addedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reload();
        }
    };

    /** Keeps the check-in the server accepted and tells an open list. */
    public static void addForCache(Context context, DSignInModel signInModel) {
        // A check-in without a user id gets the current user's, so that the filter in reload,
        // which matches that id, finds it.
        if (signInModel.getUserId() == null)
            signInModel.setUserId(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
        signInModel.save();
        // LocalBroadcastManager keeps one instance per application, so this reaches the receiver
        // that was registered with BaseApplication.Instance.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(new Intent(ACTION_SIGN_IN_ADDED));
    }

    protected void reload() {
        // Clears and refills the same list object instead of assigning a new one, because the
        // adapter holds this list.
        signIns.clear();
        signIns.addAll(new Select().from(DSignInModel.class)
                .where(DSignInModel_Table.userId.eq(ModuleApiManager.getAuthApi().getLoginInfo().getUserId()))
                .orderBy(DSignInModel_Table.checkinTime, false)
                .queryList());
        // The adapter is null when a broadcast arrives before the view exists. The list is still
        // filled, and onCreateView2 reloads it anyway.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        // simple_list_item_2 with text1 as the field the base adapter fills. getView then
        // overwrites both lines.
        adapter = new ArrayAdapter<DSignInModel>(inflater.getContext(), android.R.layout.simple_list_item_2, android.R.id.text1, signIns) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                DSignInModel signIn = signIns.get(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(signIn.getAddress());
                ((TextView) view.findViewById(android.R.id.text2)).setText(
                        (signIn.getCheckinTime() == null ? "" : DateUtil.dateToString(signIn.getCheckinTime()) + "  ")
                                + (signIn.getContent() == null ? "" : signIn.getContent()));
                return view;
            }
        };
        listView.setAdapter(adapter);
        reload();
        return listView;
    }

    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
        // Registered in onAttach rather than onCreateView2, so a check-in added while the view is
        // not built still updates the list. onDetach unregisters it, so the manager no longer
        // holds this fragment.
        LocalBroadcastManager.getInstance(BaseApplication.Instance).registerReceiver(addedReceiver, new IntentFilter(ACTION_SIGN_IN_ADDED));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(BaseApplication.Instance).unregisterReceiver(addedReceiver);
    }
}
