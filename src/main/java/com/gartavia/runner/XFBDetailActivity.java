/*
 * Shows the details of one Suggestion passed in the launching Intent under the key "suggestion".
 * onCreate sets the layout, binds the annotated TextViews with xUtils, reads the extra and then
 * fills the views in initV. Null text fields are shown as empty strings, and the three flag fields
 * are combined into one line of fixed marker texts. The back control in the title closes the
 * screen.
 */
package com.gartavia.runner;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gartavia.runner.jsonbean.Suggestion;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.utils.L;

public class XFBDetailActivity extends IActivity {
	
	private static final String TAG = "XFBDetailActivity";
	private Activity ac = null;

	@ViewInject(R.id.fk_c_checkBox)
	private TextView fk_c_checkBoxV= null;
	@ViewInject(R.id.proposal)
	private TextView proposalV= null;
	@ViewInject(R.id.createAt)
	private TextView createAtV= null;
	@ViewInject(R.id.answer)
	private TextView answerV= null;
	@ViewInject(R.id.answerAt)
	private TextView answerAtV= null;
	
	Suggestion suggestion = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xfbdetail);
		ac = this;
		// Injection runs after setContentView so the @ViewInject fields can be found in the
		// inflated layout; initV depends on them being bound.
		ViewUtils.inject(this);
		// This is null when the extra is absent, and then initV leaves every view showing its
		// layout text.
		this.suggestion = (Suggestion)this.getIntent().getSerializableExtra("suggestion");
		initV();
	}

	private void initV(){
		try {
			if(this.suggestion!=null){
				String checkBoxText;
				proposalV.setText(this.suggestion.getProposal()==null?"":this.suggestion.getProposal());
				createAtV.setText(this.suggestion.getCreateAt()==null?"":this.suggestion.getCreateAt());
				// The answer is not set directly but passed as the argument of the s_kfhh string
				// resource.
				answerV.setText(this.getResources().getString(R.string.s_kfhh, this.suggestion.getAnswer()==null?"":this.suggestion.getAnswer()));
				answerAtV.setText(this.suggestion.getAnswerAt()==null?"":this.suggestion.getAnswerAt());
				checkBoxText = "";
				// A flag counts only when it equals the string "1". Set flags append their markers
				// in this fixed order with no separator: all three set gives three markers back to
				// back, and none set gives an empty line.
				if(this.suggestion.getValidation()!=null && this.suggestion.getValidation().equals("1")){
					checkBoxText+="#等待客户时间过长#";
				}
				if(this.suggestion.getTouch()!=null && this.suggestion.getTouch().equals("1")){
					checkBoxText+="#客户地址选择误差过大#";
				}
				if(this.suggestion.getDistance()!=null && this.suggestion.getDistance().equals("1")){
					checkBoxText+="#价格计算不准确#";
				}
				fk_c_checkBoxV.setText(checkBoxText);
			}
		} catch (Exception e) {
			// Any exception while filling is logged and swallowed, so the views after the failing
			// step stay unfilled.
			L.e(TAG, e.getLocalizedMessage(), e);
		}
	}
	
	@OnClick(R.id.title_back)
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back:
				this.ac.finish();
				break;
			default:
				break;
		}
	}

}
