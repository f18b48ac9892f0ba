/*
 * Uploads a file in fixed 5 MiB blocks and keeps the block list in the ActiveAndroid database so
 * an interrupted upload can resume. The stored list is reused unless the file's modification time
 * changed or no blocks are stored. Unfinished blocks go to up to five threads, which emit
 * cumulative progress and save each block as finished. The file is submitted only when no worker
 * recorded an error. Subclasses provide the upload model, block storage, the per-block transfer
 * and the final submit.
 */
package com.quaviro.sled.file.storage;

import com.activeandroid.ActiveAndroid;
import com.quaviro.sled.exception.CancelException;
import com.quaviro.sled.http.file.ProgressInfo;
import com.quaviro.sled.model.uploadblock.IFileUploadBlockModel;
import com.quaviro.sled.model.uploadblock.IFileUploadModel;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;

import io.reactivex.ObservableEmitter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public abstract class BlockUploader {
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes per block. It is a long, so offset arithmetic does not
     * overflow int.
     */
    protected static final long FILE_BLOCK_SIZE = 5 * 1024 * 1024;

    /**
     * The block list is rebuilt when the stored lastModified differs from the file's current one
     * or when no blocks are stored.
     */
    protected List<IFileUploadBlockModel> getBlockInfo(IFileUploadModel fileUploadModel) throws Exception {
        File file = new File(fileUploadModel.getLocalPath());
        List<IFileUploadBlockModel> models = getBlockList();
        //判断创建上传块
        boolean isInit = false;
        if(fileUploadModel.getLastModified() != file.lastModified()){
            isInit = true;
        }
        if(models.size() == 0){
            isInit = true;
        }
        if(isInit){
            models = initFileBlock(fileUploadModel);
        }
        return models;
    }

    protected List<IFileUploadBlockModel> initFileBlock(IFileUploadModel fileUploadModel) throws Exception {
        List<IFileUploadBlockModel> blockModels = new ArrayList<>();
        File file = new File(fileUploadModel.getLocalPath());
        // Ceiling division. A 12 MiB file gives (12582912 + 5242879) / 5242880 = 3 blocks: offsets
        // 0, 5 and 10 MiB, with limits 5, 5 and 2 MiB. An empty file gives none.
        int blockCount = (int) ((file.length() + FILE_BLOCK_SIZE - 1) / FILE_BLOCK_SIZE);
        for(int i = 0; i < blockCount; i++){
            IFileUploadBlockModel blockModel = createBlockModel(i);
            long offset = i * FILE_BLOCK_SIZE;
            blockModel.setOffset(offset);
            blockModel.setLimit(Math.min((i + 1) * FILE_BLOCK_SIZE, file.length()) - offset);
            blockModels.add(blockModel);
        }

        // Clearing the old blocks and saving the new ones share one transaction. If a save throws,
        // endTransaction rolls back and the old rows remain.
        ActiveAndroid.beginTransaction();
        try {
            clearBlockData();

            for(IFileUploadBlockModel fileUploadBlockModel : blockModels) {
                fileUploadBlockModel.save();
            }

            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }

        return blockModels;
    }

    /**
     * Runs on the caller's thread and only returns after every block is uploaded and fileSubmit
     * has run. Otherwise it throws the recorded error.
     */
    public void uploadImpl(final ObservableEmitter<ProgressInfo> emitter) throws Throwable {
        IFileUploadModel fileUploadModel = initUploadModel();
        final File uploadFile = new File(fileUploadModel.getLocalPath());

        final List<IFileUploadBlockModel> blockList = getBlockInfo(fileUploadModel);
        final List<IFileUploadBlockModel> unFinishedList = new ArrayList<>();
        final List<IFileUploadBlockModel> finishedList = new ArrayList<>();
        for(IFileUploadBlockModel tmp : blockList){
            // state 90 marks a finished block
            if(tmp.getState() == IFileUploadBlockModel.STATE_FINISHED){
                finishedList.add(tmp);
                continue;
            }
            unFinishedList.add(tmp);
        }

        final OObject<Long> transferred = new OObject<>(0L);

        // Bytes of blocks already finished count from the start, so resumed progress continues
        // rather than restarting at zero.
        for(IFileUploadBlockModel blockModel : finishedList) {
            transferred.set(transferred.get() + blockModel.getLimit());
        }

        if(!unFinishedList.isEmpty()){
            final OObject<Throwable> ex = new OObject<>();
            // The pool is never larger than the number of blocks left, capped at five threads.
            final ExecutorService fixedThreadPool = Executors.newFixedThreadPool(Math.min(5, unFinishedList.size()));
            try {
                for(final IFileUploadBlockModel uploadFileBlockModel : unFinishedList) {
                    final ExecutorService service = fixedThreadPool;
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A disposed emitter aborts the block before any bytes are sent.
                                if(emitter.isDisposed()) throw new CancelException();
                                uploadBlock(blockList, uploadFileBlockModel, new Method.Action1<Long>() {
                                    @Override
                                    public void invoke(Long arg) {
                                        // After disposal, the next progress callback throws
                                        // CancelException, and the worker records it like any
                                        // other failure.
                                        if(emitter.isDisposed()) throw new CancelException();
                                        // Worker threads add to the shared counter concurrently.
                                        // Emitting under the same lock keeps onNext serial and
                                        // the totals in order.
                                        synchronized(transferred){
                                            transferred.set(transferred.get() + arg);
                                            emitter.onNext(new ProgressInfo(transferred.get(), uploadFile.length()));
                                        }
                                    }
                                });

                                // The finished state is saved per block, so a later run with an
                                // unchanged file skips this block.
                                uploadFileBlockModel.setState(IFileUploadBlockModel.STATE_FINISHED);
                                uploadFileBlockModel.save();

                            } catch(Throwable e) {
                                // A later failure overwrites an earlier one in ex. shutdownNow
                                // interrupts the other workers and drops blocks still queued.
                                e.printStackTrace();
                                ex.set(e);
                                if(!service.isShutdown()) service.shutdownNow();
                            }
                        }
                    };
                    fixedThreadPool.submit(runnable);
                }
                // shutdown() lets the queued blocks finish. The loop then waits in 60-second
                // rounds until all workers have ended.
                fixedThreadPool.shutdown();
                boolean res;
                do
                    res = fixedThreadPool.awaitTermination(60, TimeUnit.SECONDS);
                while (!res);

            } finally {
                // Covers an exception thrown before shutdown() was reached, such as from submit or
                // an interrupted wait.
                if(!fixedThreadPool.isShutdown())
                    fixedThreadPool.shutdownNow();
            }
            //检测出错
            if(ex.get() != null)
                throw ex.get();
        }

        // Also reached when every block was already finished, so a fully uploaded file is only
        // submitted.
        fileSubmit(blockList);
    }

    protected abstract IFileUploadModel initUploadModel() throws Exception;

    protected abstract List<IFileUploadBlockModel> getBlockList();

    protected abstract IFileUploadBlockModel createBlockModel(int i);

    /**
     * Must report bytes sent through readListener, since progress is emitted from those calls.
     */
    protected abstract void uploadBlock(List<IFileUploadBlockModel> blockList, IFileUploadBlockModel uploadFileBlockModel, Method.Action1<Long> readListener) throws Throwable;

    protected abstract void fileSubmit(List<IFileUploadBlockModel> blockList) throws Exception;

    /**
     * Called inside the transaction in initFileBlock, before the new blocks are saved.
     */
    protected abstract void clearBlockData();
}
