/*
 * Reads photos and videos from the device media store and merges them into one newest-first list,
 * one page at a time. getImagesCursor and getVideoCursor each query one media table, optionally
 * limited to one bucket and sorted by date taken descending. getImageAndVideoList walks both
 * cursors together, always taking the newer row, drops rows that fail its filters, and returns the
 * page together with the cursor positions to pass back for the next page. Column indexes in the
 * projections match the MEDIA_* constants.
 */
package bingo.link.appcontainer.plugins;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaLoader {

    /**
     * Values written to the type key of each result entry.
     */
    public static final int FILE_TYPE_IMAGE = 1;
    public static final int FILE_TYPE_VIDEO = 2;
    public static final int BUCKET_ID = 0;
    public static final int BUCKET_NAME = 1;
    public static final int BUCKET_URL = 2;
    /**
     * Column indexes into the projections of both cursor queries: id, file path, size, date taken.
     */
    public static final int MEDIA_ID = 0;
    public static final int MEDIA_PATH = 1;
    public static final int MEDIA_SIZE = 2;
    public static final int MEDIA_DATE = 3;

    /**
     * 读取当前文件夹图片项
     * @param bucketId  bucket_id为" "时，返回全部图片结果
     * @return
     */
    public static Cursor getImagesCursor(String bucketId) {
        // Any query failure is logged and null is returned, which callers treat as having no
        // images.
        Cursor imagesCursor = null;
        try {
            String whereClause = null;
            String[] whereArgs = null;
            // A null or blank bucket id leaves the query unfiltered, returning images from every
            // bucket.
            if (!StringUtil.isNullOrWhiteSpace(bucketId)) {
                whereClause = "bucket_id = ?";
                whereArgs = new String[] { bucketId };
            }
            String[] projection = { MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.DATE_TAKEN
            };
            ContentResolver cr = BaseApplication.Instance.getContentResolver();
            // Sorted newest first, which the merge in getImageAndVideoList relies on.
            imagesCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    , projection
                    , whereClause
                    , whereArgs
                    , MediaStore.Images.Media.DATE_TAKEN + " DESC");

        }catch (Exception e){e.printStackTrace();}

        return imagesCursor;
    }

    public static Cursor getVideoCursor(String bucketId) {
        Cursor videoCursor = null;
        try {
            String whereClause = null;
            String[] whereArgs = null;
            if (!StringUtil.isNullOrWhiteSpace(bucketId)) {
                whereClause = "bucket_id = ?";
                whereArgs = new String[] { bucketId };
            }
            // Same layout as the image projection plus DURATION at index 4, which is read by
            // column name.
            String[] projection = { MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DATE_TAKEN,
                    MediaStore.Video.Media.DURATION
            };
            ContentResolver cr = BaseApplication.Instance.getContentResolver();
            videoCursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    , projection
                    , whereClause
                    , whereArgs
                    , MediaStore.Video.Media.DATE_TAKEN + " DESC");

        }catch (Exception e){e.printStackTrace();}

        return videoCursor;
    }

    public static MediaLoaderResult getImageAndVideoList(String bucketId, boolean isImageEnable, boolean isVideoEnable, int pageSize, Map<String, Object> pagePosition) {
        List<Map<String, Object>> temp = new ArrayList<>();
        Cursor imageCursor = null;
        Cursor videoCursor = null;
        boolean hasImage = false;
        boolean hasVideo = false;
        int imagePosition = 0;
        int videoPosition = 0;
        // Positions come from the pagePosition map of a previous result; without one, both cursors
        // start at row 0.
        if(pagePosition != null) {
            imagePosition = Util.getMapValue(pagePosition, "imagePosition", 0);
            videoPosition = Util.getMapValue(pagePosition, "videoPosition", 0);
        }

        if(isImageEnable) {
            imageCursor = getImagesCursor(bucketId);
            // moveToPosition returns false when the saved position is at or past the end, so a
            // finished table contributes nothing.
            hasImage = imageCursor != null && imageCursor.moveToPosition(imagePosition);
        }
        if(isVideoEnable) {
            videoCursor = getVideoCursor(bucketId);
            hasVideo = videoCursor != null && videoCursor.moveToPosition(videoPosition);
        }

        int i = 0;
        // pageSize counts only entries actually added; skipped rows do not use up the page.
        while ((hasImage || hasVideo) && i < pageSize)
        {
            // A cursor that has run out reports -1, so the other cursor's row always wins the
            // comparison.
            long imageDate = -1;
            if(hasImage) {
                imageDate = imageCursor.getLong(MEDIA_DATE);
            }
            long videoDate = -1;
            if(hasVideo) {
                videoDate = videoCursor.getLong(MEDIA_DATE);
            }

            File tmpFile;
            int type;
            int duration = 0;
            // Merges two newest-first lists; ties go to video. Example with pageSize 2, image
            // dates 30 and 10 and one video dated 20: the image 30 is taken, then the video 20
            // beats the image 10, and the page ends with imagePosition 1 and videoPosition 1.
            if(imageDate > videoDate) {
                // 文件大小小于10kb的图片将被排除
                if (imageCursor.getInt(MEDIA_SIZE) < 10*1024) {
                    hasImage = imageCursor.moveToNext();
                    // The small image is skipped after advancing its cursor, so it is never
                    // counted or returned.
                    continue;
                }
                type = FILE_TYPE_IMAGE;
                tmpFile = new File(imageCursor.getString(MEDIA_PATH));
                hasImage = imageCursor.moveToNext();

            }else {
                type = FILE_TYPE_VIDEO;
                tmpFile = new File(videoCursor.getString(MEDIA_PATH));
                try {
                    long duration_long = videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    // Milliseconds to whole seconds, truncated: 65432 ms becomes 65.
                    duration = (int)(duration_long / 1000);
                }catch (Exception e) {
                    e.printStackTrace();
                }
                hasVideo = videoCursor.moveToNext();
            }
            if(type == FILE_TYPE_VIDEO) {
                String ext = FileUtil.getFileExtentions(tmpFile.getAbsolutePath());
                // Videos whose extension fails the mp4 check are dropped after the cursor has
                // already moved past them.
                if(!StringUtil.isEqualsNoCaseEmptyOrNullOrUpperLowerCase(ext, "mp4")) {
                    continue;
                }
            }
            // Rows whose file no longer exists on disk are skipped without counting.
            if(tmpFile.exists()) {
                Map<String, Object> fileModel = new HashMap<>();
                fileModel.put("type", type);
                fileModel.put("size", tmpFile.length());
                fileModel.put("path", tmpFile.getAbsolutePath());
                // Duration is only added for videos lasting at least one second.
                if(duration > 0) {
                    fileModel.put("duration", duration);
                }
                temp.add(fileModel);
                i++;
            }
        }

        MediaLoaderResult result = new MediaLoaderResult();
        Map<String, Object> newPagePosition = new HashMap<String, Object>();
        // 未查询的类型保留原分页位置
        newPagePosition.put("imagePosition", imageCursor != null ? imageCursor.getPosition() : imagePosition);
        newPagePosition.put("videoPosition", videoCursor != null ? videoCursor.getPosition() : videoPosition);
        if (imageCursor != null) {
            imageCursor.close();
        }
        if (videoCursor != null) {
            videoCursor.close();
        }
        result.setPagePosition(newPagePosition);
        result.setData(temp);
        return result;
    }

    /**
     * Holds one page: data is a list of maps with type, size, path and optional duration, and
     * pagePosition holds imagePosition and videoPosition to pass into the next
     * getImageAndVideoList call.
     */
    public static class MediaLoaderResult
    {
        protected List<Map<String, Object>> data;
        protected Map<String, Object> pagePosition;

        public List<Map<String, Object>> getData() {
            return data;
        }

        public void setData(List<Map<String, Object>> data) {
            this.data = data;
        }

        public Map<String, Object> getPagePosition() {
            return pagePosition;
        }

        public void setPagePosition(Map<String, Object> data) {
            this.pagePosition = data;
        }
    }
}
