/*
 * Contract for store uploaders: upload emits progress, and getResponseContext then yields the
 * stored file's id.
 */
package com.quaviro.sled.file.storage;

import com.quaviro.sled.http.file.ProgressInfo;

import io.reactivex.Observable;

public interface IStoreFileUploader {

    PutFileResponseContext getResponseContext() throws Exception;

    Observable<ProgressInfo> upload() throws Exception;
}
