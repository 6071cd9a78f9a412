/*
 * Shows one web page whose address and title come from the "url" and "title_txt" intent extras;
 * SetActivity uses it for its FAQ and about pages. onCreate injects the views and sets the title.
 * It then configures the WebView with JavaScript, DOM storage, a database path under the app's
 * files directory and a cache mode chosen by network state, and loads the page. XWebViewClient
 * keeps every followed link inside this same WebView instead of handing it to another app.
 */
package com.gartavia.runner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.utils.NetUtils;

/**
 * 用webView 打开链接
 */
public class WebViewActivity extends IActivity{
	protected static final String TAG = "WebViewActivity";
	//本地缓存
	private static final String APP_CACAHE_DIRNAME = "/webcache";
	private Activity ac = null;
	@ViewInject(R.id.online_webview)
	private WebView online_webview = null;
	@ViewInject(R.id.title_tstv)
	private TextView title_tstv = null;
	
	@OnClick({ R.id.title_back})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			ac.finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		ac = this;
		ViewUtils.inject(this);
		
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		String title_txt = intent.getStringExtra("title_txt");
		title_tstv.setText(title_txt==null?"":title_txt);
		
		String cacheDirPath;
		WebSettings webSet = online_webview.getSettings();
		webSet.setJavaScriptEnabled(true);
		
		webSet.setDefaultTextEncodingName("UTF-8");
		
        // Network state is checked only once, at creation. Offline, cached copies are shown even
        // when stale. A connection that returns later does not switch the mode back.
        if (!NetUtils.isConnected(ac)) {
        	//断网或无网络状态下优先查看缓存
            webSet.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
        	//默认是LOAD_DEFAULT 
            webSet.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
		
		webSet.setDomStorageEnabled(true);
		webSet.setDatabaseEnabled(true);
	  cacheDirPath = getFilesDir().getAbsolutePath()+APP_CACAHE_DIRNAME;
	  Log.i(TAG, "cacheDirPath="+cacheDirPath);
				  
	  webSet.setDatabasePath(cacheDirPath);
				  
	  online_webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	  // Set before loadUrl so that redirects and links from the very first page already pass
	  // through it.
	  online_webview.setWebViewClient(new XWebViewClient());
	  
	  if(url !=null ){
		  online_webview.loadUrl(url);
	  }else{
		  // Without a "url" extra, this fixed default page loads instead.
		  online_webview.loadUrl("https://www.baidu.com/");
	  }
	}
	
	
	final class XWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every requested URL is loaded into this same view, whatever its scheme. Returning
            // true tells the WebView the request is handled, so no outside browser opens.
            view.loadUrl(url);
            return true;
        }
        
        @Override
    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
    		Log.d(TAG,"onPageStarted");//当页面加载开始的时候调用
    		super.onPageStarted(view, url, favicon);
    	}
        
        @Override
        public void onPageFinished(WebView view, String url) {
    		Log.d(TAG,"onPageFinished ");// 当页面加载结束的时候调用
         	super.onPageFinished(view, url);
        }

    }	
	
	final class XWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}
	
	
}
