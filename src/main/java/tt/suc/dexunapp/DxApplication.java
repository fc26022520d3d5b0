/*
 * Sets up process-wide state when the app starts and keeps it in fields other code reads. onCreate
 * stores the application context in a static, derives speech data file paths under the external
 * files directory, installs the crash handler, initializes SystemParams, preloads many sound clips
 * as MediaPlayer fields and clears binding and server values in Const. It then opens the database,
 * makes sure the dexunconfig name-value table exists and loads the saved "url" entry into
 * g_strUrl. saveUrl writes that same entry back. Helpers save or download bitmaps and convert
 * between dp and pixels.
 */
package tt.suc.dexunapp;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import tt.suc.dexunapp.Data.DBManager;
import tt.suc.dexunapp.baseclase.CrashHandler;
import tt.suc.dexunapp.config.Const;
import tt.suc.dexunapp.config.SystemParams;

public class DxApplication extends Application {

    /**
     * These three paths are null until onCreate fills them; the two file names sit inside
     * TEMP_DIR.
     */
    public static String TEMP_DIR;
    public static String MODEL_FILENAME;
    public static String  TEXT_FILENAME;

    private static Context mContext;

    /**
     * Returns the application context stored in onCreate, or null if called before it ran.
     */
    public static Context getInstance() {
        return mContext;
    }

    /**
     * Its database field is checked for null by onTerminate and saveUrl before they use it.
     */
    public DBManager g_dbHelper;

    public String g_bind_picStr;
    public Date m_tmCz;
    Map<String, String> g_map = new HashMap<>();
    public int g_nStatus = 3;
    public String g_strStatus = "";
    public int g_nHartTimes = 0;
    /**
     * Holds the "url" row loaded in onCreate; saveUrl updates the table but not this field.
     */
    public String g_strUrl = "";

    public boolean g_bUsedCG = false;
    public boolean g_bFirstUsed = false;

    Handler m_handlerSendStu = null;

    public static boolean g_bIntoConfigSet = false;

    public MediaPlayer m_mediaPlayerCome;
    public MediaPlayer m_mediaPlayerCz;
    public MediaPlayer m_mediaPlayerRing;
    public MediaPlayer m_mediaPlayerMessage;
    public MediaPlayer m_mediaPlayerNull;
    public MediaPlayer m_mediaPlayergbnhkcjs;
    public MediaPlayer m_mediaPlayergbnhfwwb;
    public MediaPlayer m_mediaPlayerhydz;
    public MediaPlayer m_mediaPlayerjjxz;
    public MediaPlayer m_mediaPlayerJjqk;
    public MediaPlayer m_mediaPlayeryjdz;
    public MediaPlayer m_mediaPlayerYDz;

    public MediaPlayer m_mPfwhj;
    public MediaPlayer m_mPgbnh;
    public MediaPlayer m_mPsbcg;
    public MediaPlayer m_mPsbsb;
    public MediaPlayer m_mPxbcg;
    public MediaPlayer m_mPxbsb;
    public MediaPlayer m_mPczcg;
    public MediaPlayer m_mPszcg;
    public MediaPlayer m_mPxzcg;
    public MediaPlayer m_mPjzcg;
    public MediaPlayer m_mPczsb;
    public MediaPlayer m_mPgmessage;
    public MediaPlayer m_mXzmessage;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this.getApplicationContext();
        TEMP_DIR = mContext.getExternalFilesDir(null)+"/dexun";
        TEXT_FILENAME = TEMP_DIR + "/bd_etts_ch_text.dat";
        MODEL_FILENAME = TEMP_DIR + "/bd_etts_ch_speech_female.dat";
        CrashHandler catchHandler = CrashHandler.getInstance();
        catchHandler.init(getApplicationContext());

        SystemParams.init(this);

        g_bIntoConfigSet = false;

        // 创建一个流播放器
        m_mPczcg = MediaPlayer.create(mContext, R.raw.czcg);
        m_mPczsb = MediaPlayer.create(mContext, R.raw.czsb);
        m_mPfwhj = MediaPlayer.create(mContext, R.raw.fwhj);
        m_mPgbnh = MediaPlayer.create(mContext, R.raw.gbnh);
        m_mPjzcg = MediaPlayer.create(mContext, R.raw.jzcg);
        m_mPsbcg = MediaPlayer.create(mContext, R.raw.sbcg);
        m_mPsbsb = MediaPlayer.create(mContext, R.raw.sbsb);
        m_mPszcg = MediaPlayer.create(mContext, R.raw.szcg);
        m_mPxbcg = MediaPlayer.create(mContext, R.raw.xbcg);
        m_mPxbsb = MediaPlayer.create(mContext, R.raw.xbsb);
        m_mPxzcg = MediaPlayer.create(mContext, R.raw.xzcg);

        // 创建一个流播放器
        m_mediaPlayergbnhkcjs = MediaPlayer.create(mContext, R.raw.gbnhkcjs);

        // 创建一个流播放器
        m_mediaPlayergbnhfwwb = MediaPlayer.create(mContext, R.raw.gbnhfwwb);

        // 创建一个流播放器
        m_mediaPlayerhydz = MediaPlayer.create(mContext, R.raw.gbnhhydz);

        // 创建一个流播放器
        m_mPgmessage = MediaPlayer.create(mContext, R.raw.nygzmessage);

        m_mXzmessage = MediaPlayer.create(mContext, R.raw.xzmessage);

        // 创建一个流播放器
        m_mediaPlayeryjdz = MediaPlayer.create(mContext, R.raw.gbnhyjdzxx);

        m_mediaPlayerjjxz = MediaPlayer.create(mContext, R.raw.jjxz);

        m_mediaPlayerNull = MediaPlayer.create(mContext, R.raw.null_d);

        // 创建一个流播放器
        m_mediaPlayerMessage = MediaPlayer.create(mContext, R.raw.message);

        // 创建一个流播放器
        m_mediaPlayerRing = MediaPlayer.create(mContext, R.raw.ring);

        m_mediaPlayerCome = MediaPlayer.create(mContext, R.raw.come);

        m_mediaPlayerJjqk = MediaPlayer.create(mContext, R.raw.jjqk);

        m_mediaPlayerCz = MediaPlayer.create(mContext, R.raw.cz);

        m_mediaPlayerYDz = MediaPlayer.create(mContext, R.raw.ydz);

        g_bind_picStr = "";
        Const.g_bind_numStr = "";
        Const.g_bind_shopID = "";

        Const.g_ipServer = "";
        Const.g_strAppUrl = "";

        Const.g_bup = 0;


        // Any exception during database setup is swallowed, leaving g_strUrl at its empty default.
        try {
            g_dbHelper = new DBManager(this);
            g_dbHelper.openDatabase(false);//打开
            // If opening produced no database the process exits here instead of continuing.
            if (g_dbHelper.database == null) {
                System.exit(0);
            } else {
                // Name-value table; "if not exists" keeps the rows already stored from earlier
                // runs.
                String strSql = "create table if not exists dexunconfig(_id integer primary key autoincrement,dxvalue VARCHAR(256) ,dxname VARCHAR(100)  );";
                g_dbHelper.database.execSQL(strSql);
                strSql = "SELECT dxvalue FROM dexunconfig where dxname=?  ";
                Cursor cursor = g_dbHelper.database.rawQuery(strSql, new String[]{"url"});
                // Only the first matching row is read; with no row g_strUrl stays "".
                if (cursor.moveToFirst()) {
                    g_strUrl = cursor.getString(0);
                }
                cursor.close();
            }
        } catch (Exception e) {
        }

        Log.v("Application", "onCreate");

        //接口状态
        m_handlerSendStu = new Handler(this.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case  0:

                        break;
                    case  1:

                        break;
                    default:
                        Object obj = msg.obj;
                }
            }
        };
    }



    /**
     * Writes the bitmap as a JPEG at quality 100 into path, named by the current time in
     * milliseconds, and returns the new file's full path, or "" if any step throws. mkdir creates
     * only the last directory level, so the parent of path must already exist for the write to
     * succeed.
     */
    public String SaveBitmap(Bitmap bitmap,String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        // 以当前时间命名新的文件名，防止命名冲突
        try {
            // For example path "/a/b" yields "/a/b/" followed by the millisecond count and ".jpg".
            String strFilePath = path + "/" + String.valueOf(System.currentTimeMillis()) + ".jpg";
            FileOutputStream out = new FileOutputStream(strFilePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return strFilePath;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Opens an HTTP connection to url and decodes the response body into a bitmap, blocking the
     * calling thread until the body is read. Returns null for a malformed URL, after an
     * IOException, or when the data is not a decodable image.
     */
    public Bitmap returnBitMap(String url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void onTerminate() {
        // Only closes the connection when one was opened.
        if (g_dbHelper.database != null) {
            g_dbHelper.database.close();
        }
        super.onTerminate();
    }

    /**
     * Stores strUrl as the "url" row: it looks the row up first and updates it if present,
     * otherwise inserts it, so this method never adds a second such row. An empty string or a null
     * database leaves the table untouched, and errors are ignored.
     */
    public void saveUrl(String strUrl) {
        if (g_dbHelper.database != null) {
            try {
                // A null strUrl throws here and the catch swallows it, so it is ignored just like
                // an empty one.
                if (!strUrl.isEmpty()) {

                    String strSql  = "SELECT dxvalue FROM dexunconfig where dxname=?  ";
                    Cursor cursor = g_dbHelper.database.rawQuery(strSql, new String[]{"url"});
                    boolean bHas = false;
                    if (cursor.moveToFirst()) {
                        bHas = true;
                    }
                    cursor.close();
                    if (bHas) {
                        strSql = "update dexunconfig set dxvalue=? where dxname='url' ";
                    } else {
                        strSql = "insert into dexunconfig(dxname,dxvalue) values('url',?)  ";
                    }
                    // Passing the value as a bind argument keeps its text out of the SQL string.
                    g_dbHelper.database.execSQL(strSql, new Object[]{strUrl});
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dip2px(float dpValue) {
        // 160 dpi is the baseline, so scale/160 is the density factor: at 480 dpi, 10 dp gives 10
        // * 3.0 = 30 px. The cast truncates, so 1 dp at 240 dpi gives 1.5 and returns 1.
        final float scale = getResources().getDisplayMetrics().densityDpi;
        return (int) (dpValue * (scale / 160));
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public int px2dip(float pxValue) {
        // Inverse of dip2px: at 480 dpi, 30 px gives 30 * 160 / 480 = 10 dp; results also truncate
        // toward zero.
        final float scale = getResources().getDisplayMetrics().densityDpi;
        return (int) (pxValue * 160 / scale);
    }

}
