/*
 * Lists the configured server addresses and tests each one with a connection through
 * TelnetClientUtil. initViews fills names and urls through add, writes one "checking" row per name
 * and binds the rows to a ListView; the empty view shows when no address is configured. check
 * tries the urls one by one on an io thread and emits the index, host:port and the result for
 * each. On the main thread, each emission rewrites its row and refreshes the adapter.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.TelnetClientUtil;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Network diagnosis: connects to each server the app is configured with (the addresses the
 * server configuration set, as the server config page tests them) and shows per server whether it
 * is reachable.
 */
public class SettingDiagnosisNetworkFragment extends CMBaseFragment {

    /**
     * names, urls and rows share an index i: names[i] is the label, urls[i] the address tested and
     * rows[i] the text shown. They must be filled together and kept in the same order.
     */
    protected final List<String> names = new ArrayList<>();
    protected final List<String> urls = new ArrayList<>();
    protected final List<String> rows = new ArrayList<>();
    protected ArrayAdapter<String> adapter;
    protected Disposable disposable;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting_diagnosis_network_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        add("sso", ATCompileUtil.SSO_URL);
        add("uam", ATCompileUtil.UAM_URL);
        add("uamApi", ATCompileUtil.UAM_API_URL);
        add("emb", ATCompileUtil.EMB_URI);
        add("embHttp", ATCompileUtil.EMB_HTTP_URI);
        add("store", ATCompileUtil.FILE_STORAGE_URL);
        add("disk", ATCompileUtil.DISK_URL);
        // The blog entry exists only when the microblog feature is enabled. Without it, every
        // later entry sits one index earlier.
        if (ATCompileUtil.MICROBLOG_ENABLED)
            add("blog", ATCompileUtil.BLOG_URL);
        add("todo", ATCompileUtil.UNITY_TODO_URL);
        add("locationShare", ATCompileUtil.LOCATION_SHARE_URL);
        // Every row exists before the adapter and check start, so each index that check emits has
        // a row to replace.
        for (String name : names)
            rows.add(name + "  " + getString2(R.string.setting_diagnosis_checking));
        ListView listView = findViewById(R.id.list_view);
        listView.setAdapter(adapter = new ArrayAdapter<>(getActivity2(), android.R.layout.simple_list_item_1, rows));
        // names is empty when every configured address is empty, because add skips those.
        findViewById(R.id.empty_view).setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
        check();
    }

    protected void add(String name, String url) {
        if (TextUtils.isEmpty(url))
            return;
        names.add(name);
        urls.add(HttpRequestClient.isStartWithHTTP(url) ? url : "http://" + url);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** Checks the servers one after another; each row shows its result as it comes. */
    protected void check() {
        disposable = Observable.create(new ObservableOnSubscribe<Object[]>() {
            @Override
            public void subscribe(ObservableEmitter<Object[]> emitter) {
                // The loop stops early once the subscription is disposed, as in onDestroy. Because
                // the checks run in sequence, a slow server delays every row after it.
                for (int i = 0; i < urls.size() && !emitter.isDisposed(); i++) {
                    TelnetClientUtil telnetClient = new TelnetClientUtil(urls.get(i));
                    boolean reachable = telnetClient.telnet();
                    // A connection opened only for the test is closed at once. A failure to close
                    // does not change the result, so it is ignored.
                    try {
                        if (reachable)
                            telnetClient.getClient().disconnect();
                    } catch (Exception ignored) {
                    }
                    // The host and port come from the client as it parsed the url, so the row
                    // shows what was actually tried.
                    emitter.onNext(new Object[]{i, telnetClient.getHost() + ":" + telnetClient.getPort(), reachable});
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object[]>() {
                    @Override
                    public void accept(Object[] result) {
                        int i = (Integer) result[0];
                        // Example: index 2 answering gives "uamApi  host:port  " followed by the
                        // reachable text.
                        rows.set(i, names.get(i) + "  " + result[1] + "  " + getString2((Boolean) result[2]
                                ? R.string.setting_diagnosis_reachable : R.string.setting_diagnosis_unreachable));
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onDestroy() {
        if (disposable != null)
            disposable.dispose();
        super.onDestroy();
    }
}
