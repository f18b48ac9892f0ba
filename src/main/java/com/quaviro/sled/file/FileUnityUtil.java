package com.quaviro.sled.file;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.fragment.StorageFileDetailFragment;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.module.ModuleApiManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * One file as messages, blogs and light apps refer to it (a stored file id or address, or a drive
 * file under the newdisk scheme), with its name, size and extra values for its detail page, which
 * openDetail opens. A file whose extras carry "encryptKey" (Base64 AES key) is stored encrypted.
 */
public class FileUnityUtil implements Serializable {
    private static final long serialVersionUID = 1L;

    protected transient Context context;
    protected final String url;
    protected final String name;
    protected final long size;
    protected final HashMap<String, String> extras = new HashMap<>();

    protected FileUnityUtil(Context context, String url, String name, long size) {
        this.context = context;
        this.url = url;
        this.name = name;
        this.size = size;
    }

    public static FileUnityUtil create(Context context, String url, String name, long size) {
        return new FileUnityUtil(context, url, name, size);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void putExtra(String key, String value) {
        extras.put(key, value);
    }

    /** The icon of the file's kind, by its name. */
    public int getIconResId() {
        return FileUtil.getFileIconByName(name);
    }

    public boolean isEncryptedFile() {
        return extras.containsKey("encryptKey");
    }

    /** Writes the plain file of the encrypted download with the file's AES key. */
    public void decryptFile(String encryptedPath, String plainPath) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.decode(extras.get("encryptKey"), Base64.NO_WRAP), "AES"));
        FileInputStream in = new FileInputStream(new File(encryptedPath));
        CipherOutputStream out = new CipherOutputStream(new FileOutputStream(new File(plainPath)), cipher);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * A drive file opens the drive's file page; any other file opens the stored-file page, which
     * downloads and opens it. The extras go along.
     */
    public void openDetail() {
        Intent intent;
        if (ImageDownloader.Scheme.ofUri(url) == ImageDownloader.Scheme.NEW_DISK) {
            Uri uri = Uri.parse(url);
            intent = ModuleApiManager.getDisk2Api().makeDetailIntent(context, uri.getHost());
            if (intent == null)
                return;
            if (uri.getQueryParameter("shareLink") != null)
                intent.putExtra("shareLink", uri.getQueryParameter("shareLink"));
        } else {
            intent = NormalFragmentActivity.makeIntent(context, StorageFileDetailFragment.class);
            intent.putExtra("fileId", url);
            intent.putExtra("name", name);
            intent.putExtra("size", size);
            intent.putExtra("fileUnityUtil", this);
        }
        for (Map.Entry<String, String> extra : extras.entrySet()) {
            intent.putExtra(extra.getKey(), extra.getValue());
        }
        context.startActivity(intent);
    }
}
