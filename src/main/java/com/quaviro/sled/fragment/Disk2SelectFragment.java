/*
 * Reads the pick settings from the intent in onCreate, before the parent builds the list, and
 * chooses single or multiple select mode from them. Every row pick comes through
 * onDiskModelSelected. A single pick finishes at once; with multiple picks the row is toggled in
 * the collected list and the result is rewritten each time.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quaviro.sled.model.DiskModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks drive files. One pick ends the screen with "model", "id", "name" and "path"; with
 * "multiple_choose_flag" picks are collected (up to "max_size_flag", 0 for no limit, starting
 * from "selected_disk_file_multiple_choose_flag") and returned as "models" when the screen is left.
 */
public class Disk2SelectFragment extends Disk2MainFragment {
    protected boolean multiple;
    protected int maxSize;
    /**
     * The picks collected so far, matched by id; preselected models are added as given.
     */
    protected ArrayList<DiskModel> selected = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        multiple = getIntent().getBooleanExtra("multiple_choose_flag", false);
        maxSize = getIntent().getIntExtra("max_size_flag", 0);
        Serializable preselected = getIntent().getSerializableExtra("selected_disk_file_multiple_choose_flag");
        if (preselected instanceof List)
            selected.addAll((List<DiskModel>) preselected);
        operateMode = multiple ? OperateMode.SELECT_MULTIPLE : OperateMode.SELECT;
    }

    @Override
    protected boolean onDiskModelSelected(DiskModel model, boolean isSelected) {
        // Rows of type "D" are never taken; false tells the list the pick was refused.
        if ("D".equals(model.getType()))
            return false;
        if (!multiple) {
            Intent data = new Intent();
            data.putExtra("model", model);
            data.putExtra("id", model.getId());
            data.putExtra("name", model.getName());
            data.putExtra("path", model.getPath());
            setResult(Activity.RESULT_OK, data);
            finish();
            return true;
        }
        // The match is made by id, so a preselected model counts as the same pick as the row
        // showing it.
        DiskModel already = null;
        for (DiskModel m : selected) {
            if (m.getId().equals(model.getId()))
                already = m;
        }
        // Picking an entry again removes it. A new entry is added only under the limit: with a
        // limit of 3 and 3 held, the pick is ignored, yet true is still returned.
        if (already != null)
            selected.remove(already);
        else if (maxSize <= 0 || selected.size() < maxSize)
            selected.add(model);
        // The result is rewritten after every change, so leaving the screen at any point returns
        // the current list.
        Intent data = new Intent();
        data.putExtra("models", selected);
        setResult(Activity.RESULT_OK, data);
        return true;
    }
}
