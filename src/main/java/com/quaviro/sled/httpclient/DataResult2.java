package com.quaviro.sled.httpclient;

/**
 * The JSON envelope of the newer services: a success flag or a code, a message and the data.
 */
public class DataResult2<T> {
	public static final int CODE_SUCCESS = 200;

	protected int code;
	protected Boolean success;
	protected String message;
	protected T data;
	/** The paging cursor of a list answer: passed back to get the next page. */
	protected Object cursor;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	/**
	 * The success flag when the server sent one, else code 200 (or 0, a service that sends none).
	 */
	public boolean isSuccess() {
		if(success != null)
			return success;
		return code == CODE_SUCCESS || code == 0;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public Object getCursor() {
		return cursor;
	}

	@Override
	public String toString() {
		return "DataResult2{code=" + code + ", success=" + success + ", message='" + message + "', data=" + data + "}";
	}
}
