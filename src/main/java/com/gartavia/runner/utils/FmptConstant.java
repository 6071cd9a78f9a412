/*
 * Shared keys and actions: preference and intent keys for order and user data, broadcast action
 * strings for new orders and for order state changes, and the external-storage folder for saved
 * images.
 */
package com.gartavia.runner.utils;

import android.os.Environment;

public class FmptConstant {

	public static final String ORDERNEW_STATE = "ordernew_state";
	public static final String ORDERNEW_ID = "ordernew_id";
	public static final String ISFW = "isFw";
	
	
	public static final String BROADCAST_ORDERNEW_ACTION = "fmpt_ordernew_action";
	public static final String FMPT_ORDERSTATE_CHANGE_ACTION = "fmpt_orderstate_change_action";
	
	public static String saveImageDirectory = Environment
			.getExternalStorageDirectory() + "/fmpt/runner/";

	public static final String USER_INFO = "user_info";

	public static final String ISBATCH = "isBatch";

	public static final String COOKIE = "cookie";

}
