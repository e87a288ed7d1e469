package com.valrelio.movebrick.push;

import android.content.Context;
import android.content.Intent;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the push service's text messages into the app's broadcasts. The message content is JSON
 * whose "type" is gift, notification or comment; a comment carries userid, user, comment and
 * isadmin, handed on whole as the content extra.
 */
public class PushMessageReceiver extends XGPushBaseReceiver {

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		String type;
		try {
			type = new JSONObject(message.getContent()).optString("type");
		} catch (JSONException e) {
			return;
		}
		Intent intent;
		if (type.equals("gift")) {
			intent = new Intent("com.valrelio.movebrick.giftpushmsg");
		} else if (type.equals("notification")) {
			intent = new Intent("com.valrelio.movebrick.notificationpushmsg");
		} else if (type.equals("comment")) {
			intent = new Intent("com.valrelio.movebrick.commentrecivepushmsg");
			intent.putExtra("content", message.getContent());
		} else {
			return;
		}
		context.sendBroadcast(intent);
	}
}
