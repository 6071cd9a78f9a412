/*
 * Shows the courier's profile screen and lets the user change the password, open the bank-card
 * screen, or replace the avatar. Each change sends a JSON body to "postman/modify" through
 * HttpAsyncUtils.post and reacts only when the reply's "state" is 0. Changing the avatar is a
 * chain: the action sheet starts SingleImgPickerUtil, onActivityResult hands the result back to
 * it, and the uploadIconToServer override first saves the new icon URL and then uploads the image
 * file itself. postmanInfo is shared by all of these and is reloaded in onCreate and again in
 * onResume.
 */
package com.gartavia.runner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.gartavia.runner.jsonbean.PostmanInfo;
import com.gartavia.runner.utils.FmPtUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.async.utils.HttpAsyncUtils;
import com.x.singleimgpicker.SingleImgPickerUtil;
import com.x.utils.BitmapTools;
import com.x.utils.DialogUtils;
import com.x.utils.L;
import com.x.utils.Ts;
import com.x.view.CircleImageView;
import com.x.view.CustomEditDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Depends on onCreate setting ac, postmanInfo and imageUtil before any click handler or activity
 * result can use them.
 */
public class MCenterActivity extends IActivity {

    private static final String TAG = "MCenterActivity";

    /**
     * Alias for this, used as the Context inside the anonymous listeners so they need not write
     * MCenterActivity.this.
     */
    private Activity ac = null;
    private BitmapUtils bitmapUtils = null;
    /**
     * Cached user record from FmPtUtils.getUserInfo; it supplies the icon URL, account, zone and
     * bank details, and onResume replaces it so edits made on other screens show up here.
     */
    private PostmanInfo postmanInfo = null;

    @ViewInject(R.id.muser_icon)
    private CircleImageView muser_iconV = null;

    /**
     * A single handler serves all four views, picking the branch by view id; the xUtils annotation
     * binds it only after ViewUtils.inject runs in onCreate.
     */
    @OnClick({R.id.title_back, R.id.ggtx_v, R.id.xgmm_v, R.id.bdyhk_v})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                ac.finish();
                break;
            case R.id.ggtx_v: //更改头像
                actionPicDialog(ac);
                break;
            case R.id.xgmm_v:
                doXgmm();
                break;
            case R.id.bdyhk_v:
                Intent bIntent = new Intent(ac, BankCardActivity.class);
                // Both bank fields must be non-null before either is passed on; if one is missing,
                // BankCardActivity starts with no extras at all.
                if (postmanInfo != null && postmanInfo.getBankNumber() != null
                  && postmanInfo.getBankName() != null) {
                    String bankNumber = postmanInfo.getBankNumber(); //银行卡号
                    String bankName = postmanInfo.getBankName(); //开户银行
                    bIntent.putExtra("bankNumber", bankNumber);
                    bIntent.putExtra("bankName", bankName);
                }
                startActivity(bIntent);
                break;
        }
    }

    /**
     * Same dialog-and-post flow as doXgmm, but the field sent is "phone".
     */
    private void doXgsjhm() {
        final CustomEditDialog editDialogx = new CustomEditDialog(ac);
        editDialogx.show();
        final EditText dialog_editvx = editDialogx.getDialogEditv();
        dialog_editvx.setHint("请输入新的手机号码");
        dialog_editvx.setLines(1);
        // The dialog cannot be closed by back or outside touch, so the positive button's listener
        // is the way its input gets acted on.
        editDialogx.setCancelable(false);
        editDialogx.setCanceledOnTouchOutside(false);

        editDialogx.setOnPositiveButtonListener("确定", new CustomEditDialog.OnPositiveButtonListener() {

            @Override
            public void setPositiveButton() {
                try {
                    String phone = dialog_editvx.getText().toString();
                    // Empty input is rejected with a toast and never reaches the server.
                    if (phone != null && !phone.equals("")) {
                        JSONObject jsonObjectto = new JSONObject();
                        jsonObjectto.put("phone", phone);
                        String modifyJson = jsonObjectto.toString();
                        Log.d(TAG, "ToJson ==" + modifyJson);
                        HttpAsyncUtils.post(true, ac, "postman/modify", modifyJson, new HttpAsyncUtils.OnHttpListener() {

                            @Override
                            public void onStart() {
                                //正在连接中
                            }

                            @Override
                            public void onSuccess(ResponseInfo<Object> responseInfo) {
                                try {
                                    String jsonb = responseInfo.result.toString();//获取返回的数据资源
                                    JSONObject dataJson = new JSONObject(jsonb);
                                    // getInt throws JSONException if "state" is missing or not
                                    // numeric; the catch below only logs it, and any non-zero
                                    // state shows nothing.
                                    int state = dataJson.getInt("state");
                                    //响应成功
                                    if (state == 0) {
                                        Ts.showShort(ac, "修改手机号码成功");
                                    }
                                } catch (JSONException e) {
                                    //数据解析异常
                                    L.e(TAG, e.getLocalizedMessage(), e);
                                }
                            }

                            @Override
                            public void onLoading(long total, long current, boolean isUploading) {
                                //正在加载中
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                //连接服务器失败
                            }
                        });
                    } else {
                        Ts.showShort(ac, "请输入正确的手机号码");
                    }
                } catch (JSONException e) {
                    L.e(TAG, e.getLocalizedMessage(), e);
                }
            }
        });
    }

    /**
     * Asks for a new password in a non-cancelable edit dialog and posts it as {"password": ...} to
     * "postman/modify"; success is shown only when the reply's state is 0.
     */
    private void doXgmm() {
        final CustomEditDialog editDialogx = new CustomEditDialog(ac);
        editDialogx.show();
        final EditText dialog_editvx = editDialogx.getDialogEditv();
        dialog_editvx.setHint("请输入新密码");
        dialog_editvx.setLines(1);
        editDialogx.setCancelable(false);
        editDialogx.setCanceledOnTouchOutside(false);

        editDialogx.setOnPositiveButtonListener("确定", new CustomEditDialog.OnPositiveButtonListener() {

            @Override
            public void setPositiveButton() {
                try {
                    String  mm = dialog_editvx.getText().toString();
                    // An empty string is the only input refused here; any other text is sent
                    // as-is.
                    if (mm != null && !mm.equals("")) {
                        JSONObject jsonObjectto = new JSONObject();
                        jsonObjectto.put("password", mm);
                        String modifyJson = jsonObjectto.toString();
                        HttpAsyncUtils.post(true, ac, "postman/modify", modifyJson, new HttpAsyncUtils.OnHttpListener() {

                            @Override
                            public void onStart() {
                                //正在连接中
                            }

                            @Override
                            public void onSuccess(ResponseInfo<Object> responseInfo) {
                                try {
                                    String jsonb = responseInfo.result.toString();//获取返回的数据资源
                                    JSONObject dataJson = new JSONObject(jsonb);
                                    // A non-zero state and the empty onFailure below both leave
                                    // the user without feedback.
                                    int state = dataJson.getInt("state");
                                    //响应成功
                                    if (state == 0) {
                                        Ts.showShort(ac, "修改密码成功");
                                    }
                                } catch (JSONException e) {
                                    //数据解析异常
                                    L.e(TAG, e.getLocalizedMessage(), e);
                                }
                            }

                            @Override
                            public void onLoading(long total, long current, boolean isUploading) {
                                //正在加载中
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                //连接服务器失败
                            }
                        });
                    } else {
                        Ts.showShort(ac, "请输入正确的密码");
                    }
                } catch (JSONException e) {
                    L.e(TAG, e.getLocalizedMessage(), e);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ViewUtils.inject so that muser_iconV can be found and the
        // @OnClick ids bound.
        setContentView(R.layout.activity_mcenter);

        // Set first because every later step, including the picker's callbacks, passes ac as the
        // Context.
        this.ac = this;
        //注入当前class
        ViewUtils.inject(this);
        //初始化BitmapUtils
        bitmapUtils = new BitmapUtils(ac);

        //获取本地保存的用户信息
        postmanInfo = FmPtUtils.getUserInfo(ac);

        // The avatar display and the creation of imageUtil share one try block, so an exception
        // while showing the avatar skips imageUtil's creation, and the activity-result and picker
        // code depend on that field.
        try {
            BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
            // user_icon serves both as the placeholder while loading and as the image if loading
            // fails.
            displayConfig.setLoadFailedDrawable(new BitmapDrawable(BitmapFactory.decodeResource(this.getResources(), R.drawable.user_icon)));
            bitmapUtils.configDefaultLoadingImage(R.drawable.user_icon);
            // A null icon becomes "" and backslashes become forward slashes, so a stored value
            // like "img\a\b.jpg" is requested as "img/a/b.jpg".
            String imgUrl = postmanInfo.getIcon() == null ? "" : postmanInfo.getIcon().replace("\\", "/");
            L.d(TAG, "imgUrl ==" + imgUrl);
            bitmapUtils.display(muser_iconV, imgUrl, displayConfig);
            //初始化 imageUtil
            imageUtil = new SingleImgPickerUtil(this, "") {

                @Override
                public void uploadIconToServer(String FilePath) {
                    L.d(TAG, "ImagePath:" + FilePath);
                    try {
                        // Decodes the chosen file at 200x200; if that returns null, nothing is
                        // sent and no message appears.
                        Bitmap bitmap = imageUtil.getBitMapByWidthHeight(FilePath, 200, 200);
                        if (muser_iconV != null && bitmap != null) {
                            final String userId = postmanInfo.getAccount();//用户账号
                            String xzbh = postmanInfo.getZone();//行政编号
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                            String rq = formatter.format(new Date());
                            SimpleDateFormat formatter2 = new SimpleDateFormat("yyyyMMddHHmmss");
                            String rqq = formatter2.format(new Date());
                            // The name is zone, a 14-digit timestamp, the literal "1" and the
                            // account, e.g. zone "Z" and account "A" give
                            // "Z_<yyyyMMddHHmmss>_1_A.jpg"; the folder is "Z/<yyyyMMdd>". Two
                            // separate new Date() calls are used, so the two stamps can straddle a
                            // second.
                            final String fileName = xzbh + "_" + rqq + "_1" + "_" + userId + ".jpg";
                            final String path = xzbh + "/" + rq;
                            // The public URL is built before the upload, from HttpAsyncUtils.IP
                            // plus "img/", the folder and the file name, and the upload request
                            // below sends the same path and name.
                            String url = HttpAsyncUtils.IP + "img/" + path + "/" + fileName;
                            //调用 开始上传到服务器 ************
                            JSONObject jsonObjectto = new JSONObject();
                            jsonObjectto.put("icon", url);
                            String modifyJson = jsonObjectto.toString();
                            Log.d(TAG, "ToJson ==" + modifyJson);
                            // First step of two: the profile's icon URL is updated, and the file
                            // upload starts only from this call's onSuccess.
                            HttpAsyncUtils.post(true, ac, "postman/modify", modifyJson, new HttpAsyncUtils.OnHttpListener() {

                                @Override
                                public void onStart() {
                                    //正在连接中
                                }

                                @Override
                                public void onSuccess(ResponseInfo<Object> responseInfo) {
                                    try {
                                        String jsonb = responseInfo.result.toString();//获取返回的数据资源
                                        JSONObject dataJson = new JSONObject(jsonb);
                                        // Here state is read as an int, while the upload reply
                                        // below compares it as the string "0".
                                        int state = dataJson.getInt("state");
                                        //响应成功
                                        if (state == 0) {
                                            HttpUtils http = new HttpUtils();
                                            RequestParams paramsf = new RequestParams();
                                            int count = 0;
                                            paramsf.addBodyParameter("path", path);
                                            // The file is decoded again through BitmapTools at
                                            // 200x200 and passed with 20 to compressImagex; the
                                            // result supplies the stream and byte length for the
                                            // multipart part.
                                            BitmapTools.CompressImageX compressx = BitmapTools.compressImagex(BitmapTools.getBitMapByWidthHeight(FilePath, 200, 200), 20);
                                            // With count fixed at 0, the part is named "file0" and
                                            // carries fileName as its file name, alongside the
                                            // "path" and "name" fields.
                                            paramsf.addBodyParameter("file"+count, compressx.inStream, compressx.length, fileName);
                                            paramsf.addBodyParameter("name", fileName);
                                            // Sent with a fresh xUtils HttpUtils to
                                            // HttpAsyncUtils.UPIMG_URI rather than through
                                            // HttpAsyncUtils.post; the progress dialog opened in
                                            // onStart is closed in both onSuccess and onFailure.
                                            http.send(HttpRequest.HttpMethod.POST, HttpAsyncUtils.UPIMG_URI, paramsf, new RequestCallBack<String>() {

                                                @Override
                                                public void onStart() {
                                                    //开始连接并读取服务器数据
                                                    DialogUtils.progressDialogShow(ac);
                                                }

                                                @Override
                                                public void onLoading(long total, long current, boolean isUploading) {
                                                    Log.d(TAG, "上传图片 isUploading ："+isUploading);
                                                    Log.d(TAG, "上传图片 onLoading ："+current+"/"+total);
                                                    // Only upload progress updates the dialog text.
                                                    // Example: current 512 of total 1024 gives
                                                    // Math.round(51200f/1024) = 50, so "50%".
                                                    if (isUploading) {
                                                        int pg = Math.round(current * 100f / total);
                                                        // Caps the value at 100; with total 0 the float
                                                        // division gives Infinity, Math.round returns
                                                        // Integer.MAX_VALUE, and this clamp shows 100.
                                                        if (pg > 100) {
                                                            pg = 100;
                                                        }
                                                        Log.d(TAG, "上传图片 progress ："+pg+"%");
                                                        DialogUtils.setMsg("正在上传数据： " + pg + "%");
                                                    }
                                                }

                                                @Override
                                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                                    try {
                                                    //响应成功
                                                        String jsonb = responseInfo.result.toString();//获取返回的数据资源
                                                        Log.d(TAG, "上传图片返回：jsonb ==" + jsonb);
                                                        JSONObject dataJson = new JSONObject(jsonb);
                                                        // Only the string "0" counts as success; getString
                                                        // also converts a numeric 0 to "0".
                                                        String state = dataJson.getString("state");
                                                        if (state != null && state.equals("0")) {
                                                            Ts.showShort(ac, "更新成功");
                                                            // The avatar changes on screen only after both
                                                            // requests succeed, using the 200x200 bitmap decoded
                                                            // at the start.
                                                            muser_iconV.setImageBitmap(bitmap);
                                                        }
                                                    } catch (Exception e) {
                                                        //数据解析异常
                                                        L.e(TAG, e.getLocalizedMessage(), e);
                                                    } finally {
                                                        //加载结束关闭滚动条
                                                        DialogUtils.cancel();
                                                    }
                                                }

                                                @Override
                                                public void onFailure(HttpException error, String msg) {
                                                    // Shows the library's failure message to the user
                                                    // and closes the progress dialog that onStart
                                                    // opened.
                                                    Ts.showShort(ac, "上传失败："+msg);
                                                    DialogUtils.cancel();
                                                }
                                            });
                                        }
                                    } catch (JSONException e) {
                                        //数据解析异常
                                        L.e(TAG, e.getLocalizedMessage(), e);
                                    }
                                }

                                @Override
                                public void onLoading(long total, long current, boolean isUploading) {
                                    //正在加载中
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    //连接服务器失败
                                }
                            });
                        }
                    } catch (Exception e) {
                        //代码哪里发生异常
                        L.e(TAG, e.getLocalizedMessage(), e);
                        // Covers errors thrown before the requests are queued, such as file
                        // decoding or building the JSON; errors inside the callbacks are caught
                        // there.
                        Ts.showShort(ac, "出现异常");
                    }
                }
            };
        } catch (Exception e) {
            L.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    @Override
    protected void onResume() {
        // Reloads the stored profile each time the screen returns, so bank details changed in
        // BankCardActivity reach the next click on bdyhk_v.
        super.onResume();

        //重新获取用户信息
        postmanInfo = FmPtUtils.getUserInfo(ac);
    }

    /**
     * Assigned only in onCreate; onActivityResult and actionPicDialog call it without a null
     * check.
     */
    private SingleImgPickerUtil imageUtil;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every result, whatever its request code, to the picker so it can pick out its own
        // gallery or camera requests.
        super.onActivityResult(requestCode, resultCode, data);
        //imageUtil对象必须调用此方法
        imageUtil.setOnActivityResult(requestCode, resultCode, data);
    }

    //上传图片类文件数据封装类
    public class FileHolder {
        /**
         * Plain holder with public mutable fields and no behaviour; being a non-static inner
         * class, each instance keeps a reference to the enclosing activity.
         */
        public String sdPath;
        public String fileName;//文件名字 按照规定命名
        public String path;//文件的路径
        public String url;//将要请求上传的地址
    }

    //---------------------------添加图片----------------------------
    //添加图片
    private void actionPicDialog(Context context) {
        // The item order matters: position 0 is the album and position 1 is the camera in the
        // switch below.
        final String[] stringItems = {"从手机相册中选择", "拍照"};
        final ActionSheetDialog dialog = new ActionSheetDialog(context, stringItems, null);
        dialog.title("请选择照片获取方式").show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The sheet is dismissed before the picker starts, so it is gone when the gallery
                // or camera opens.
                dialog.dismiss();
                switch (position) {
                    case 0:
                        imageUtil.startWork(true);//如果传入true表示 从手机相册中选择，false表示拍照
                        break;
                    case 1:
                        imageUtil.startWork(false);//如果传入true表示 从手机相册中选择，false表示拍照
                        break;
                    // Only two items exist, so any other position does nothing.
                    default:

                        break;
                }
            }
        });
    }
}
