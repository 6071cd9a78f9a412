/*
 * Builds the courier's profile screen: a header with name, rank, phone, order count and avatar, a
 * stats grid, and rows that open help pages or other screens. onCreate injects the views, takes a
 * location snapshot and reads the stored user_info JSON into the String type. That type picks the
 * service or usage notice and decides whether the handbook row shows. Every onResume reloads the
 * PostmanInfo through initV, fills the header and rebuilds the grid, and the grid's click listener
 * reads the values array by position. Row clicks arrive through the annotated onClick; the
 * handbook row has its own listener set in shouceListener.
 */
package com.gartavia.runner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.gartavia.runner.jsonbean.PostmanInfo;
import com.gartavia.runner.service.BaiduLBSService;
import com.gartavia.runner.utils.FmPtUtils;
import com.google.gson.JsonObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.async.utils.HttpAsyncUtils;
import com.x.gridview.XGridView;
import com.x.utils.L;
import com.x.utils.SPUtils;
import com.x.utils.Ts;
import com.x.view.CircleImageView;
import com.x.view.CustomEditDialogIv;

import org.json.JSONException;
import org.json.JSONObject;

public class MineActivity extends IActivity {
    private static final String TAG = "MineActivity";

    private Activity ac = null;
    private BitmapUtils bitmapUtils = null;
    private BDLocation bdLocation;
    private RelativeLayout pksc_v;

    @OnClick({R.id.title_back, R.id.to_set, R.id.mine_v, R.id.to_orders,
            R.id.syxz_v, R.id.fwtk_v, R.id.cjwt_v, R.id.yjtj_v, R.id.jyfk_v, R.id.gywm_v})
    public void onClick(View v) {
        // Built before the switch so the help-page branches can share it; branches that open
        // another screen or only show a message leave it unused.
        Intent intent = new Intent(ac, WebViewActivity.class);
        switch (v.getId()) {
            case R.id.title_back:
                ac.finish();
                break;

            case R.id.to_set:
                Intent setIntent = new Intent(ac, SetActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP closes any screens above an existing SetActivity in the
                // task rather than stacking a second copy on top of this one.
                setIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(setIntent);
                break;

            case R.id.mine_v:
                // Password gate for the member center: back and touches outside are disabled, so
                // the dialog closes only through its own controls.
                CustomEditDialogIv editDialogx = new CustomEditDialogIv(ac);
                editDialogx.show();
                final EditText dialog_editvx = editDialogx.getDialogEditv();
                dialog_editvx.setHint("请输入密码");
                dialog_editvx.setLines(1);

                editDialogx.setCancelable(false);
                editDialogx.setCanceledOnTouchOutside(false);

                editDialogx.setOnPositiveButtonListener("确定", new CustomEditDialogIv.OnPositiveButtonListener() {
                    @Override
                    public void setPositiveButton() {
                        String mm = dialog_editvx.getText().toString();
                        // Empty input shows a prompt and sends no request.
                        if (mm == null || mm.equals("")) {
                            Ts.showShort(ac,"请输入正确的密码");
                        }else{
                            // The body is a one-field JSON object, for example {"password":"abc"},
                            // posted to the postman/verify path.
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("password",mm);
                            String json = jsonObject.toString();
                            HttpAsyncUtils.post(true, ac,
                                    "postman/verify", json, new HttpAsyncUtils.OnHttpListener() {
                                        @Override
                                        public void onSuccess(ResponseInfo<Object> responseInfo) {
                                            try {
                                                String jsonb = responseInfo.result.toString();
                                                L.d(TAG,"onSuccess:"+jsonb);
                                                JSONObject jsonObject = new JSONObject(jsonb);
                                                // Only a state of "0" is read further; any other
                                                // state shows nothing. A missing or non-boolean
                                                // verify field throws JSONException and lands in the
                                                // catch, which shows the failure toast.
                                                if (jsonObject != null && jsonObject.getString("state").equals("0")){
                                                    Boolean verify = jsonObject.getBoolean("verify");
                                                    if (verify){
                                                        Ts.showShort(ac,"验证成功");
                                                        startActivity(new Intent(ac, MCenterActivity.class));
                                                    }else {
                                                        Ts.showLong(ac,"验证失败");
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                L.e(TAG, e.getLocalizedMessage(), e);
                                                Ts.showLong(ac,"验证失败");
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
                        }
                    }
                });
                break;

            case R.id.to_orders:
                try {
                    // This int type comes from the loaded PostmanInfo and shadows the String field
                    // type read in onCreate; 1 picks the first order list, anything else the
                    // other. If postmanInfo is still null, the exception is caught and logged and
                    // no screen opens.
                    int type = postmanInfo.getType();
                    if (type == 1){
                        startActivity(new Intent(ac, FWOrderListActivity.class));
                    }else{
                        startActivity(new Intent(ac, OrderListActivity.class));
                    }
                }catch(Exception e){
                    L.e(TAG, e.getLocalizedMessage(), e);
                }

                break;
            case R.id.syxz_v:
                // Uses the String type from the stored user_info JSON. "1" opens the service
                // notice at once, while the usage notice needs the location snapshot from onCreate
                // and one of two known city codes.
                if (type.equals("1")) {
                    intent.putExtra("title_txt", "服务须知");
                    intent.putExtra("url", "http://www.courier-app.example/views/webview/fuwuxuzhi.html");
                    startActivity(intent);

                } else {
                    intent.putExtra("title_txt", "使用须知");

                    // Only onCreate assigns bdLocation, so a null here stays null for this
                    // activity instance and this branch keeps asking the user to wait.
                    if (bdLocation != null) {
                        if (bdLocation.getCityCode().equals("131")) {
                            intent.putExtra("url", "http://www.courier-app.example/views/webview/bnotes.html");
                            startActivity(intent);
                        } else if (bdLocation.getCityCode().equals("268")) {
                            intent.putExtra("url", "http://www.courier-app.example/views/webview/notes.html");
                            startActivity(intent);
                        } else {
                            Ts.showShort(ac, "该地区暂未开通服务");
                        }

                    } else {
                        Ts.showShort(ac, "正在定位，请稍候...");
                    }
                }
                break;
            case R.id.fwtk_v:
                intent.putExtra("title_txt", "服务条款");
                intent.putExtra("url", "http://www.courier-app.example/views/webview/clause.html");
                startActivity(intent);
                break;
            case R.id.cjwt_v:
                intent.putExtra("title_txt", "常见问题");
                // The FAQ page depends only on type; both branches share the title set above.
                if (type.equals("1")) {
                    intent.putExtra("url", "http://www.courier-app.example/views/webview/fwfaq.html");

                } else {
                    intent.putExtra("url", "http://www.courier-app.example/views/webview/faqcustomer.html");
                }
                startActivity(intent);
                break;
            case R.id.yjtj_v:
                // This reads the location at click time, unlike bdLocation, which is fixed in
                // onCreate. A city code other than the two checked opens nothing, and no fix yet
                // asks the user to wait.
                BDLocation location = BaiduLBSService.getmLoation();
                if (location == null) {
                    Ts.showShort(ac, "正在定位，请稍候...");
                } else if (location.getCityCode().equals("268")){
                    startActivity(new Intent(ac, RecommPrizeActivity.class));
                }else if (location.getCityCode().equals("131")){
                    startActivity(new Intent(ac, BeiJingRecommPrizeNextActivity.class));
                }
                break;
            case R.id.jyfk_v:
                startActivity(new Intent(ac, XFBActivity.class));
                break;
            case R.id.gywm_v:
                intent.putExtra("title_txt", "关于我们");
                intent.putExtra("url", "http://www.courier-app.example/views/webview/abs.html");
                startActivity(intent);

                break;
        }
    }

    @ViewInject(R.id.orders_num)
    private TextView orders_numV = null;
    @ViewInject(R.id.user_name)
    private TextView user_nameV = null;
    @ViewInject(R.id.user_sm)
    private TextView user_smV = null;
    @ViewInject(R.id.user_phone)
    private TextView user_phoneV = null;
    @ViewInject(R.id.user_icon)
    private CircleImageView user_iconV = null;
    @ViewInject(R.id.mine_grdv_5)
    private XGridView mine_grdv_5 = null;


    /**
     * Values shown in the stats grid, rebuilt by initV. The grid's click listener reads entries by
     * position, so their order must match the label arrays in initV.
     */
    String[] me_grdv_5 = null;
    private TextView xz;
    /**
     * "1" marks the account kind that sees the service notice and no handbook row; the field stays
     * empty when user_info is missing or unparseable.
     */
    private String type = "";
    /**
     * Reloaded on every onResume; null until the first initV, which runs after onCreate.
     */
    private PostmanInfo postmanInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        ac = this;
        // Must follow setContentView so the annotated views and the @OnClick handler can be found
        // in the inflated layout.
        ViewUtils.inject(this);
        // Location snapshot read by the notice and handbook rows, while the recommendation row
        // asks the service again at click time.
        bdLocation = BaiduLBSService.getmLoation();
        pksc_v = (RelativeLayout) findViewById(R.id.pksc_v);
        bitmapUtils = new BitmapUtils(ac);
        xz = (TextView) findViewById(R.id.xuzhi);
        String postman = SPUtils.get(ac,"user_info");
        JSONObject postmanJson = null;
        try {
            // If the stored text does not parse, postmanJson stays null and type stays "", which
            // selects the non-"1" layout.
            postmanJson = new JSONObject(postman);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (postmanJson != null) {
            type = postmanJson.optString("type");
        }
        // The handbook row is hidden for type "1", so the handler from shouceListener can be
        // reached only by other accounts.
        if (type.equals("1")) {
            xz.setText("    服务须知");
            pksc_v.setVisibility(View.GONE);
        } else {
            xz.setText("    使用须知");
            pksc_v.setVisibility(View.VISIBLE);
        }

        mine_grdv_5.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions follow the arrays built in initV. For profession "0" the cells are
                // income, rating, balance, points and credit: 2 opens the balance screen and 3
                // passes the points string. For "1" they are mileage, rating, points and credit: 0
                // opens the month statistics and 2 passes points. Other positions do nothing.
                if (postmanInfo.getProfession().equals("0")) {
                    if (position == 2) {
                        Intent intent = new Intent(ac, BalanceActivity.class);
                        intent.putExtra("postmanInfo", postmanInfo);
                        startActivity(intent);
                    } else if (position == 3) {
                        Intent intent = new Intent(MineActivity.this, RunnerPointActivity.class);
                        intent.putExtra("point", me_grdv_5[3]);
                        startActivity(intent);
                    }
                } else if (postmanInfo.getProfession().equals("1")) {
                    if (position == 0) {
                        startActivity(new Intent(ac, MonthStatisticsActivity.class));
                    }
                    if (position == 2) {
                        Intent intent = new Intent(MineActivity.this, RunnerPointActivity.class);
                        intent.putExtra("point", me_grdv_5[2]);
                        startActivity(intent);
                    }
                }


            }
        });

        shouceListener();
    }

    private void shouceListener() {
        // Same city-code choice as the usage notice in onClick, using the snapshot from onCreate.
        // An unknown code shows a not-available message, and no fix yet asks the user to wait.
        pksc_v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ac, WebViewActivity.class);
                intent.putExtra("title_txt", "跑客手册");
                if (bdLocation != null) {
                    if (bdLocation.getCityCode().equals("131")) {
                        intent.putExtra("url", "http://www.courier-app.example/views/webview/bsc.html");
                        startActivity(intent);
                    } else if (bdLocation.getCityCode().equals("268")) {
                        intent.putExtra("url", "http://www.courier-app.example/views/webview/sc.html");
                        startActivity(intent);
                    } else {
                        Ts.showShort(ac, "该地区暂未开通服务");
                    }

                } else {
                    Ts.showShort(ac, "正在定位，请稍候...");
                }
            }
        });
    }

    private void initV() {
        try {
            // Runs on every onResume, so changes made on other screens show when the user comes
            // back.
            postmanInfo = FmPtUtils.getUserInfo(ac);
            if (postmanInfo != null) {
                String balance = postmanInfo.getBalance();
                //隐藏用户金额
                if (balance.length() > 4) {
                                // Values longer than four characters keep the first character, a
                                // star and the last two; for example "1234.50" becomes "1*50".
                                // Mileage is masked the same way, and four characters or fewer
                                // show as they are.
                                balance = balance.substring(0, 1) + "*" + balance.substring(balance.length() - 2);
                }
                String miles = postmanInfo.getMileage();
                if (miles.length() > 4) {
                    miles = miles.substring(0,1) + "*" + miles.substring (miles.length() - 2);
                }
                // Profession "0" gets five cells and "1" four. For any other value, me_grdv_5 and
                // the adapter keep what an earlier call set, or stay unset on the first call.
                if (postmanInfo.getProfession().equals("0")) {
                    me_grdv_5 = new String[]{"￥" + postmanInfo.getLucre(),
                            postmanInfo.getRate() + "%",
                            "￥" + balance,
                            postmanInfo.getPoints(),
                            postmanInfo.getCredit()//信用
                    };
                    mine_grdv_5.setAdapter(new XGridAdapter(ac,
                            new String[]{"总收益", "好评率", "余额", "积分", "信用值"},
                            me_grdv_5));
                } else if (postmanInfo.getProfession().equals("1")) {
                    // Only this branch sets the column count; the five-cell grid uses whatever
                    // count the layout or an earlier call left.
                    mine_grdv_5.setNumColumns(4);
                    me_grdv_5 = new String[]{miles,
                            postmanInfo.getRate() + "%",
                            postmanInfo.getPoints(),
                            postmanInfo.getCredit()//信用
                    };
                    mine_grdv_5.setAdapter(new XGridAdapter(ac,
                            new String[]{"总里程", "好评率", "积分", "信用值"},
                            me_grdv_5));
                }

                // A missing order count shows as "0", and a missing name or phone as empty text.
                orders_numV.setText(postmanInfo.getOrders() == null ? "0" : postmanInfo.getOrders());
                user_nameV.setText(postmanInfo.getName() == null ? "" : postmanInfo.getName());
                String level = postmanInfo.getLevel();
                if (level != null) {
                    // Levels 1 to 5 map to rank titles; any other non-null value is shown as
                    // received, and a null level shows "0".
                    if (level.equals("1")) {
                        level = "初级跑客";
                    } else if (level.equals("2")) {
                        level = "中级跑客";
                    } else if (level.equals("3")) {
                        level = "高级跑客";
                    } else if (level.equals("4")) {
                        level = "银牌跑客";
                    } else if (level.equals("5")) {
                        level = "金牌跑客";
                    }
                }
                if (postmanInfo.getProfession().equals("0")) {
                    user_smV.setText(level == null ? "0" : level);
                } else if (postmanInfo.getProfession().equals("1")) {
                    // Profession "1" always shows the fixed full-time label and ignores level.
                    user_smV.setText("专职跑客");
                }




                user_phoneV.setText(postmanInfo.getPhone() == null ? "" : postmanInfo.getPhone());
                // Backslashes become forward slashes before loading. If the load fails, or no icon
                // is stored, the bundled user_icon drawable is shown.
                String imgUrl = postmanInfo.getIcon() == null ? "" : postmanInfo.getIcon().replace("\\", "/");

                L.d(TAG, "imgUrl ==" + imgUrl);
                BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
                displayConfig.setLoadFailedDrawable(new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.user_icon)));
                bitmapUtils.display(user_iconV,
                        imgUrl, displayConfig);
            } else {
                // No stored user means no session: login opens with CLEAR_TOP and this screen
                // finishes, so back does not return here.
                Intent inIntent = new Intent(ac, LoginActivity.class);
                inIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(inIntent);
                finish();
            }
        } catch (Exception e) {
            // Any exception stops filling partway, leaves later views as they were and is only
            // logged.
            L.e("MineActivity", e.getLocalizedMessage(), e);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        initV();
    }

    /**
     * Pairs each label in text with the value at the same index in values. values must hold at
     * least as many entries as text, because getCount uses the label count.
     */
    class XGridAdapter extends BaseAdapter {
        private Context mContext;
        private String[] text = null;
        private String[] values = null;

        public XGridAdapter(Context mContext, String[] text, String[] values) {
            super();
            this.mContext = mContext;
            this.text = text;
            this.values = values;
        }

        @Override
        public int getCount() {
            return text.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than data; the grid's click listener reads
            // me_grdv_5 directly instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are; get() keeps each row's child lookups cached
            // across reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.xgrid_item_num, parent, false);
            }
            TextView nv_item = get(convertView, R.id.nv_item);
            TextView tv = get(convertView, R.id.tv_item);
            nv_item.setText(values[position]);
            tv.setText(text[position]);

            return convertView;
        }

        /**
         * 通过viewHolder减少查找控件的次数
         */
        @SuppressWarnings("unchecked")
        public <T extends View> T get(View view, int id) {
            // The cache is a SparseArray keyed by view id and stored as the row's tag. Each child
            // is found with findViewById once per row view and then read from the cache, so the
            // row's tag must not be used for anything else.
            SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
            if (viewHolder == null) {
                viewHolder = new SparseArray<View>();
                view.setTag(viewHolder);
            }
            View childView = viewHolder.get(id);
            if (childView == null) {
                childView = view.findViewById(id);
                viewHolder.put(id, childView);
            }
            return (T) childView;
        }
    }

}
