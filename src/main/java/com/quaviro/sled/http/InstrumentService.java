/*
 * Exposes a Retrofit interface for speech recognition, face registration and verification, and
 * text translation, created in a static initializer against ATCompileUtil.INSTRUMENT_URI and held
 * in the static Instance field. translateText sends the text with the app's current language as
 * the target. translateAudio converts an audio file to MP3 natively and sends it as Base64 for
 * sentence recognition. It then takes the recognised text synchronously and chains it into a
 * translation request, which stays asynchronous.
 */
package com.quaviro.sled.http;

import android.text.TextUtils;
import android.util.Base64;

import com.quaviro.mynative.MediaJNI;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.httpclient.RetrofitRequestClient;
import com.quaviro.sled.io.InputStreamUtil;
import com.quaviro.sled.module.ModuleApiManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileInputStream;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import rx.extension.RxHelper;

public class InstrumentService {
    /**
     * Set by the static initializer and again by each init call; the static methods read it at
     * call time.
     */
    public static IInstrumentService Instance;

    /**
     * Every POST sends a JSON body; every endpoint answers with a DataResult2 wrapper, which
     * carries a string except for faceDistinguish, which carries an array.
     */
    public interface IInstrumentService {
        @Headers("Content-Type:application/json;charset=UTF-8")
        @POST("asr/sentence")
        Observable<DataResult2<String>> asrSentence(@Body JsonObject body);
        @GET("face/registry/status")
        Observable<DataResult2<String>> isRegisterFace();
        //创建人脸
        @Headers("Content-Type:application/json;charset=UTF-8")
        @POST("face/register")
        Observable<DataResult2<String>> registerFace(@Body JsonObject jsonObject);

        @Headers("Content-Type:application/json;charset=UTF-8")
        @POST("face/verify")
        Observable<DataResult2<String>> verifyFace(@Body JsonObject body);
        @Headers("Content-Type:application/json;charset=UTF-8")
        @POST("face/distinguish")
        Observable<DataResult2<JsonArray>> faceDistinguish(@Body JsonObject body);
        @Headers("Content-Type:application/json;charset=UTF-8")
        @POST("translate/text")
        Observable<DataResult2<String>> translateText(@Body JsonObject body);
    }

    static {
        init();
    }

    public static void init(){
        Instance = RetrofitRequestClient.getInstance().createService(ATCompileUtil.INSTRUMENT_URI, IInstrumentService.class);
    }




    protected static String getTranslateTargetLanguage(){
        // Keeps only the part before the first hyphen, so "zh-CN" becomes "zh"; a null or empty
        // setting is returned unchanged.
        String language = ModuleApiManager.getSettingApi().getCurrentLanguage(BaseApplication.Instance);
        if(!TextUtils.isEmpty(language))
            language = language.split("-")[0];
        return language;
    }

    public static Observable<DataResult2<String>> translateText(String text){
        JsonObject data = new JsonObject();
        data.addProperty("target", getTranslateTargetLanguage());
        data.addProperty("text", text);
        return Instance.translateText(data);
    }

    /**
     * The MP3 is written next to the source under the same base name, so "/x/rec.amr" becomes
     * "/x/rec.mp3". A name without a dot just gets ".mp3" appended, and a name whose only dot is
     * at index 0, such as ".amr", becomes ".amr.mp3".
     */
    public static Observable<DataResult2<String>>translateAudio(String audioFilePath) throws Exception {
        File f = new File(audioFilePath);
        String mp3Name = f.getName();
        if(mp3Name.lastIndexOf(".") > 0)
            mp3Name = mp3Name.substring(0, mp3Name.lastIndexOf(".")) + ".mp3";
        else
            mp3Name = mp3Name + ".mp3";
        File mp3File = new File(f.getParent()+"/"+mp3Name);
        MediaJNI.amrConvert(audioFilePath, mp3File.getAbsolutePath());
        FileInputStream inputStream  = new FileInputStream(mp3File);
        // The whole MP3 is read into memory before encoding; NO_WRAP keeps the Base64 text on a
        // single line.
        byte[] data = InputStreamUtil.toBytes(inputStream);
        String audioBase64Data = Base64.encodeToString(data, Base64.NO_WRAP);
        mp3File.delete();
        JsonObject body = new JsonObject();
        body.addProperty("format", "mp3");
        body.addProperty("data", audioBase64Data);
        // The recognition result is taken synchronously before the translation is built, and a
        // failed result becomes a CustomException carrying the server message.
        DataResult2<String> text = RxHelper.getNextFirstResult(Instance.asrSentence(body));
        if(!text.isSuccess())
            throw new CustomException(text.getMessage());
        return translateText(text.getData());
    }
}
