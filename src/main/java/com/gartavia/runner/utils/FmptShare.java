/*
 * Shares plain text through the system chooser. The three public methods differ only in the link
 * they pass. share puts the app's label in the subject and the label followed by the link in the
 * text.
 */
package com.gartavia.runner.utils;

import android.app.Activity;
import android.content.Intent;

import com.gartavia.runner.BeiJingRecommPrizeNextActivity;
import com.x.async.utils.HttpAsyncUtils;

/**
 * Sharing through the system share sheet.
 */
public class FmptShare {

	/** 我邀请好友: shares the app's site. */
	public static void ymToShare(Activity activity) {
		share(activity, HttpAsyncUtils.IP);
	}

	public static void ymToshareRecommPrizePaoke(Activity activity, String postmanId) {
		// postmanId is appended as is, so PaokeIP must already end where a query parameter can
		// follow; a null id produces "postmanId=null".
		share(activity, BeiJingRecommPrizeNextActivity.PaokeIP + "postmanId=" + postmanId);
	}

	public static void ymToshareRecommPrizeYonghu(Activity activity, String postmanId) {
		share(activity, BeiJingRecommPrizeNextActivity.YonghuIP + "postmanId=" + postmanId);
	}

	private static void share(Activity activity, String link) {
		String name = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, name);
		intent.putExtra(Intent.EXTRA_TEXT, name + " " + link);
		activity.startActivity(Intent.createChooser(intent, "分享"));
	}
}
