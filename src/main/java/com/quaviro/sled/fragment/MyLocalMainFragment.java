/*
 * Browses the device's external storage, either to pick files or to save one file into a chosen
 * folder, on top of the file manager base fragment. setViews builds the list, shows the OK button
 * only in save mode and opens the storage root through initMainFragment. showFolder refills the
 * shared files list that the adapter draws, and back climbs toward the root before closing the
 * screen. In pick mode a tap returns one path or, with isMulti, toggles the file in
 * fileSelectedList. In save mode OK passes the current folder to copyFile, and dealCopyOperate and
 * dealCoverOperate copy savePath into a folder.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.bean.FileBean;
import com.quaviro.sled.io.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The phone's files: folders open in place and back goes up. Picking a file returns its path as
 * "paths" (several when "isMulti"); in save mode (operate type 2) the OK button saves the file
 * being kept into the folder shown, asking before it replaces one of the same name.
 */
public class MyLocalMainFragment extends FileManagerBaseFragment {
    /**
     * The storage root, set in setViews; back at this folder closes the screen instead of going
     * up.
     */
    protected File root;
    /**
     * The folder being listed, set by showFolder; OK saves into it.
     */
    protected File current;
    /**
     * Backing list of the adapter, refilled by each showFolder call.
     */
    protected final List<File> files = new ArrayList<>();
    protected ArrayAdapter<File> adapter;

    @Override
    protected void setLayoutView() {
        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<File>(getActivity(), android.R.layout.simple_list_item_1, files) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The stock row layout supplies the TextView; only its text is replaced.
                TextView view = (TextView) super.getView(position, convertView, parent);
                File file = files.get(position);
                boolean chosen = false;
                // Scans the whole selection for each row drawn; a file counts as chosen when its
                // absolute path equals a stored path.
                for (FileBean bean : fileSelectedList) {
                    chosen |= bean.getFile_path().equals(file.getAbsolutePath());
                }
                // Folders always get the folder prefix and never the chosen mark; files get the
                // mark only when chosen.
                view.setText((file.isDirectory() ? "\uD83D\uDCC1 " : chosen ? "\u2713 " : "") + file.getName());
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onFileClick(files.get(position));
            }
        });
        resultLlyt.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void setViews() {
        setLayoutView();
        // OK is shown only in save mode (operate type 2); in pick modes the user ends by tapping a
        // file.
        okBtn.setVisibility(operateType == 2 ? View.VISIBLE : View.GONE);
        root = Environment.getExternalStorageDirectory();
        // Passes the current title and the storage root; this override does not use the target id
        // or the limit size.
        initMainFragment(titleTv.getText().toString(), root.getAbsolutePath(), operateType, currTalkWithId, 0);
    }

    @Override
    protected void setListeners() {
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Climbs one level while below root and a parent exists; at root, or at a folder
                // with no parent, back leaves the screen.
                if (current != null && !current.equals(root) && current.getParentFile() != null)
                    showFolder(current.getParentFile());
                else
                    finish();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyFile(current.getAbsolutePath());
            }
        });
    }

    @Override
    protected void initMainFragment(String title, String curPath, int operateType, String targetId, int limitSize) {
        this.operateType = operateType;
        titleTv.setText(title);
        showFolder(new File(curPath));
    }

    protected void showFolder(File folder) {
        current = folder;
        files.clear();
        // listFiles returns null for a folder that cannot be read, and the list is then shown
        // empty.
        File[] children = folder.listFiles();
        if (children != null) {
            Arrays.sort(children, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Folders come before files, then entries sort by name ignoring case; for
                    // example, a folder Zeta comes before a file alpha.txt.
                    if (a.isDirectory() != b.isDirectory())
                        return a.isDirectory() ? -1 : 1;
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File child : children) {
                // Hidden entries are left out of the list.
                if (!child.isHidden())
                    files.add(child);
            }
        }
        adapter.notifyDataSetChanged();
    }

    protected void onFileClick(File file) {
        if (file.isDirectory()) {
            showFolder(file);
            return;
        }
        // In save mode files are listed but cannot be selected.
        if (operateType == 2)
            return;
        if (isMulti) {
            FileBean chosen = null;
            for (FileBean bean : fileSelectedList) {
                // A match means the file is already selected, so the tap removes it; otherwise the
                // tap adds it, and each tap toggles.
                if (bean.getFile_path().equals(file.getAbsolutePath()))
                    chosen = bean;
            }
            if (chosen != null)
                fileSelectedList.remove(chosen);
            else
                fileSelectedList.add(new FileBean(file.getAbsolutePath()));
            adapter.notifyDataSetChanged();
            return;
        }
        Intent intent = new Intent();
        // A single pick returns the same array-valued paths extra as a multi-pick, with one
        // element.
        intent.putExtra("paths", new String[]{file.getAbsolutePath()});
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /** Saves the kept file into the folder, asking first when the name is taken. */
    @Override
    protected void dealCopyOperate(String targetPath) {
        // The saved file keeps its own name, joined onto the chosen folder.
        File target = new File(targetPath, new File(savePath).getName());
        if (target.exists()) {
            // The progress dialog is closed before the replace question, since no copy runs until
            // the user answers.
            mProgressDialog.dismiss();
            showCopyDialog(targetPath);
            return;
        }
        dealCoverOperate(targetPath);
    }

    @Override
    protected void dealCoverOperate(String targetPath) {
        // Builds the same target as dealCopyOperate, so the overwrite writes to the name that was
        // checked.
        File target = new File(targetPath, new File(savePath).getName());
        try {
            FileUtil.copyFile(savePath, target.getAbsolutePath());
            Intent intent = new Intent();
            // Save mode reports a single string under path, not the paths array used for picking.
            intent.putExtra("path", target.getAbsolutePath());
            setResult(Activity.RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            // On failure the screen stays open and the exception text is shown as a toast; the
            // finally block still dismisses the dialog.
            BaseApplication.Instance.postToast(e.toString(), Toast.LENGTH_SHORT);
        } finally {
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
        }
    }
}
