/*
 * Describes one block of an upload: its headers as JSON, an offset and limit, and a state code,
 * with save() to store it.
 */
package com.quaviro.sled.model.uploadblock;

import org.json.JSONObject;

public interface IFileUploadBlockModel {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_ERROR = 80;
	public static final int STATE_FINISHED = 90;
	JSONObject getHeaders();

	long getLimit();

	long getOffset();

	int getState();

	void save();

	void setLimit(long limit);

	void setOffset(long offset);

	void setState(int state);
}
