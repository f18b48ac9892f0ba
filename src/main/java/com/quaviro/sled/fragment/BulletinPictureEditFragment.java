/*
 * Picture version of the bulletin editor. It configures the media field for up to nine images and
 * refuses to send when none are added. sendMessageInThread first uploads pending images through
 * submitImages, which shows a progress dialog whose cancel button stops the upload. It then posts
 * one announcement request per image, each with msgType 2 and a file JSON from
 * generateMsgDiskObject.
 */
package com.quaviro.sled.fragment;

import android.view.View;

import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DiskFileModel;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.AbstractFileFieldView;
import com.quaviro.sled.view.FileUploadDialog;
import com.quaviro.sled.view.FileUploadView;
import com.quaviro.sled.view.MultiMediaFieldCustomView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BulletinPictureEditFragment extends BulletinEditFragment{

    protected MultiMediaFieldCustomView imagesFieldView;

    @Override
    protected int getResId() {
        return R.layout.leader_bulletin_pic_edit_activity;
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView.setText(getString2(R.string.image) );
        imagesFieldView = (MultiMediaFieldCustomView) findViewById(R.id.pic_content);
        // Media type 1, at most 9 images, definition 1, and the "bulletin" module are passed to
        // the field as they are.
        imagesFieldView.setMediaType(1);
        imagesFieldView.setMaxCount(9);
        imagesFieldView.setImageDefinition(1);
        imagesFieldView.setFileModule("bulletin");
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }

    @Override
    protected boolean isEmpty() {
        // The form counts as empty when the field holds no values.
        return imagesFieldView.getValue().size() <= 0;
    }

    @Override
    protected String validate() {
        // The image check comes before the parent's validation, so a missing image is reported
        // first.
        if (isEmpty()) {
            return getString2(R.string.please_add_image);
        }
        return super.validate();
    }

    //此方法会在线程中执行，不要在此处再放异步任务
    @Override
    protected boolean sendMessageInThread() {

        try {
            boolean uploadSuccess = submitImages();
            // A failed or cancelled upload stops here, and no announcement is posted.
            if(!uploadSuccess)
                return false;

            // contactParams is shared across the loop and its "content" is overwritten each time,
            // so one request is sent per image. The first failure throws, the catch returns false,
            // and images already posted stay posted.
            contactParams.put("msgType", 2);
            for (DiskFileModel diskModel : imagesFieldView.getFiles(DiskFileModel.class)){
                String content = generateMsgDiskObject(diskModel.getExtension(),
                        diskModel.getHash(), diskModel.getName(), diskModel.getBytes(), imagesFieldView.getImageDefinition() == 0).toString();
                contactParams.put("content", content);
                DataResult<String> result = new DataResult<String>();
                // Filled with the handle_fail text before init reads the response's
                // "sendAnnouncementWithType" field.
                result.setM(getString2(R.string.handle_fail));
                result.init(HttpRequestClient.doRequest("odata/sendAnnouncementWithType?$format=json", HttpRequest.HttpType.POST, contactParams, null).getString("sendAnnouncementWithType"));
                if (result.isS() == false)
                    throw new CustomException(result.getM());
            }

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

    }

    protected boolean submitImages() throws Exception{
        boolean success = false;

        // With nothing pending to upload, the method reports success without showing a dialog.
        if (imagesFieldView.getSubmitList().size() == 0)
            return true;

        final FileUploadDialog uploadDialog = new FileUploadDialog(getActivity());
        uploadDialog.getCancelView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagesFieldView.cancelSubmit();
            }
        });
        imagesFieldView.setOnUploadListener(new AbstractFileFieldView.OnUploadListener() {
            @Override
            public void onUploadProgress(AbstractFileFieldView fileFieldView, final List<Object> submitList, final int i, final int percent) throws Exception{
                // Sleeps 200 ms on the upload thread, then updates the dialog on the UI thread.
                // For example, i = 0 with 3 files shows percent and "1" of "3".
                Thread.sleep(200);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FileUploadView fileUploadView = uploadDialog.getFileUploadView();
                        fileUploadView.change(percent, StringUtil.format(
                                getString2(R.string.being_upload_progress), i + 1, submitList.size()));
                    }
                });
            }
        });

        // Any Exception or Throwable leaves success false, and the dialog is dismissed on every
        // path.
        try {
            uploadDialog.show();
            success = imagesFieldView.submit();
        }catch (Exception ex){
            ex.printStackTrace();
        }catch (Throwable ex){
        }
        uploadDialog.dismiss();
        return success;
    }

    /**
     * Builds one image's message JSON, including the localized published_image title. Returns null
     * if a put fails.
     */
    public static JSONObject generateMsgDiskObject(String extension, String url, String name, long bytes, boolean isOrigin){
        try {
            JSONObject json = new JSONObject();
            json.put("extension", extension);
            json.put("download_url", url);
            json.put("file_name", name);
            json.put("size", bytes);
            json.put("isOrigin", isOrigin);
            json.put("msgTitle", UITools.getLocaleTextResource(R.string.published_image));
            LogPrint.debug(json.toString());
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
