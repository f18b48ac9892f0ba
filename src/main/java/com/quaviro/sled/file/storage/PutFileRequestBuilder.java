/*
 * Builds a multipart form POST to the storage service's v2/upload endpoint. Setters append form
 * parts, and build attaches the assembled body. Static helpers read the JPEG EXIF orientation and
 * decode a bitmap rotated upright.
 */
package com.quaviro.sled.file.storage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.http.HttpRequest;

import java.io.File;
import java.net.URLEncoder;

import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PutFileRequestBuilder extends Request.Builder {

    /**
     * Parts go out in call order, and each setter call appends, so calling a setter twice sends
     * duplicate fields.
     */
    protected MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();

    public PutFileRequestBuilder() {
        multipartBodyBuilder.setType(MultipartBody.FORM);

        // The URL is fixed at construction from the compile-time storage base URL; a caller can
        // still override it through url() before build.
        url(HttpRequest.packUrl(ATCompileUtil.FILE_STORAGE_URL, "v2/upload"));        
    }

    public void setFileName(String fileName) {
        multipartBodyBuilder.addFormDataPart("fileName", fileName);
    }

    public void setFile(File file) {
        // The part's filename is URL-encoded with the platform default charset, e.g. "my
        // photo.jpg" becomes "my+photo.jpg".
        String encodeName = URLEncoder.encode(file.getName());
        multipartBodyBuilder.addFormDataPart("size", "" + file.length());
        // Sent with no media type; the size field is the file length at the time this method is
        // called.
        multipartBodyBuilder.addFormDataPart("file", encodeName, RequestBody.create(null, file));
    }

    public void setModule(String module) {
        multipartBodyBuilder.addFormDataPart("module", module);
    }
    
    public void setFileData(byte[] fileData) {
        multipartBodyBuilder.addFormDataPart("size", "" + fileData.length);
        // Raw bytes go with a null filename, so the server receives no name in this part; use
        // setFileName for that.
        multipartBodyBuilder.addFormDataPart("file", null, RequestBody.create(null, fileData));
    }
    
    /**
     * Returns the clockwise rotation in degrees (0, 90, 180 or 270) from EXIF. Mirrored
     * orientations map to their rotation part, and the mirroring itself is ignored.
     */
    public static int getRotation(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
		
		int orientation = 0;
        // Only JPEG is inspected. A file that cannot be decoded leaves outMimeType null, the
        // comparison fails, and the result is 0; an EXIF read error also leaves 0.
        if ("image/jpeg".equalsIgnoreCase(options.outMimeType)) {
            try {
                ExifInterface exifInterface = new ExifInterface(filePath);
                int exOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (exOrientation){
                    case ExifInterface.ORIENTATION_ROTATE_90:
                    case ExifInterface.ORIENTATION_TRANSVERSE:
                        orientation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                    case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                        orientation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                    case ExifInterface.ORIENTATION_TRANSPOSE:
                        orientation = 270;
                        break;
                    case ExifInterface.ORIENTATION_NORMAL:
                    case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    case ExifInterface.ORIENTATION_UNDEFINED:
                    default:
                        orientation = 0;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		return orientation;
	}
	
	/**
	 * Decodes with the caller's options, then rotates when EXIF requires it; e.g. a 4000x3000
	 * ROTATE_90 image comes back as 3000x4000.
	 */
	public static Bitmap decodeFileWithRotation(String filePath, BitmapFactory.Options options) {
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        int rotation = getRotation(filePath);
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.preRotate(rotation);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The unrotated source is recycled once copied, so only the returned bitmap remains
            // valid.
            bitmap.recycle();
            bitmap = rotated;
        }

		return bitmap;
	}

    /**
     * The body is attached only here, so all setters must run before build; parts added later are
     * not sent.
     */
    @Override
    public Request build() {
        post(multipartBodyBuilder.build());
        return super.build();
    }
}
