/*
 * Shows one notice in full: the subject, creation time and content of the NoticeInfo passed in the
 * intent.
 */
package com.gartavia.runner;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gartavia.runner.jsonbean.NoticeInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.utils.L;

public class NoticeCenterDetailActivity extends IActivity {
	
	protected static final String TAG = "NoticeCenterDetailActivity";
	private Activity ac = null;
	private NoticeInfo noticeInfo = null;
	@ViewInject(R.id.notice_d_title)
	private TextView notice_d_title;
	@ViewInject(R.id.notice_d_date)
	private TextView notice_d_date;
	@ViewInject(R.id.notice_d_content)
	private TextView notice_d_content;
	@OnClick({R.id.title_back})
	public void onClick(View v){
		switch(v.getId()){
		case R.id.title_back:
			ac.finish();
			break;
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noticecenter_detail);
		ac = this;
		ViewUtils.inject(this);
		// Reads the Serializable extra under "noticeInfo", the key the list screen writes. If it
		// is absent, noticeInfo is null and the first setText throws; the catch logs it and the
		// three views stay blank.
		noticeInfo = (NoticeInfo)getIntent().getSerializableExtra("noticeInfo");
		try {
			notice_d_title.setText(noticeInfo.getSubject());
			notice_d_date.setText(noticeInfo.getCreateAt());
			notice_d_content.setText(noticeInfo.getContent());
		} catch (Exception e) {
			L.e(TAG, e.getLocalizedMessage(), e);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
