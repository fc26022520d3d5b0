/*
 * Robolectric tests of the application object. They check what start-up prepares, how the index
 * URL is saved and read back, that bitmaps are written as JPEG and fetched by URL, that dp and px
 * conversion follows density, and that CrashHandler logs a crash and passes it on.
 */
package tt.suc.dexunapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static tt.suc.dexunapp.TestSupport.app;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import tt.suc.dexunapp.baseclase.CrashHandler;

@RunWith(RobolectricTestRunner.class)
public class DxApplicationTest {

    @Test
    public void startMakesPlayersOpensConfigAndReadsSavedUrl() {
        DxApplication app = app();
        // After start-up the default uncaught handler is CrashHandler, the media players exist and
        // the config database is open.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertNotNull(app.m_mediaPlayerCome);
        assertNotNull(app.m_mediaPlayerYDz);
        assertNotNull(app.m_mXzmessage);
        assertTrue(app.g_dbHelper.database.isOpen());

        // Running onCreate again must load the url row saved just before into g_strUrl.
        app.saveUrl("vip.appservice.example/html/saved");
        app.onCreate();
        assertEquals("vip.appservice.example/html/saved", app.g_strUrl);
    }

    @Test
    public void saveUrlKeepsOneRowAndIgnoresEmpty() {
        DxApplication app = app();
        // Three saves leave one url row holding b: a later value replaces the earlier one, and an
        // empty string is ignored.
        app.saveUrl("a");
        app.saveUrl("b");
        app.saveUrl("");
        Cursor cursor = app.g_dbHelper.database.rawQuery("SELECT dxvalue FROM dexunconfig where dxname=?", new String[]{"url"});
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("b", cursor.getString(0));
        cursor.close();
    }

    @Test
    public void saveBitmapWritesJpeg() throws Exception {
        String path = app().SaveBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), app().getCacheDir() + "/pics");
        try (FileInputStream in = new FileInputStream(path)) {
            // 0xFF followed by 0xD8 is the JPEG start-of-image marker.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        // When the target folder cannot be written, SaveBitmap returns an empty string instead of
        // throwing.
        assertEquals("", app().SaveBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), app().getCacheDir() + "/no/such"));
    }

    @Test
    public void returnBitMapFetchesPictureFromServer() {
        // The fetched picture must be 36 pixels wide, and text that is not a URL must give null.
        Bitmap bitmap = app().returnBitMap("http://soft.example/app/pager1.png");
        assertEquals(36, bitmap.getWidth());
        assertEquals(null, app().returnBitMap("not a url"));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void dipAndPxFollowDensity() {
        // xxhdpi has density 3, so 10 dp gives 30 px and 30 px gives 10 dp.
        assertEquals(30, app().dip2px(10));
        assertEquals(10, app().px2dip(30));
    }

    @Test
    public void crashHandlerLogsAndHandsOn() {
        List<Throwable> handedOn = new ArrayList<>();
        // Start-up already installed CrashHandler, so a recording lambda is put in its place. init
        // then stores the lambda as the handler to pass crashes on to. finally restores the
        // original default.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
        try {
            CrashHandler.getInstance().init(app());
            RuntimeException crash = new RuntimeException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, handedOn.get(0));
            // The crash is logged under the CrashHandler tag at ERROR level, with the throwable
            // attached.
            ShadowLog.LogItem item = ShadowLog.getLogsForTag("CrashHandler").get(0);
            assertEquals(Log.ERROR, item.type);
            assertSame(crash, item.throwable);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
