/*
 * Decodes QR codes from images with ZXing and routes the decoded text to the discovery module. An
 * image loaded from a file is retried at smaller sizes until a code is found or the area is small.
 * A bitmap can also be decoded directly, and tryHandlerImage falls back to a screenshot of the
 * current activity when the file yields nothing. Web links are wrapped as an [OpenUrl] command
 * with extra query parameters; any other text is passed on unchanged.
 */
package com.quaviro.sled.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.http.RequestContext;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.utils.media.ScreenCapture;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.extension.BGImageLoader;

import java.util.Hashtable;

public class QDecoderHandler {

    /**
     * 解析二维码图片，解析失败时逐步缩小图片重试
     * @param uri
     * @return
     */
    public static Result decodeImage(String uri){
        Bitmap bm = BGImageLoader.getInstance().loadImageSync(ImageDownloader.Scheme.FILE.wrap(uri));
        if (bm == null) {
            return null;
        }
        try {
            Result result = decodeImage(bm);
            // Retries at 0.8 scale while the area exceeds 40,000 pixels, so each attempt keeps 64%
            // of the area. For example, 1000×1000 becomes 800×800, then 640×640, and so on until
            // the area is at most 40,000.
            while (result == null && bm.getWidth() * bm.getHeight() > 200 * 200){
                Matrix matrix = new Matrix();
                matrix.setScale(0.8F, 0.8F);
                Bitmap tmp = bm;
                bm = Bitmap.createBitmap(tmp, 0, 0, tmp.getWidth(), tmp.getHeight(), matrix, false);
                // createBitmap can return the source object itself, so the old bitmap is recycled
                // only when a new one was created.
                if (tmp != bm) {
                    tmp.recycle();
                }
                result = decodeImage(bm);
            }
            return result;
        }finally {
            bm.recycle();
        }
    }

    /**
     * 解析二维码图片
     * @param scanBitmap
     * @return
     */
    public static Result decodeImage(Bitmap scanBitmap){
        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
        // Tells the reader to decode byte-mode text as UTF-8.
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        //获取像素
        int lWidth = scanBitmap.getWidth();
        int lHeight = scanBitmap.getHeight();
        int[] lPixels = new int[lWidth * lHeight];
        // Copies the pixels into an ARGB int array with a row stride equal to the width, the
        // layout RGBLuminanceSource takes.
        scanBitmap.getPixels(lPixels, 0, lWidth, 0, 0, lWidth, lHeight);
        RGBLuminanceSource rgbLuminanceSource = new RGBLuminanceSource(lWidth, lHeight, lPixels);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(rgbLuminanceSource));

        QRCodeReader reader = new QRCodeReader();
        Result result = null;
        try {
            // ZXing signals "no code found" with an exception; catching it turns that into a null
            // result.
            result = reader.decode(binaryBitmap, hints);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 处理二维码结果
     * @param activity
     * @param result
     */
    public static boolean handlerResult(Context activity, Result result){
        if(result == null){
            // A null result shows a retry toast and returns false. Otherwise the text is
            // dispatched and true is returned whatever the dispatch does.
            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.no_qr_code_retry), Toast.LENGTH_LONG);
            return false;
        }
        handlerResult(activity, result.getText());
        return true;
    }

    public static void handlerResult(Context context, String text){
        try {
            // Only http and https links, matched case-insensitively, get the useCordova and
            // webView parameters. They are then sent as an [OpenUrl] command with a url= line.
            if (text.toLowerCase().startsWith("http://") || text.toLowerCase().startsWith("https://")) {
                text = RequestContext.appendQueryParam(text, "useCordova=1");
                text = RequestContext.appendQueryParam(text, "webView=" + ATCompileUtil.ATGlobal.WEB_VIEW_ENGINE);
                StringBuilder data = new StringBuilder("[OpenUrl]");
                data.append("\n").append("url=").append(text);
                ModuleApiManager.getDiscoveryApi().invoke(context, data.toString(), null);
                return;
            }
            ModuleApiManager.getDiscoveryApi().invoke(context, text, null);
        } catch (Exception e) {
            e.printStackTrace();
            // If dispatch throws, the raw decoded text is shown as a toast.
            BaseApplication.Instance.postToast(text, Toast.LENGTH_LONG);
        }
    }

    public static boolean tryHandlerImage(Context context, Bitmap bitmap){
        Result result = decodeImage(bitmap);
        return handlerResult(context, result);
    }

    /**
     * 尝试处理图片，图片解析失败时截取当前屏幕再解析
     * @param context
     * @param imageUri
     * @return 是否成功解析出二维码
     */
    public static boolean tryHandlerImage(Context context, String imageUri){
        boolean result = false;
        Result qrResult = null;
        try{
            qrResult = decodeImage(imageUri);
            // Falls back to a screenshot of the current screen when the file gives no code; this
            // path casts context to Activity.
            if(qrResult == null){
                Bitmap bm = new ScreenCapture().screenShot((Activity) context);
                qrResult = decodeImage(bm);
                bm.recycle();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Handling runs even when decoding threw, so a failed decode still shows the retry toast.
        try{
            result = handlerResult(context, qrResult);
        }catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
