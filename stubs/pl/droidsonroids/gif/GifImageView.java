// Stand-in for android-gif-drawable (pl.droidsonroids.gif; its AAR decodes in native code): a GIF
// is shown as its first frame; start/stop only track the running state.
package pl.droidsonroids.gif;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

/** An ImageView that shows GIF sources (XML src, resources, file URIs) as a GifDrawable. */
public class GifImageView extends ImageView {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            int src = attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
            if (src != 0) {
                setGifResource(src);
            }
        }
    }

    @Override
    public void setImageResource(int resId) {
        if (!setGifResource(resId)) {
            super.setImageResource(resId);
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        if (uri != null && "file".equals(uri.getScheme()) && isGifFile(uri.getPath())) {
            try {
                setImageDrawable(new GifDrawable(uri.getPath()));
                return;
            } catch (Exception e) {
                // not decodable: the plain ImageView path shows what it can
            }
        }
        super.setImageURI(uri);
    }

    private boolean setGifResource(int resId) {
        try (InputStream in = getResources().openRawResource(resId)) {
            if (GifDrawable.isGif(in)) {
                setImageDrawable(new GifDrawable(getResources(), resId));
                return true;
            }
        } catch (Exception e) {
            // not a raw GIF resource (e.g. an XML drawable): left to ImageView
        }
        return false;
    }

    private static boolean isGifFile(String path) {
        try (InputStream in = new java.io.FileInputStream(path)) {
            return GifDrawable.isGif(in);
        } catch (Exception e) {
            return false;
        }
    }
}
