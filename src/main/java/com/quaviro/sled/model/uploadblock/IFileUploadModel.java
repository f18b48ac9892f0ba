/*
 * Read-only view of an upload: its ID, local path and last-modified time.
 */
package com.quaviro.sled.model.uploadblock;

public interface IFileUploadModel {
	long getLastModified();
	String getLocalPath();
	String getUploadId();
}
