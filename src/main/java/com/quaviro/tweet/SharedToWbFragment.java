/*
 * Takes content that another app shares into this one and passes it to the microblog module's
 * shareToWb. Sharing starts as soon as the view is created. A user who is not signed in is sent to
 * the login screen, and the fragment closes. A VIEW intent with a file or content URI is resolved
 * to an existing file under external storage, trying up to three ways, and is shared as a JSON
 * file description. Any other intent, or a VIEW whose file cannot be resolved, goes to the SEND
 * handling, which shares EXTRA_TEXT and at most one stream path.
 */
package com.quaviro.tweet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quaviro.sled.blog.R;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.module.IAuthApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.RealPathUtil;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;

import org.json.JSONObject;

public class SharedToWbFragment extends CMBaseFragment {
    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the container plays no part in the layout
        // params of the layout's root view.
        return inflater.inflate(R.layout.fragment_blog_edit, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The share starts right after the view exists; the inflated layout is not used for
        // anything else in this class.
        doShare();
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    /**
     * Each branch below calls shareToWb at most once, and the file VIEW branch returns before the
     * SEND handling can run.
     */
    private void doShare() {
        IAuthApi authApi = ModuleApiManager.getAuthApi();
        if (!authApi.isLogin()) {
            // The message is a format string from the locale resources, filled in with the app's
            // display name.
            Toast.makeText(getActivity2(), StringUtil.format(UITools.getLocaleTextResource(R.string.please_login_to_complete_share), UITools.getLocaleTextResource(R.string._app_name)), Toast.LENGTH_LONG).show();
            ModuleApiManager.getAuthApi().goLoginActivity(getActivity2());
            // The fragment closes after starting login, so this share is dropped and the user has
            // to share again once signed in.
            finish();
            return;
        }
        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction())
                && ("file".equals(intent.getScheme())
                || "content".equals(intent.getScheme()))) {
            Uri uri = intent.getData();
            File file = null;
            try {
                // For content URIs the path is provider-specific, so the external storage check
                // here and the existence check below decide whether this file is usable.
                file = new File(Uri.decode(uri.getPath()));
                if (!isInsideFolder(file, Environment.getExternalStorageDirectory())) {
                    file = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (file == null || !file.exists()) {
                String _uri = uri.toString();
                String fileProviderName = ".fileProvider/external_path/";
                if(_uri.contains(".fileProvider/external/")){
                    fileProviderName = ".fileProvider/external/";
                }
                // If neither marker is in the URI, indexOf returns -1, so the substring starts at
                // the marker length minus one; the path is kept only if it lies in external
                // storage and, below, exists.
                String path = _uri.substring(_uri.indexOf(fileProviderName) + fileProviderName.length());
                File externalDir = Environment.getExternalStorageDirectory();
                path = externalDir.getAbsolutePath() + "/" + path;
                path = URLDecoder.decode(path);
                File candidate = new File(path);
                file = isInsideFolder(candidate, externalDir) ? candidate : null;
            }
            // Third try: ask RealPathUtil for a path; an empty result leaves file null, and this
            // branch is skipped.
            if (file == null || !file.exists()) {
                String realPath = RealPathUtil.getRealPath(uri);
                File resolved = TextUtils.isEmpty(realPath) ? null : new File(realPath);
                file = resolved != null && isInsideFolder(resolved, Environment.getExternalStorageDirectory()) ? resolved : null;
            }

            if (file != null && file.exists()) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", "file");
                    jsonObject.put("title", FileUtil.fileName(file.getAbsolutePath()));
                    // The File object goes into the JSON as is and is written out as its path
                    // string when toString is called.
                    jsonObject.put("content", file.getAbsoluteFile());
                    jsonObject.put("isLocalFile", true);
                    ModuleApiManager.getMicroblogApi().shareToWb(getActivity2(), jsonObject.toString(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning here stops the SEND handling below from sharing a second time.
                return;
            }
        }

        // This point is reached by non-VIEW intents and by VIEW intents whose file could not be
        // resolved.
        String action = intent.getAction();
        String type = intent.getType();
        MimeType mimeType = null;
        try {
            // A type that fails to parse leaves mimeType null, which turns off both stream
            // branches, so only the text is shared.
            mimeType = new MimeType(type);
        } catch (MimeTypeParseException e) {
            e.printStackTrace();
        }
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        List<Uri> uris = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        if (Intent.ACTION_SEND.equals(action)
                && mimeType != null) {
            Bundle extras = intent.getExtras();
            // Only EXTRA_STREAM is looked up; if the key is missing, nothing is added.
            String[] extraNames = {Intent.EXTRA_STREAM};
            for (String name : extraNames) {
                if (extras.containsKey(name)) {
                    Uri uri = (Uri) extras.get(name);
                    uris.add(uri);
                }
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)
                && mimeType != null) {
            ArrayList<Uri> tmpUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            uris.addAll(tmpUris);
        }
        // Streams with no real path are dropped without notice.
        for (Uri uri : uris) {
            String path = RealPathUtil.getRealPath(uri);
            if (!TextUtils.isEmpty(path)) {
                paths.add(path);
            }
        }
        LogPrint.debug(getClass().getName(), String.format("mimeType:%s ,text:%s ,paths:%s", mimeType, text, paths));
        // Only the first path is passed, so with three images in SEND_MULTIPLE only the first one
        // that resolves is shared; null is passed when none resolves.
        ModuleApiManager.getMicroblogApi().shareToWb(getActivity2(), text, paths.size() > 0 ? paths.get(0) : null);
    }

    /**
     * FileUtil.isInsideFolder, where an IOException counts as outside.
     */
    private static boolean isInsideFolder(File file, File folder) {
        try {
            return FileUtil.isInsideFolder(file, folder);
        } catch (IOException e) {
            return false;
        }
    }
}
