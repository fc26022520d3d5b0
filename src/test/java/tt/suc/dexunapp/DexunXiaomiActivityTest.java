/*
 * Robolectric tests of the main activity. Each starts a fresh instance through
 * TestSupport.startMain and then checks its behaviour: which page it loads, which links stay in
 * the WebView, and how JavaScript bridge calls made with js() change the static settings in Const,
 * the config database and the application's fields. It also checks which sounds and speech
 * messages trigger, how page alerts and the back key are handled, and that the screen receiver
 * stops logging after destroy. One test swaps a WebView field through reflection, and one
 * intercepts System.exit with a SecurityManager.
 */
package tt.suc.dexunapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static tt.suc.dexunapp.TestSupport.app;
import static tt.suc.dexunapp.TestSupport.idle;
import static tt.suc.dexunapp.TestSupport.js;
import static tt.suc.dexunapp.TestSupport.lastUrl;
import static tt.suc.dexunapp.TestSupport.tts;
import static tt.suc.dexunapp.TestSupport.web;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.security.Permission;
import java.text.ParseException;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import tt.suc.dexunapp.Alarm.AlarmService;
import tt.suc.dexunapp.config.Const;

/** The main screen: its start, the page's bridge, alerts, back key, screen receiver and helpers. */
@RunWith(RobolectricTestRunner.class)
public class DexunXiaomiActivityTest {
    /**
     * The controller is kept so a test can drive the lifecycle, as the screen-receiver test does
     * with destroy().
     */
    private ActivityController<DexunXiaomiActivity> controller;
    private DexunXiaomiActivity activity;

    @Before
    public void setUp() throws Exception {
        controller = TestSupport.startMain();
        activity = controller.get();
    }

    @Test
    public void loadsTechnicianPageAndStartsAlarmService() throws Exception {
        // A fresh start loads the technician page over https and asks for AlarmService to be
        // started.
        assertEquals("https://vip.appservice.example/html/newtechnician/#/", lastUrl(activity));
        assertEquals(AlarmService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        // The stored URL is read when an activity starts, so each case builds a new one. A
        // host-and-path value inside the shop domain is loaded with https prefixed, and one
        // outside the domain falls back to the technician page.
        app().g_strUrl = "vip.appservice.example/html/shop7/";
        assertEquals("https://vip.appservice.example/html/shop7/", lastUrl(TestSupport.startMain().get()));
        app().g_strUrl = "elsewhere.example/html/";
        assertEquals("https://vip.appservice.example/html/newtechnician/#/", lastUrl(TestSupport.startMain().get()));
    }

    @Test
    public void onlyShopLinksStayInTheWebView() {
        android.webkit.WebViewClient client = shadowOf(web(activity)).getWebViewClient();
        // Both links return true. A shop-domain link is loaded in the same WebView; any other host
        // is handed to an external activity as its data, even when its path contains the shop
        // domain.
        assertTrue(client.shouldOverrideUrlLoading(web(activity), "https://vip.appservice.example/html/a"));
        assertEquals("https://vip.appservice.example/html/a", lastUrl(activity));
        // Clears earlier starts so getNextStartedActivity below returns only the one this link
        // caused.
        shadowOf(activity).clearNextStartedActivities();
        assertTrue(client.shouldOverrideUrlLoading(web(activity), "https://elsewhere.example/appservice.example"));
        // The unchanged last URL shows the foreign link was not loaded in the WebView.
        assertEquals("https://vip.appservice.example/html/a", lastUrl(activity));
        assertEquals("https://elsewhere.example/appservice.example", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void progressBarHidesWhenPageHasFinished() throws Exception {
        WebView web = web(activity);
        View bar = activity.findViewById(R.id.pb_view);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // mProvider is private, so reflection swaps it for a proxy. The proxy answers getProgress
        // with 100 and forwards every other call to the provider it replaced. onPageFinished then
        // sees a fully loaded page, and the bar is expected to be gone.
        Field field = WebView.class.getDeclaredField("mProvider");
        field.setAccessible(true);
        Object provider = field.get(web);
        field.set(web, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WebViewProvider.class},
                (proxy, method, args) -> method.getName().equals("getProgress") ? 100 : method.invoke(provider, args)));
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://vip.appservice.example/");
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void dxregisterKeepsSettings() throws Exception {
        // Presetting g_bup to 3 lets the check below show that the non-numeric bup:abc leaves it
        // unchanged.
        Const.g_bup = 3;
        // The argument is a list of key:value pairs separated by semicolons. It also contains a
        // pair with an empty key and a token with no colon, and the assertions expect both to be
        // tolerated. bright:undefined is expected to set TRUE_Bright to 0.
        js(activity, "dxregister", "num:7;dogid:S1;ip:10.0.0.5;appmsg_url:msg.example;index:vip.appservice.example/i;"
                + "bup:abc;bright:undefined;blp:1;frushsecond:3;:x;solo");
        assertEquals("7", Const.g_bind_numStr);
        assertEquals("S1", Const.g_bind_shopID);
        assertEquals("10.0.0.5", Const.g_ipServer);
        assertEquals("msg.example", Const.g_strAppUrl);
        assertEquals(3, Const.g_bup);
        assertEquals(0, Const.TRUE_Bright);
        assertEquals(1, Const.POWER_BLP);
        assertEquals(3, Const.g_nSecondSep);
        // The index value is also written to the dexunconfig table under the name url.
        assertEquals("vip.appservice.example/i", savedUrl());

        // Text without a link leaves the stored url as it was, while an https address replaces it.
        js(activity, "dxsetindexurl", "no link");
        assertEquals("vip.appservice.example/i", savedUrl());
        js(activity, "dxsetindexurl", "https://vip.appservice.example/x");
        assertEquals("https://vip.appservice.example/x", savedUrl());
    }

    /**
     * Reads the url row straight from the application's config database. It assumes the row
     * exists.
     */
    private String savedUrl() {
        Cursor cursor = app().g_dbHelper.database.rawQuery("SELECT dxvalue FROM dexunconfig where dxname=?", new String[]{"url"});
        cursor.moveToFirst();
        String url = cursor.getString(0);
        cursor.close();
        return url;
    }

    @Test
    public void dxspeakvoicePlaysEachKeywordSoundAndSpeaksTheRest() throws Exception {
        DxApplication app = app();
        // Each keyword phrase is paired with the application's MediaPlayer for it. Sending the
        // phrase must leave that player playing.
        Object[][] cases = {{"上钟成功", app.m_mPszcg}, {"下钟成功", app.m_mPxzcg}, {"加钟成功", app.m_mPjzcg},
                {"上班成功", app.m_mPsbcg}, {"下班成功", app.m_mPxbcg}, {"下班失败", app.m_mPxbsb},
                {"上班失败", app.m_mPsbsb}, {"操作失败", app.m_mPczsb}, {"服务呼叫成功", app.m_mPfwhj},
                {"你有新的消息", app.m_mediaPlayerMessage}, {"保存成功", app.m_mPczcg}};
        for (Object[] c : cases) {
            js(activity, "dxspeakvoice", c[0]);
            assertTrue((String) c[0], ((MediaPlayer) c[1]).isPlaying());
        }
        // Text that matches no keyword goes to text-to-speech, with the digit 3 spoken as the
        // numeral word 三.
        js(activity, "dxspeakvoice", "请到3号房");
        assertEquals("请到三号房", tts().getLastSpokenText());
    }

    @Test
    public void dxsetdzminutesSetsOrderEnd() throws Exception {
        // The clock is read before the call so the end time can be checked within a 1000 ms
        // tolerance.
        long before = System.currentTimeMillis();
        js(activity, "dxsetdzminutes", 30);
        assertEquals(30, activity.m_nXZLen);
        // Thirty minutes sets m_nXZLen to 30 but puts m_tmCz 24 minutes ahead, i.e. now plus
        // 1,440,000 ms.
        assertEquals(24 * 60000, app().m_tmCz.getTime() - before, 1000);
    }

    @Test
    public void dxsetstatusTurnsStatusTextToCode() throws Exception {
        // Parallel arrays. Sending @name:40 for the name at index i must set g_nStatus to codes[i]
        // and g_strStatus to that name, e.g. 挂牌 gives 999.
        String[] names = {"未上班", "空闲", "上钟", "派工", "约钟", "科钟", "待班", "挂牌"};
        int[] codes = {-1, 0, 1, 2, 8, 9, 888, 999};
        for (int i = 0; i < names.length; i++) {
            js(activity, "dxsetstatus", "@" + names[i] + ":40");
            assertEquals(codes[i], app().g_nStatus);
            assertEquals(names[i], app().g_strStatus);
        }
        // After eight status calls g_nHartTimes reads 1, and the WebView's last URL is the
        // technician page rather than a javascript: callback.
        assertEquals(1, app().g_nHartTimes);
        assertEquals("https://vip.appservice.example/html/newtechnician/#/", lastUrl(activity));
    }

    @Test
    public void wifiAnswersReachThePageEscaped() throws Exception {
        WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        // A default WifiInfo reports <unknown ssid> and an empty BSSID, so the page receives
        // ssid|bssid with nothing after the bar.
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
        js(activity, "dxgetcurwifi");
        assertEquals("javascript:javagetcurwifi('<unknown ssid>|')", lastUrl(activity));
        // An apostrophe in an SSID must reach the javascript: URL as \' so the quoted JavaScript
        // string stays intact. List entries are ssid|bssid, each followed by a semicolon.
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("Tom's", "aa:bb", "", 0, 2412),
                ShadowScanResult.newInstance("Shop", "cc:dd", "", 0, 2412)));
        js(activity, "dxgetwifilist");
        assertEquals("javascript:javagetwifilist('Tom\\'s|aa:bb;Shop|cc:dd;')", lastUrl(activity));

        // The current-network answer escapes the apostrophe the same way.
        android.net.wifi.WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Tom's");
        shadowOf(info).setBSSID("aa:bb");
        shadowOf(wifi).setConnectionInfo(info);
        js(activity, "dxgetcurwifi");
        assertEquals("javascript:javagetcurwifi('Tom\\'s|aa:bb')", lastUrl(activity));
    }

    @Test
    public void voiceAndDoNotDisturbSwitch() throws Exception {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without notification-policy access, neither call changes the ringer mode or the
        // interruption filter.
        js(activity, "dxvoiceon");
        js(activity, "dxsetmdr");
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notifications.getCurrentInterruptionFilter());
        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        // With access, dxvoiceon makes the ringer silent and dxvoiceoff makes it normal. Without
        // access, dxvoiceoff leaves it silent.
        js(activity, "dxvoiceon");
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        shadowOf(notifications).setNotificationPolicyAccessGranted(false);
        js(activity, "dxvoiceoff");
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        js(activity, "dxvoiceoff");
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        // With access, each dxsetmdr call toggles between priority-only and all. Switching to
        // priority shows a toast.
        js(activity, "dxsetmdr");
        assertEquals(NotificationManager.INTERRUPTION_FILTER_PRIORITY, notifications.getCurrentInterruptionFilter());
        assertEquals("设置免打扰模式", ShadowToast.getTextOfLatestToast());
        js(activity, "dxsetmdr");
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notifications.getCurrentInterruptionFilter());
    }

    @Test
    public void dxdeletecacheClearsWebViewData() throws Exception {
        // An empty webview.db is created first, so its disappearance shows that dxdeletecache
        // deleted the database as well as clearing the WebView cache.
        activity.openOrCreateDatabase("webview.db", 0, null).close();
        js(activity, "dxdeletecache");
        assertFalse(Arrays.asList(activity.databaseList()).contains("webview.db"));
        assertTrue(shadowOf(web(activity)).wasClearCacheCalled());
    }

    @Test
    public void pageAlertsPlaySoundsSwallowTimersAndShowTheRest() {
        WebView web = web(activity);
        // A JsResult with an empty callback is enough, since only players and dialogs are checked.
        JsResult result = new JsResult(r -> { });
        android.webkit.WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Five-minutes-left, due and emergency messages each start their own player.
        chrome.onJsAlert(web, "", "3号还有5分钟到钟", result);
        assertTrue(app().m_mediaPlayerCz.isPlaying());
        chrome.onJsAlert(web, "", "3号已经到钟", result);
        assertTrue(app().m_mediaPlayerYDz.isPlaying());
        chrome.onJsAlert(web, "", "3号紧急情况", result);
        assertTrue(app().m_mediaPlayerJjqk.isPlaying());
        // Timer start and end alerts show no dialog, so the latest dialog still holds the
        // emergency text. Other text is shown unchanged.
        chrome.onJsAlert(web, "", "3号计时开始", result);
        chrome.onJsAlert(web, "", "3号计时结束", result);
        assertEquals("3号紧急情况", alertMessage());
        chrome.onJsAlert(web, "", "保存好了", result);
        assertEquals("保存好了", alertMessage());
    }

    private static String alertMessage() {
        // Reads the message view of the latest dialog of any kind.
        return ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void backGoesBackThenWarnsThenExits() {
        // With WebView history, one back press goes back once.
        shadowOf(web(activity)).setCanGoBack(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web(activity)).getGoBackInvocations());

        shadowOf(web(activity)).setCanGoBack(false);
        // Without history, the first press only shows a warning toast; a null event is accepted.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("再次点击退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The second press calls System.exit(0). A manager that allows every permission but
        // refuses exit turns that call into a SecurityException the test can catch. The previous
        // manager is restored in finally so the JVM can exit normally later.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            fail("no exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // The activity is finishing even though exit threw, so finish ran before exit.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenReceiverLogsOffAndOnUntilDestroyed() {
        // Broadcasts are queued, and idle() delivers them before the log is read.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertEquals(Arrays.asList("receive screen off", "receive screen on"), screenLogs());
        // After destroy, another screen-off broadcast adds no log line, so the count stays at two.
        controller.destroy();
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals(2, screenLogs().size());
    }

    private java.util.List<String> screenLogs() {
        java.util.List<String> messages = new java.util.ArrayList<>();
        // Keeps only the message text of entries logged under the receiver's tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PowerScreenReceiver")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void wakeUpAndUnlockWakesOnlyASleepingScreen() {
        PowerManager power = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // While the screen is interactive, wakeUpAndUnlock creates no wake lock, so the latest
        // lock is the same object as before.
        PowerManager.WakeLock own = ShadowPowerManager.getLatestWakeLock();
        activity.wakeUpAndUnlock();
        assertTrue(own == ShadowPowerManager.getLatestWakeLock());
        // Once the screen reads as non-interactive, a lock tagged wakeupScreen is made, and it is
        // already released when the call returns.
        shadowOf(power).setIsInteractive(false);
        activity.wakeUpAndUnlock();
        PowerManager.WakeLock wake = ShadowPowerManager.getLatestWakeLock();
        assertEquals("wakeupScreen", shadowOf(wake).getTag());
        assertFalse(wake.isHeld());
    }

    @Test
    public void datesAreCheckedStrictly() throws Exception {
        // Parsing is strict: 30 February is rejected instead of rolling over into March, and null
        // counts as invalid.
        assertTrue(activity.isThisDateValid("2026-02-28", "yyyy-MM-dd"));
        assertFalse(activity.isThisDateValid("2026-02-30", "yyyy-MM-dd"));
        assertFalse(activity.isThisDateValid(null, "yyyy-MM-dd"));
        // A date alone parses to midnight, so it equals the same day given as 00:00. Text that
        // does not fit the pattern throws ParseException.
        assertEquals(activity.stringToDate("2026-02-28 00:00", "yyyy-MM-dd HH:mm"), activity.stringToDate("2026-02-28", "yyyy-MM-dd"));
        try {
            activity.stringToDate("soon", "yyyy-MM-dd");
            fail();
        } catch (ParseException expected) {
        }
    }
}
