/*
 * Adds a long date value to what DataResult2 carries.
 */
package com.quaviro.sled.httpclient;

public class TimeDataResult<T> extends DataResult2<T> {
    protected long date;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
