/*
 * Lists the devices bound to the signed-in user and unbinds one after the user confirms. initViews
 * installs an adapter over the shared devices list and then starts load. Both load and unbind go
 * through call, which runs the service request on an IO thread, delivers the result on the main
 * thread and adds the subscription to disposables; onDestroy disposes them. The list is only
 * changed in those main-thread callbacks: load replaces its whole contents, unbind removes the one
 * tapped entry, and each then notifies the adapter.
 */
package com.quaviro.sled.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.SettingService;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.UnitConverter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices bound to the signed-in user, from the settings service; a tap offers to unbind one.
 */
public class MineBindDevicesFragment extends CMBaseFragment {

    /**
     * The fragment's whole view, created in onCreateView2; initViews and initListeners attach the
     * adapter and the click listener to it.
     */
    protected ListView listView;
    /**
     * Backing list for the adapter, holding each device as the raw JSON the service returns. It is
     * changed only in main-thread callbacks, and each change is followed by notifyDataSetChanged.
     */
    protected final List<JsonObject> devices = new ArrayList<>();
    /**
     * Set in initViews. load and unbind notify it after changing devices; load is the last step of
     * initViews, so the adapter already exists when its callback runs.
     */
    protected BaseAdapter adapter;
    /**
     * Holds every subscription made through call, so onDestroy can cancel the ones still pending.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        return listView;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle(getString2(R.string.mine_bind_devices));
        // The adapter is built inline and stored in the field in the same expression, so load and
        // unbind can notify it later.
        listView.setAdapter(adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return devices.size();
            }

            @Override
            public Object getItem(int position) {
                return devices.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Positions double as ids; they are not stable across reloads.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled TextView when the list offers one. Padding and text size are
                // set again each time because a recycled row may have shown another device.
                TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(getActivity());
                int padding = UnitConverter.dip2px(getActivity(), 14);
                textView.setPadding(padding, padding, padding, padding);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                textView.setText(deviceName(devices.get(position)));
                return textView;
            }
        });
        // Runs after the adapter is set, so the load callback always has an adapter to notify.
        load();
    }

    protected static String deviceName(JsonObject device) {
        String name = BlogDetailed2Fragment.getString(device, "deviceName");
        // Prefers deviceName and falls back to deviceId when the name is missing.
        return name == null ? BlogDetailed2Fragment.getString(device, "deviceId") : name;
    }

    protected void load() {
        call(SettingService.Instance.getBindDevices(), new Consumer<List<JsonObject>>() {
            @Override
            public void accept(List<JsonObject> list) {
                // Replaces the contents rather than appending, so a repeated load leaves no
                // duplicates; a null list from the service empties the screen instead of failing.
                devices.clear();
                if (list != null)
                    devices.addAll(list);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /** Runs the request off the UI thread; a failed result or a network error is shown as a toast. */
    protected <T> void call(Observable<DataResult2<T>> request, final Consumer<T> onData) {
        // subscribeOn moves the request onto an IO thread, and observeOn brings both callbacks
        // back to the main thread, where the adapter is updated.
        disposables.add(request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DataResult2<T>>() {
                    @Override
                    public void accept(DataResult2<T> result) throws Exception {
                        // A result the server marks as unsuccessful stops here with its message.
                        // onData is never called, so the list keeps what it had. String.valueOf
                        // turns a missing message into the text "null" instead of throwing.
                        if (!result.isSuccess()) {
                            BaseApplication.Instance.postToast(String.valueOf(result.getMessage()), Toast.LENGTH_SHORT);
                            return;
                        }
                        onData.accept(result.getData());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // Network and parse errors end here; formatMessage builds the toast text
                        // from the throwable and the device-data failure string.
                        BaseApplication.Instance.postToast(CustomException.formatMessage(e, getString2(R.string.get_device_data_fail)), Toast.LENGTH_SHORT);
                    }
                }));
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The device is captured now, so the dialog acts on the tapped entry even if a
                // reload changes positions while the dialog is open.
                final JsonObject device = devices.get(position);
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString3(R.string.mine_unbind_device, deviceName(device)))
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                unbind(device);
                            }
                        })
                        .show();
            }
        });
    }

    protected void unbind(final JsonObject device) {
        // Only deviceId is sent, even when the row was labelled by deviceName.
        call(SettingService.Instance.unbindDevice(BlogDetailed2Fragment.getString(device, "deviceId")), new Consumer<Object>() {
            @Override
            public void accept(Object data) {
                // List.remove compares with equals, and Gson compares JsonObjects by content, so
                // after a reload an identical entry is still removed. If nothing matches, the list
                // stays as it is.
                devices.remove(device);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests still in flight, so no callback touches the adapter after destruction.
        // A disposed CompositeDisposable also disposes anything added to it later.
        disposables.dispose();
    }
}
