/*
 * Builds a BaseDiskSdkClient whose service is a java.lang.reflect.Proxy returning fixed JSON. The
 * tests then check how getFileList and getFileInfo turn that JSON into DiskModel objects. The
 * proxy writes each call's method name and first argument into asked, which the listing test reads
 * to see which service method and folder id were used.
 */
package com.quaviro.sdk.disk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaviro.sled.http.IDiskSdkService;
import com.quaviro.sled.model.DiskModel;

import io.reactivex.Observable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * A folder listing from the disk service becomes DiskModels: row fields, with the permissions
 * object winning, and a folder asked with its children keeps them as a tree.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DiskListingTest {

    /**
     * Two rows: the folder's top-level downloadAble is true but its permissions say false, and the
     * file's permissions have no deleteAble. Type "D" marks a folder and "F" a file.
     */
    static final String LISTING = "[" +
            "{\"id\":\"7\",\"name\":\"docs\",\"type\":\"D\",\"size\":0,\"parentId\":\"1\",\"downloadAble\":true," +
            "\"permissions\":{\"downloadAble\":false,\"deleteAble\":true,\"shareAble\":true}}," +
            "{\"id\":\"42\",\"name\":\"a.txt\",\"type\":\"F\",\"size\":1234,\"parentId\":\"1\"," +
            "\"permissions\":{\"downloadAble\":true,\"previewAble\":true}}]";

    /**
     * Folder 7 holds a file and a sub-folder, and the sub-folder holds one 5-byte file, so the
     * tree is two levels deep.
     */
    static final String TREE = "{\"id\":\"7\",\"name\":\"docs\",\"type\":\"D\",\"children\":[" +
            "{\"id\":\"8\",\"name\":\"b.txt\",\"type\":\"F\",\"size\":10}," +
            "{\"id\":\"9\",\"name\":\"sub\",\"type\":\"D\",\"children\":[{\"id\":\"10\",\"name\":\"c.txt\",\"type\":\"F\",\"size\":5}]}]}";

    /**
     * A one-slot array, so the anonymous handler can write to it; it holds "name:firstArg" of the
     * latest service call.
     */
    final String[] asked = new String[1];

    private BaseDiskSdkClient client() {
        final IDiskSdkService service = (IDiskSdkService) Proxy.newProxyInstance(IDiskSdkService.class.getClassLoader(),
                new Class[]{IDiskSdkService.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        asked[0] = method.getName() + ":" + args[0];
                        if (method.getName().equals("getFileList"))
                            return Observable.just((JsonArray) JsonParser.parseString(LISTING));
                        if (method.getName().equals("getFileInfo"))
                            return Observable.just((JsonObject) JsonParser.parseString(TREE));
                        // Any other service method fails the test with that method's name.
                        throw new UnsupportedOperationException(method.getName());
                    }
                });
        // The client's remaining needs get fixed values: user id "user1", a plain OkHttpClient and
        // request builder, and "/tmp" as the temp directory.
        return new BaseDiskSdkClient() {
            public String getLoginUserId() { return "user1"; }
            public OkHttpClient getHttpClient() { return new OkHttpClient(); }
            public Request.Builder createRequestBuilder() { return new Request.Builder(); }
            public IDiskSdkService _getDiskSdkService() { return service; }
            public String getTempDirectory() { return "/tmp"; }
        };
    }

    @Test
    public void listingRowsBecomeModelsWithTheirPermissions() throws Exception {
        List<DiskModel> list = client().getFileList("1", null, null, 0, 20);

        assertEquals("getFileList:1", asked[0]);
        assertEquals(2, list.size());
        DiskModel dir = list.get(0);
        assertEquals("7", dir.getId());
        assertTrue(dir.isDir());
        // The row's own downloadAble is true, so false here shows the permissions object wins.
        assertFalse(dir.isDownloadAble());
        assertTrue(dir.isDeleteAble());
        assertTrue(dir.isShareAble());
        DiskModel file = list.get(1);
        assertEquals("a.txt", file.getName());
        assertEquals(1234, file.getSize());
        assertFalse(file.isDir());
        assertTrue(file.isPreviewAble());
        // deleteAble is absent from this row's permissions and comes out false.
        assertFalse(file.isDeleteAble());
    }

    @Test
    public void folderWithChildrenIsATree() throws Exception {
        // The proxy returns the same tree JSON for any id, so the test checks only how the nested
        // children are built.
        DiskModel dir = client().getFileInfo("7", true);

        assertEquals(2, dir.getChildren().size());
        DiskModel sub = dir.getChildren().get(1);
        assertEquals("sub", sub.getName());
        assertEquals(1, sub.getChildren().size());
        assertEquals(5, sub.getChildren().get(0).getSize());
    }
}
