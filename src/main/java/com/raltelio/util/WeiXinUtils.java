package com.raltelio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.raltelio.bean.DetailBean;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 微信分享：把团购（标题、商家、图片缩略图）作为网页分享给微信好友或朋友圈
 */
public class WeiXinUtils {

	private static final int THUMB_SIZE = 100;

	/**
	 * @param imageFile 团购图片的磁盘缓存，作为缩略图（没有时不带缩略图）
	 * @param isTimeline true 分享到朋友圈，false 分享给好友
	 * @param url 分享的网页地址
	 */
	public static void shareWeixin(Context context, DetailBean detailBean, File imageFile, IWXAPI api,
			boolean isTimeline, String url) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = detailBean.getResult().getGrouponNameTip();
		msg.description = detailBean.getResult().getGrouponName();
		if (imageFile != null && imageFile.exists()) {
			Bitmap bmp = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
			if (bmp != null) {
				Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				thumb.compress(Bitmap.CompressFormat.JPEG, 90, out);
				msg.thumbData = out.toByteArray();
			}
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
}
