/*
 * Gathers resources the user picks from the camera, the gallery picker, the local file chooser or
 * the network disk, and turns each one into a BlogResourceModel JSON object passed back through a
 * (success, array, message) callback. Each picker method starts an activity for result and builds
 * the model only inside the result action. uploadResourceFiles then takes those models and, on an
 * IO thread, uploads local files to file storage or turns disk entries into share links, reporting
 * progress and the final JSON array on the main thread. The static imageDefinition, set by
 * selectImage, is read by uploadResourceFiles, so the last picker result decides how images are
 * compressed before upload.
 */
package bingo.link.appcontainer.plugins;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.quaviro.mynative.MediaJNI;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.activity.VideoPlayActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.file.NewDiskUnityUtil;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.file.storage.PutFileResponseContext;
import com.quaviro.sled.fragment.PhotographFragment;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.BlogResourceModel;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.sled.util.BitmapUtils;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.utils.MapUtil;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class LinkResourceSelect {
    /**
     * Message passed to callbacks whenever a picker returns without RESULT_OK or a capture yields
     * no path.
     */
    public static final String USER_CANCELLED = "User cancelled";
    /**
     * 拍摄照片
     * @param activity
     * @param params
     * @param callback
     */
    public static void capturePhoto(BaseActivity activity, Map params, final Method.Action3<Boolean, JSONArray, String> callback)
    {
        // tryCapturePhoto hands back null on cancel and the saved path on success, so an empty
        // path here is treated as a cancellation.
        tryCapturePhoto(activity, params, new Method.Action1<String>() {
            @Override
            public void invoke(String path) {
                // This branch returns only when a callback is present.
                if(TextUtils.isEmpty(path)){
                    if(callback != null) {
                        callback.invoke(false, null, "User cancelled");
                        return ;
                    }
                }
                try
                {
                    File tmpFile = new File(path);
                    FileModel fileModel = FileModel.loadFromFile(tmpFile);
                    BlogResourceModel resourceModel = new BlogResourceModel();
                    // Type 0 is the value this class uses for pictures; the local path is stored
                    // as both the local path and the URL until uploadResourceFiles replaces the
                    // URL with a storage address.
                    resourceModel.setResourceType(0);
                    resourceModel.setResourceLocal(path);
                    resourceModel.setResourceUrl(path);
                    resourceModel.setResourceDescription(fileModel.getFilename());
                    // Size is stored twice: as the text produced by FileUtil.getFileSize and as
                    // the raw byte count.
                    resourceModel.setResourceSize(FileUtil.getFileSize(tmpFile.length()));
                    resourceModel.setFullSize(tmpFile.length());
                    // Marks the resource as coming from device storage; selectDiskFile marks its
                    // results as netDisk instead.
                    resourceModel.setExtraInfo("{\"source\": \"storage\"}");
                    if(callback != null)
                    {
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(resourceModel.parseToJsonObject());
                        callback.invoke(true, jsonArray, "");
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    if(callback != null)
                        callback.invoke(false, null, e.getMessage());
                }
                finally {
                    // Sits in finally, so the media-scan broadcast for the photo is sent whether
                    // the model was built or an exception was reported.
                    CMBaseApplication.Instance.sendLocalBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+path)));
                }
            }
        });
    }

    /**
     * Shared across calls: selectImage overwrites it from each picker result (default 1), and
     * uploadResourceFiles reads it for type-0 resources, where 2 selects standard-definition
     * compression, 1 high-definition, and any other value uploads the file unchanged.
     */
    public static int imageDefinition = 1;
    /**
     * 选择图片或视频
     * @param activity
     * @param fileModels
     * @param isSelectVideoEnable
     * @param maxSelectCount
     * @param callback
     */
    public static void selectImage(final BaseActivity activity, ArrayList<FileModel> fileModels, boolean isSelectVideoEnable, Integer maxSelectCount, final Method.Action3<Boolean, JSONArray, String> callback)
    {
        if(callback == null)
            return ;
        // Multi-select picker; max is only sent when a limit is given, and previously chosen files
        // are passed back only when the list is non-empty so the picker can show them as selected.
        Intent intent = ModuleApiManager.getDiskApi().getPicSelectorIntent(activity);
        intent.putExtra("isMulit", true);
        intent.putExtra("isCollectEnable", false);
        if(maxSelectCount != null)
            intent.putExtra("max", maxSelectCount);
        if(fileModels != null && !fileModels.isEmpty())
            intent.putExtra("fileData", fileModels);
        intent.putExtra("isSelectVideoEnable", isSelectVideoEnable);
        // The anonymous ActivityResultAction is bound to this activity, which runs it when the
        // picker returns.
        Objects.requireNonNull(activity).startActivityForResult(intent, activity.new ActivityResultAction() {
            @Override
            public void run(Integer resultType, Integer requestCode, Intent data)
            {
                if(requestCode == Activity.RESULT_OK)
                {
                    // The second argument of run is compared to RESULT_OK; on success the picker
                    // returns the chosen FileModels under fileData.
                    ArrayList<FileModel> datalist = (ArrayList<FileModel>) data.getSerializableExtra("fileData");
                    // Stored in the static field so a later uploadResourceFiles call compresses
                    // these images at the chosen level.
                    imageDefinition = data.getIntExtra("imageDefinition", 1);
                    JSONArray jsonArray = new JSONArray();
                    // Every selected file becomes a type-0 storage resource, and all of them are
                    // delivered together in one array.
                    for(FileModel fm : datalist)
                    {
                        String path = fm.getFilePath();
                        File tmpFile = new File(path);
                        FileModel fileModel = FileModel.loadFromFile(tmpFile);
                        BlogResourceModel resourceModel = new BlogResourceModel();
                        resourceModel.setResourceType(0);
                        resourceModel.setResourceLocal(path);
                        resourceModel.setResourceUrl(path);
                        resourceModel.setResourceDescription(fileModel.getFilename());
                        resourceModel.setResourceSize(FileUtil.getFileSize(tmpFile.length()));
                        resourceModel.setFullSize(tmpFile.length());
                        resourceModel.setExtraInfo("{\"source\": \"storage\"}");
                        jsonArray.put(resourceModel.parseToJsonObject());
                    }
                    callback.invoke(true, jsonArray, "");
                }else{ //取消选择
                    callback.invoke(false, null, USER_CANCELLED);
                }
            }
        });
    }

    /**
     * 开始拍摄照片
     * @param activity
     * @param captureListener 回调，成功返回图片地址，不成功返回null
     */
    protected static void tryCapturePhoto(BaseActivity activity, Map params, final Method.Action1<String> captureListener)
    {
        // Camera facing comes from params with "back" as the default when the key is absent.
        String facing = MapUtil.getOrDefault(params, "facing", "back");
        Intent intent = NormalFragmentActivity.makeIntent(activity, PhotographFragment.class);
        intent.putExtra("facing", facing);
        intent.putExtra("isOriginEnable", true);
        Objects.requireNonNull(activity).startActivityForResult(intent, activity.new ActivityResultAction() {
            @Override
            public void run(Integer resultType, Integer requestCode, Intent data)
            {
                // Any non-OK result, including the user backing out, reaches the listener as null.
                if(requestCode != Activity.RESULT_OK)
                {
                    if(captureListener != null)
                        captureListener.invoke(null);
                    return ;
                }
                String path = data.getStringExtra("path");
                if(captureListener != null)
                    captureListener.invoke(path);
            }
        });
    }

    /**
     * 选择单个文件
     * @param activity
     * @param callback
     */
    public static void selectLocalFile(BaseActivity activity, final Method.Action3<Boolean, JSONArray, String> callback)
    {
        if(callback == null)
            return ;
        // Single-file chooser; its result carries one path under the path extra.
        Intent intent = ModuleApiManager.getDiskApi().getLocalChoiceIntent(activity);
        Objects.requireNonNull(activity).startActivityForResult(intent, activity.new ActivityResultAction() {
            @Override
            public void run(Integer resultType, Integer requestCode, Intent data)
            {
                if(requestCode == Activity.RESULT_OK)
                {
                    String path = data.getStringExtra("path");
                    File tmpFile = new File(path);
                    FileModel fileModel = FileModel.loadFromFile(tmpFile);
                    BlogResourceModel resourceModel = new BlogResourceModel();
                    // Type 3 is the value this class gives to non-image files.
                    resourceModel.setResourceType(3);
                    resourceModel.setResourceLocal(path);
                    resourceModel.setResourceUrl(path);
                    resourceModel.setResourceDescription(fileModel.getFilename());
                    resourceModel.setResourceSize(FileUtil.getFileSize(tmpFile.length()));
                    resourceModel.setFullSize(tmpFile.length());
                    resourceModel.setExtraInfo("{\"source\": \"storage\"}");
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(resourceModel.parseToJsonObject());
                    callback.invoke(true, jsonArray, "");
                }else {
                    callback.invoke(false, null, USER_CANCELLED);
                }
            }
        });
    }

    /**
     * 从网盘上选择单个文件
     * @param activity
     * @param callback
     */
    public static void selectDiskFile(BaseActivity activity, final Method.Action3<Boolean, JSONArray, String> callback)
    {
        if(callback == null)
            return ;
        // When the disk feature is compiled out the callback fails immediately and no activity is
        // started.
        if(!ATCompileUtil.DISK_ENABLED) {
            callback.invoke(false, null, "disk not enable");
            return ;
        }
        // The network-disk selector returns a DiskModel under the model extra.
        Intent intent = ModuleApiManager.getDisk2Api().makeSelectIntent(activity);
        Objects.requireNonNull(activity).startActivityForResult(intent, activity.new ActivityResultAction() {
            @Override
            public void run(Integer resultType, Integer requestCode, Intent data)
            {
                try
                {
                    if(requestCode == Activity.RESULT_OK)
                    {
                        DiskModel model = (DiskModel) data.getSerializableExtra("model");
                        // The disk id is wrapped in the NEW_DISK scheme; uploadResourceFiles later
                        // recognises that scheme and replaces the URL with a share link instead of
                        // uploading.
                        String url = ImageDownloader.Scheme.NEW_DISK.wrap(model.getId());
                        String size = FileUtil.getFileSize(model.getSize());
                        BlogResourceModel resourceModel = new BlogResourceModel();
                        resourceModel.setResourceType(3);
                        resourceModel.setResourceDescription(model.getName());
                        resourceModel.setResourceSize(size);
                        resourceModel.setResourceUrl(url);
                        // No local path is set, so this resource can only be handled through its
                        // NEW_DISK URL.
                        resourceModel.setExtraInfo("{\"source\": \"netDisk\"}");
                        resourceModel.setFullSize(model.getSize());

                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(resourceModel.parseToJsonObject());
                        callback.invoke(true, jsonArray, "");
                    }else{
                        callback.invoke(false, null, USER_CANCELLED);
                    }
                }
                catch(Throwable e)
                {
                    e.printStackTrace();
                    callback.invoke(false, null, e.getMessage());
                }
            }
        });
    }

    /**
     * 上传资源文件：网盘文件生成分享链接，本地文件上传到文件存储
     */
    public static Disposable uploadResourceFiles(final List<BlogResourceModel> selectFile, final Method.Action2<Integer,Integer> progressAction, final Method.Action3<Boolean, JSONArray, String> callback) {
        // Null or empty input returns null without subscribing, so neither progress nor callback
        // is invoked.
        if(selectFile == null || selectFile.isEmpty()) {
            return null;
        }
        // Each model in the list is modified in place (order, URL, upload flag, thumbnail) before
        // the final JSON array is built from the same objects.
        Observable<Object> observable = Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                try {
                    for (int i = 0; i < selectFile.size(); i++) {
                        BlogResourceModel resourceModel = selectFile.get(i);
                        // Order follows list position, so the first resource gets 0.
                        resourceModel.setResourceOrder(i); //按顺序指定资源编号
                        // The URL scheme picks the path: NEW_DISK becomes a share link, HTTP and
                        // HTTPS are left as they are, and any other scheme is treated as a local
                        // file to upload.
                        ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(resourceModel.getResourceUrl());
                        FileStorageClient client = FileStorageClient.getInstance();
                        if(scheme == ImageDownloader.Scheme.NEW_DISK) {
                            String id = scheme.crop(resourceModel.getResourceUrl());
                            DiskModel diskModel = new DiskModel();
                            diskModel.setId(id);
                            diskModel.setType(resourceModel.getType());
                            diskModel.setShareAble(resourceModel.isShareable());
                            DiskSdkClient diskSdkClient = DiskSdkClient.getInstance();
                            // Creates a share for the disk entry; the returned link is combined
                            // with the id by NewDiskUnityUtil.wrap into the new resource URL.
                            String link = diskSdkClient.createShare(diskModel, null, 0, -1L);
                            resourceModel.setResourceUrl(NewDiskUnityUtil.wrap(diskModel.getId(), link));
                            resourceModel.setIsUploaded(true);
                        }
                        else if(scheme != ImageDownloader.Scheme.HTTP && scheme != ImageDownloader.Scheme.HTTPS) {

                            // Blank paths and missing files are skipped silently: their URL and
                            // upload flag stay unchanged, but progress is still emitted.
                            String path = resourceModel.getResourceLocal();
                            if (!StringUtil.isNullOrWhiteSpace(path)) {
                                File saveFile = new File(path);
                                if (saveFile.exists()) {
                                    String filename = saveFile.getName();
                                    // For type 1 a thumbnail is generated next to the video,
                                    // uploaded first, and its storage id is stored as the resource
                                    // thumbnail.
                                    if(resourceModel.getResourceType() == 1) {
                                        File videoThumb = VideoPlayActivity.getThumbFile2(saveFile.getAbsolutePath());
                                        MediaJNI.generateThumb2(saveFile.getAbsolutePath(), videoThumb.getAbsolutePath());
                                        PutFileResponseContext putFileResponse =
                                                client.putFile(filename, videoThumb, "thirdparty", null);
                                        resourceModel.setResourceThumb( //取缩略图地址
                                                ImageDownloader.Scheme.STORE.wrap(putFileResponse.getFileId()));
                                    }
                                    // Type-0 images are compressed according to imageDefinition
                                    // before upload, so the uploaded file can differ from the one
                                    // on disk while keeping the original file name.
                                    if(resourceModel.getResourceType() == 0) {
                                        if (imageDefinition == 2) {
                                            saveFile = BitmapUtils.compressStandardDefinition(saveFile);
                                        } else if(imageDefinition == 1) {
                                            saveFile = BitmapUtils.compressHighDefinition(saveFile);
                                        }
                                    }
                                    // Uploaded under the thirdparty category; the returned file id
                                    // is wrapped in the STORE scheme as the new URL.
                                    PutFileResponseContext putFileResponse =
                                            client.putFile(filename, saveFile, "thirdparty", null);
                                    String key = putFileResponse.getFileId();

                                    resourceModel.setResourceUrl(ImageDownloader.Scheme.STORE.wrap(key));
                                    resourceModel.setIsUploaded(true);
                                }
                            }
                            // Progress is emitted only for local-file resources, with the
                            // zero-based index: three local files give 0, 1 and 2 against a total
                            // of 3.
                            emitter.onNext(i);
                        }
                    }
                    // 返回资源的JSON数组，方便在onNext中进行处理
                    if(selectFile != null && selectFile.size()>0)
                    {
                        // The last item emitted is the full JSON array of every resource,
                        // including HTTP ones left unchanged and disk ones turned into share
                        // links.
                        JSONArray jsonResourceArray = new JSONArray();
                        for(BlogResourceModel resourceModel : selectFile)
                        {
                            JSONObject jsonObject = resourceModel.parseToJsonObject();
                            jsonResourceArray.put(jsonObject);
                        }
                        emitter.onNext(jsonResourceArray);
                    }

                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        });

        // Work runs on an IO thread while both consumers run on the main thread; the returned
        // Disposable lets the caller cancel the upload.
        return observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Integer items are progress indexes and go to progressAction together with the
                // list size.
                if(o instanceof Integer)
                {
                    if(progressAction != null)
                        progressAction.invoke((Integer)o, selectFile.size());
                }
                // A JSONArray item is the finished result and triggers the success callback once.
                if(o instanceof JSONArray)
                {
                    if(callback != null)
                        callback.invoke(true, (JSONArray)o, "");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                // Any exception from sharing, thumbnail generation, compression or upload ends the
                // stream and is reported with its message.
                if(callback != null)
                    callback.invoke(false, null, e.getMessage());
            }
        });
    }

    public static void selectMultipleFile(BaseActivity activity, int type, final Method.Action3<Boolean, JSONArray, String> callback)
    {
        // A missing or destroyed activity is reported as a cancellation instead of starting the
        // chooser.
        if(activity == null || activity.isDestroyed())
        {
            if(callback != null)
                callback.invoke(false, null, "User cancelled");
            return ;
        }
        // The type argument is passed straight to the disk API to build the local multi-file
        // chooser.
        Intent intent = ModuleApiManager.getDiskApi().generateNewLocalFileIntent(activity, type);
        intent.putExtra("isMulti", true);
        Objects.requireNonNull(activity).startActivityForResult(intent, activity.new ActivityResultAction() {
            @Override
            public void run(Integer resultType, Integer requestCode, Intent data) {
                if(requestCode != Activity.RESULT_OK) {
                    callback.invoke(false, null, "User cancelled");
                    return ;
                }
                String[] paths = data.getStringArrayExtra("paths");
                JSONArray jsonArray = new JSONArray();
                for (String path : paths){
                    File tmpfile = new File(path);
                    // inJustDecodeBounds reads only the header, so width, height and MIME type are
                    // known without loading the pixels.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    BlogResourceModel resourceModel = new BlogResourceModel();
                    resourceModel.setResourceLocal(path);
                    resourceModel.setResourceUrl(path);
                    resourceModel.setResourceDescription(FileUtil.fileName(path));
                    // Size fields are set only for files that exist, so a vanished path yields a
                    // model without size.
                    if(tmpfile.exists()) {
                        resourceModel.setResourceSize(FileUtil.getFileSize(tmpfile.length()));
                        resourceModel.setFullSize(tmpfile.length());
                    }
                    // A file counts as a picture (type 0) only if decoding yields a MIME type and
                    // positive dimensions; anything else becomes type 3.
                    if(!TextUtils.isEmpty(options.outMimeType) && options.outWidth > 0 && options.outHeight > 0) {// 图片
                        resourceModel.setResourceType(0);
                        resourceModel.setExtraInfo("{\"source\": \"storage\"}");
                        jsonArray.put(resourceModel.parseToJsonObject());
                    }else {
                        resourceModel.setResourceType(3);
                        resourceModel.setExtraInfo("{\"source\": \"storage\"}");
                        jsonArray.put(resourceModel.parseToJsonObject());
                    }
                }
                //回调
                callback.invoke(true, jsonArray, "");
            }
        });
    }

}
