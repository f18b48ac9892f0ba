/*
 * Fetches a card image synchronously through the app's global OkHttp client and decodes the
 * response body into a Bitmap; a non-2xx reply or a missing body raises an exception carrying the
 * status code, and try-with-resources closes the response whether decoding returns or throws.
 */
package adaptivecards;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quaviro.sled.httpclient.CMOkHttpClientFactory;

import io.adaptivecards.renderer.IOnlineImageLoader;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 卡片中的网络图片，经应用的http客户端下载。
 */
public class OnlineImageLoader implements IOnlineImageLoader {
    @Override
    public Bitmap loadOnlineImage(String url) throws Exception {
        Request request = new Request.Builder().url(url).build();
        try (Response response = CMOkHttpClientFactory.getGlobalOkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new Exception("load image failed: " + response.code());
            }
            return BitmapFactory.decodeStream(response.body().byteStream());
        }
    }
}
