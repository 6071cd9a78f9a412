/*
 * Shows a courier's monthly summary: a spinner of the twelve months and, for the chosen month, a
 * GET to postman/situation. Its reply fills the finished orders and mileage, three deduction rows
 * and the subsidy. onCreate looks up the views, fills the spinner through add, then attaches the
 * back and selection listeners. Each selection builds a from and to date and calls net, whose
 * success callback writes the text views.
 */
package com.gartavia.runner;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.x.async.utils.HttpAsyncUtils;
import com.x.utils.L;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MonthStatisticsActivity extends Activity {
    private static final String LOG_TAG = "MonthStatisticsActivity";
    private Button mButtonBack;
    private Activity ac;
    private Spinner mSpinner;
    private ArrayList<String> items;
    private ArrayAdapter<String> adapter;
    private TextView mTotalDescribe,mDonnotAnserOrders,mDonnotAnserMoney,mDonnotCancelOrders
            ,mDonnotCancelMoney,mTakeoutOrders,mTakeoutMoney,mTextViewBuzhu;
    private RelativeLayout mRelayoutDonnotAnser,mRelayoutCancelOrder,mRelayoutTakeout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_month_statistics);
        ac = this;

        mButtonBack = (Button) findViewById(R.id.title_back);
        mSpinner = (Spinner) findViewById(R.id.activity_month_statistics_spinner_view);
        items = new ArrayList<String>();
        // The list is filled before the ArrayAdapter wraps it, so the spinner starts with all
        // twelve months.
        add();
        adapter = new ArrayAdapter<String>(ac, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
        mTotalDescribe = (TextView) findViewById(R.id.activity_month_statistics_tv_totaldescribe);
        mRelayoutDonnotAnser = (RelativeLayout) findViewById(R.id.relayout2);
        mDonnotAnserOrders = (TextView) findViewById(R.id.activity_month_statics_tv_donnotorders);
        mDonnotAnserMoney = (TextView) findViewById(R.id.activity_month_statics_tv_donnotmoney);
        mRelayoutCancelOrder = (RelativeLayout) findViewById(R.id.relayout3);
        mDonnotCancelOrders = (TextView) findViewById(R.id.activity_month_statics_tv_cancelordrs);
        mDonnotCancelMoney = (TextView) findViewById(R.id.activity_month_statics_tv_cancemoney);
        mRelayoutTakeout = (RelativeLayout) findViewById(R.id.relayout4);
        mTakeoutOrders = (TextView) findViewById(R.id.activity_month_statics_tv_takeoutorders);
        mTakeoutMoney = (TextView) findViewById(R.id.activity_month_statics_tv_takeoutmoney);
        mTextViewBuzhu = (TextView) findViewById(R.id.activity_month_statics_tv_buzhumoney);


        buttonBack();
        // The listener still sees the initial selection: Android reports position 0 once the
        // spinner is laid out, so January loads without a tap.
        spinnerListener();
    }

    private void spinnerListener() {
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions are zero-based and months one-based; position 0 is January,
                // matching the order in add.
                int month = position+1;
                int nextMonth = month+1;
                // December is special because nextMonth would be 13, so its range runs into the next
                // year. Position 4 sends "2016-5-1" to "2016-6-1", with no zero padding.
                if (position != 11) {
                    String from = "2016-"+ month + "-"+ 1;
                    String to = "2016-"+ nextMonth + "-"+ 1;
                    net(from,to);
                }else {
                    net("2016-12-1","2017-1-1");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void net(String from,String to) {
        try {
            // Sent as query parameters: from is the month's first day and to is the next month's
            // first day.
            HashMap<String, String> propertys = new HashMap<>();

            propertys.put("from", from);
            propertys.put("to", to);
            HttpAsyncUtils.get(true, ac,
                    "postman/situation", propertys, new HttpAsyncUtils.OnHttpListener() {

                        @Override
                        public void onSuccess(ResponseInfo<Object> responseInfo) {
                            String jsonb = responseInfo.result.toString();
                            try {
                                JSONObject jsonObject = new JSONObject(jsonb);
                                // Only state "0" changes the screen; any other state leaves the
                                // previous month's values shown.
                                if (jsonObject != null && jsonObject.getString("state").equals("0")) {

                                    //本月共完成订单0单 总里程0公里

                                    mTotalDescribe.setText("本月共完成订单"+jsonObject.optString("orders")+"单\n总里程"+jsonObject.optString("mileages")+"公里");

                                    String pushs = jsonObject.optString("pushs");
                                    mDonnotAnserOrders.setText(pushs+"单");
                                    //扣款10
                                      int donnotanserPushs = Integer.parseInt(pushs);
                                      int jinePushs = donnotanserPushs * 10;
                                      mDonnotAnserMoney.setText("扣除"+jinePushs+"元");


                                    String cancels = jsonObject.optString("cancels");
                                    mDonnotCancelOrders.setText(cancels+"单");
                                    //扣款100
                                    int cancelCount = Integer.parseInt(cancels);
                                    int jineCancel = cancelCount * 100;
                                    mDonnotCancelMoney.setText("扣除"+jineCancel+"元");



                                    String takeout = jsonObject.optString("takeout");
                                    mTakeoutOrders.setText(takeout+"单");
                                    //扣款2
                                    int takeoutCount = Integer.parseInt(takeout);
                                    int jineTakeout = takeoutCount * 2;
                                    mTakeoutMoney.setText("扣除"+jineTakeout+"元");


                                    // The subsidy is shown as sent, with no parsing, so this line
                                    // cannot throw.
                                    String buzhu = jsonObject.optString("subsidy");
                                    mTextViewBuzhu.setText("补助"+buzhu+"元");



                                }
                            } catch (Exception e) {
                                L.e(LOG_TAG, e.getLocalizedMessage(), e);
                            }


                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {

                        }

                        @Override
                        public void onStart() {


                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                        }
                    });
        } catch (Exception e) {
            // Catches failures while building or sending the request; errors inside the callback
            // are caught separately above.
            L.e(LOG_TAG, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Keep twelve entries in calendar order: onItemSelected turns the position into the month and
     * treats position 11 as December.
     */
    private void add(){
        items.add("1月");
        items.add("2月");
        items.add("3月");
        items.add("4月");
        items.add("5月");
        items.add("6月");
        items.add("7月");
        items.add("8月");
        items.add("9月");
        items.add("10月");
        items.add("11月");
        items.add("12月");
    }

    private void buttonBack() {
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this screen and returns to whichever activity opened it.
                ac.finish();
            }
        });
    }
}
