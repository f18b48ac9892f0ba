/*
 * Edits the stored group's name and notes in a form built in code. initViews loads the group by id
 * and fills the fields, or it toasts and disables saving when no such group is stored. save runs
 * the server update and the local save on an io thread. Back on the main thread it either toasts
 * success and closes the screen, or re-enables the button and toasts the error. The in-memory
 * model takes the new values before the server call runs.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.business.ContactBusiness;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.exception.CustomException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

/**
 * Edits the name and notes of the group given by the "groupId" extra (owner and admins only
 * reach it); saving sends them to the server, stores them and closes.
 */
public class ContactGroupEditFragment extends CMBaseFragment {

    protected EditText nameView;
    protected EditText notesView;
    protected Button saveView;
    /**
     * Null when the group is not stored; the save button is disabled then, so save() runs only
     * with a model.
     */
    protected DGroupModel groupModel;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // 12 dp of padding on every side.
        int padding = UnitConverter.dip2px(getActivity(), 12);
        layout.setPadding(padding, padding, padding, padding);
        nameView = new EditText(getActivity());
        nameView.setSingleLine(true);
        layout.addView(nameView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        notesView = new EditText(getActivity());
        // The notes field is at least three lines tall, while the name stays on a single line.
        notesView.setMinLines(3);
        layout.addView(notesView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        saveView = new Button(getActivity());
        saveView.setText(R.string.save);
        layout.addView(saveView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return layout;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle(getString2(R.string.group_card));
        groupModel = DGroupModel.getById(getIntent().getStringExtra("groupId"));
        // There is nothing to edit, so the fields stay empty and save is blocked.
        if (groupModel == null) {
            BaseApplication.Instance.postToast(R.string.group_not_exist, Toast.LENGTH_SHORT);
            saveView.setEnabled(false);
            return;
        }
        nameView.setText(groupModel.getName());
        notesView.setText(groupModel.getNotes());
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    protected void save() {
        // The name is trimmed; a blank name returns silently, with no message and no request.
        final String name = nameView.getText().toString().trim();
        if (name.isEmpty())
            return;
        // The notes are not trimmed and may be empty.
        final String notes = notesView.getText().toString();
        // Disabled for the whole round trip to stop a second save. Only the error path enables it
        // again, since success closes the screen.
        saveView.setEnabled(false);
        Observable.fromCallable(new Callable<DGroupModel>() {
            @Override
            public DGroupModel call() throws Exception {
                groupModel.setName(name);
                groupModel.setNotes(notes);
                // Called with two nulls beside the model. If it throws, the local save is skipped
                // and the error consumer runs.
                ContactBusiness.updateGroup(groupModel, null, null);
                // Stored locally only after the server call returns without throwing.
                groupModel.save();
                return groupModel;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DGroupModel>() {
                    @Override
                    public void accept(DGroupModel model) {
                        BaseApplication.Instance.postToast(R.string.save_success, Toast.LENGTH_SHORT);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        saveView.setEnabled(true);
                        BaseApplication.Instance.postToast(CustomException.formatMessage(e, e.toString()), Toast.LENGTH_SHORT);
                    }
                });
    }
}
