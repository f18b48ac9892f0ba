/*
 * Uploads a local file to the drive in parts and returns the new file's id. putFile runs
 * fileBlockListSubmit, which gets an upload id once, asks getBlockInfo for the finished and
 * missing parts, sends each missing part with uploadBlock, then commits all saved parts with the
 * MD5 of the whole file. Part records and their temporary files are deleted only after the commit
 * returns, so a failed or cancelled run leaves them for the next run to resume. The cancel mark of
 * the listener list is checked before each part is cut or sent.
 */
package com.quaviro.sdk.disk;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quaviro.sled.exception.CancelException;
import com.quaviro.sled.model.S3ConfigModel;
import com.quaviro.sled.model.UploadDiskModel;
import com.quaviro.sled.model.UploadFileBlockModel;
import com.quaviro.sled.util.PathUtil;
import com.quaviro.sled.util.ProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import rx.extension.RxHelper;

/**
 * Uploads a file in blocks through the disk service. The file is cut into numbered parts
 * (UploadFileBlockModel, numbered from 1) kept in temporary files; each finished part stores the
 * id the server gave it, so an upload that stopped goes on with the parts still missing.
 */
public class PutFileImplV1 {
    /**
     * 4 MiB, or 4194304 bytes; used when the config is null or gives no positive part size.
     */
    public static final long BLOCK_SIZE = 4L * 1024 * 1024;
    /** State of a part the server has. */
    public static final int BLOCK_STATE_FINISHED = 90;

    protected BaseDiskSdkClient diskSdkClient;
    /**
     * May be null; getBlockSize then falls back to BLOCK_SIZE.
     */
    protected S3ConfigModel config;

    public PutFileImplV1(BaseDiskSdkClient diskSdkClient, S3ConfigModel config) {
        this.diskSdkClient = diskSdkClient;
        this.config = config;
    }

    protected long getBlockSize() {
        // A config part size of 5242880 gives 5 MiB parts; zero, a negative size or no config
        // gives BLOCK_SIZE.
        return config != null && config.getPartSize() > 0 ? config.getPartSize() : BLOCK_SIZE;
    }

    /** Uploads the file of the record and returns the id of the new drive file. */
    public String putFile(UploadDiskModel uploadDiskModel, ProgressListenerList progressListenerList) throws Throwable {
        // If the submit throws, the loop below never runs, so the saved parts and their temporary
        // files survive for a resumed upload.
        String diskId = fileBlockListSubmit(uploadDiskModel, progressListenerList);
        // Runs only after the commit has returned; removes each part's temporary file, then its
        // record.
        for (UploadFileBlockModel block : UploadFileBlockModel.getList(uploadDiskModel.getLocalPath())) {
            new File(block.getTempFilePath()).delete();
            block.delete();
        }
        return diskId;
    }

    /**
     * The parts of the record's file as { unfinished, finished }. Parts kept from an earlier run of
     * the same upload (same upload id and sizes adding up to the file's) are reused; otherwise the
     * file is cut anew. An unfinished part whose temporary file is gone is cut again.
     */
    protected Object[] getBlockInfo(UploadDiskModel uploadDiskModel, ProgressListenerList progressListenerList) throws Throwable {
        File file = new File(uploadDiskModel.getLocalPath());
        List<UploadFileBlockModel> blocks = UploadFileBlockModel.getList(uploadDiskModel.getLocalPath());
        long sum = 0;
        // An empty list counts as a different upload, so a file with no saved parts is always cut
        // anew.
        boolean sameUpload = !blocks.isEmpty();
        for (UploadFileBlockModel block : blocks) {
            sum += block.getSize();
            // One part with a different upload id is enough to discard all the saved parts.
            if (!TextUtils.equals(block.getUploadId(), uploadDiskModel.getUploadId()))
                sameUpload = false;
        }
        // The size check also catches a file whose length changed since its parts were cut.
        if (!sameUpload || sum != file.length()) {
            for (UploadFileBlockModel block : blocks) {
                new File(block.getTempFilePath()).delete();
                block.delete();
            }
            blocks = new ArrayList<>();
            long blockSize = getBlockSize();
            // Ceiling division with at least one part: a 10 MiB file with 4 MiB parts gives (10 +
            // 4 - 1) / 4 = 3 parts of 4, 4 and 2 MiB, and an empty file gives one part of size 0.
            int count = (int) Math.max(1, (file.length() + blockSize - 1) / blockSize);
            for (int i = 0; i < count; i++) {
                if (progressListenerList.isCancel())
                    throw new CancelException();
                UploadFileBlockModel block = new UploadFileBlockModel();
                block.setLocalPath(uploadDiskModel.getLocalPath());
                block.setLocalOrder(i + 1);
                block.setUploadId(uploadDiskModel.getUploadId());
                // The last part takes what is left, so the sizes add up to the file's length,
                // which the check above compares on the next run.
                block.setSize(Math.min(blockSize, file.length() - i * blockSize));
                // The name is the MD5 of the local path, not of the content, followed by the part
                // number, as in <md5>_3.block, so each part of one path gets its own file.
                block.setTempFilePath(new File(diskSdkClient.getTempDirectory(),
                        getFileHash(uploadDiskModel.getLocalPath()) + "_" + (i + 1) + ".block").getAbsolutePath());
                cutBlock(file, block, blockSize);
                // Saved right after cutting, so a run cancelled while cutting leaves records whose
                // sizes fall short of the file length, and those are discarded on the next run.
                block.save();
                blocks.add(block);
            }
        }
        List<UploadFileBlockModel> unFinished = new ArrayList<>();
        List<UploadFileBlockModel> finished = new ArrayList<>();
        for (UploadFileBlockModel block : blocks) {
            // A part counts as finished only with state 90 and a non-empty block id; any other
            // part is sent again.
            if (block.getState() == BLOCK_STATE_FINISHED && !TextUtils.isEmpty(block.getUploadBlockId())) {
                finished.add(block);
            } else {
                // A missing temporary file is cut again at the current part size; the record keeps
                // its own order and size.
                if (!new File(block.getTempFilePath()).exists())
                    cutBlock(file, block, getBlockSize());
                unFinished.add(block);
            }
        }
        // Index 0 holds the parts to send and index 1 the parts already on the server;
        // fileBlockListSubmit reads them in that order.
        return new Object[]{unFinished, finished};
    }

    /** Copies the part's bytes of the file into the part's temporary file. */
    protected void cutBlock(File file, UploadFileBlockModel block, long blockSize) throws Exception {
        File tempFile = new File(block.getTempFilePath());
        File parent = tempFile.getParentFile();
        if (parent != null && !parent.exists())
            parent.mkdirs();
        RandomAccessFile in = new RandomAccessFile(file, "r");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(tempFile);
            // The part starts at (order - 1) * blockSize, so part 3 with 4 MiB parts starts at
            // byte 8388608.
            in.seek((block.getLocalOrder() - 1) * blockSize);
            byte[] buffer = new byte[8192];
            long left = block.getSize();
            while (left > 0) {
                // Never reads past the bytes left in the part, so the copy stops at the part's
                // end; an early end of file stops it short.
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (read == -1)
                    break;
                out.write(buffer, 0, read);
                left -= read;
            }
        } finally {
            if (out != null)
                out.close();
            in.close();
        }
    }

    /** The file's MD5, in lower-case hex. */
    protected String getFileHash(File file) throws Exception {
        // Reads the file in 8 KiB chunks, so a large file is hashed without being held in memory;
        // it runs at commit time, after every part is sent.
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return toHex(digest.digest());
    }

    private static String getFileHash(String text) throws Exception {
        // Hashes the UTF-8 bytes of the text; getBlockInfo passes the local path here to name the
        // part files.
        return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff maps a negative byte into 0..255, so -1 gives "ff" and every byte
            // gives exactly two digits.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Sends every missing part to the disk service, saving each part's block id as soon as it is
     * accepted, then commits the parts in order as the file in the target directory.
     */
    protected String fileBlockListSubmit(UploadDiskModel uploadDiskModel, ProgressListenerList progressListenerList) throws Throwable {
        // The upload id is fetched once and saved with the record, so a resumed run keeps it and
        // getBlockInfo can match the saved parts against it.
        if (TextUtils.isEmpty(uploadDiskModel.getUploadId())) {
            uploadDiskModel.setUploadId(RxHelper.getNextFirstResult(diskSdkClient.getDiskSdkService().startUpload()));
            uploadDiskModel.save();
        }
        Object[] blockInfo = getBlockInfo(uploadDiskModel, progressListenerList);
        List<UploadFileBlockModel> unFinished = (List<UploadFileBlockModel>) blockInfo[0];
        List<UploadFileBlockModel> finished = (List<UploadFileBlockModel>) blockInfo[1];
        // Progress starts from the parts already on the server, so a resumed upload reports from
        // where it stopped.
        long transferred = 0;
        for (UploadFileBlockModel block : finished) {
            transferred += block.getSize();
        }
        for (UploadFileBlockModel block : unFinished) {
            if (progressListenerList.isCancel())
                throw new CancelException();
            long start = System.currentTimeMillis();
            // The block id is saved before the next part, so a failure on a later part does not
            // send this one again.
            block.setUploadBlockId(uploadBlock(uploadDiskModel.getUploadId(), block));
            block.setState(BLOCK_STATE_FINISHED);
            block.save();
            transferred += block.getSize();
            // At least 1 ms, so a very fast part never divides by zero; a 4194304-byte part sent
            // in 2000 ms gives 2097152 bytes per second.
            long useTime = Math.max(1, System.currentTimeMillis() - start);
            progressListenerList.setSpeed(block.getSize() * 1000 / useTime);
            for (ProgressListener listener : progressListenerList) {
                // Capped at the record's size, so the reported progress never exceeds the total.
                listener.progressTransferred(Math.min(transferred, uploadDiskModel.getSize()), uploadDiskModel.getSize());
                listener.onSpeed(progressListenerList.getSpeed());
            }
        }
        JsonArray blocks = new JsonArray();
        // Reads the parts back from storage, so the commit also lists the parts finished in
        // earlier runs, each as partNumber and blockId.
        for (UploadFileBlockModel block : UploadFileBlockModel.getList(uploadDiskModel.getLocalPath())) {
            JsonObject part = new JsonObject();
            part.addProperty("partNumber", "" + block.getLocalOrder());
            part.addProperty("blockId", block.getUploadBlockId());
            blocks.add(part);
        }
        String targetPath = PathUtil.combineWithSeparator('/', uploadDiskModel.getTargetDir(), uploadDiskModel.getName());
        // Sends the upload id, the record's size, the whole file's MD5, the target path and the
        // duplicate rule; the reply is returned as the new file's id.
        return RxHelper.getNextFirstResult(diskSdkClient.getDiskSdkService().commitUpload(uploadDiskModel.getUploadId(), uploadDiskModel.getSize(),
                getFileHash(new File(uploadDiskModel.getLocalPath())), targetPath, uploadDiskModel.getOndup(), blocks.toString()));
    }

    /** Posts one part and returns the block id the server gave it. */
    protected String uploadBlock(String uploadId, UploadFileBlockModel block) throws Exception {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("uploadId", uploadId)
                .addFormDataPart("partNumber", "" + block.getLocalOrder())
                .addFormDataPart("file", new File(block.getTempFilePath()).getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), new File(block.getTempFilePath())))
                .build();
        Request request = diskSdkClient.createRequestBuilder()
                .url(BaseDiskSdkClient.packDiskUrl(diskSdkClient.getDiskUrl(), "openapi/upload/block"))
                .post(body)
                .build();
        Response response = diskSdkClient.getHttpClient().newCall(request).execute();
        // The body is read before the status check, so a failure message carries the server's
        // reply.
        String text = response.body().string();
        if (!response.isSuccessful())
            throw new Exception("errorCode:" + response.code() + ",response:" + text);
        String blockId = new JSONObject(text).optString("blockId");
        // A reply without a block id fails the part, which keeps it unfinished for the next run.
        if (TextUtils.isEmpty(blockId))
            throw new Exception("block id empty!");
        return blockId;
    }
}
