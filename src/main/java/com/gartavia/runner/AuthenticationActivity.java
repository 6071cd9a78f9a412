/*
 * Runs the first step of real-name authentication. It collects a name, an ID number, an optional
 * work-years choice, a city and district, and a password entered twice. The click handler checks
 * these fields in a fixed order and, if all pass, forwards them as intent extras to
 * AuthenticationNextActivity. The isFW flag read in onCreate controls whether the work-years row
 * is shown, whether it must be filled, and is passed on. City selection uses two chained list
 * dialogs: the city index picks the district list in selectCountry, which writes the combined text
 * into auth_city.
 */
package com.gartavia.runner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.NormalListDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.utils.L;
import com.x.utils.Ts;

/**
 * @desc   个人认证
 */
public class AuthenticationActivity extends IActivity {
	
	/**
	 * 打印标签
	 */
	protected static final String TAG = "AuthenticationActivity";
	/**
	 * 当前类 
	 */
	private Activity ac=null;
	
	/**
	 * Set only in onCreate from the "isFW" extra; it gates the work-years row, its validation, and
	 * is forwarded unchanged.
	 */
	private boolean isFW=false;

	/**
	 * Container shown or hidden in onCreate according to isFW.
	 */
	@ViewInject(R.id.auth_workLife_v) 
	private LinearLayout auth_workLife_v = null;
	
	@ViewInject(R.id.auth_name) 
	private EditText auth_name = null;
	@ViewInject(R.id.auth_idnum) 
	private EditText auth_idnum = null;
	@ViewInject(R.id.auth_email) 
	private EditText auth_email = null;
	@ViewInject(R.id.auth_referrer) 
	private EditText auth_referrer = null;
	/**
	 * Holds the "city_district" text written by selectCountry; the same text is validated and sent
	 * as the "city" extra.
	 */
	@ViewInject(R.id.auth_city) 
	private TextView auth_city = null;
	@ViewInject(R.id.auth_workLife)
	private TextView auth_workLife = null;
	@ViewInject(R.id.auth_psw) 
	private EditText auth_psw = null;
	@ViewInject(R.id.auth_psw_affirm) 
	private EditText auth_psw_affirm = null;
	
	/**
	 * Index order matters: index 0 makes selectCountry use countryItems1, any other index uses
	 * countryItems2.
	 */
	private String[] cityItems = new String[]{"郑州","北京"}; 
	private String[] countryItems1 = new String[]{"中原区","二七区","金水区","惠济区","管城区","上街区","荥阳","巩义","登封","新密","新郑市","中牟县"}; 
	private String[] countryItems2 = new String[]{"东城区","西城区","朝阳区","海淀区","丰台区","石景山区","门头沟区","房山区","大兴区","通州区","顺义区","昌平区","怀柔区","平谷区","密云县","延庆县"}; 
	/**
	 * 工龄年限
	 */
	private String[] workLifes=new String[]{"1年","2年","3年","4年","5年以上"};
	
	@OnClick(value={R.id.title_back,R.id.auth_city,R.id.auth_next,R.id.auth_workLife})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			ac.finish();
			break;
			
		case R.id.auth_workLife:
			// The dialog returns a row position that indexes back into workLifes, so the array
			// order must match the displayed order.
			final NormalListDialog dialogw = new NormalListDialog(ac, workLifes);
			dialogw.title("请选择从业年限").show();
			dialogw.setOnOperItemClickL(new OnOperItemClickL() {
				@Override
				public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
					dialogw.dismiss();
					try {
						String workLife=workLifes[position];
						auth_workLife.setText(workLife);
					} catch (Exception e) {
						L.e(TAG, e.getLocalizedMessage(),e);
					}
				}
			});
			break;
			
		case R.id.auth_city:
			final NormalListDialog dialog = new NormalListDialog(ac, cityItems);
			dialog.title("请选择城市").show();
			dialog.setOnOperItemClickL(new OnOperItemClickL() {
				@Override
				public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
					dialog.dismiss();
					try {
						// The chosen city and its index go to selectCountry; auth_city is written
						// only after a district is also picked.
						String city1=cityItems[position];
						String city2=cityItems[position];
						
						//根据所选城市选择区域
						if(position==0){
							selectCountry(city1,position);
						}else{
							selectCountry(city2,position);
						}
					} catch (Exception e) {
						L.e(TAG, e.getLocalizedMessage(),e);
					}
				}
			});
			break;
		// Each failing check shows its message and breaks out of the switch, so only the first
		// problem is reported and nothing is forwarded.
		case R.id.auth_next:
			String name=auth_name.getText().toString();
			if(name==null||name.equals("")){
				Ts.showShort(ac, "请输入姓名");
				break;
			}
			String identity=auth_idnum.getText().toString();
			if(identity==null||identity.equals("")){
				Ts.showShort(ac, "请输入身份证号码");
				break;
			}
			// Only entries shorter than 15 characters are rejected here, so both 15- and
			// 18-character entries pass.
			if(identity.length()<15){
				Ts.showShort(ac, "您输入的身份证号码不正确");
				break;
			}
			
			String workLife=auth_workLife.getText().toString();
			// Without isFW an empty work-years text passes and is still forwarded as "".
			if(isFW&&(workLife==null||workLife.equals(""))){
				Ts.showShort(ac, "请选择从业年限");
				break;
			}
			
			String city=auth_city.getText().toString();
			Log.e(TAG, ",,,,,,,,,,,,,,,,,,"+city);
			// Stays empty until both the city and district dialogs are completed.
			if(city==null||city.equals("")){
				Ts.showShort(ac, "请选择您所在的城市");
				break;
			}
			
			String password=auth_psw.getText().toString();
			String passwordAffirm=auth_psw_affirm.getText().toString();
			if(password==null||password.equals("")){
				Ts.showShort(ac, "请输入密码");
				break;
			}
			
			if(passwordAffirm==null||passwordAffirm.equals("")){
				Ts.showShort(ac, "请输入密码确认");
				break;
			}
			
			if(!password.equals(passwordAffirm)){
				Ts.showShort(ac, "两次输入的密码不相同");
				break;
			}
			
			// These extra keys must match what AuthenticationNextActivity reads; email is always
			// sent as an empty string.
			Intent intent=new Intent(ac,AuthenticationNextActivity.class);
			intent.putExtra("name", name);
			intent.putExtra("identity", identity);
			intent.putExtra("email", "");//邮箱
			intent.putExtra("password", password);
			intent.putExtra("workLife", workLife);
			intent.putExtra("isFW", isFW);
			intent.putExtra("city", city);

			startActivity(intent);
			// Finishing here means leaving the next page does not return to this form.
			ac.finish();
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * 
	 * @desc  选择区域
	 * @param city 城市
	 * @param position 选择城市位置
	 */
	private void selectCountry(final String city,final int position){
		// The outer position is the city index; inside each listener the parameter of the same
		// name shadows it and is the district index.
		if(position==0){
			final NormalListDialog dialog = new NormalListDialog(ac, countryItems1);
			dialog.title("请选择县(区)").show();
			dialog.setOnOperItemClickL(new OnOperItemClickL() {
				@Override
				public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
					dialog.dismiss();
					try {
						String country=countryItems1[position];
						// For example, city 郑州 with district 金水区 gives "郑州_金水区".
						auth_city.setText(city+"_"+country);
					} catch (Exception e) {
						L.e(TAG, e.getLocalizedMessage(),e);
					}
				}
			});
		}else{
			final NormalListDialog dialog = new NormalListDialog(ac, countryItems2);
			dialog.title("请选择县(区)").show();
			dialog.setOnOperItemClickL(new OnOperItemClickL() {
				@Override
				public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
					dialog.dismiss();
					try {
						String country=countryItems2[position];
						auth_city.setText(city+"_"+country);
					} catch (Exception e) {
						L.e(TAG, e.getLocalizedMessage(),e);
					}
				}
			});
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentication);
		// ac must be set before any click handler or dialog runs, since they all use it as the
		// context.
		ac=this;
		//注入框架
		ViewUtils.inject(this);

		// Defaults to false when the launching intent has no "isFW" extra.
		isFW=getIntent().getBooleanExtra("isFW", false);
		if (isFW) {
			auth_workLife_v.setVisibility(View.VISIBLE);
		}else{
			auth_workLife_v.setVisibility(View.GONE);
		}
		
	}

}
