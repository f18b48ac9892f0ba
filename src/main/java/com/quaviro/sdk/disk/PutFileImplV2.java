/*
 * Uploads a local file to S3-style multipart storage one block at a time. fileBlockListSubmit
 * reuses or creates and persists an upload id, splits the inherited getBlockInfo result into
 * unfinished and finished blocks, and sends each unfinished block through uploadToS3. Each
 * returned ETag is saved on its block, and completeMultiPartUpload then reports every part number
 * and ETag to the disk service. Progress is reported as whole-file bytes, and a speed figure is
 * published about once per second. Cancellation is checked before each block and during each
 * block's request body write.
 */
package com.quaviro.sdk.disk;

import android.text.TextUtils;

import com.quaviro.sled.exception.CancelException;
import com.quaviro.sled.model.S3ConfigModel;
import com.quaviro.sled.model.UploadDiskModel;
import com.quaviro.sled.model.UploadFileBlockModel;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.PathUtil;
import com.quaviro.sled.util.ProgressListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.extension.ProgressRequestBody;

import rx.extension.RxHelper;

public class PutFileImplV2 extends PutFileImplV1 {
    public PutFileImplV2(BaseDiskSdkClient diskSdkClient, S3ConfigModel config) {
        super(diskSdkClient, config);
    }

    /**
     * Asks the disk service to sign this upload id and part number, then PUTs the block's temp
     * file to the returned URL. A successful response returns its ETag. A failed status throws
     * with the status code and body, and a success without an ETag also throws.
     */
    protected String uploadToS3(String uploadId, String partNumber, UploadFileBlockModel uploadFileBlockModel, final Method.Action1<Long> readByteAction, final ProgressListenerList progressListenerList) throws Throwable {
        String sign = RxHelper.getNextFirstResult(this.diskSdkClient.getDiskSdkService().getMultiPartUploadSignResult(uploadId, partNumber)).get("url").getAsString();
        File uploadFile = new File(uploadFileBlockModel.getTempFilePath());
        OkHttpClient httpClient = this.diskSdkClient.getHttpClient();
        Request.Builder builder = this.diskSdkClient.createRequestBuilder();
        builder.url(sign).addHeader("skipAuthorization", "1");
        // progress fires while the body is written, so throwing CancelException here stops a block
        // midway; readByteAction receives the bytes sent so far for this block only.
        builder.put(new ProgressRequestBody(RequestBody.create(null, uploadFile)) {
            @Override
            public void progress(long currentUploadBytes, long totalUploadBytes, long totalContentLength) {
                if (progressListenerList.isCancel()) {
                    throw new CancelException();
                }
                readByteAction.invoke(totalUploadBytes);
            }
        });
        Response uploadResponse = httpClient.newCall(builder.build()).execute();
        if (uploadResponse.isSuccessful()) {
            // The ETag identifies this part and is later paired with its part number when the
            // upload is completed.
            String uploadBlockId = BaseDiskSdkClient.formatStringResult(uploadResponse.header("ETag"));
            if (!TextUtils.isEmpty(uploadBlockId)) {
                return uploadBlockId;
            }
            throw new Exception("s3 response etag empty!");
        }
        throw new Exception("errorCode:" + uploadResponse.code() + ",response:" + uploadResponse.body().string());
    }

    protected String generateUploadId() throws Throwable {
        return RxHelper.getNextFirstResult(this.diskSdkClient.getDiskSdkService().startMultiPartUpload());
    }

    /**
     * Blocks are reloaded by local path, so the part list includes blocks finished in earlier runs
     * as well as this run; each partNumber is the block's local order, the same number used when
     * the block was signed.
     */
    protected String completeMultiPartUpload(String uploadId, UploadDiskModel uploadDiskModel) throws Throwable {
        List<UploadFileBlockModel> blocks = UploadFileBlockModel.getList(uploadDiskModel.getLocalPath());
        String etag = getFileHash(new File(uploadDiskModel.getLocalPath()));
        String targetPath = PathUtil.combineWithSeparator('/', uploadDiskModel.getTargetDir(), uploadDiskModel.getName());
        JsonArray partsInfo = new JsonArray();
        for (UploadFileBlockModel model : blocks) {
            JsonObject part = new JsonObject();
            part.addProperty("partNumber", "" + model.getLocalOrder());
            part.addProperty("eTag", model.getUploadBlockId());
            partsInfo.add(part);
        }
        return RxHelper.getNextFirstResult(this.diskSdkClient.getDiskSdkService().completeMultiPartUpload(uploadId, uploadDiskModel.getSize(), etag, targetPath, uploadDiskModel.getOndup(), partsInfo.toString()));
    }

    @Override
    protected String fileBlockListSubmit(final UploadDiskModel uploadDiskModel, final ProgressListenerList progressListenerList) throws Throwable {
        // Saving the new id right away lets an interrupted upload resume under the same id, with
        // its finished blocks skipped.
        String uploadId = uploadDiskModel.getUploadId();
        if (TextUtils.isEmpty(uploadId)) {
            uploadId = generateUploadId();
            uploadDiskModel.setUploadId(uploadId);
            uploadDiskModel.save();
        }
        Object[] blockInfoResult = getBlockInfo(uploadDiskModel, progressListenerList);
        List<UploadFileBlockModel> unFinishedList = (List<UploadFileBlockModel>) blockInfoResult[0];
        List<UploadFileBlockModel> finishedList = (List<UploadFileBlockModel>) blockInfoResult[1];
        // The baseline is the size of blocks already finished, e.g. two finished 4 MB blocks start
        // progress at 8 MB; OObject gives the anonymous callback a final holder.
        final OObject<Long> transferred = new OObject<>(0L);
        for (UploadFileBlockModel uploadFileBlockModel : finishedList) {
            transferred.set(Long.valueOf(transferred.get().longValue() + uploadFileBlockModel.getSize()));
        }
        for (final UploadFileBlockModel block : unFinishedList) {
            if (!progressListenerList.isCancel()) {
                String partCode = uploadToS3(uploadId, "" + block.getLocalOrder(), block, new Method.Action1<Long>() {
                    long addup = 0;
                    long lastWriteTime = System.currentTimeMillis();
                    long lastUploadCount = 0;

                    @Override
                    public void invoke(Long readCount) {
                        // Clamped so listeners never see more than the file size.
                        long uploadCount = transferred.get().longValue() + readCount.longValue();
                        if (uploadCount > uploadDiskModel.getSize()) {
                            uploadCount = uploadDiskModel.getSize();
                        }
                        for (ProgressListener listener : progressListenerList) {
                            listener.progressTransferred(uploadCount, uploadDiskModel.getSize());
                        }
                        // bytes uploaded since the last callback count towards the current speed window
                        if (this.lastUploadCount != 0) {
                            this.addup += uploadCount - this.lastUploadCount;
                        }
                        this.lastUploadCount = uploadCount;
                        long now = System.currentTimeMillis();
                        long useTime = now - this.lastWriteTime;
                        // Guards the division below against a zero interval.
                        if (useTime == 0) {
                            useTime = 1;
                        }
                        // Speed is bytes per second over the elapsed window, e.g. 3,000,000 bytes
                        // in 1500 ms gives 2,000,000; the window then restarts from zero.
                        if (useTime > 1000) {
                            progressListenerList.setSpeed((this.addup * 1000) / useTime);
                            for (ProgressListener listener : progressListenerList) {
                                listener.onSpeed(progressListenerList.getSpeed());
                            }
                            this.lastWriteTime = now;
                            this.addup = 0;
                        }
                    }
                }, progressListenerList);
                // Persisting the finished state and ETag per block lets getBlockInfo list this
                // block as finished if the upload is resumed.
                block.setUploadBlockId(partCode);
                block.setState(BLOCK_STATE_FINISHED);
                block.save();
            } else {
                // Blocks saved before cancellation stay finished, so a later run skips them.
                throw new CancelException();
            }
        }
        return completeMultiPartUpload(uploadId, uploadDiskModel);
    }
}
