/*
 * Handles a command-message broadcast: it takes the chat message from the intent's "message"
 * extra, reads the command action and the "a" attribute, logs them and shows the attribute in a
 * long toast.
 */
package com.gartavia.runner.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;

/**
 * cmd 透传的消息接收广播
 */
public class CMDMessageBroadcastReceiver extends BroadcastReceiver{
	private static final String TAG="CMDMessageBroadcastReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		try {
			String msgid = intent.getStringExtra("msgid");
			
			EMMessage message = intent.getParcelableExtra("message");
			
			CmdMessageBody body = (CmdMessageBody)message.getBody(); 
			String username = message.getFrom();
			String aciton = body.action;
			// If this throws EaseMobException, the toast below is skipped and only the error is
			// logged.
			String attr = message.getStringAttribute("a");
			
			Log.d(TAG, "aciton ==" +aciton);
			Log.d(TAG, "attr ==" +attr);
			Log.d(TAG, "cmdMsgBody ==" +body);
			// Prefixing with "" turns a null attribute into the text "null" rather than failing.
			Toast.makeText(context, ""+attr, Toast.LENGTH_LONG).show();
			
		} catch (EaseMobException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}
	

}
