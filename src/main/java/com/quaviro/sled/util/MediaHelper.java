package com.quaviro.sled.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.db.EmptyCursor;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.view.BucketModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MediaHelper {
	/**
	 * BUCKET_* are column positions in PROJECTION_BUCKET, and MEDIA_* are positions in the image
	 * and video projections below. Reordering those arrays breaks these indexes.
	 */
	public static final int BUCKET_ID = 0;
	public static final int BUCKET_NAME = 1;
	public static final int BUCKET_URL = 2;
	public static final int MEDIA_ID = 0;
	public static final int MEDIA_PATH = 1;
	public static final int MEDIA_SIZE = 2;
	public static final int MEDIA_DATE = 3;
	
	/**
	 * Bucket id meaning every bucket. Passed as "999999" to the cursor methods, it drops the
	 * bucket filter.
	 */
	public static final int ALL = 999999;
	
	public static final String screentShotsPath = "/DCIM/Screenshots/";
	public static final String screentPicturePath = "/Screenshots/";
	public static final String screentPictureChinesePath = "/截屏/";
	public static final String cameraPath = "/DCIM/Camera/";
	
	private static final String[] PROJECTION_BUCKET = { Media.BUCKET_ID,  Media.BUCKET_DISPLAY_NAME, Media.DATA, Media.SIZE};

	/**
	 * A null, blank or ALL bucketId returns every image, newest DATE_TAKEN first. A query
	 * exception or a null result yields an EmptyCursor instead.
	 */
	public static Cursor getImagesCursor(Context context, String bucketId) {
		Cursor mImageCursor;
		try {
			String bucketIdQuery = null;
			String[] bucketIdArgs = null;
			if (!StringUtil.isNullOrWhiteSpace(bucketId)
					&& !bucketId.equals(ALL + "")) {
				bucketIdQuery = Media.BUCKET_ID + " = ?";
				bucketIdArgs = new String[] { bucketId };
			}
			String[] projection = { MediaStore.Images.ImageColumns._ID,
					MediaStore.Images.ImageColumns.DATA,
					MediaStore.Images.ImageColumns.SIZE,
					MediaStore.Images.Media.DATE_TAKEN };

			mImageCursor = context.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
					bucketIdQuery, bucketIdArgs, MediaStore.Images.Media.DATE_TAKEN
							+ " DESC");
			if (mImageCursor == null)
				mImageCursor = new EmptyCursor();

		} catch (Exception ex) {
			ex.printStackTrace();
			mImageCursor = new EmptyCursor();
		}
		return mImageCursor;
	}

	/**
	 * Same rules as getImagesCursor, applied to videos.
	 */
	public static Cursor getVideoCursor(Context context, String bucketId) {
		Cursor mVideoCursor;
		try {
			String bucketIdQuery = null;
			String[] bucketIdArgs = null;
			if (!StringUtil.isNullOrWhiteSpace(bucketId)
					&& !bucketId.equals(ALL + "")) {
				bucketIdQuery = MediaStore.Video.VideoColumns.BUCKET_ID
						+ " = ?";
				bucketIdArgs = new String[] { bucketId };
			}
			String[] projection = { MediaStore.Video.Media._ID,
					MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE,
					MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DURATION };

			mVideoCursor = context.getContentResolver().query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
					bucketIdQuery, bucketIdArgs, MediaStore.Video.Media.DATE_TAKEN
							+ " DESC");
			if (mVideoCursor == null)
				mVideoCursor = new EmptyCursor();

		} catch (Exception ex) {
			ex.printStackTrace();
			mVideoCursor = new EmptyCursor();
		}
		return mVideoCursor;
	}	

	/**
	 * Merges images and videos newest-first and stops after 101 accepted files. Cursors passed in
	 * are read from their current position; cursors created here start at the first row. With
	 * isVideoEnable false, only images are read.
	 */
	public static ArrayList<FileModel> getImageAndVideoList(Context context,
			Cursor iCursor, Cursor vCursor, String bucketId, boolean isVideoEnable) {
		ArrayList<FileModel> dataList = new ArrayList<FileModel>();

		boolean closeImage = (iCursor == null);
		if (iCursor == null) {
			iCursor = getImagesCursor(context, bucketId);
			iCursor.moveToFirst();
		}

		boolean closeVideo = (vCursor == null);
		if (vCursor == null) {
			vCursor = getVideoCursor(context, bucketId);
			vCursor.moveToFirst();
		}
		if ((iCursor != null) && (vCursor != null)) {

			int addedCount = 0;
			boolean hasImage = (iCursor != null) && (!iCursor.isClosed())
					&& (iCursor.getPosition() < iCursor.getCount());
			boolean hasVideo = isVideoEnable && (vCursor != null) && (!vCursor.isClosed())
					&& (vCursor.getPosition() < vCursor.getCount());
			LogPrint.debug("getImageAndVideoList:", "hasImage:" + hasImage);
			LogPrint.debug("getImageAndVideoList:", "hasVideo:" + hasVideo);
			// 按拍摄时间合并图片和视频，最多取101个
			while (((hasImage) || (hasVideo)) && (addedCount < 101)) {

				long iTime = -1L;
				long vTime = -1L;

				if (hasImage) {
					iTime = iCursor.getLong(MEDIA_DATE);
				}

				if (hasVideo) {
					vTime = vCursor.getLong(MEDIA_DATE);
				}

				long id = 0;
				String file = "";
				int duration = 0;
				int fileType;
				// A tie goes to the video. An exhausted side keeps time -1, so the other side is
				// always picked.
				if (iTime > vTime) {
					File f = new File(iCursor.getString(MEDIA_PATH));
					// Images under 10240 bytes are decoded for bounds only, with no pixels. Those
					// under 50 px in both width and height are skipped and not counted.
					if (iCursor.getInt(MEDIA_SIZE) < 10240) {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
						if (opts.outWidth < 50 && opts.outHeight < 50) {
							hasImage = iCursor.moveToNext();
							continue;
						}
					}
					file = f.getAbsolutePath();
					id = iCursor.getLong(MEDIA_ID);
					fileType = FileModel.FILE_TYPE_IMAGE;
					hasImage = iCursor.moveToNext();
				} else {
					File f = new File(vCursor.getString(MEDIA_PATH));
					file = f.getAbsolutePath();
					id = vCursor.getLong(MEDIA_ID);
					try{
						long video_duration = vCursor.getLong(vCursor.getColumnIndex(MediaStore.Video.Media.DURATION));
						// Whole seconds, truncated: 2500 ms gives 2.
						duration = (int)(video_duration/1000);
					}catch (Exception ex){
						ex.printStackTrace();
					}
					fileType = FileModel.FILE_TYPE_VIDEO;
					hasVideo = vCursor.moveToNext();
				}
				// The cursor has already advanced, so a video whose extension fails the "mp4"
				// check is simply dropped.
				if (fileType == FileModel.FILE_TYPE_VIDEO && !StringUtil.isEqualsNoCaseEmptyOrNullOrUpperLowerCase(FileUtil.getFileExtentions(file), "mp4")) {
					continue;
				}
				File f = new File(file);
				// Rows whose file no longer exists are skipped and do not count toward the 101.
				if (f.exists()){
					FileModel fileModel = FileModel.loadFromFile(f);
					fileModel.setFileId(id);
					fileModel.setFileType(fileType);
					fileModel.setFileSize(f.length());
					if (duration > 0)
						fileModel.setDuration(duration);
					dataList.add(fileModel);
					addedCount++;
				}
			}

		}
		
		if (closeImage)
			iCursor.close();
		if (closeVideo)
			vCursor.close();
		return dataList;
	}
	/**
	 * The "recent photo" entry comes first, then one entry per bucket in order of its newest
	 * image. Images under 10 KB are ignored in every count.
	 */
	public static ArrayList<BucketModel> getBucketList(Context context) {
		ArrayList<BucketModel> list = new ArrayList<BucketModel>();
		Map<Integer, BucketModel> imageMap = new HashMap<Integer, BucketModel>();
		BucketModel recent_photo = new BucketModel(ALL, UITools.getLocaleTextResource(R.string.recent_photo), "");
		
		list.add(recent_photo);
		
		Cursor cursor = null; 

		try 
		{ 
			cursor = context.getContentResolver().query( 
					Media.EXTERNAL_CONTENT_URI, 
					PROJECTION_BUCKET,
					null, 
					null, 
					Media.DATE_TAKEN + " DESC"); 
			
			// A null cursor ends in the catch, which leaves just the "recent photo" entry.
			while (cursor.moveToNext()) 
			{ 							
				int size = cursor.getInt(cursor.getColumnIndex(Media.SIZE));
				
				if(size < 1024 * 10)
					continue;

				String url = cursor.getString(BUCKET_URL);
				int bucketId = cursor.getInt(BUCKET_ID);
				
				BucketModel bm = imageMap.get(bucketId);
				if(bm == null){
					bm = new BucketModel(bucketId, cursor.getString(BUCKET_NAME), url);
					bm.count++;
					list.add(bm);
					imageMap.put(bucketId, bm);
					
					// This is true only on the first counted row, so the "recent photo" cover is
					// the newest qualifying image.
					if(recent_photo.count == 0)
						recent_photo.bucketUrl = bm.bucketUrl;
				}else{
					bm.count++;
				}
				
				recent_photo.count++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cursor != null)
				cursor.close();
		}
		return list;
	}

	/**
	 * Newest image by _ID whose path contains a camera or screenshot folder and still exists on
	 * disk. Returns null if there is none or the query returns null.
	 */
	public static File getLastPhotoFile() {
		File file = null;

		final String[] largeFileProjection = { MediaStore.Images.ImageColumns._ID,
				MediaStore.Images.ImageColumns.DATA,
				MediaStore.Images.ImageColumns.ORIENTATION,
				MediaStore.Images.ImageColumns.DATE_ADDED,
				MediaStore.Images.ImageColumns.DATE_MODIFIED,
				MediaStore.Images.Media.DATE_TAKEN
		};
		final String largeFileSort = MediaStore.Images.ImageColumns._ID + " DESC";
		final Cursor myCursor =
				BaseApplication.Instance.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, largeFileProjection,
						null, null, largeFileSort);
		if(myCursor == null)
			return null;
		if (myCursor.moveToFirst()) {
			do {
				String data = myCursor.getString(myCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
				if (data != null && (data.contains(cameraPath) || data.contains(screentShotsPath)
						|| data.contains(screentPicturePath) || data.contains(screentPictureChinesePath))) {
					file = new File(data);
					if (file.exists()){
						break;
					} else {
						file = null;
					}
				}
			} while (myCursor.moveToNext());
		}
		myCursor.close();
		return file;
	}
}
