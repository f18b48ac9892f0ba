/*
 * Sends a check-in with images, location and receivers to the server, fetches one check-in by id,
 * and works out thumbnail size strings for images. sendSignIn builds nested JSON, posts it, and
 * throws with the result message if the result is unsuccessful. On success it caches the returned
 * check-in, then trySendGroupMsg stores a local message in each target group or organization chat
 * and posts one event for them. getSiginInDetail returns a filled model or null, and
 * getDiskThumbSize reads only the bounds of a file to choose which side of the thumbnail to fix.
 */
package com.quaviro.sled.business;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.TypedValue;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.db.ModelHelper;
import com.quaviro.sled.eventbus.BGEventBus;
import com.quaviro.sled.eventbus.event.message.ReceiveMessageEvent;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.fragment.SignInListMainFragment;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DSignInModel;
import com.quaviro.sled.model.DiskFileModel;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.signin.R;
import com.quaviro.sled.util.RandomGUID;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignInBusiness {

	/**
	 * 70 dp by 100 dp converted to pixels once, through the application instance, when the class
	 * is loaded; these are the thumbnail bounds for sent images.
	 */
	public static final int SIGNIN_IMAGE_MAX_IMAGE_WIDTH = (int)UnitConverter.applyDimension(CMBaseApplication.Instance, TypedValue.COMPLEX_UNIT_DIP, 70);
	public static final int SIGNIN_IMAGE_MAX_IMAGE_HEIGHT = (int)UnitConverter.applyDimension(CMBaseApplication.Instance, TypedValue.COMPLEX_UNIT_DIP, 100);

	public static String sendSignIn(Context context, List<DiskFileModel> images, double
			latitude, double longitude, String address, String description, ArrayList<SelectorModel>
											checkInModelOwner, ArrayList<String> checkInGroupIds, ArrayList<SelectorModel> messageModelOwner,
									ArrayList<String> messageGroups, int talkWithType) throws Exception{

		String path = "odata/saveCheckin?$format=json";
		CommonStatic.getDiskPublicGroupId();
		JSONArray imageArray = new JSONArray();
		// Each image carries a full-size URL and a thumbnail URL built from the same disk hash;
		// the thumbnail call takes height before width.
		for(DiskFileModel file : images){
			String url = FileStorageClient.getInstance().makeGetFileUrl(file.getHash());
			String thumb = FileStorageClient.getInstance().makeGetFileUrl(file.getHash(), SIGNIN_IMAGE_MAX_IMAGE_HEIGHT, SIGNIN_IMAGE_MAX_IMAGE_WIDTH);
			JSONObject fileJson = new JSONObject();
			fileJson.put("name", file.getName());
			fileJson.put("size", file.getSize());
			fileJson.put("diskId", file.getHash());
			fileJson.put("url", url);
			fileJson.put("thumb", thumb);
			imageArray.put(fileJson);
		}

		// Check-in receivers form a flat array of user ids followed by group ids.
		JSONArray receivers = new JSONArray();
		if (checkInModelOwner != null) {
			for (SelectorModel selectorModel : checkInModelOwner) {
				receivers.put(selectorModel.getId());
			}
		}

		if (checkInGroupIds != null) {
			for (String groupId : checkInGroupIds) {
				receivers.put(groupId);
			}
		}

		// Message receivers are objects whose type tells users (0) from groups (1), although both
		// store the id under userId.
		JSONArray sendMessageReceiver = new JSONArray();
		if (messageModelOwner != null) {
			for (SelectorModel selectorModel : messageModelOwner) {
				JSONObject messageReceiver = new JSONObject();
				messageReceiver.put("userId", selectorModel.getId());
				messageReceiver.put("type", 0);
				sendMessageReceiver.put(messageReceiver);
			}
		}
		if (messageGroups != null) {
			for (String groupId : messageGroups) {
				JSONObject messageReceiver = new JSONObject();
				messageReceiver.put("userId", groupId);
				messageReceiver.put("type", 1);
				sendMessageReceiver.put(messageReceiver);
			}
		}

		JSONObject signIn = new JSONObject();
		signIn.put("latitude", latitude);
		signIn.put("longitude", longitude);
		signIn.put("address", address);
		signIn.put("description", description);
		// The arrays, then the check-in object, are each serialized to strings, so the server gets
		// JSON text inside JSON fields rather than nested objects.
		signIn.put("images", imageArray.toString());
		signIn.put("checkinReceivers", receivers.toString());
		signIn.put("messageReceivers", sendMessageReceiver.toString());
		signIn.put("publishToBlog", 0);

		JSONObject params = new JSONObject();
		params.put("checkin", signIn.toString());

		DataResult<JSONObject> resultModel = new DataResult<JSONObject>();
		// The failure text is set before the response is parsed into resultModel, to serve as the
		// message of the exception thrown on failure.
		resultModel.setM(UITools.getLocaleTextResource(R.string.handle_fail));
		JSONObject response = HttpRequestClient.doRequest(path, HttpRequest.HttpType.POST, params, null);
		resultModel.init(response.getString("saveCheckin"));
		if (!resultModel.isS()) {
			throw new Exception(resultModel.getM());
		}

		JSONObject signInObject = resultModel.getR();
		DSignInModel signInModel = new DSignInModel();
		// The returned check-in is cached and group messages are written only after a successful
		// save; a failed send throws before either step.
		ModelHelper.fill(signInModel, signInObject);
		//存入本地缓存
		SignInListMainFragment.addForCache(context, signInModel);
		trySendGroupMsg(checkInGroupIds, talkWithType);

		// The server's check-in object is handed back as JSON text.
		return signInObject.toString();
	}

	protected static void trySendGroupMsg(ArrayList<String> checkInGroupIds , int talkWithType){
		// Null or empty ids produce nothing, not even an event; otherwise one event is posted even
		// if every id ends up skipped.
		if(checkInGroupIds != null && checkInGroupIds.size() > 0){
			int checkGroupLen = checkInGroupIds.size();
			List<DMessageModel> msgmodelList = new ArrayList<>();
			for(int i = 0; i < checkGroupLen; i ++){
				String talkWithId = checkInGroupIds.get(i);
				String talkWithName = null;
				// A group with no local record leaves the name null and is skipped below; an
				// organization with no local record is skipped at once; any other talkWithType
				// never gets a name, so no message is made for it.
				if(talkWithType == CommonStatic.TALK_WITH_TYPE_GROUP){
					DGroupModel dGroupModel = DGroupModel.getById(talkWithId);
					if(dGroupModel != null){
						talkWithName = dGroupModel.getName();
					}
				}else if(talkWithType == CommonStatic.TALK_WITH_TYPE_ORG) {
					DOrganizationModel model = DOrganizationModel.getById(talkWithId);
					if(model != null){
						talkWithName = model.getName();
					}else {
						continue;
					}
				}

				if(!TextUtils.isEmpty(talkWithName)){
					//插入签收消息
					MessageModel msgModel = new MessageModel();
					RandomGUID randomGUID = new RandomGUID();
					// A fresh random id per message keeps the entries for several targets
					// distinct.
					msgModel.setMsgId(randomGUID.valueAfterMD5);
					msgModel.setFromId(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
					msgModel.setFromName(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName());
					msgModel.setFromType(1);

					msgModel.setToId(talkWithId);
					msgModel.setToName(talkWithName);
					msgModel.setToType(talkWithType);

					msgModel.setIsReceived(0);
					msgModel.setTalkWithId(talkWithId);
					msgModel.setTalkWithName(talkWithName);
					msgModel.setTalkWithType(talkWithType);
					msgModel.setContent(UITools.getLocaleTextResource(R.string.send_success));
					msgModel.setMsgType(0);
					msgModel.setSendTime(System.currentTimeMillis());
					msgModel.setCreatedTime(System.currentTimeMillis());
					// The message is stored as already read and sent, authored by the logged-in
					// user, since it records that user's own check-in.
					msgModel.setIsRead(1);
					msgModel.setSendStatus(1);
					msgModel.setKeyword(UITools.getLocaleTextResource(R.string.send_success));
					ModuleApiManager.getMsgCenterApi().saveMessage(msgModel);

					msgmodelList.add(msgModel.toDModel());
				}
			}

			// All stored messages go out in a single event rather than one event per target.
			ReceiveMessageEvent event = ReceiveMessageEvent.fromMsgList(msgmodelList);
			BGEventBus.getInstance().getEventBus().post(event);
		}
	}

	public static DSignInModel getSiginInDetail(String checkInfoId) {
		DSignInModel signInModel = new DSignInModel();
		DataResult<JSONObject> resultModel = new DataResult<JSONObject>();
		resultModel.setM(UITools.getLocaleTextResource(R.string.get_signin_detail_fail));
		try {
			String path = "odata/getCheckin?$format=json";
			JSONObject params = new JSONObject();
			params.put("checkinId", checkInfoId);
			resultModel.init(HttpRequestClient.doRequest(path, HttpRequest.HttpType.POST, params.toString(), null).getString("getCheckin"));
			JSONObject signinJsonObject = resultModel.getR();
			// The model is filled before success is checked, but it is returned only when the
			// result reports success; a failure or any exception gives null.
			ModelHelper.fill(signInModel, signinJsonObject);

			if (resultModel.isS()) {
				return signInModel;
			} else {
				resultModel.setM(UITools.getLocaleTextResource(R.string.this_signin_not_exist));
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getDiskThumbSize(String filePath, int maxWidth, int maxHeight) {
		// The four branches below cover every combination of the two comparisons, so this null is
		// always replaced.
		String size = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Bounds-only decoding fills outWidth and outHeight without loading pixels.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opt);
		// Not larger on either side: the real size is kept.
		if (opt.outHeight <= maxHeight && opt.outWidth <= maxWidth) {
			size =  opt.outWidth + "x" + opt.outHeight;
		} else if (opt.outWidth > maxWidth && opt.outHeight <= maxHeight) {
			// A 0 in the result leaves that side free; a 140x80 image with bounds 70x100 gives
			// 70x0.
			size =  maxWidth + "x0";
		} else if (opt.outWidth <= maxWidth && opt.outHeight > maxHeight) {
			size =  "0x" + maxHeight;
		} else if (opt.outWidth > maxWidth && opt.outHeight > maxHeight) {
			// When both sides overflow, the side with the larger ratio is fixed: 200x300 against
			// 70x100 gives ratios of about 2.86 and 3, so the result is 0x100.
			float scaleW = (float)opt.outWidth / maxWidth;
			float scaleH = (float)opt.outHeight / maxHeight;
			if (scaleW >= scaleH) {
				size = maxWidth + "x0";
			} else {
				size =  "0x" + maxHeight;
			}
		}
		// If decoding fails both sides are -1, giving "-1x-1".
		return size;
	}

}
