/*
 * Wraps Android text-to-speech in a lazily created shared instance. The constructor starts the
 * engine asynchronously; once initialization reports success the listener sets Chinese locale,
 * normal pitch and normal rate, and speakText queues text behind anything already speaking.
 */
package tt.suc.dexunapp;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

public class SpeechUtils {    //语音播报
    private static  final String TAG = "SpeechUtils";
    private Context context;
    private TextToSpeech textToSpeech;
    private boolean g_bSucces;
    private static SpeechUtils singleton;


    /**
     * The first caller's context is kept; contexts passed on later calls are ignored.
     */
    public static SpeechUtils getInstance(Context context){    //单例模式

        if (singleton == null){
            synchronized (SpeechUtils.class){
                if(singleton==null){
                    singleton = new SpeechUtils(context);
                }
            }
        }
        return singleton;
    }

    public SpeechUtils(Context context){
        this.context = context;

        g_bSucces = false;
        textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if(status==TextToSpeech.SUCCESS){

                    g_bSucces = true;
                    Log.i(TAG,"TextToSpeech onInit");
                    textToSpeech.setLanguage(Locale.CHINA);
                    textToSpeech.setPitch(1.0f);    //音调
                    textToSpeech.setSpeechRate(1.0f);    //语速
                }
            }
        });
    }


    /**
     * Returns -1 without an engine, otherwise the speak result; QUEUE_ADD appends rather than
     * interrupting current speech.
     */
    public int speakText(String text){    //语音合成
            if (textToSpeech != null){
                return textToSpeech.speak(text,TextToSpeech.QUEUE_ADD,null,null);
            }
        return -1;

    }

}
