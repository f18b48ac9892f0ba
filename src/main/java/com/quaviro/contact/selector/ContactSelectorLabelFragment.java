/*
 * Fills the selector's list with the user's contact labels from the label service instead of local
 * data. The request runs on an IO thread and its result replaces the rows on the main thread;
 * drawing and taps come from the parent page.
 */
package com.quaviro.contact.selector;

import com.quaviro.sled.http.UamApiService;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.LabelModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * The selector's label page: the user's contact labels from the label service; a tap picks the
 * label.
 */
public class ContactSelectorLabelFragment extends ContactSelectorMainContentFragment {

    @Override
    protected void loadData() {
        dataList.clear();
        // On failure the trace is only printed and the list is left as it was after the clear.
        UamApiService.Instance.getLabelList(null, 0, 100)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DataResult2<List<LabelModel>>>() {
                    @Override
                    public void accept(DataResult2<List<LabelModel>> result) {
                        // Cleared again so that a repeated load does not double the rows.
                        dataList.clear();
                        if (result.getData() != null)
                            dataList.addAll(result.getData());
                        notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }
}
