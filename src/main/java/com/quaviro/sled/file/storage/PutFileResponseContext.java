/*
 * Result of a finished upload, exposing the id the storage service assigned.
 */
package com.quaviro.sled.file.storage;

public interface PutFileResponseContext {

    String getFileId();
}
