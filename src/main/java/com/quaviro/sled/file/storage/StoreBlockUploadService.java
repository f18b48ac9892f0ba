/*
 * Static Retrofit facade over the storage service's signed-upload endpoints. It covers starting a
 * multipart upload, fetching part info, signing a single upload and submitting the result. Each
 * helper blocks for the first emitted result through RxHelper and returns the data payload.
 * Instance is created in the static initializer, so the first use of the class builds its HTTP
 * client.
 */
package com.quaviro.sled.file.storage;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.httpclient.RetrofitRequestClient;
import com.quaviro.sled.model.FileUploadBlockModel;
import com.quaviro.sled.model.FileUploadModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.extension.RxHelper;

public class StoreBlockUploadService {
    /**
     * Public and mutable; every init call replaces it with a newly built proxy.
     */
    public static IStoreBlockUploadService Instance;
    static {
        init();
    }

    public static void init() {
        // Uses its own client with 60 s connect and read timeouts, separate from
        // FileStorageClient's client.
        OkHttpClient okHttpClient = CMOkHttpClientFactory.getInstance().createOkHttpClientBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = RetrofitRequestClient.createRetrofitBuilder(ATCompileUtil.FILE_STORAGE_URL)
                .client(okHttpClient)
                .build();
        Instance = retrofit.create(IStoreBlockUploadService.class);
    }

    /**
     * Returns a new model carrying only the server-issued upload id; its other fields are left
     * unset.
     */
    public static FileUploadModel uploadStart(String module) throws Exception {
        FileUploadModel ret = new FileUploadModel();
        
        Observable<DataResult2<String>> observable = Instance.uploadStart(module);
        DataResult2<String> dataResult = RxHelper.getNextFirstResult(observable);
        ret.setUploadId(dataResult.getData());
        return ret;
    }

    /**
     * Sends uploadId, offset and total as JSON and returns the server's data map as is; its keys
     * are defined by the server.
     */
    public  static HashMap initUploadParts(FileUploadModel fileUploadModel, int offset, int total) throws Exception {
        JsonObject param = new JsonObject();
        param.addProperty("uploadId", fileUploadModel.getUploadId());
        param.addProperty("offset", offset);
        param.addProperty("total", total);
        Observable<DataResult2<HashMap>> observable= Instance.uploadParts(param);
        DataResult2<HashMap> dataResult = RxHelper.getNextFirstResult(observable);
        return  dataResult.getData();
    }
    
    /**
     * File name and size are read from the local file at submit time; a missing file reports size
     * 0, as File.length does.
     */
    public static DataResult2<Object> uploadSubmit(FileUploadModel fileUploadModel, List<FileUploadBlockModel> uploadBlocks) throws Exception {
        File localFile = new File(fileUploadModel.getLocalPath());
        JsonObject param = new JsonObject();
        param.addProperty("uploadId", fileUploadModel.getUploadId());
        param.addProperty("fileName", localFile.getName());
        param.addProperty("fileSize", localFile.length());

        // A null list omits partETags entirely, as the single-PUT path does. Otherwise each
        // block's id becomes partNum and its blockFileId becomes eTag.
        if(uploadBlocks != null) {
            JsonArray partETags = new JsonArray();
            for (FileUploadBlockModel block : uploadBlocks){
                JsonObject uploadedData = new JsonObject();
                uploadedData.addProperty("partNum", block.getId());
                uploadedData.addProperty("eTag", block.getBlockFileId());
            
                partETags.add(uploadedData);
            }
            param.add("partETags", partETags);
        }
        Observable<DataResult2<Object>> observable = Instance.uploadSubmit(param);
        return RxHelper.getNextFirstResult(observable);
    }

    /**
     * Returns the signing data map; StoreS3SimpleUploader reads uploadId, uploadUrl and headers
     * from it.
     */
    public static HashMap signUpload(String module) throws Exception {
        FileUploadModel ret = new FileUploadModel();

        Observable<DataResult2<HashMap>> observable = Instance.signUpload(module);
        DataResult2<HashMap> dataResult = RxHelper.getNextFirstResult(observable);
        return dataResult.getData();
    }


    /**
     * Paths are relative to FILE_STORAGE_URL. The JSON POSTs set their content type header
     * explicitly.
     */
    public interface IStoreBlockUploadService {

        @GET("v2/sign/multipart/upload/start")
        Observable<DataResult2<String>> uploadStart(@Query("module") String module);

        @Headers("Content-Type:application/json;charset=UTF-8")
        @POST("v2/sign/multipart/upload/parts")
        Observable<DataResult2<HashMap>> uploadParts(@Body JsonObject param);

        @Headers("Content-Type:application/json;charset=UTF-8")
        @POST("v2/sign/upload/submit")
        Observable<DataResult2<Object>> uploadSubmit(@Body JsonObject param);

        @GET("v2/sign/upload")
        Observable<DataResult2<HashMap>> signUpload(@Query("module") String module);
    }
}
