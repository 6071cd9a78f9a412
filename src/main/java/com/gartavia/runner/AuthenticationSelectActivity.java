/*
 * Lets the user pick between two authentication flows. Either option opens AuthenticationActivity
 * or FWAuth1Activity and then finishes this screen, so going back from the chosen flow skips the
 * chooser. The back button only finishes. ViewUtils.inject in onCreate binds the click handler and
 * the list field.
 */
package com.gartavia.runner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class AuthenticationSelectActivity extends IActivity {

	protected static final String TAG = "AuthenticationSelectActivity";

	private Activity ac = null;

	@ViewInject(R.id.notice_c_lstv)
	private PullToRefreshListView notice_c_lstv;

	@OnClick({ R.id.title_back, R.id.shenqingpaoke_v, R.id.shenqingfuwu_v })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			ac.finish();
			break;
		case R.id.shenqingpaoke_v:
			startActivity(new Intent(ac, AuthenticationActivity.class));
			ac.finish();
			break;
		case R.id.shenqingfuwu_v:
			startActivity(new Intent(ac, FWAuth1Activity.class));
			ac.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_authentication_select);
		// ac must be set before any click arrives, since each non-default branch of onClick calls
		// ac.finish().
		ac = this;
		ViewUtils.inject(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
