package com.quaviro.sled.contact;

import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.http.HttpRequest;

/**
 * Avatars of contacts by talk-with type (1 user, 2 group, 4 organization, 5 account) and id,
 * loaded from the contact service and cached by the image loader.
 */
public class ContactAvatarManager {
    private static ContactAvatarManager instance;

    public static synchronized ContactAvatarManager getInstance() {
        if (instance == null)
            instance = new ContactAvatarManager();
        return instance;
    }

    /** The avatar's address, sized when the limits are above 0; null without an id. */
    public static String packRequestUrl(int type, String id, int maxWidth, int maxHeight) {
        if (TextUtils.isEmpty(id))
            return null;
        String url = HttpRequest.packUrl(ATCompileUtil.UAM_URL, "v1/avatars/" + type + "/" + id);
        if (maxWidth > 0 || maxHeight > 0)
            url += "?maxWidth=" + maxWidth + "&maxHeight=" + maxHeight;
        return url;
    }

    /** Shows the avatar in the view; the name is kept as the view's description. */
    public void setAvatar(ImageView imageView, int type, String id, String name) {
        imageView.setContentDescription(name);
        ImageLoader.getInstance().displayImage(packRequestUrl(type, id, 0, 0), imageView);
    }

    /** Forgets the cached avatar, so it is loaded anew next time. */
    public void remove(int type, String id) {
        String url = packRequestUrl(type, id, 0, 0);
        if (url == null || !ImageLoader.getInstance().isInited())
            return;
        MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
        DiskCacheUtils.removeFromCache(url, ImageLoader.getInstance().getDiskCache());
    }
}
