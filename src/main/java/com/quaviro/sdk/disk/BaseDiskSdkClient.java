package com.quaviro.sdk.disk;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.extension.GsonFactory;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.http.IDiskSdkService;
import com.quaviro.sled.http.file.ProgressInfo;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.model.DiskShareModel;
import com.quaviro.sled.model.DiskSortNameModel;
import com.quaviro.sled.model.DiskTeamModel;
import com.quaviro.sled.model.DownloadDiskModel;
import com.quaviro.sled.model.PublicListClassModel;
import com.quaviro.sled.model.S3ConfigModel;
import com.quaviro.sled.model.UploadDiskModel;
import com.quaviro.sled.util.PathUtil;
import com.quaviro.sled.util.ProgressListener;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import rx.extension.RxHelper;

/**
 * The cloud drive client: lists, creates, moves, copies, renames, deletes and restores items,
 * shares them, uploads files in blocks and downloads them. JSON calls go through the disk
 * service; bytes go through the client's OkHttp client. The app supplies the login, the http
 * client, the request headers, the service and the temporary directory.
 */
public abstract class BaseDiskSdkClient {

    public abstract String getLoginUserId();

    public abstract OkHttpClient getHttpClient() throws Exception;

    public abstract Request.Builder createRequestBuilder();

    public abstract IDiskSdkService _getDiskSdkService();

    public abstract String getTempDirectory();

    public IDiskSdkService getDiskSdkService() {
        return _getDiskSdkService();
    }

    /** The base address and the path joined by one "/". */
    public static String packDiskUrl(String baseUrl, String path) {
        return PathUtil.combineWithSeparator('/', baseUrl, path);
    }

    /** A header value without the quotes a server may put round it ("\"abc\"" gives "abc"). */
    public static String formatStringResult(String value) {
        if (value == null)
            return null;
        value = value.trim();
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
            value = value.substring(1, value.length() - 1);
        return value;
    }

    /**
     * A listed row as a model: the row's fields, then its "permissions" object's, which win.
     */
    public static DiskModel toDiskModel(JsonObject row) throws Exception {
        DiskModel model = new DiskModel();
        JSONObject json = new JSONObject(row.toString());
        model.loadFromJSONObject(json);
        JSONObject permissions = json.optJSONObject("permissions");
        if (permissions != null)
            model.loadFromJSONObject(permissions);
        return model;
    }

    /** A listing's rows as models, in the listing's order. */
    public static List<DiskModel> toDiskModelList(JsonArray rows) throws Exception {
        List<DiskModel> list = new ArrayList<>();
        if (rows == null)
            return list;
        for (JsonElement row : rows) {
            list.add(toDiskModel(row.getAsJsonObject()));
        }
        return list;
    }

    private static <T> List<T> toList(JsonArray rows, Class<T> type) {
        List<T> list = new ArrayList<>();
        if (rows == null)
            return list;
        for (JsonElement row : rows) {
            list.add(GsonFactory.getGson().fromJson(row, type));
        }
        return list;
    }

    /** Ids as the service takes them: type letter and id, comma separated. */
    private static String typedIds(DiskModel... models) {
        StringBuilder sb = new StringBuilder();
        for (DiskModel model : models) {
            if (sb.length() > 0)
                sb.append(',');
            sb.append(model.getType()).append(model.getId());
        }
        return sb.toString();
    }

    private static String join(List<String> values) {
        return values == null ? null : TextUtils.join(",", values);
    }

    public DiskModel getFileInfo(String id, boolean withChildren) throws Exception {
        return toDiskModel(RxHelper.getNextFirstResult(getDiskSdkService().getFileInfo(id, withChildren ? "withPermissions,withChildren" : "withPermissions")));
    }

    public List<DiskModel> getFileList(String dirId, String filter, String orders, int rowIndex, int pageSize) throws Exception {
        return toDiskModelList(RxHelper.getNextFirstResult(getDiskSdkService().getFileList(dirId, filter, orders, rowIndex, pageSize, "withPermissions")));
    }

    /** Creates the directory childDirName under the parent, given by path and id. */
    public DiskModel mkdirs(String parentDirPath, String parentDirId, String childDirName, String ondup, String classId) throws Exception {
        String path = PathUtil.combineWithSeparator('/', parentDirPath, childDirName);
        return toDiskModel(RxHelper.getNextFirstResult(getDiskSdkService().mkdirs(path, parentDirId, childDirName, ondup, classId)));
    }

    /** Moves typed id from under typed id to; "../name" as target renames in place. */
    public void move(String from, String to, String ondup) throws Exception {
        RxHelper.getNextFirstResult(getDiskSdkService().move(from, to, ondup));
    }

    public void copy(String from, String to, String ondup) throws Exception {
        RxHelper.getNextFirstResult(getDiskSdkService().copy(from, to, ondup));
    }

    /** Moves the item to the trash. */
    public void deleteFile(DiskModel diskModel) throws Exception {
        RxHelper.getNextFirstResult(getDiskSdkService().delete(typedIds(diskModel)));
    }

    public List<DiskModel> getListTrash(String dirId, String classId, int rowIndex, int pageSize) throws Exception {
        return toDiskModelList(RxHelper.getNextFirstResult(getDiskSdkService().getListTrash(dirId, classId, rowIndex, pageSize)));
    }

    public void restoreTrash(DiskModel[] models) throws Exception {
        RxHelper.getNextFirstResult(getDiskSdkService().restoreTrash(typedIds(models)));
    }

    public void deleteTrash(DiskModel[] models) throws Exception {
        RxHelper.getNextFirstResult(getDiskSdkService().deleteTrash(typedIds(models)));
    }

    public void clearTrash(String classId) throws Exception {
        RxHelper.getNextFirstResult(getDiskSdkService().clearTrash(classId));
    }

    /** Creates a share of the item for the given users (null: a public link) and returns it. */
    public DiskShareModel createShareCore(DiskModel diskModel, List<String> shareTo, String password, int classId, long expdate) throws Exception {
        JsonObject result = RxHelper.getNextFirstResult(getDiskSdkService().createShare(typedIds(diskModel), join(shareTo), password, classId, expdate));
        return GsonFactory.getGson().fromJson(result, DiskShareModel.class);
    }

    public DiskShareModel createShareCore(DiskModel diskModel, List<String> shareTo, String password) throws Exception {
        return createShareCore(diskModel, shareTo, password, 0, -1L);
    }

    /** Creates a share and returns its link. */
    public String createShare(DiskModel diskModel, List<String> shareTo, String password, int classId, long expdate) throws Exception {
        return createShareCore(diskModel, shareTo, password, classId, expdate).getLink();
    }

    public String createShare(DiskModel diskModel, List<String> shareTo, int classId, long expdate) throws Exception {
        return createShare(diskModel, shareTo, null, classId, expdate);
    }

    /** Sends the item to the users; one share per receiver. */
    public List<DiskShareModel> sendFile(DiskModel diskModel, List<String> shareTo, int classId, long expdate) throws Exception {
        return toList(RxHelper.getNextFirstResult(getDiskSdkService().sendFile(typedIds(diskModel), join(shareTo), classId, expdate)), DiskShareModel.class);
    }

    public void deleteShare(DiskShareModel shareModel, String type) throws Exception {
        RxHelper.getNextFirstResult(getDiskSdkService().deleteShare(shareModel.getShareId(), type));
    }

    public void clearShare(String to, String by) throws Exception {
        RxHelper.getNextFirstResult(getDiskSdkService().clearShare(to, by));
    }

    public List<DiskShareModel> getShareToMeList(int rowIndex, int pageSize) throws Exception {
        return toList(RxHelper.getNextFirstResult(getDiskSdkService().getShareToMeList(rowIndex, pageSize)), DiskShareModel.class);
    }

    /** The items of a share, or of a directory inside it when dirId is given. */
    public List<DiskModel> getShareFileList(DiskShareModel shareModel, String dirId) throws Exception {
        return toDiskModelList(RxHelper.getNextFirstResult(getDiskSdkService().getShareFileList(shareModel.getShareId(), shareModel.getPassword(), dirId)));
    }

    public List<DiskTeamModel> getTeamList() throws Exception {
        return toList(RxHelper.getNextFirstResult(getDiskSdkService().getTeamList()), DiskTeamModel.class);
    }

    public List<PublicListClassModel> getPublicListClass() throws Exception {
        return toList(RxHelper.getNextFirstResult(getDiskSdkService().getPublicListClass()), PublicListClassModel.class);
    }

    public DiskSortNameModel getSortName2() throws Exception {
        return GsonFactory.getGson().fromJson(RxHelper.getNextFirstResult(getDiskSdkService().getSortName()), DiskSortNameModel.class);
    }

    public S3ConfigModel getS3Config() throws Exception {
        return GsonFactory.getGson().fromJson(RxHelper.getNextFirstResult(getDiskSdkService().getS3Config()), S3ConfigModel.class);
    }

    /**
     * Uploads the file of the record into its target directory, in blocks, as an S3 multipart
     * upload when the service stores in S3. The record goes through uploading (10) to finished
     * (90) with the new file's id, or failed (80).
     */
    public String upload(UploadDiskModel uploadDiskModel, ProgressListener listener) throws Throwable {
        ProgressListenerList listeners = new ProgressListenerList();
        if (listener != null)
            listeners.add(listener);
        uploadDiskModel.setState(UploadDiskModel.STATE_UPLOADING);
        uploadDiskModel.save();
        try {
            S3ConfigModel config = getS3Config();
            PutFileImplV1 putFile = config != null && config.isEnabled() ? new PutFileImplV2(this, config) : new PutFileImplV1(this, config);
            String diskId = putFile.putFile(uploadDiskModel, listeners);
            uploadDiskModel.setRefDiskId(diskId);
            uploadDiskModel.setState(UploadDiskModel.STATE_FINISHED);
            uploadDiskModel.save();
            onUploadSuccess(uploadDiskModel);
            for (ProgressListener l : listeners) {
                l.onSuccess();
                l.onComplete();
            }
            return diskId;
        } catch (Throwable e) {
            uploadDiskModel.setState(UploadDiskModel.STATE_FAIL);
            uploadDiskModel.save();
            for (ProgressListener l : listeners) {
                l.onFail(e);
                l.onComplete();
            }
            throw e;
        }
    }

    /** Tells the drive screens that a file arrived ("DISK_SDK_UPLOAD_SUCCESS_ACTION" with "model"). */
    protected void onUploadSuccess(UploadDiskModel uploadDiskModel) {
        Intent intent = new Intent("DISK_SDK_UPLOAD_SUCCESS_ACTION");
        intent.putExtra("model", uploadDiskModel);
        LocalBroadcastManager.getInstance(BaseApplication.Instance).sendBroadcast(intent);
    }

    public void downloadFile(DownloadDiskModel downloadDiskModel, Observer<ProgressInfo> observer) throws Exception {
        downloadFile(downloadDiskModel, null, observer);
    }

    public void downloadShareFile(DownloadDiskModel downloadDiskModel, DiskShareModel shareModel, Observer<ProgressInfo> observer) throws Exception {
        downloadFile(downloadDiskModel, shareModel, observer);
    }

    /**
     * Downloads the file into its ".tmp" file, going on from the bytes already there, then moves it
     * to its local path. The record goes through downloading (10) to finished (90), or failed (80)
     * and the observer's onError. Runs on the calling thread.
     */
    public void downloadFile(DownloadDiskModel model, DiskShareModel shareModel, Observer<ProgressInfo> observer) throws Exception {
        Disposable disposable = Disposables.empty();
        if (observer != null)
            observer.onSubscribe(disposable);
        model.setState(DownloadDiskModel.STATE_DOWNLOADING);
        model.save();
        try {
            File tmpFile = model.getTmpFile();
            File parent = tmpFile.getParentFile();
            if (parent != null && !parent.exists())
                parent.mkdirs();
            long offset = tmpFile.exists() ? tmpFile.length() : 0;

            HttpUrl.Builder url = HttpUrl.parse(packDiskUrl(getDiskUrl(), "openapi/file/download")).newBuilder()
                    .addQueryParameter("id", model.getId());
            if (shareModel != null) {
                url.addQueryParameter("shareId", shareModel.getShareId());
                if (shareModel.getPassword() != null)
                    url.addQueryParameter("password", shareModel.getPassword());
            }
            Request.Builder builder = createRequestBuilder().url(url.build());
            if (offset > 0)
                builder.addHeader("Range", "bytes=" + offset + "-");
            Response response = getHttpClient().newCall(builder.build()).execute();
            if (!response.isSuccessful())
                throw new Exception("errorCode:" + response.code() + ",response:" + response.body().string());
            // A server that ignores the range sends the whole file again.
            boolean append = offset > 0 && response.code() == 206;
            if (!append)
                offset = 0;
            long total = model.getSize() > 0 ? model.getSize() : offset + response.body().contentLength();
            InputStream in = response.body().byteStream();
            FileOutputStream out;
            try {
                out = new FileOutputStream(tmpFile, append);
            } catch (Exception e) {
                in.close();
                throw e;
            }
            try {
                byte[] buffer = new byte[8192];
                int read;
                long transferred = offset;
                while ((read = in.read(buffer)) != -1) {
                    if (disposable.isDisposed())
                        throw new com.quaviro.sled.exception.CancelException();
                    out.write(buffer, 0, read);
                    transferred += read;
                    if (observer != null)
                        observer.onNext(new ProgressInfo(transferred, total));
                }
            } finally {
                out.close();
                in.close();
            }
            File file = model.getFile();
            if (file.exists())
                file.delete();
            if (!tmpFile.renameTo(file))
                throw new Exception("can not move " + tmpFile + " to " + file);
            model.setState(DownloadDiskModel.STATE_FINISHED);
            model.save();
        } catch (Exception e) {
            model.setState(DownloadDiskModel.STATE_FAIL);
            model.save();
            if (observer != null)
                observer.onError(e);
            return;
        }
        if (observer != null)
            observer.onComplete();
    }

    /** The disk address the service was made for. */
    protected String getDiskUrl() {
        return com.quaviro.sled.atcompile.ATCompileUtil.DISK_URL;
    }
}
