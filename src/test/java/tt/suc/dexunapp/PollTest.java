/*
 * Robolectric tests of polling. AlarmService's one-second ticks make the activity ask the shop's
 * server, but only when every gate passes. The server's answer reaches m_handlerGet under the key
 * getinfo and updates status, sounds, speech, dialogs, the page and the keep-screen-on flag. setUp
 * starts the main screen and opens the gates in Const. It registers number 7 with a shop id built
 * from System.nanoTime, so each run uses a new id, and sets the status to 空闲.
 */
package tt.suc.dexunapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tt.suc.dexunapp.TestSupport.app;
import static tt.suc.dexunapp.TestSupport.idle;
import static tt.suc.dexunapp.TestSupport.js;
import static tt.suc.dexunapp.TestSupport.lastUrl;
import static tt.suc.dexunapp.TestSupport.tts;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tt.suc.dexunapp.config.Const;

/** AlarmService's ticks, the gates before the shop's server is asked, and what its answer does. */
@RunWith(RobolectricTestRunner.class)
public class PollTest {
    private DexunXiaomiActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.startMain().get();
        Const.POWER_BLP = 1;
        Const.TRUE_Bright = 1;
        Const.g_nSecondSep = 0;
        js(activity, "dxregister", "num:7;dogid:S" + System.nanoTime() + ";bup:8");
        js(activity, "dxsetstatus", "@空闲");
    }

    @Test
    public void deskOrderReachesTheScreenThroughThePoll() throws Exception {
        // Places an order through the server's desk path for this shop id and number 7, with
        // status 2, 30 minutes and a message.
        TestSupport.get("http://vip.appservice.example/desk?dogid=" + Const.g_bind_shopID + "&num=7&st=2&minutes=30&words="
                + URLEncoder.encode("8号房安排了服务", "UTF-8"));
        // One second of fake time lets a tick ask the server. The answer arrives outside the fake
        // clock, so the loop sleeps in real time and idles until the status is 派工, stopping after
        // 100 tries of 50 ms, about five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < 100 && !app().g_strStatus.equals("派工"); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(2, app().g_nStatus);
        // The message is spoken with the digit 8 as a numeral word, shown unchanged in a dialog,
        // and the new status is pushed to the page.
        assertEquals("八号房安排了服务", tts().getLastSpokenText());
        assertEquals("8号房安排了服务", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("javascript:javaupdatestatus('派工')", lastUrl(activity));
    }

    @Test
    public void gatesDecideWhetherTheServerIsAsked() throws Exception {
        Semaphore asked = new Semaphore(0);
        // Replacing runnable with a semaphore release makes each request visible without the
        // network, and tickAsks reports whether a tick ran it.
        activity.runnable = asked::release;
        assertTrue(tickAsks(asked));
        // POWER_BLP 0 blocks the request. With it back at 1, g_bup 7 blocks while 9 asks, and
        // setUp's 8 asks too.
        Const.POWER_BLP = 0;
        assertFalse(tickAsks(asked));
        Const.POWER_BLP = 1;
        Const.g_bup = 7;
        assertFalse(tickAsks(asked));
        Const.g_bup = 9;
        assertTrue(tickAsks(asked));
        // Each resting status, including an empty one, blocks the request.
        for (String resting : new String[]{"挂牌", "待班", "未上班", ""}) {
            app().g_strStatus = resting;
            assertFalse(resting, tickAsks(asked));
        }
        app().g_strStatus = "上钟";
        // With g_nSecondSep at 3 and the counter reset, two ticks pass without asking and the
        // third asks.
        Const.g_nSecondSep = 3;
        app().g_nHartTimes = 0;
        assertFalse(tickAsks(asked));
        assertFalse(tickAsks(asked));
        assertTrue(tickAsks(asked));
        // An empty bound number blocks the request too. g_nHartTimes reads 3 at the end.
        Const.g_bind_numStr = "";
        assertFalse(tickAsks(asked));
        assertEquals(3, app().g_nHartTimes);
    }

    private static boolean tickAsks(Semaphore asked) throws InterruptedException {
        // Advances fake time one second so a tick runs, then waits up to 300 ms of real time for
        // the release, which may come from another thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return asked.tryAcquire(300, TimeUnit.MILLISECONDS);
    }

    private void answer(String body) {
        // Hands an answer straight to the activity's handler, bypassing the server, with the body
        // under getinfo. Idling afterwards runs any work the handler posted.
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("getinfo", body);
        msg.setData(data);
        activity.m_handlerGet.handleMessage(msg);
        idle();
    }

    @Test
    public void emergencyAndNewAssignment() {
        // An answer containing 紧急情况 plays the emergency sound. A 有预派 answer plays the arrival
        // sound, shows the text in a dialog, sends it to the page and speaks it.
        answer("紧急情况@");
        assertTrue(app().m_mediaPlayerJjqk.isPlaying());
        answer("3号有预派@");
        assertTrue(app().m_mediaPlayerCome.isPlaying());
        assertEquals("3号有预派", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("javascript:javaupdatemsg('3号有预派')", lastUrl(activity));
        assertEquals("3号有预派", tts().getLastSpokenText());
    }

    @Test
    public void statusCodesBecomeNames() {
        // Each @code answer must give the status name at the same index. An unknown number such as
        // 5 becomes 未上班, and non-numeric text is kept as it is. The part after a colon is minutes.
        String[] answers = {"@-1", "@0", "@1:30", "@2", "@8", "@9", "@888", "@999", "@5", "@x"};
        String[] names = {"未上班", "空闲", "上钟", "派工", "约钟", "科钟", "待班", "挂牌", "未上班", "x"};
        for (int i = 0; i < answers.length; i++) {
            answer(answers[i]);
            assertEquals(names[i], app().g_strStatus);
            assertEquals("javascript:javaupdatestatus('" + names[i] + "')", lastUrl(activity));
        }
        // The final @x leaves g_nStatus at 0.
        assertEquals(0, app().g_nStatus);
    }

    @Test
    public void fiveMinuteAndDueWarnings() {
        // @1:5 means in service with 5 minutes left. Only the first answer sends the warning to
        // the page; later ones send the status. Across three answers the warning is spoken twice.
        for (int i = 0; i < 3; i++) {
            answer("@1:5");
            assertEquals(i == 0 ? "javascript:javaupdatemsg('还有5分钟到钟！')" : "javascript:javaupdatestatus('上钟')", lastUrl(activity));
        }
        assertEquals(2, Collections.frequency(tts().getSpokenTextList(), "您好,7号还有5分钟到钟！"));
        for (int i = 0; i < 3; i++) {
            // @1:0 means due, and across three such answers the due message is also spoken twice.
            answer("@1:0");
        }
        assertEquals(2, Collections.frequency(tts().getSpokenTextList(), "您好,7号已经到钟！"));
        // An answer with 30 minutes left resets both warning counters to zero.
        answer("@1:30");
        assertEquals(0, activity.m_nXTimes + activity.m_nDTimes);
    }

    @Test
    public void brightKeepsTheScreenOnOrLetsItGo() {
        // While in service, TRUE_Bright 1 keeps the screen on, and 0 clears the flag.
        answer("@1:30");
        assertTrue(screenKeptOn());
        Const.TRUE_Bright = 0;
        answer("@1:30");
        assertFalse(screenKeptOn());
    }

    private boolean screenKeptOn() {
        // Tests the FLAG_KEEP_SCREEN_ON bit in the window's current layout flags.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }
}
