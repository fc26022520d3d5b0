package tt.suc.dexunapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import tt.suc.dexunapp.config.HttpUtils;

/** What the tests share: the app as the manifest starts it, its main screen, its bridge. */
final class TestSupport {
    static DxApplication app() {
        return (DxApplication) RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen, with a new SpeechUtils (its singleton outlives a test). */
    static ActivityController<DexunXiaomiActivity> startMain() throws Exception {
        Field singleton = SpeechUtils.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        return Robolectric.buildActivity(DexunXiaomiActivity.class).setup();
    }

    static ShadowTextToSpeech tts() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    static WebView web(DexunXiaomiActivity activity) {
        return activity.findViewById(R.id.webManager);
    }

    static String lastUrl(DexunXiaomiActivity activity) {
        return shadowOf(web(activity)).getLastLoadedUrl();
    }

    /** Calls the page's bridge: the object that the main screen registers as "dxregisterjs". */
    static void js(DexunXiaomiActivity activity, String name, Object... args) throws Exception {
        Object bridge = shadowOf(web(activity)).getJavascriptInterface("dxregisterjs");
        for (Method method : bridge.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                method.invoke(bridge, args);
            }
        }
        idle();
    }

    /** A GET on the stand-in server (stubs/ShopServer.java), as the app makes it. */
    static String get(String url) throws Exception {
        return DexunXiaomiActivity.inputStream2String(HttpUtils.submitPostOrGetData(url, null, null, "GET"));
    }
}
