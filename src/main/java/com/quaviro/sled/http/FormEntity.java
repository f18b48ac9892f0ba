/*
 * Builds a multipart/form-data request body from the list of FormItems, one part per item in list
 * order, with file items sent as octet-stream parts.
 */
package com.quaviro.sled.http;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * A multipart form body of FormItems.
 */
public class FormEntity {
    protected final List<FormItem> items;

    public FormEntity(List<FormItem> items) {
        this.items = items;
    }

    public RequestBody getRequestBody() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (FormItem item : items) {
            // A file takes precedence over a text value; the part's filename is the file's own
            // name, while the field name comes from the item.
            if (item.getFile() != null)
                builder.addFormDataPart(item.getName(), item.getFile().getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), item.getFile()));
            else
                builder.addFormDataPart(item.getName(), item.getValue() == null ? "" : item.getValue());
        }
        return builder.build();
    }
}
