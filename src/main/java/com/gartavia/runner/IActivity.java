/*
 * Base activity that hides the title bar and keeps itself in ac; subclasses call super.onCreate
 * before setContentView.
 */
package com.gartavia.runner;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/** 工程总基类 **/
public abstract class IActivity extends Activity {
	public Activity ac = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ac = this;
	}

}
