/*
 * Keeps a list of attachments picked for a form field and, on submit, turns each one into an
 * UploadDiskFileModel. Items in data may be local File or FileModel objects, DiskFileModel or
 * DiskModel entries from the disk service, ResourceModel objects or earlier wrappers, and
 * getFileId gives each kind one identity string that isExists and removeFile use. submit works on
 * a copy from getSubmitList: it uploads local files through putFile, creates share links for
 * DiskModel entries and reports progress to the OnUploadListener. Only after a full pass does it
 * store the converted list in upLoadedData, which getFiles reads, and cancelSubmit sets a flag
 * that submit checks between items.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.quaviro.sled.common.R;
import com.quaviro.sled.file.NewDiskUnityUtil;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.file.storage.PutFileResponseContext;
import com.quaviro.sled.http.file.ProgressInfo;
import com.quaviro.sled.model.DiskFileModel;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.model.ResourceModel;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.sled.util.UITools;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractFileFieldView extends FrameLayout{
    /**
     * Live list of picked items in pick order; getData hands out this same list, so a caller's
     * edits change it directly.
     */
    protected ArrayList<Object> data = new ArrayList<Object>();
    /**
     * Result of the last submit that finished without a cancel; setUploadData replaces it as a
     * whole rather than filling it in place.
     */
    protected List<Object> upLoadedData = new ArrayList<Object>();
    protected OnUploadListener onUploadListener;
    protected String fileModule;
    /**
     * Written by cancelSubmit and read by submit after each item; submit resets it to false on
     * entry, so a cancel made before submit starts has no effect.
     */
    protected boolean isCancelSubmit;
    public AbstractFileFieldView(Context context) {
        super(context);
        initialize();
    }

    public AbstractFileFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public AbstractFileFieldView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Hook run from every constructor; it is empty here, so subclasses fill it to set up their
     * views.
     */
    protected void initialize() {

    }

    protected void addFile(Object model) {
        data.add(model);
    }
    /**
     * Linear scan comparing ids from getFileId; fileId must be non-null because equals is called
     * on it, and items whose id is null never match.
     */
    protected boolean isExists(String fileId) {
        for (Object item : data) {
            if (fileId.equals(getFileId(item)))
                return true;
        }
        return false;
    }

    /**
     * A wrapper is resolved through its raw object, so an UploadDiskFileModel made from a File
     * reports that file's absolute path and matches the original. The wrapper test must come
     * before the DiskFileModel test, because the wrapper extends that class. Any other type yields
     * null.
     */
    protected String getFileId(Object item) {
        if(item instanceof UploadDiskFileModel) {
            UploadDiskFileModel fileModel = (UploadDiskFileModel) item;
            return getFileId(fileModel.getRaw());
        } else if (item instanceof DiskFileModel) {
            DiskFileModel fileModel = (DiskFileModel) item;
            return fileModel.getHash();
        } else if (item instanceof File) {
            File fileModel = (File) item;
            return fileModel.getAbsolutePath();
        } else if (item instanceof FileModel) {
            FileModel fileModel = (FileModel) item;
            return fileModel.getFilePath();
        } else if (item instanceof ResourceModel) {
            return ((ResourceModel) item).getId();
        }
        return null;
    }

    /**
     * Removes by id rather than by reference, so passing a wrapper also removes the original item
     * it came from.
     */
    protected void removeFile(Object model) {
        String id = getFileId(model);
        removeFile(id);
    }

    protected void removeFile(String id) {
        // Matches are gathered first and removed after the loop, because removing from data while
        // the for-each walks it would throw ConcurrentModificationException; every item with that
        // id is removed, not just the first.
        List<Object> removeList = new ArrayList<Object>();
        for (Object item : data) {

            if(id.equals(getFileId(item))) {
                removeList.add(item);
            }
        }
        for (Object item : removeList) {
            data.remove(item);
        }
    }

    /**
     * Filters the submitted result rather than data, so it returns nothing until submit or
     * setUploadData has filled upLoadedData. For example, after a full submit
     * getFiles(UploadDiskFileModel.class) returns the converted items, while kept ResourceModel
     * entries appear only for ResourceModel.class.
     */
    public <T> List<T> getFiles(Class<T> type) {
        List<T> dataList = new ArrayList<>();

        for (Object item : upLoadedData) {
            if(type.isInstance(item))
                dataList.add((T) item);
        }
        return dataList;
    }

    public List<Object> getData() {
        return data;
    }

    public List<Object> getUploadData() {
        return upLoadedData;
    }

    public void setUploadData(List<Object> upLoadedData) {
        this.upLoadedData = upLoadedData;
    }

    public void setFileModule(String fileModule) {
        this.fileModule = fileModule;
    }

    /**
     * Returns true when there is nothing to send, leaving upLoadedData as it was, and false if
     * cancelled. An upload failure or a listener error escapes as an exception and also leaves
     * upLoadedData unchanged.
     */
    public boolean submit() throws Exception{
        isCancelSubmit = false;
        List<Object> dataList = getSubmitList();
        if(dataList == null || dataList.size() == 0)
            return true;
        for (int i = 0; i < dataList.size(); i++) {
            Object model = dataList.get(i);
            // number is the first index that holds an equal element, which is i when all elements
            // differ; it is the index reported to the listener for this item.
            int number = dataList.indexOf(model);

            // A local image path is uploaded and replaced at its own position by a wrapper typed
            // IMAGE_TYPE, whose hash is the storage file id; putting it back at the same position
            // keeps positions aligned with the reported indexes.
            if (model instanceof FileModel) {
                File file = new File(((FileModel) model).getFilePath());
                String fileId = putFile(file, dataList, number);
                UploadDiskFileModel newModel = new UploadDiskFileModel(model);
                newModel.setBytes(file.length());
                newModel.setPath(file.getName());
                newModel.setHash(fileId);
                newModel.setType(UploadDiskFileModel.IMAGE_TYPE);
                int index = dataList.indexOf(model);
                dataList.remove(index);
                dataList.add(index, newModel);
            }
            // Plain File objects take the same upload path but are typed FILE_TYPE.
            if (model instanceof File) {
                File file = (File) model;
                String fileId = putFile(file, dataList, number);
                UploadDiskFileModel newModel = new UploadDiskFileModel(model);
                newModel.setBytes(file.length());
                newModel.setPath(file.getName());
                newModel.setHash(fileId);
                newModel.setType(UploadDiskFileModel.FILE_TYPE);
                int index = dataList.indexOf(model);
                dataList.remove(index);
                dataList.add(index, newModel);
            }else if(model instanceof UploadDiskFileModel) {
                // This check must stay before the DiskFileModel one because UploadDiskFileModel
                // extends it. An item that is already a wrapper is kept as it is.
            }else if(model instanceof DiskFileModel) {
                // Disk files need no upload, so their fields are copied into the wrapper; setType
                // is not called, so the type stays at the default IMAGE_TYPE.
                DiskFileModel fileModel = (DiskFileModel) model;
                UploadDiskFileModel newModel = new UploadDiskFileModel(model);
                newModel.setBytes(fileModel.getBytes());
                newModel.setName(fileModel.getName());
                newModel.setExtension(fileModel.getExtension());
                newModel.setPath(fileModel.getPath());
                newModel.setHash(fileModel.getHash());
                int index = dataList.indexOf(model);
                dataList.remove(index);
                dataList.add(index, newModel);
            } else if(model instanceof DiskModel) {
                DiskModel diskModel = (DiskModel) model;
               // A share link is created synchronously for the disk entry, and
               // NewDiskUnityUtil.wrap of the entry id and that link becomes both the path and the
               // hash.
               String shareUrl = DiskSdkClient.getInstance().createShare(diskModel, null,
                               0, -1);
                UploadDiskFileModel newModel = new UploadDiskFileModel(model);
                newModel.setBytes(diskModel.getSize());
                newModel.setName(diskModel.getName());
                newModel.setPath(NewDiskUnityUtil.wrap(diskModel.getId(), shareUrl));
                newModel.setHash(NewDiskUnityUtil.wrap(diskModel.getId(), shareUrl));
                newModel.setType(UploadDiskFileModel.FILE_TYPE);
                int index = dataList.indexOf(model);
                dataList.remove(index);
                dataList.add(index, newModel);
            }
            // A cancel is seen only here, after the current item has finished, so an upload
            // already in progress completes before submit returns false.
            if(isCancelSubmit)
                return false;
            // Each item ends with a report of 100, including items kept as they were, such as
            // ResourceModel entries or existing wrappers.
            if(onUploadListener != null)
                onUploadListener.onUploadProgress(this, dataList, number, 100);
        }

        // Only a full pass reaches this point, so upLoadedData never holds a half-converted list
        // from a cancelled run.
        setUploadData(dataList);
        return true;
    }

    /**
     * Waits for the storage client's response; the listener gets 0 first and then each percent
     * from the progress observer. Because onError only prints, an empty or missing file id is the
     * failure signal, and it is turned into an exception carrying a localized message.
     */
    protected String putFile(File file, List<Object> dataList, int number) throws Exception{
        if(onUploadListener != null)
            onUploadListener.onUploadProgress(this, dataList, number, 0);
        PutFileResponseContext putFileResponse = FileStorageClient.getInstance().putFile(file.getName(), file, fileModule, new Observer<ProgressInfo>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ProgressInfo progressInfo) {
                try {
                    // Listener errors during progress are printed and swallowed here, unlike the
                    // report of 0 above, which lets them propagate out of submit.
                    if(onUploadListener != null)
                        onUploadListener.onUploadProgress(AbstractFileFieldView.this, dataList, number, progressInfo.getPercent());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
        if(TextUtils.isEmpty(putFileResponse.getFileId()))
            throw new Exception(UITools.getLocaleTextResource(R.string.save_file_to_disk_failed));
        return putFileResponse.getFileId();
    }
    public void cancelSubmit() {
        isCancelSubmit = true;
    }

    /**
     * Returns a copy so that submit can swap items in place without changing data.
     */
    public List<Object> getSubmitList() {
        return new ArrayList<Object>(data);
    }



    /**
     * Upload result that keeps the item it came from in raw; type starts as IMAGE_TYPE, and submit
     * sets FILE_TYPE for plain files and disk entries. Java serialization of this object also
     * writes raw, so raw must be serializable when that happens.
     */
    public static class UploadDiskFileModel extends DiskFileModel implements Serializable{
        public final static int IMAGE_TYPE = 1;
        public final static int FILE_TYPE = 2;
        protected int type = IMAGE_TYPE;
        protected Object raw;

        public UploadDiskFileModel(Object raw) {
            super();
            this.raw = raw;
        }

        public Object getRaw() {
            return raw;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Receives the current submit list, the item's index and a percent: 0 before an upload,
     * progress values during it and 100 when the item is done. An exception thrown at the 0 or 100
     * report aborts submit.
     */
    public static interface OnUploadListener {
        void onUploadProgress(AbstractFileFieldView view, List<Object> dataList, int index, int percent) throws Exception;
    }

    /**
     * True for local files and for wrappers already made by submit; plain DiskFileModel, DiskModel
     * and ResourceModel items give false.
     */
    public static boolean isNewFile(Object item) {
        if(item instanceof FileModel
                 || item instanceof File
                || item instanceof UploadDiskFileModel)
            return true;
        return false;
    }

    public void setOnUploadListener(OnUploadListener onUploadListener) {
        this.onUploadListener = onUploadListener;
    }
}
