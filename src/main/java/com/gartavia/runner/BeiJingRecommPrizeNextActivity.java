/*
 * Shows a QR code built from one of two fixed links plus the id from `FmPtUtils.getUserInfo`, and
 * lets the user share it. Two tabs pick the link: `onCreate` selects one from the "what" extra,
 * and later taps on `tab1` or `tab2` repeat the same switch. Each switch calls `doErwm`, which
 * draws the code on a background thread and posts it back to the UI thread. Which of `tvPaoke` and
 * `tvYonghu` is visible is the only record of the active tab, and the share button reads it.
 * `erwmContent` stores the latest request so a late result from an earlier tab is dropped.
 */
package com.gartavia.runner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartavia.runner.jsonbean.PostmanInfo;
import com.gartavia.runner.utils.FmPtUtils;
import com.gartavia.runner.utils.FmptShare;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.utils.QRCodeUtil;

public class BeiJingRecommPrizeNextActivity  extends IActivity implements View.OnClickListener{
    TextView tab1;
    TextView tab2;
    LinearLayout tabV;
    TextView erwmT;
    TextView erwmSm;
    RelativeLayout tabC1;
    EditText phoneNum;
    RelativeLayout tabC2;
    LinearLayout dxV;
    TextView toTj;
   
    RelativeLayout orderTitleV;

    private PostmanInfo postmanInfo;
    /**
     * Both links end in '?' because callers append "postmanId=" and the id directly, giving a
     * query of the form "...html?postmanId=42".
     */
    public static final String PaokeIP = "http://www.errand-runner.example/views/recommend/recommendWx.html?";
    public static final String YonghuIP = "http://www.errand-runner.example/views/recommend/recommendWxuser.html?";



    private TextView tvPaoke;
    private TextView tvYonghu;
    private Intent mIntent;
    /**
     * "yonghu" selects `tab1` with `YonghuIP`, and "paoke" selects `tab2` with `PaokeIP`. A
     * missing or other value selects no tab and requests no QR code, and then the share button
     * does nothing.
     */
    private String what;
    /** The last link doErwm was asked for; a slower thread's older code is not shown. */
    private String erwmContent;
    
    Button activityEvealutionBtnCommitpingjia;
    ImageView titleBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bei_jing_recomm_prize_next);
        tvPaoke = (TextView) findViewById(R.id.tv_paoke);
        tvYonghu = (TextView) findViewById(R.id.tv_yonghu);
        activityEvealutionBtnCommitpingjia = (Button) findViewById(R.id.activity_evealution_btn_commitpingjia);
        tabC2 = (RelativeLayout) findViewById(R.id.tab_c_2);
        dxV = (LinearLayout) findViewById(R.id.dx_v);
        toTj = (TextView) findViewById(R.id.to_tj);

        titleBack = (ImageView) findViewById(R.id.title_back);

        orderTitleV = (RelativeLayout) findViewById(R.id.order_title_v);
        tab1 = (TextView) findViewById(R.id.tab1);
        tab2 = (TextView) findViewById(R.id.tab2);
        tabV = (LinearLayout) findViewById(R.id.tab_v);
        erwmT = (TextView) findViewById(R.id.erwm_t);
        erwmSm = (TextView) findViewById(R.id.erwm_sm);
        tabC1 = (RelativeLayout) findViewById(R.id.tab_c_1);
        phoneNum = (EditText) findViewById(R.id.phone_num);

        titleBack.setOnClickListener(this);
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);




        activityEvealutionBtnCommitpingjia.setOnClickListener(this);

        postmanInfo = FmPtUtils.getUserInfo(ac);

         mIntent = getIntent();
        what = mIntent.getStringExtra("what");
        // Tab backgrounds, label visibility and the requested link are set together, so the label
        // that is visible always matches the QR code that was last asked for.
        if(!TextUtils.isEmpty(what)){
            if(what.equals("yonghu")){
                tab1.setBackgroundResource(R.drawable.t_bg);
                tab2.setBackgroundResource(R.drawable.t_bg_w);
                tvYonghu.setVisibility(View.VISIBLE);
                tvPaoke.setVisibility(View.GONE);
                doErwm(YonghuIP+"postmanId="+postmanInfo.getId());
            }else if (what.equals("paoke")){
                tab2.setBackgroundResource(R.drawable.t_bg);
                tab1.setBackgroundResource(R.drawable.t_bg_w);
                tvPaoke.setVisibility(View.VISIBLE);
                tvYonghu.setVisibility(View.GONE);
                doErwm(PaokeIP+"postmanId="+postmanInfo.getId());
            }
        }

    }

    /**
     * Decodes the launcher icon as a logo on the calling thread, records the request, and then
     * renders a 250×250 code on a new thread. Each call starts its own thread, and nothing cancels
     * older ones.
     */
    private void doErwm(final String content) {
      
        final Bitmap logoBm = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher);
        // This is set before the thread starts, so a later call overwrites it at once. For
        // example, tapping `tab1` and then `tab2` quickly leaves `erwmContent` holding the
        // `PaokeIP` link. If the `YonghuIP` thread finishes last, its bitmap fails the equals
        // check and is not shown.
        erwmContent = content;

        new Thread(new Runnable() {
            @Override
            public void run() {

                final Bitmap bitmap = QRCodeUtil
                        .createQRImage(content, 250,
                                250, logoBm);
                // When `createQRImage` returns null, nothing is posted and `erwmT` keeps its
                // previous background.
                if (bitmap != null) {
                    ac.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This check runs on the UI thread, the same thread that writes
                            // `erwmContent` in `onCreate` and `onClick`, so the comparison sees
                            // the latest request.
                            if (content.equals(erwmContent)) {
                                erwmT.setBackgroundDrawable(new BitmapDrawable(
                                        bitmap));
                            }
                        }
                    });

                }
            }
        }).start();
    }

    /**
     * The same four ids are also registered with `setOnClickListener` in `onCreate`, so this
     * method is the handler for every clickable view on the screen.
     */
    @OnClick({R.id.title_back,R.id.tab1,R.id.tab2,  R.id.activity_evealution_btn_commitpingjia })
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_back:// 返回
            ac.finish();
            break;

        case R.id.tab1:// tabclick
        
            // Same steps as the "yonghu" branch in `onCreate`.
            tab1.setBackgroundResource(R.drawable.t_bg);
            tab2.setBackgroundResource(R.drawable.t_bg_w);
            tvYonghu.setVisibility(View.VISIBLE);
            tvPaoke.setVisibility(View.GONE);
            doErwm(YonghuIP+"postmanId="+postmanInfo.getId());

            break;
        case R.id.tab2:// tabclick
         
            // Same steps as the "paoke" branch in `onCreate`.
            tab2.setBackgroundResource(R.drawable.t_bg);
            tab1.setBackgroundResource(R.drawable.t_bg_w);

            tvPaoke.setVisibility(View.VISIBLE);
            tvYonghu.setVisibility(View.GONE);
            doErwm(PaokeIP+"postmanId="+postmanInfo.getId());
            break;

        case R.id.activity_evealution_btn_commitpingjia:// 分享

            // The share variant is chosen from label visibility rather than from a stored tab
            // value. If neither label is visible, which happens when no valid "what" extra arrived
            // and no tab has been tapped yet, nothing is shared.
            if(tvPaoke.getVisibility() == View.VISIBLE){
                FmptShare.ymToshareRecommPrizePaoke(ac, postmanInfo.getId());
            }else if(tvYonghu.getVisibility() == View.VISIBLE){
                FmptShare.ymToshareRecommPrizeYonghu(ac, postmanInfo.getId());
            }

            break;

        default:
            break;
        }

    }

}
