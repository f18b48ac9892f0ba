/*
 * Lets the user pick one or more files, starting at the SD card directory. initViews reads
 * isMulti, shows OK only in multi mode, installs an adapter over the shared files list and opens
 * the root. open refills that list for any folder, and onBackPressedIntercept climbs toward the
 * root before letting back close the screen. A tap on a folder opens it; a tap on a file either
 * finishes at once with that one path or toggles it in checkedPaths. Every result leaves through
 * finishWith.
 */
package com.quaviro.sled.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quaviro.sled.disk.R;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.UnitConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks files from the device storage, going into folders and back out (the back key goes up a
 * folder first). One file ends the pick at once; with the "isMulti" extra files are ticked and
 * the OK button ends it. The result carries the chosen paths as "paths".
 */
public class NewLocalFileFragment extends CMBaseFragment {

    protected ListView listView;
    protected Button okView;
    protected File rootDir;
    protected File currentDir;
    /**
     * Backing list of the adapter, refilled by open.
     */
    protected final List<File> files = new ArrayList<>();
    /**
     * Absolute paths of ticked files. The LinkedHashSet keeps the order of ticking for the result
     * and ignores duplicates. It is kept while moving between folders, so files from several
     * folders can be returned together.
     */
    protected final Set<String> checkedPaths = new LinkedHashSet<>();
    protected boolean isMulti;
    protected BaseAdapter adapter;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(getActivity());
        // Zero height with weight 1 lets the list take all the space left after the OK button.
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        okView = new Button(getActivity());
        okView.setText(R.string.ok);
        layout.addView(okView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return layout;
    }

    @Override
    protected void initViews() {
        super.initViews();
        isMulti = getIntent().getBooleanExtra("isMulti", false);
        okView.setVisibility(isMulti ? View.VISIBLE : View.GONE);
        // Back navigation stops at this folder and is no longer intercepted there.
        rootDir = new File(DirectoryUtil.getSDCardDirectory());
        listView.setAdapter(adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return files.size();
            }

            @Override
            public Object getItem(int position) {
                return files.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled CheckedTextView; every property is set again below because the
                // row may have shown another file.
                CheckedTextView view = convertView instanceof CheckedTextView ? (CheckedTextView) convertView : new CheckedTextView(getActivity());
                int padding = UnitConverter.dip2px(getActivity(), 14);
                view.setPadding(padding, padding, padding, padding);
                view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                File file = files.get(position);
                // Folders get a trailing slash; files get their size, formatted by the platform
                // Formatter, after two spaces.
                view.setText(file.isDirectory() ? file.getName() + "/"
                        : file.getName() + "  " + Formatter.formatFileSize(getActivity(), file.length()));
                boolean checked = checkedPaths.contains(file.getAbsolutePath());
                view.setChecked(checked);
                // No check box in single mode or on folders; otherwise the drawable matches the
                // checked state.
                view.setCheckMarkDrawable(!isMulti || file.isDirectory() ? 0
                        : checked ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
                return view;
            }
        });
        open(rootDir);
    }

    /** Shows the folder: its folders first, then its files, each by name. */
    protected void open(File dir) {
        currentDir = dir;
        // The title shows only the folder's name, not its full path.
        setTitle(dir.getName());
        files.clear();
        // listFiles returns null for a folder that cannot be read, and the list is then shown
        // empty.
        File[] children = dir.listFiles();
        if (children != null) {
            Arrays.sort(children, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    if (a.isDirectory() != b.isDirectory())
                        return a.isDirectory() ? -1 : 1;
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File child : children) {
                // Hidden entries are left out after sorting.
                if (!child.isHidden())
                    files.add(child);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                if (file.isDirectory()) {
                    open(file);
                } else if (!isMulti) {
                    finishWith(new String[]{file.getAbsolutePath()});
                } else {
                    // remove returns false when the path was not ticked, and the path is then
                    // added, so each tap toggles.
                    if (!checkedPaths.remove(file.getAbsolutePath()))
                        checkedPaths.add(file.getAbsolutePath());
                    adapter.notifyDataSetChanged();
                }
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK with nothing ticked does nothing, instead of returning an empty result.
                if (!checkedPaths.isEmpty())
                    finishWith(checkedPaths.toArray(new String[0]));
            }
        });
    }

    protected void finishWith(String[] paths) {
        Intent data = new Intent();
        data.putExtra("paths", paths);
        // Always RESULT_OK with a string array in paths; a tapped single file gives one element.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onBackPressedIntercept() {
        // Consumes back while below root and a parent exists, and shows that parent; returning
        // false at root lets back proceed as usual.
        if (currentDir != null && !currentDir.equals(rootDir) && currentDir.getParentFile() != null) {
            open(currentDir.getParentFile());
            return true;
        }
        return false;
    }
}
