/*
 * Uploads a local file in numbered blocks to storage through presigned PUT URLs, and saves the
 * upload and its blocks so an interrupted upload can resume. initUploadModel must run first: it
 * loads the saved FileUploadModel for the upload key or starts a new upload through
 * StoreBlockUploadService. Every later method dereferences that model with !!. For each block,
 * uploadBlock first makes sure the block has an unexpired URL, fetching signs for a batch of
 * blocks under a lock, then PUTs the block's byte range and stores the returned ETag. fileSubmit
 * sends the block list to finish the upload and then deletes the saved upload data.
 */
package com.quaviro.sled.file.storage

import android.text.TextUtils
import com.quaviro.sdk.disk.BaseDiskSdkClient
import com.quaviro.sled.model.FileUploadBlockModel
import com.quaviro.sled.model.FileUploadModel
import com.quaviro.sled.model.uploadblock.IFileUploadBlockModel
import com.quaviro.sled.rx.DataResult2Exception
import com.quaviro.sled.util.Method
import com.quaviro.sled.util.Util
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.extension.ProgressRequestBody
import okio.BufferedSink
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.io.IOException

open class StoreS3BlockUploader(
    private val uploadKey: String,
    private val module: String,
    private val localPath: String
) : BlockUploader() {

    /**
     * Set only by initUploadModel; the other overrides use !! on it, so calling them first throws
     * NullPointerException.
     */
    private var fileUploadModel: FileUploadModel? = null
    /**
     * Stays null until fileSubmit succeeds, and also stays null if the submit response has no
     * "id".
     */
    var fileId: String? = null
        private set

    override fun initUploadModel(): FileUploadModel {
        // Reusing a saved record for the same key keeps its uploadId, so blocks already stored
        // under that id are picked up again.
        fileUploadModel = FileUploadModel.getByUploadKey(uploadKey)
        if (fileUploadModel == null) {
            fileUploadModel = StoreBlockUploadService.uploadStart(module)
            fileUploadModel!!.uploadKey = uploadKey
            fileUploadModel!!.localPath = localPath
            fileUploadModel!!.lastModified = File(localPath).lastModified()
            fileUploadModel!!.save()
        }
        return fileUploadModel as FileUploadModel
    }

    override fun clearBlockData() {
        FileUploadBlockModel.clear(fileUploadModel!!.uploadId)
    }

    override fun getBlockList(): List<IFileUploadBlockModel> {
        return formatArrayType<IFileUploadBlockModel>(
            FileUploadBlockModel.getList(
                fileUploadModel!!.uploadId
            )
        )
    }

    override fun createBlockModel(num: Int): IFileUploadBlockModel {
        val fileUploadBlockModel = FileUploadBlockModel()
        // Block ids are one-based: index 0 gets id 1. checkUploadUrl relies on this when it maps
        // partNum back with partNum - 1.
        fileUploadBlockModel.id = num + 1
        fileUploadBlockModel.uploadId = fileUploadModel!!.uploadId
        fileUploadBlockModel.state = 0
        return fileUploadBlockModel
    }

    override fun uploadBlock(
        blockList: List<IFileUploadBlockModel>,
        blockModel: IFileUploadBlockModel,
        progressChanged: Method.Action1<Long>
    ) {

        val fileUploadBlockModel = blockModel as FileUploadBlockModel

        checkUploadUrl(blockList, fileUploadBlockModel)
        uploadToS3(blockModel, progressChanged)
    }

    protected open fun checkUploadUrl(
        blockList: List<IFileUploadBlockModel>,
        fileUploadBlockModel: FileUploadBlockModel
    ) {
        // Double-checked test: the outer check skips the lock while the URL is still valid. The
        // inner check stops a waiting thread from requesting signs that another thread has just
        // saved.
        if (!validUploadUrl(fileUploadBlockModel)) {
            synchronized(this@StoreS3BlockUploader) {
                if (!validUploadUrl(fileUploadBlockModel)) {
                    try {
                        // Passes this block's id and a bound of min(list size, id + 10). For block
                        // 5 of 30 the bound is 15; for block 5 of 12 it is 12. One call can
                        // therefore sign several following blocks.
                        val initUploadPartResult = StoreBlockUploadService.initUploadParts(
                            fileUploadModel,
                            fileUploadBlockModel.id,
                            Math.min(blockList.size, fileUploadBlockModel.id + 10)
                        )

                        val expireTime = Util.getDate(initUploadPartResult["expireTime"])
                        val partUploadSigns =
                            initUploadPartResult["partUploadSigns"] as List<Map<String, Any>>
                        for (partUploadSign in partUploadSigns) {
                            val partNum = Util.getInteger(partUploadSign["partNum"])
                            val partUploadUrl = partUploadSign["partUploadUrl"] as String
                            val headers = partUploadSign["headers"] as Map<String, Any>?
                            val partBlock = blockList.get(partNum - 1) as FileUploadBlockModel
                            // Every part in the batch gets the same expireTime. Each part is
                            // saved, so a resumed upload can reuse the URL until it expires.
                            partBlock.uploadUrl = partUploadUrl
                            partBlock.expireTime = expireTime
                            if (headers != null) {
                                partBlock.headers = JSONObject(headers)
                            }
                            partBlock.save()
                        }
                    } catch (e: DataResult2Exception) {
                        // On a service error the saved blocks and the upload record are deleted
                        // before rethrowing. The next initUploadModel then starts a new upload.
                        clearUploadData()
                        throw e
                    }

                }
            }
        }
    }

    /**
     * True only when the URL is non-empty and expireTime is strictly in the future; a missing
     * expireTime counts as invalid.
     */
    protected open fun validUploadUrl(fileUploadBlockModel: FileUploadBlockModel): Boolean {
        return !TextUtils.isEmpty(fileUploadBlockModel.uploadUrl)
                && fileUploadBlockModel.expireTime != null
                && fileUploadBlockModel.expireTime.time > System.currentTimeMillis()
    }

    @Throws(Exception::class)
    override fun fileSubmit(blockList: List<IFileUploadBlockModel>) {
        try {
            val dataResult = StoreBlockUploadService.uploadSubmit(
                fileUploadModel, formatArrayType(blockList)
            )
            clearUploadData()
            // Local data is already cleared before the id is read, so the saved record is gone
            // even if the id is missing.
            this.fileId = (dataResult.data as Map<Any, Any>)["id"] as String?
        } catch (e: DataResult2Exception) {
            clearUploadData()
            throw e
        }

    }

    @Throws(Throwable::class)
    protected open fun uploadToS3(
        fileUploadBlockModel: FileUploadBlockModel,
        readByteAction: Method.Action1<Long>
    ): String {
        val url = fileUploadBlockModel.uploadUrl
        // OkHttp's header() replaces earlier values, so a per-part header with the same name
        // overrides this one.
        val reqBuilder = Request.Builder().url(url).header("skipAuthorization", "1")
        if (fileUploadBlockModel.headers != null) {
            for (key in fileUploadBlockModel.headers.keys()) {
                val value = fileUploadBlockModel.headers.getString(key)
                reqBuilder.header(key, value)
            }
        }
        val body = object : RequestBody() {
            override fun contentType(): MediaType? {
                return null
            }

            override fun contentLength(): Long {
                // The declared length must match the bytes writeTo emits, which is exactly the
                // block's limit.
                return fileUploadBlockModel.limit
            }

            @Throws(IOException::class)
            override fun writeTo(sink: BufferedSink) {
                val fis = FileInputStream(fileUploadModel!!.localPath)
                try {
                    fis.skip(fileUploadBlockModel.offset)
                    var writeLimit = fileUploadBlockModel.limit.toInt()
                    val buffer = ByteArray(1024 * 1000)
                    var readCount = 0
                    // Reads chunks of at most 1,024,000 bytes until the limit is reached. For
                    // example, a limit of 2,500,000 takes reads of 1,024,000, 1,024,000 and
                    // 452,000 when each read fills its request.
                    while (writeLimit > 0) {
                        readCount = fis.read(buffer, 0, Math.min(buffer.size, writeLimit))
                        // If the file ends before the limit, the write throws instead of sending a
                        // short body.
                        if (readCount < 0) {
                            throw IOException("file ended before block end: " + fileUploadModel!!.localPath)
                        }
                        sink.write(buffer, 0, readCount)
                        writeLimit -= readCount
                    }
                } finally {

                    fis.close()
                }
            }
        }

        val callBody = object : ProgressRequestBody(body) {
            override fun progress(onceTransferred: Long, transferred: Long, total: Long) {
                // Passes only the bytes of this write step, so the callback gets increments rather
                // than a running total.
                readByteAction.invoke(onceTransferred)
            }
        }

        reqBuilder.put(callBody)
        var response: Response? = null
        try {
            response =
                FileStorageClient.getInstance().httpClient.newCall(reqBuilder.build()).execute()
            // A 404 deletes all local upload state. Any other failure keeps the upload record and
            // calls resetUnfinishedUploadId for its uploadId; both paths then throw with the code
            // and the body.
            if (!response!!.isSuccessful) {
                if (response!!.code() == 404) {
                    clearUploadData()
                } else {
                    resetUnfinishedUploadId()
                }
                throw Exception(
                    "errorCode:" + response!!.code() + ",response:" + response!!.body().string()
                )
            }
            // The ETag becomes the block's blockFileId, which fileSubmit later sends; a missing
            // ETag fails the block.
            val etag = BaseDiskSdkClient.formatStringResult(response!!.header("ETag"))
            if (TextUtils.isEmpty(etag)) {
                throw Exception("s3 response etag empty!")
            }
            fileUploadBlockModel.blockFileId = etag
            return etag
        } finally {
            // Runs on success and on every exception, so the response is always closed.
            if (response != null) response!!.close()
        }
    }

    /**
     * 删除数据
     */
    protected open fun clearUploadData() {
        // Blocks are deleted first, while fileUploadModel still supplies their uploadId.
        clearBlockData()
        fileUploadModel!!.delete()
    }


    /**
     * 重置未完成的上传Id
     */
    protected open fun resetUnfinishedUploadId() {
        FileUploadBlockModel.resetUnfinishedUploadId(fileUploadModel!!.uploadId)
    }

    companion object {

        @JvmStatic
        protected fun <T> formatArrayType(input: List<*>): List<T> {
            val output = ArrayList<T>()
            @Suppress("UNCHECKED_CAST")
            output.addAll(input as List<T>)
            return output
        }
    }
}
