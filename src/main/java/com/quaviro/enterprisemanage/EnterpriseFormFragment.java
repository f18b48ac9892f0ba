/*
 * Base of the management forms. onCreateView2 builds an empty vertical layout; onViewCreated fills
 * it with the subclass's addFields and then an OK button. Pressing OK collects each field's
 * trimmed text into a JSON object keyed by field name and passes it to the subclass's submit. The
 * answer is handled on the main thread: a rejected result or an error shows a toast and keeps the
 * page open, while an accepted one goes to onSubmitted and then closes the page. addField needs
 * form, so it works only after onCreateView2.
 */
package com.quaviro.enterprisemanage;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.util.UnitConverter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A management form: named text fields and a submit button; the fields go to the server as one
 * JSON object, and an accepted form is stored by the subclass and closes the page.
 */
public abstract class EnterpriseFormFragment extends CMBaseFragment {
    /**
     * LinkedHashMap keeps the fields in the order they were added, so the JSON keys follow form
     * order. Adding the same name twice keeps both views on screen, but only the later one is
     * submitted.
     */
    protected final Map<String, EditText> fields = new LinkedHashMap<>();
    /**
     * Set in onCreateView2 and null before it.
     */
    protected LinearLayout form;

    /** Adds the form's fields with addField. */
    protected abstract void addFields();

    /**
     * Builds the request for the collected values and may add extra properties to them; send
     * subscribes to it on the io scheduler.
     */
    protected abstract Observable<DataResult2<JsonObject>> submit(JsonObject values);

    /** Stores what the server answered. */
    protected abstract void onSubmitted(JsonObject result);

    /**
     * Hint and value may be null; phone switches the keyboard to phone input. The field is
     * returned so a subclass can adjust it further.
     */
    protected EditText addField(String name, String hint, String value, boolean phone) {
        EditText field = new EditText(getActivity());
        field.setHint(hint);
        field.setText(value);
        if (phone)
            field.setInputType(InputType.TYPE_CLASS_PHONE);
        form.addView(field);
        fields.put(name, field);
        return field;
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        form = new LinearLayout(inflater.getContext());
        form.setOrientation(LinearLayout.VERTICAL);
        int pad = UnitConverter.dip2px(inflater.getContext(), 16);
        form.setPadding(pad, pad, pad, pad);
        return form;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fields are added before the button, so the button always stays last.
        addFields();
        Button submitButton = new Button(getActivity());
        submitButton.setText(android.R.string.ok);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        form.addView(submitButton);
    }

    protected JsonObject values() {
        JsonObject values = new JsonObject();
        for (Map.Entry<String, EditText> entry : fields.entrySet()) {
            // Text is trimmed, and an empty field is sent as "" rather than left out.
            values.addProperty(entry.getKey(), entry.getValue().getText().toString().trim());
        }
        return values;
    }

    protected void send() {
        // The request runs on the io scheduler and both consumers run on the main thread, where
        // the toast, onSubmitted and finish happen.
        submit(values()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DataResult2<JsonObject>>() {
                    @Override
                    public void accept(DataResult2<JsonObject> result) {
                        // For example, if the server rejects a name, its message is shown and the
                        // form stays open for correction.
                        if (!result.isSuccess()) {
                            BaseApplication.Instance.postToast(result.getMessage(), Toast.LENGTH_SHORT);
                            return;
                        }
                        onSubmitted(result.getData());
                        // onSubmitted runs before finish, so the local copy is stored before the
                        // page closes.
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // Network and conversion failures also show a toast and leave the form
                        // open for another try.
                        BaseApplication.Instance.postToast(CustomException.formatMessage(e, e.toString()), Toast.LENGTH_SHORT);
                    }
                });
    }
}
