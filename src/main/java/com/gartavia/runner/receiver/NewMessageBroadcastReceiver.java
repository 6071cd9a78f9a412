/*
 * Handles a new-message broadcast by looking up the message whose id is in the "msgid" extra
 * through the chat manager, then branching on its type. Text messages are logged and shown in a
 * long toast, image, voice and location messages only log their type, and other types are ignored.
 */
package com.gartavia.runner.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

/**
 * 透传的消息接收到之后的广播接收者
 * 
 */
public class NewMessageBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG="NewMessageBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// 消息id
		String msgId = intent.getStringExtra("msgid");
		Log.d(TAG , "msgId ==" +msgId);
		
		// 通过id 获取消息
		EMMessage message = EMChatManager.getInstance().getMessage(msgId);
		//消息类型
		switch (message.getType()) {
			// Text bodies are cast to TextMessageBody to read their content. Prefixing with ""
			// makes the toast read "null" when the content is null.
			case TXT:
				TextMessageBody txtbody = (TextMessageBody) message.getBody();
				Log.d(TAG , "TXT txtBody.getMessage() ==" +txtbody.getMessage());
				Toast.makeText(context, ""+txtbody.getMessage(), Toast.LENGTH_LONG).show();
				break;
			case IMAGE:
				Log.d(TAG , "IMAGE");
				break;
			case VOICE:
				Log.d(TAG , "VOICE");
				break;
			case LOCATION:
				Log.d(TAG , "LOCATION");
				break;
			default:
				break;
		}
		
		
	}

	
}
