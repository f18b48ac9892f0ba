/*
 * Reuses the main drive page in folder-picking mode. The view wraps the parent's fragment
 * container with an OK button below it. Pressing OK reads the folder that is currently visible
 * among the child fragments and returns it as the result.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.quaviro.sled.disk2.R;

/**
 * Picks a folder of the user's drive: folders are opened as usual, and the button at the bottom
 * takes the folder shown, returned as "fullPath", "id" and "uploadAble".
 */
public class Disk2SelectDirectoryFragment extends Disk2MainFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode is set in onCreate, which runs before the parent's onViewCreated reads it to
        // configure the root list.
        operateMode = OperateMode.SELECT_DIRECTORY;
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout layout = new FrameLayout(inflater.getContext());
        // The container keeps the parent's id, so the parent adds the root list into it.
        layout.setId(R.id.fragment_layout);
        // Zero height with weight 1 lets the list fill whatever space the button leaves.
        root.addView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Button okButton = new Button(inflater.getContext());
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseCurrentDirectory();
            }
        });
        root.addView(okButton);
        return root;
    }

    /** The folder on top of the stack, the root when none was opened. */
    protected void chooseCurrentDirectory() {
        Disk2FileListFragment top = rootFragment;
        // The last visible file list in the child manager's order wins; if none is visible, the
        // root list is used.
        for (androidx.fragment.app.Fragment f : getChildFragmentManager().getFragments()) {
            if (f instanceof Disk2FileListFragment && f.isVisible())
                top = (Disk2FileListFragment) f;
        }
        // A list with no directory model yields "/", the root's path.
        String path = top.getCurrentDirectoryModel() != null ? top.getCurrentDirectoryModel().getPath() : "/";
        Intent data = new Intent();
        data.putExtra("fullPath", path);
        data.putExtra("id", top.getCurrentDirectoryId());
        data.putExtra("uploadAble", top.isUploadAble());
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
