/*
 * The caller hands the filter and the listener over through two static stacks, not through the
 * intent. onCreate takes the top of each stack, so the caller must push before the page is
 * created. Services are loaded and filtered on an io thread, and the result replaces the list on
 * the main thread. onDestroy removes the taken entries only when the activity is finishing, so a
 * recreated page still finds them on top.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.model.appmarket.ServiceModel;
import com.quaviro.sled.util.Method;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Picks one of the user's services. The caller pushes a filter and a listener on the two stacks
 * before opening the page; the page lists the services the filter keeps (all when it is null),
 * hands the tapped one to the listener, and pops both when it closes.
 */
public class DcServiceSelectorFragment extends CMBaseFragment {
    /**
     * Shared by every instance, with the last element as the top; callers push, and onDestroy
     * removes.
     */
    public static final List<Method.Func1<ServiceModel, Boolean>> dataFilterFuncStack = new ArrayList<>();
    public static final List<Method.Action2<BaseActivity, ServiceModel>> onSelectedListenerStack = new ArrayList<>();

    protected Method.Func1<ServiceModel, Boolean> dataFilterFunc;
    protected Method.Action2<BaseActivity, ServiceModel> onSelectedListener;
    protected final List<ServiceModel> services = new ArrayList<>();
    protected ArrayAdapter<ServiceModel> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each stack is read on its own. An empty stack leaves its field null: no filter keeps
        // every service, and no listener makes taps do nothing.
        if (!dataFilterFuncStack.isEmpty())
            dataFilterFunc = dataFilterFuncStack.get(dataFilterFuncStack.size() - 1);
        if (!onSelectedListenerStack.isEmpty())
            onSelectedListener = onSelectedListenerStack.get(onSelectedListenerStack.size() - 1);
        setTitle(getIntent().getStringExtra("title"));
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        // The adapter wraps services itself, so refilling that list in place and notifying is
        // enough to update the rows.
        adapter = new ArrayAdapter<ServiceModel>(inflater.getContext(), android.R.layout.simple_list_item_1, services) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super fills the simple_list_item_1 text from toString; the text is then replaced
                // with the service name.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(services.get(position).getName());
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener gets the hosting activity and the service; the page stays open, and
                // closing it is left to the listener.
                if (onSelectedListener != null)
                    onSelectedListener.invoke(getBaseActivity(), services.get(position));
            }
        });
        Observable.fromCallable(new Callable<List<ServiceModel>>() {
            @Override
            public List<ServiceModel> call() throws Exception {
                List<ServiceModel> kept = new ArrayList<>();
                try {
                    for (ServiceModel service : ServiceModel.getServiceList()) {
                        // The filter runs on the io thread; only Boolean.TRUE keeps a service,
                        // while false or null drops it.
                        if (dataFilterFunc == null || Boolean.TRUE.equals(dataFilterFunc.invoke(service)))
                            kept.add(service);
                    }
                } catch (Exception e) {
                    throw e;
                } catch (Throwable e) {
                    // Exceptions pass through unchanged; any other Throwable is wrapped so that
                    // call() only throws Exception and RxJava hands it to the error consumer.
                    throw new Exception(e);
                }
                return kept;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<ServiceModel>>() {
            @Override
            public void accept(List<ServiceModel> list) {
                // Replaced in place to keep the adapter's backing list.
                services.clear();
                services.addAll(list);
                adapter.notifyDataSetChanged();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                e.printStackTrace();
            }
        });
        return listView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // isFinishing tells a real close from a recreation. List.remove drops the first equal
        // entry, which is the top one unless the same object was pushed more than once.
        if (getActivity() != null && getActivity().isFinishing()) {
            dataFilterFuncStack.remove(dataFilterFunc);
            onSelectedListenerStack.remove(onSelectedListener);
        }
    }
}
