/*
 * Wraps a speech synthesizer. The constructor registers the SDK utility and then creates the
 * synthesizer, ttsPlay reapplies every synthesis parameter and starts speaking a text, and
 * ttsDestroy stops and releases the synthesizer. Speed, pitch and stream type come from the
 * private "com.tts.setting" preferences with defaults, while volume, voice and audio format are
 * fixed. Failures to start are reported through one reused short toast. ttsDestroy belongs last,
 * since any later ttsPlay would use the released synthesizer.
 */
package com.gartavia.runner.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

/**
 * 科大讯飞 语音合成工具类
 */

@SuppressLint("ShowToast")
public class SpeechTool {
	protected static final String TAG = "SpeechTool";
	/**
	 * Created once and reused, so a new tip replaces the previous toast's text instead of stacking
	 * a second toast.
	 */
	private Toast mToast;
	private SharedPreferences mSharedPreferences;
	private String voicer = "xiaoyan";
	/**
	 * No shown code changes this value, so setParam always takes the cloud branch.
	 */
	private String mEngineType = SpeechConstant.TYPE_CLOUD;
	private SpeechSynthesizer mTts;
	private Context context;

	public SpeechTool(Context context, InitListener ttsInitListener) {
		this.context=context;
		mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		mSharedPreferences = context.getSharedPreferences(
				"com.tts.setting", Context.MODE_PRIVATE);

		SpeechUtility.createUtility(context, "appidYOUR_APP_ID");
		// 1.创建SpeechSynthesizer对象, 第二个参数：本地合成时传InitListener
		mTts = SpeechSynthesizer.createSynthesizer(context, ttsInitListener);

	}

	/**
	 * 合成播放   如果需要继续播放，则需再次调用ttsPlay方法
	 * 
	 * @param text   需要播放的字符串
	 * @param ttsListener
	 */
	public void ttsPlay(String text, SynthesizerListener ttsListener) {

		// Parameters are cleared and set again on every call, so preference changes take effect on
		// the next play.
		setParam();// 设置合成参数
		int code = mTts.startSpeaking(text, ttsListener);

		// Only the not-installed code gets its own message; every other nonzero code falls through
		// to the generic failure tip with the code appended.
		if (code != ErrorCode.SUCCESS) {
			if (code == ErrorCode.ERROR_COMPONENT_NOT_INSTALLED) {
				// 未安装则跳转到提示安装页面
				showTip("未安装则跳转到提示安装页面: " + code);
			} else {
				showTip("语音合成失败,错误码: " + code);
			}
		}

	}

	/**
	 * 退出时销毁
	 */
	public void ttsDestroy() {
		// 退出时释放连接 取消合成
		mTts.stopSpeaking();
		// 退出时释放连接
		mTts.destroy();
	}

	/**
	 * 参数设置
	 * 
	 */
	private void setParam() {
		// 清空参数
		mTts.setParameter(SpeechConstant.PARAMS, null);
		if (mEngineType.equals(SpeechConstant.TYPE_CLOUD)) {
			mTts.setParameter(SpeechConstant.ENGINE_TYPE,
					SpeechConstant.TYPE_CLOUD);

			// 设置在线合成发音人
			boolean isok = mTts.setParameter(SpeechConstant.VOICE_NAME, voicer);
			Log.d(TAG, "设置在线合成发音人 isok =" + isok);
			
			
		} else {
			mTts.setParameter(SpeechConstant.ENGINE_TYPE,
					SpeechConstant.TYPE_LOCAL);
			// 设置本地合成发音人
			mTts.setParameter(SpeechConstant.VOICE_NAME, "");
		}
		// 设置合成语速
		mTts.setParameter(SpeechConstant.SPEED,
				mSharedPreferences.getString("speed_preference", "50"));
		// 设置合成音调
		mTts.setParameter(SpeechConstant.PITCH,
				mSharedPreferences.getString("pitch_preference", "50"));
		// 设置合成音量
		mTts.setParameter(SpeechConstant.VOLUME, "100");

		// 设置播放器音频流类型
		mTts.setParameter(SpeechConstant.STREAM_TYPE,
				mSharedPreferences.getString("stream_preference", "3"));
		// 设置播放合成音频打断音乐播放
		mTts.setParameter(SpeechConstant.KEY_REQUEST_FOCUS, "true");

		// 设置音频格式和保存路径
		mTts.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
		// Each synthesis also writes its audio as wav to msc/tts.wav under external storage.
		mTts.setParameter(SpeechConstant.TTS_AUDIO_PATH,
				Environment
						.getExternalStorageDirectory()
						+ "/msc/tts.wav");
	}

	public void showTip(final String str) {
		mToast.setText(str);
		mToast.show();
	}
	
	
}
