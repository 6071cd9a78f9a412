// Stand-in for the iFlytek MSC SDK (a speech engine), written for this app.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * No audio here: startSpeaking keeps the text and reports begin and completion on the main
 * thread. getLastText() is for the host side.
 */
public class SpeechSynthesizer {
    private static String lastText;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            synthesizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return synthesizer;
    }

    public static String getLastText() {
        return lastText;
    }

    /**
     * Every key and value is ignored and true is always returned; in the MSC SDK these parameters
     * set the engine, voice, speed, pitch, volume and output.
     */
    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startSpeaking(String text, final SynthesizerListener listener) {
        lastText = text;
        // Only onSpeakBegin and then onCompleted(null) are posted, back to back. The MSC SDK also
        // reports buffer and speaking progress while it synthesises and plays.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSpeakBegin();
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCompleted(null);
            }
        });
        return ErrorCode.SUCCESS;
    }

    public void stopSpeaking() {
        handler.removeCallbacksAndMessages(null);
    }

    public void destroy() {
        stopSpeaking();
    }
}
