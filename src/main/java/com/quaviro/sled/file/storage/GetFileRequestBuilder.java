package com.quaviro.sled.file.storage;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.http.HttpRequest;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Builds the GET of a stored file from v2/download: the file id, and for images the largest
 * height and width wanted (0 for the original). build() puts them in the url's query.
 */
public class GetFileRequestBuilder extends Request.Builder {

    protected String fileId;
    protected int maxHeight;
    protected int maxWidth;

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setSize(int maxHeight, int maxWidth) {
        this.maxHeight = maxHeight;
        this.maxWidth = maxWidth;
    }

    @Override
    public Request build() {
        HttpUrl.Builder urlBuilder = HttpUrl.parse(HttpRequest.packUrl(ATCompileUtil.FILE_STORAGE_URL, "v2/download")).newBuilder()
                .addQueryParameter("fileId", fileId);
        if (maxHeight > 0)
            urlBuilder.addQueryParameter("maxHeight", "" + maxHeight);
        if (maxWidth > 0)
            urlBuilder.addQueryParameter("maxWidth", "" + maxWidth);
        url(urlBuilder.build());
        get();
        return super.build();
    }
}
