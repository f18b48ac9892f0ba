/*
 * Base for the pre-sign-in account screens. A subclass builds its form with createForm, adds
 * fields and buttons to that layout, reads them back with text, and sends the request through
 * call. call runs the request on a background thread, shows the server's message, and runs the
 * success action on the UI thread.
 */
package com.quaviro.sled.activity;

import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.httpclient.DataResult;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The account forms before sign-in (register, forgotten password): fields in a column, and the
 * account service calls (AuthService) that answer with a DataResult.
 */
public abstract class AccountFormFragment extends CMBaseFragment {
    protected LinearLayout formLayout;

    /**
     * Must run before addField or addButton, which add their views to this layout. The padding is
     * 16dp turned into pixels: at density 2 that is 32 px on each side.
     */
    protected LinearLayout createForm() {
        formLayout = new LinearLayout(getActivity());
        formLayout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        formLayout.setPadding(padding, padding, padding, padding);
        return formLayout;
    }

    protected EditText addField(String hintName, int inputType) {
        EditText editText = new EditText(getActivity());
        // The hint is looked up by its string name through ATCompileUtil, not taken literally.
        editText.setHint(ATCompileUtil.getString(hintName));
        editText.setInputType(inputType);
        formLayout.addView(editText);
        return editText;
    }

    protected EditText addPasswordField(String hintName) {
        // The password variation hides the typed characters.
        return addField(hintName, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    protected Button addButton(String textName, final Runnable onClick) {
        Button button = new Button(getActivity());
        button.setText(ATCompileUtil.getString(textName));
        button.setOnClickListener(v -> onClick.run());
        formLayout.addView(button);
        return button;
    }

    /**
     * Runs the account service call off the UI thread; the server's message is shown, and
     * onSuccess runs on the UI thread when it succeeded.
     */
    protected void call(Observable<DataResult<Object>> request, final Runnable onSuccess) {
        // Work runs on the io scheduler, and the result is handled on the main thread.
        request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // On failure the server's message is shown, or handle_fail when there is none,
                    // and onSuccess does not run.
                    if (!result.isS()) {
                        BaseApplication.Instance.postToast(result.getM() == null ? ATCompileUtil.getString("handle_fail") : result.getM(), Toast.LENGTH_LONG);
                        return;
                    }
                    // On success a message is shown only if the server sent one.
                    if (result.getM() != null)
                        BaseApplication.Instance.postToast(result.getM(), Toast.LENGTH_SHORT);
                    if (onSuccess != null)
                        onSuccess.run();
                }, e -> BaseApplication.Instance.postToast(CustomException.formatMessage(e, ATCompileUtil.getString("handle_fail")), Toast.LENGTH_LONG));
    }

    /**
     * Surrounding spaces are trimmed, so a field with only spaces reads as empty.
     */
    protected static String text(EditText editText) {
        return editText.getText().toString().trim();
    }
}
