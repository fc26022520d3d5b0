/*
 * Runs a WebView-based work page and connects it to native device features such as status polling,
 * alert sounds, speech, Wi-Fi lookup, ringer and do-not-disturb control. A bound AlarmService
 * repeatedly calls onServiceListener.getData, which decides from the registered number, the Const
 * switches and the current status whether to start runnable; runnable fetches the server reply on
 * a worker thread and posts it to m_handlerGet on the main thread. m_handlerGet splits the reply
 * into spoken text and a status, plays clips or speaks, stores the status in DxApplication, where
 * the next poll reads it, and pushes changes back into the page through javascript: URLs. The page
 * configures all of this through JSInterface, which writes the static Const fields, and it can
 * also feed status text straight into m_handlerGet. onCreate must run first because it assigns
 * m_app and m_Context, which every callback uses, and onDestroy undoes its wake lock, service
 * binding and receiver registration.
 */
package tt.suc.dexunapp;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import tt.suc.dexunapp.Alarm.AlarmService;
import tt.suc.dexunapp.Notification.OnTimerServiceListener;
import tt.suc.dexunapp.config.Const;
import tt.suc.dexunapp.config.HttpUtils;

/**
 * All callbacks below read m_app and m_Context, so none of them may run before onCreate assigns
 * these two fields; the service binding that starts polling is made at the very end of onCreate,
 * which keeps polling from starting earlier.
 */
public class DexunXiaomiActivity extends AppCompatActivity {
    private static final String TAG = "DexunXiaomiActivity";
    private WebView webView;
    private ProgressBar mProgressBar;

    /**
     * Null until onServiceConnected delivers the binder, and set back to null in onDestroy after
     * unbinding.
     */
    private AlarmService alarmService ;
    /**
     * Self reference assigned in onCreate; the JavaScript bridge, the handlers and the listeners
     * call back through it.
     */
    public DexunXiaomiActivity m_Context;

    public  int m_result =0;

    /**
     * Small state code for sound follow-up: 1 after the "已经到钟" announcement, 3 after speaking
     * "上钟成功" or "起钟成功", and 4 after speaking "下钟成功"; mainHandler moves it on or back to 0 when
     * playback-end messages arrive.
     */
    private int m_nXZ =0;
    protected boolean running = false;
    protected boolean enableOffline;
    protected Handler handler;
    protected Handler mainHandler;
    /**
     * Partial wake lock created and acquired in onCreate and released and nulled in onDestroy, so
     * the CPU keeps running while this activity lives.
     */
    protected PowerManager powerManager = null;
    protected PowerManager.WakeLock wakeLock = null;
    /**
     * Count announcements in the current service countdown: m_nXTimes for the minutes-left
     * warnings and m_nDTimes for the time-reached ones. Each is checked with "<= 1" before
     * announcing, so at most two announcements happen per phase until something resets it to 0.
     */
    public int m_nXTimes =0;
    public int m_nDTimes =0;
    /**
     * Last remaining-minutes value received, from either a server reply or dxsetdzminutes.
     */
    public int m_nXZLen =0;
    public boolean m_bWakeUp=false;
    private DxApplication m_app;
    /**
     * Registered for screen on and off broadcasts in onCreate and unregistered in onDestroy; the
     * pair must stay balanced, because unregisterReceiver throws for a receiver that is not
     * registered.
     */
    private PowerScreenReceiver powerScreenReceiver = new PowerScreenReceiver();
    

    /**
     * 创建一个Server对象，该对象为应用程序启动一个服务
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        // The binder must be an AlarmService.AlarmBinder or the cast throws; installing the
        // listener here is what starts the getData callbacks, so no polling happens before the
        // binding completes.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            // 服务绑定成功回调此方法
            // 可以通过binder对象获取Service提供的服务
            alarmService = ((AlarmService.AlarmBinder) binder).getService();
            //为Service设置状态监听回调接口
            alarmService.setOnTimerServiceListener(onServiceListener);
        }

        // Nothing is reset here; alarmService keeps its last value until onDestroy clears it.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    /**
     * Runs on a fresh thread for each poll, performs a blocking GET and never touches views; its
     * result reaches the UI only through the message posted to m_handlerGet at the end.
     */
    Runnable runnable=new Runnable() {
        @Override
        public void run() {
            // strU stays empty if building the URL, the request or the reading fails, and
            // m_handlerGet ignores an empty reply, so a failed poll changes nothing.
            InputStream inputStream = null;
            String strU="";
            try {
                // The query carries the bound number, the shop id and the numeric status last
                // stored by m_handlerGet, so the server sees the state from the previous reply.
                String strUrl = "https://vip.appservice.example/getAppMsg/indexnew.php?num=" + Const.g_bind_numStr + "&dogid=" + Const.g_bind_shopID+"&st="+m_app.g_nStatus;
                // In mode 9 with a server ip set, the host becomes a subdomain built from the ip
                // with its dots removed, placed in front of appmsg_url or the default domain; for
                // example an ip value "a.b" gives a host starting with "ab." followed by the
                // domain.
                if(Const.g_bup == 9 && !Const.g_ipServer.isEmpty()){
                    String strUrlHeader = Const.g_strAppUrl;
                    // An empty appmsg_url falls back to the default service domain.
                    if(strUrlHeader.isEmpty()) {
                        strUrlHeader = "appservice.example";
                    }
                    String strNew = Const.g_ipServer.replace(".","");
                    strUrl = "https://" + strNew+"."+strUrlHeader + "/getAppMsg/indexnew.php?num=" + Const.g_bind_numStr + "&dogid=" + Const.g_bind_shopID+"&st="+m_app.g_nStatus;
                }
                inputStream = HttpUtils.submitPostOrGetData(strUrl, null, null, "GET");
                // Reads the whole body and decodes it with the platform default charset.
                strU = inputStream2String(inputStream);
            } catch (Exception e) {
            } finally {
                // The stream is closed whether or not reading succeeded; errors on close are
                // ignored.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
            // A message is sent even after a failure, carrying an empty string and no "javaput"
            // value, so the handler treats it as a server reply.
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("getinfo",strU);
            msg.setData(data);
            // m_handlerGet was created on the main thread, so the reply is handled there, where
            // views and media players are used.
            m_handlerGet.sendMessage(msg);

        }
    };
    /**
     * Service监听回调接口
     */
    private OnTimerServiceListener onServiceListener = new OnTimerServiceListener() {
        // Called by AlarmService on each tick. The early returns below skip only the network
        // request; once a number is registered the heartbeat counter has already advanced, so the
        // interval keeps counting even while polling is switched off.
        @Override
        public void getData() {
            // Nothing happens, not even counting, until dxregister has set a non-empty number.
            if(!Const.g_bind_numStr.isEmpty()&&Const.g_bind_numStr.length()>0) {
                // Once the counter passes 10000 it is reset to 0, and 0 counts as a polling tick
                // in the interval check below.
                m_app.g_nHartTimes++;
                if(m_app.g_nHartTimes>10000){
                    m_app.g_nHartTimes=0;
                }
                // A "blp" value of 0 from the page disables polling.
                if(Const.POWER_BLP == 0){
                    return;
                }
                // Only "bup" modes 8 and 9 poll; mode 9 also changes the host in runnable.
                if(Const.g_bup != 8 && Const.g_bup != 9){
                    return;
                }
                // Statuses containing one of the five active words go on to polling, while "挂牌",
                // "待班" or "未上班" stop here, as does an empty or one-character status. Any other
                // status longer than one character also goes on, because no branch returns for it.
                if((m_app.g_strStatus.contains("空闲") || m_app.g_strStatus.contains("约钟") || m_app.g_strStatus.contains("科钟") ||
                        m_app.g_strStatus.contains("上钟") || m_app.g_strStatus.contains("派工"))){

                } else if((m_app.g_strStatus.contains("挂牌") || m_app.g_strStatus.contains("待班") || m_app.g_strStatus.contains("未上班"))){
                    return;
                }else if(m_app.g_strStatus.isEmpty()||m_app.g_strStatus.length()<=1){
                    return;
                }
                // Polls only on ticks where the counter is a multiple of the interval; with
                // frushsecond 5 the request runs on ticks 5, 10, 15 and so on, and with 0 or a
                // negative value it runs on every tick.
                if(Const.g_nSecondSep>0) {
                    int nTimes = m_app.g_nHartTimes % Const.g_nSecondSep;
                    if (nTimes != 0) {
                        return ;
                    }
                }
                // Each qualifying tick starts its own thread running the shared runnable.
                new Thread(runnable).start();

            }
        }
    };


    /**
     * Handles replies shaped like "speech@status:minutes" from two sources: server polls, which
     * carry no "javaput" value and give the status as a number, and dxsetstatus, which tags 111
     * and gives the status as a word.
     */
    protected Handler m_handlerGet = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data =msg.getData();
            String strU = data.getString("getinfo");
            // getInt gives 0 when the key is absent, so any value other than 111 means a server
            // reply.
            int nJava =data.getInt("javaput");
            Log.i(TAG, "getinfo"+strU + "; type:"+data.getString("javaput"));
            if(!strU.isEmpty()&&strU.length()>0)
            {
                // Example: the reply "X@1:5" splits into spoken part "X", status "1" and minutes
                // "5"; a reply without "@" is ignored completely.
                int nPos = strU.indexOf("@");
                if(nPos>=0)
                {
                    String strStatus = strU.substring(nPos+1);
                    // When "@" comes first there is no spoken part and only the status is
                    // processed.
                    if(nPos>0)
                    {
                        String strSpeak = strU.substring(0,nPos);
                        // The spoken part must have at least two characters.
                        if(!strSpeak.isEmpty() && strSpeak.length()>1) {
                            // The emergency phrase plays only its own clip and skips speech.
                            if(strSpeak.equals("紧急情况")){
                                m_app.m_mediaPlayerJjqk.start();
                            } else {
                                // When the reply mentions "到钟", the spoken part is skipped here,
                                // because the countdown code below makes its own announcement from
                                // the minutes value.
                                if(!strU.contains("到钟")){
                                    // Start, end, assignment and pre-assignment phrases get an
                                    // arrival chime, which plays in addition to any speech below.
                                    if (strSpeak.contains("上钟") || strSpeak.contains("下钟") || strSpeak.contains("安排") || strSpeak.contains("预派")) {
                                        m_app.m_mediaPlayerCome.start();
                                    }
                                    // "下钟成功" stays silent here, while "上钟成功" and "起钟成功" only reset
                                    // the countdown counters so the next countdown can announce
                                    // again; everything else is spoken.
                                    if (strSpeak.contains("下钟成功")) {

                                    } else if (strSpeak.contains("上钟成功") || strSpeak.contains("起钟成功")) {
                                        m_nXTimes = 0;
                                        m_nDTimes = 0;
                                    } else {
                                        // Assignment, pre-assignment and cancellation texts also
                                        // get a native dialog and are echoed to the page through
                                        // javaupdatemsg.
                                        if(strSpeak.contains("安排了")||strSpeak.contains("有预派") || strSpeak.contains("被取消")){
                                            m_Context.showDialog("新消息", strSpeak);
                                            dxUpdateMsg(strSpeak);
                                        }
                                        // If speakVoice returns -1, two phrases fall back to
                                        // recorded clips, and other texts are then not voiced at
                                        // all.
                                        if (m_Context.speakVoice(strSpeak, 1) == -1) {//语音出错
                                            if (strSpeak.contains("安排了")) {
                                                m_app.m_mPgmessage.start();
                                            } else if (strSpeak.contains("跟进服务")) {
                                                m_app.m_mXzmessage.start();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The status part may carry minutes after a colon; with no colon, strLen stays
                    // empty and the minutes parse below falls back to 10.
                    if(!strStatus.isEmpty()&&!strStatus.equals("")) {
                        String strLen="";
                        int nPos1 = strStatus.indexOf(":");
                        if(nPos1>0) {
                            strLen = strStatus.substring(nPos1 + 1);
                            strStatus = strStatus.substring(0, nPos1);
                        }
                        int nStatus=0;
                        // Page-supplied status words map to the same codes the server uses; the
                        // checks run in this order, and a word matching none keeps code 0.
                        if (nJava ==111){
                            if (strStatus.contains("未上班")){
                                nStatus = -1;
                            }else if (strStatus.contains("空闲")){
                                nStatus= 0;
                            }else if (strStatus.contains("上钟")){
                                nStatus= 1;
                            }else if (strStatus.contains("派工")){
                                nStatus= 2;
                            }else if (strStatus.contains("约钟")) {
                                nStatus = 8;
                            }else if (strStatus.contains("科钟")) {
                                nStatus = 9;
                            }
                            else if (strStatus.contains("待班")){
                                nStatus= 888;
                            }else if (strStatus.contains("挂牌")){
                                nStatus= 999;
                            }

                        } else {
                            // Server codes map back to words; an unknown number becomes "未上班"
                            // while nStatus keeps the raw number, and a non-numeric status keeps
                            // its text with code 0.
                            try {
                                nStatus = Integer.parseInt(strStatus);
                                switch (nStatus) {
                                    case -1:
                                        strStatus = "未上班";
                                        break;
                                    case 0:
                                        strStatus = "空闲";
                                        break;
                                    case 1:
                                        strStatus = "上钟";
                                        break;
                                    case 2:
                                        strStatus = "派工";
                                        break;
                                    case 8:
                                        strStatus = "约钟";
                                        break;
                                    case 9:
                                        strStatus = "科钟";
                                        break;
                                    case 888:
                                        strStatus = "待班";
                                        break;
                                    case 999:
                                        strStatus = "挂牌";
                                        break;
                                    default:
                                        strStatus = "未上班";
                                        break;
                                }
                            } catch (NumberFormatException nfe) {
                            }
                        }
                        // These shared fields drive the gate in getData and the "st" parameter of
                        // the next request.
                        m_app.g_strStatus = strStatus;
                        m_app.g_nStatus = nStatus;
                        // A status that came from the page is not echoed back to it.
                        if (nJava != 111){
                            dxUpdateStatus(m_app.g_strStatus);
                        }
                        // The countdown logic runs only while the status is "上钟".
                        if(strStatus.contains("上钟")) {
                            // Minutes default to 10 when the value is missing or not a number.
                            int nTmlen = 10;
                            try {
                                nTmlen = Integer.parseInt(strLen);
                            } catch (NumberFormatException nfe) {
                            }
                            Date curDate = new Date(System.currentTimeMillis());
                            Calendar calendar = new GregorianCalendar();
                            calendar.setTime(curDate);
                            // m_tmCz is set to now plus the minutes minus 6; for example 20
                            // minutes left stores a time 14 minutes ahead, and 5 minutes left
                            // stores a time one minute in the past.
                            calendar.add(Calendar.MINUTE, nTmlen - 6);
                            Date dateCo = calendar.getTime();
                            m_app.m_tmCz = dateCo;
                            m_nXZLen = nTmlen;
                            // Worked example with both counters at 0: a reply with 5 minutes
                            // speaks the warning and posts it to the page (m_nXTimes becomes 1),
                            // and a second reply with 5 speaks again without posting (it becomes
                            // 2). A later reply with 1 then plays nothing, because m_nXTimes is
                            // above 1, and values 2 to 4 never announce.
                            if (nTmlen <= 5&&nTmlen>0) {
                                if (m_nXTimes <= 1) {
                                    if (nTmlen == 5) {
                                        m_nXTimes++;
                                        // The spoken warning uses the raw minutes text exactly as
                                        // the server sent it.
                                        String strVoice = "您好"+","+Const.g_bind_numStr + "号还有" + strLen + "分钟到钟！";
                                        if (m_nXTimes == 1) {
                                            dxUpdateMsg("还有" + strLen + "分钟到钟！");
                                        }
                                        m_app.m_mediaPlayerCome.start();
                                        if(m_Context.speakVoice(strVoice,1)==-1){
                                            m_app.m_mediaPlayerhydz.start();
                                        }

                                    } else if (nTmlen <= 1) {
                                        m_nXTimes++;
                                        m_app.m_mediaPlayerCome.start();
                                        m_app.m_mediaPlayerjjxz.start();
                                    }
                                }
                            }else if (nTmlen<=0) {
                                if (m_nDTimes <= 1) {
                                    m_nDTimes++;
                                    m_app.m_mediaPlayerCome.start();
                                    m_nXZ = 1;
                                    String strVoice = "您好"+","+Const.g_bind_numStr + "号已经到钟！";
                                    if (m_nDTimes == 1) {
                                        dxUpdateMsg("已经到钟！");
                                    }

                                    if(m_Context.speakVoice(strVoice,1)==-1){
                                        m_app.m_mediaPlayeryjdz.start();
                                    }
                                }
                            }else {
                                m_nXTimes = 0;
                                m_nDTimes = 0;
                            }
                            // Each "上钟" reply brings the keep-screen-on flag in line with the
                            // "bright" switch; m_bBright prevents repeating the toast when nothing
                            // changes.
                            if(Const.TRUE_Bright == 1 && !m_bBright){
                                openBright();
                            }else if(Const.TRUE_Bright == 0 && m_bBright){
                                closeBright();
                            }
                        }else if(strStatus.contains("派工")){

                        }
                    }
                }
            }
        }
    };


    /**
     * Returns false and opens the system settings page for notification policy access when running
     * on API 24 or later without that access, and returns true otherwise, including on older
     * versions. Each call made without access opens the settings page again, including the one in
     * onCreate.
     */
    private boolean getDoNotDisturb() {
        final NotificationManager notificationManager = (NotificationManager) m_Context.getSystemService(Context.NOTIFICATION_SERVICE);
        //Android 7.0 及以上的版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //判断App是否取得了勿扰权限
            if (!notificationManager.isNotificationPolicyAccessGranted()) {
                //如果App没有取得勿扰权限，那么帮助其去获取到勿扰的权限
                Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                startActivity(intent);
                return false;
            }
        }
        return true;
    }
    /*
     * 开启静音模式
     * */
    private void silentSwitchOn() {

        //首先判断权限，如果无权限，获取一下权限，本次不切换
        if (!getDoNotDisturb()) {
            return;
        }

        // Reached only when getDoNotDisturb reports access; without it the settings page opens and
        // the ringer is left as it is. On newer Android versions, changing into silent mode needs
        // that access.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            audioManager.getStreamVolume(AudioManager.STREAM_RING);

            Toast.makeText(m_Context, "进入静音模式", Toast.LENGTH_LONG).show();
        }
    }

    /*清除缓存功能*/
    private void deletecache(){
        // Deletes the two named WebView databases from this app's database directory, then clears
        // the WebView cache including disk files, the back history and stored form data;
        // deleteDatabase simply returns false for a missing file.
        deleteDatabase("webviewCache.db");
        deleteDatabase("webview.db");
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
    }

    /*
     * 设置勿扰模式
     * */
    private void setMdr(){
        // Toggles do-not-disturb: if the filter is not priority-only, it switches to priority-only
        // with a policy that lets only media through, and otherwise it restores the
        // all-interruptions filter. Without policy access it opens the settings page and changes
        // nothing.
        NotificationManager mNotificationManager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // 判断是否有访问通知策略的权限
        if (!mNotificationManager.isNotificationPolicyAccessGranted()) {
            // 如果没有权限则引导用户到访问策略设置页面，让用户选择允许APP访问通知策略。
            Intent intent = new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS");
            startActivity(intent);
            return;
        }

        if (mNotificationManager.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_PRIORITY) {
            // 设置免打扰模式
            mNotificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
            NotificationManager.Policy policy = new NotificationManager.Policy(NotificationManager.Policy.PRIORITY_CATEGORY_MEDIA,
                    0,0);
            mNotificationManager.setNotificationPolicy(policy);
            Toast.makeText(m_Context, "设置免打扰模式", Toast.LENGTH_LONG).show();
        } else {
            // 关闭免打扰模式
            mNotificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
            Toast.makeText(m_Context, "关闭免打扰模式", Toast.LENGTH_LONG).show();
        }
    }
    /*
     * 取消静音模式
     * */
    private void silentSwitchOff() {
        //操作同上：离开静音要有勿扰权限
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Access is checked only when leaving silent mode; from vibrate or normal the ringer is
        // set to normal without asking.
        if (audioManager != null) {
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT && !getDoNotDisturb()) {
                return;
            }
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            audioManager.getStreamVolume(AudioManager.STREAM_RING);
            Toast.makeText(m_Context, "取消静音模式", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Releases the wake lock taken in onCreate, then undoes the service binding and the receiver
     * registration; each of these calls pairs with a call in onCreate.
     */
    @Override
    protected void onDestroy() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        unbindService(serviceConnection);
        unregisterReceiver(powerScreenReceiver);
        alarmService = null;
        super.onDestroy();
    }

    /**
     * Requests, in one batch, every listed permission not yet granted, and requests nothing when
     * all are granted. Granting is asynchronous, so code running right after this call cannot rely
     * on the outcome.
     */
    private void initPermission() {

        String permissions[] = {
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.WRITE_SETTINGS,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.VIBRATE,
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.DISABLE_KEYGUARD,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CHANGE_NETWORK_STATE,
                Manifest.permission.ACCESS_NOTIFICATION_POLICY
        };

        ArrayList<String> toApplyList = new ArrayList<>();

        for (String perm : permissions) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, perm)) {
                // 进入到这里代表没有权限.
                toApplyList.add(perm);
            }
        }
        // Sized to the list so that toArray fills this array.
        String tmpList[] = new String[toApplyList.size()];
        if (!toApplyList.isEmpty()) {
            ActivityCompat.requestPermissions(this, toApplyList.toArray(tmpList), 123);
        }

    }



    /**
     * Exposed to the page as "dxregisterjs". WebView calls these methods on its own background
     * thread, so each method hands its work to the UI thread with runOnUiThread; dxgetwifilist and
     * dxgetcurwifi gather Wi-Fi data on the bridge thread first.
     */
    private final class JSInterface {
        @JavascriptInterface
        public void dxregister(final String userInfo) {
            m_Context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Expects "key:value;key:value"; for example "num:12;bup:9;frushsecond:5" sets
                    // the number to "12", the mode to 9 and the interval to 5. Only the text
                    // between the first and second colon is used, so a value must not contain ':';
                    // pairs with an empty key or value, and unknown keys, are skipped.
                    if(userInfo!=null&&!userInfo.equals("")) {
                        String[] strs = userInfo.split(";");
                        if(strs!=null&&strs.length>0) {
                            for (String s : strs) {
                                String[] ms = s.split(":");

                                if(ms!=null&&ms.length>1&&ms[0].length()>0&&!ms[1].isEmpty()) {
                                    // A JavaScript undefined arrives as the text "undefined" and
                                    // is stored as "0".
                                    if(ms[1].equals("undefined")) {
                                        ms[1]="0";
                                    }
                                    if(ms[0].equals("num")){
                                        Const.g_bind_numStr = ms[1];
                                    } else if (ms[0].equals("dogid")) {
                                        Const.g_bind_shopID = ms[1];
                                    }else if (ms[0].equals("ip")) {
                                        Const.g_ipServer = ms[1];
                                    }else if (ms[0].equals("appmsg_url")) {
                                        Const.g_strAppUrl = ms[1];
                                    }else if (ms[0].equals("index")) {
                                         // The index value is kept in m_app and also persisted
                                         // through saveUrl.
                                         m_app.g_strUrl = ms[1];
                                        m_app.saveUrl(m_app.g_strUrl);
                                    }else if (ms[0].equals("bup")) {
                                        // A non-numeric value leaves the previous setting
                                        // unchanged; the same holds for bright, blp and
                                        // frushsecond.
                                        try {
                                            Const.g_bup = Integer.parseInt(ms[1]);
                                        } catch (NumberFormatException nfe) {
                                        }
                                    }else if (ms[0].equals("bright")) {
                                        try {
                                            Const.TRUE_Bright = Integer.parseInt(ms[1]);

                                        } catch (NumberFormatException nfe) {
                                        }
                                    }else if (ms[0].equals("blp")) {
                                        try {
                                            Const.POWER_BLP = Integer.parseInt(ms[1]);

                                        } catch (NumberFormatException nfe) {
                                        }
                                    }else if (ms[0].equals("frushsecond")) {
                                        try {
                                            Const.g_nSecondSep = Integer.parseInt(ms[1]);

                                        } catch (NumberFormatException nfe) {
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            });
        }
        @JavascriptInterface
        public void dxspeakvoice(final String userInfo) {
            m_Context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(userInfo!=null&&!userInfo.equals("")) {
                        // Same counter reset as in m_handlerGet, so the next countdown can
                        // announce again.
                        if(userInfo.contains("上钟成功")||userInfo.contains("起钟成功")){
                            m_nXTimes = 0;
                            m_nDTimes = 0;
                            m_app.m_mPszcg.start();
                        }else if(userInfo.contains("下钟成功")){
                            m_app.m_mPxzcg.start();
                        }else if(userInfo.contains("加钟成功")){
                            m_app.m_mPjzcg.start();
                        }else if(userInfo.contains("上班成功")){
                            m_app.m_mPsbcg.start();
                        }
                        else if(userInfo.contains("下班成功")){
                            m_app.m_mPxbcg.start();
                        }
                        else if(userInfo.contains("下班失败")){
                            m_app.m_mPxbsb.start();
                        }
                        else if(userInfo.contains("上班失败")){
                            m_app.m_mPsbsb.start();
                        }else if(userInfo.contains("操作失败")){
                            m_app.m_mPczsb.start();
                        }else if(userInfo.contains("服务呼叫成功")){
                            m_app.m_mPfwhj.start();
                        }
                        else if(userInfo.contains("你有新的消息")){
                            m_app.m_mediaPlayerMessage.start();
                        }else if(userInfo.contains("操作成功") ||userInfo.contains("成功")){//操作成功
                            m_app.m_mPczcg.start();
                        }else{
                            // When speaking fails, only assignment messages are replaced by a
                            // clip.
                            if(m_Context.speakVoice(userInfo,1)==-1){
                                if(userInfo.contains("安排了")){
                                    m_app.m_mPgmessage.start();
                                }
                            }
                        }
                    }

                }
            });
        }
        /**
         * Applies the same "minutes minus 6" rule as m_handlerGet to m_tmCz and stores the
         * minutes, but leaves the announcement counters as they are.
         */
        @JavascriptInterface
        public void dxsetdzminutes(final int minutes) {
            m_Context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Date curDate = new Date(System.currentTimeMillis());
                    Calendar calendar = new GregorianCalendar();
                    calendar.setTime(curDate);
                    calendar.add(Calendar.MINUTE, minutes-6);
                    Date dateCo = calendar.getTime();
                    m_app.m_tmCz = dateCo;
                    m_Context.m_nXZLen = minutes;
                }
            });
        }

        @JavascriptInterface
        public void dxgetwifilist() {
            // The result has the form "SSID|BSSID;" for each scan result and is escaped and handed
            // back to the page function javagetwifilist.
            final String strWifiList = m_Context.GetWifiList();
            m_Context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:javagetwifilist('" + escapeJs(strWifiList) + "')");
                }
            });
        }
        /**
         * Toggles do-not-disturb through setMdr.
         */
        @JavascriptInterface
        public void dxsetmdr() {
            m_Context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setMdr();
                }
            });
        }
        @JavascriptInterface
        public void dxdeletecache() {
            m_Context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    deletecache();
                }
            });
        }
        @JavascriptInterface
        public void dxgetcurwifi() {
            // Returned to the page function javagetcurwifi as "ssid|bssid", or as the API 27 form
            // without the BSSID.
            final String strWifi = m_Context.getWifiSSID();
            m_Context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:javagetcurwifi('" + escapeJs(strWifi) + "')");
                }
            });
        }
        /**
         * Calls silentSwitchOff, which restores the normal ringer.
         */
        @JavascriptInterface
        public void dxvoiceoff() {
            m_Context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_Context.silentSwitchOff();
                }
            });
        }
        /**
         * Calls silentSwitchOn, which sets the ringer to silent.
         */
        @JavascriptInterface
        public void dxvoiceon() {
            m_Context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_Context.silentSwitchOn();
                }
            });
        }
        /**
         * Feeds page text through the same handler as server replies, tagged 111 so the status is
         * read as a word and not echoed back. Setting the heartbeat counter to 1 restarts the
         * interval: with frushsecond 5 the next poll comes four ticks later, on count 5.
         */
        @JavascriptInterface
        public void dxsetstatus(final String strStatus) {
            m_Context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_app.g_nHartTimes=1;
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("getinfo",strStatus );
                    data.putInt("javaput",111);
                    msg.setData(data);
                    m_handlerGet.sendMessage(msg);
                }
            });
        }
        /**
         * Persists the URL only when it is non-empty and contains "http"; nothing is loaded now.
         */
        @JavascriptInterface
        public void dxsetindexurl(final String strStatus) {
            m_Context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!strStatus.isEmpty()&&strStatus.contains("http"))
                    m_app.saveUrl(strStatus);
                }
            });
        }

    }
    /*转义后放入 JS 单引号字符串*/
    private static String escapeJs(String text) {
        // Escapes the backslash first so that backslashes added for quotes and line breaks are not
        // doubled; for example it's becomes it\'s. A null input returns null, which the callers'
        // concatenation turns into the text null inside the quotes.
        if (text == null) {
            return null;
        }
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
     /**
      * Calls the page's javaupdatestatus with the escaped status word, posted to the UI thread
      * because WebView must be used from the thread that created it.
      */
     public void dxUpdateStatus(final  String strStatus){
         m_Context.runOnUiThread(new Runnable() {
             @Override
             public void run() {
                 webView.loadUrl("javascript:javaupdatestatus('"+escapeJs(strStatus)+"')");
             }
         });
     }
    /**
     * Same pattern for javaupdatemsg, used for assignment and countdown messages.
     */
    public void dxUpdateMsg(final  String strMsg){
        m_Context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:javaupdatemsg('"+escapeJs(strMsg)+"')");
            }
        });
    }

    /**
     * Order matters: m_app and m_Context are set before any callback can run,
     * supportRequestWindowFeature must precede setContentView, the bridge and clients are attached
     * before the first loadUrl, and the service is bound last so that polling starts only when
     * everything else exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPermission();
        m_app = (DxApplication) getApplication();
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // PARTIAL_WAKE_LOCK keeps the CPU on but not the screen; the tag is the class name.
        wakeLock = this.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getName());
        m_Context = this;
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(powerScreenReceiver, screenFilter);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dexunxiaomi);
        // Called only for its side effect of opening the access settings page when access is
        // missing; the return value is ignored.
        getDoNotDisturb();
        webView = findViewById(R.id.webManager);
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        } else {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class<?> clazz = Class.forName("android.webkit.WebView");
                Method method = clazz.getMethod("setWebContentsDebuggingEnabled", Boolean.TYPE);
                if (method != null) {
                    method.setAccessible(true);
                    method.invoke(null, true);
                }
            } catch (Exception e) {
            }
        }
        // The page calls the bridge methods under the name "dxregisterjs".
        webView.addJavascriptInterface(new JSInterface(),"dxregisterjs");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                // Page titles are copied to the window title.
                m_Context.getWindow().setTitle(title);
            }
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                // Grants geolocation to any requesting origin for this request only; the false
                // argument means the choice is not remembered.
                callback.invoke(origin, true, false);
            }
            /**
             * 处理alert弹出框
             */
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Alerts with countdown or emergency phrases also play a clip, while timer start
                // and end alerts return before any dialog is shown. Other alerts open a native
                // dialog and are confirmed at once, so the page script continues without waiting
                // for OK.
                if(message.indexOf("分钟到钟")>=0){
                    m_app.m_mediaPlayerCz.start();
                } else if(message.indexOf("已经到钟")>=0){
                    m_app.m_mediaPlayerYDz.start();
                } else if(message.indexOf("紧急情况")>=0){
                    m_app.m_mediaPlayerJjqk.start();
                } else if(message.indexOf("计时开始")>=0){
                    return true;
                }else if(message.indexOf("计时结束")>=0){
                    return true;
                }
                androidx.appcompat.app.AlertDialog.Builder builder=new androidx.appcompat.app.AlertDialog.Builder(m_Context);
                builder.setTitle("Alert");
                builder.setMessage(message);
                builder.setPositiveButton("OK",new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface arg0, int arg1){

                    }
                });
                builder.create().show();
                result.confirm();
                return true;
            }
            /**
             * 处理confirm弹出框
             */
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                // Confirms immediately, so a page confirm() counts as accepted without showing
                // anything.
                result.confirm();
                return super.onJsConfirm(view, url, message, result);
            }
            /**
             * 处理prompt弹出框
             */
            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, JsPromptResult result) {
                // Answers the prompt immediately without showing anything.
                result.confirm();
                return super.onJsPrompt(view, url, message, message, result);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            // Only http and https links are routed here; other schemes are left to WebView. Links
            // to hosts outside the service domain open in the system browser, so those pages are
            // not shown inside this view, while the domain itself and its subdomains load in
            // place; a host that only ends with the domain text, without the leading dot, counts
            // as outside.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    return false;
                }
                //店外网址交给系统浏览器，不带本应用的 JS 接口
                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                if (host == null || !(host.equals("appservice.example") || host.endsWith(".appservice.example"))) {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    return true;
                }
                view.loadUrl(url);
                return true;
            };
            //重写onReceivedError方法
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Any resource error, including one for a sub-resource, hides the progress bar.
                super.onReceivedError(view, request, error);
                Log.i("aaa", "onReceivedError  error : "+error);

                hideProgressBar();
            }
            // Pages with certificate errors are not loaded: the load is cancelled and the progress
            // bar hidden.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
                hideProgressBar();
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            // The bar is hidden only when progress reports 100, so a page that finishes below that
            // keeps the bar until an error callback hides it.
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("网页", "url:"+url);
                url.indexOf("/technician/newpzop");
                super.onPageFinished(view, url);
                if (view.getProgress() == 100) {
                    // 显示界面
                    hideProgressBar();
                }
            }
        });
        SpeechUtils.getInstance(this);

        mProgressBar = findViewById(R.id.pb_view);
        // The bar is shown before the first load and hidden by the WebViewClient callbacks.
        showProgressBar();

        if(!m_app.g_strUrl.isEmpty()&&m_app.g_strUrl.contains("appservice.example")) {
            webView.loadUrl("https://" + m_app.g_strUrl);
        }else {
            webView.loadUrl("https://vip.appservice.example/html/newtechnician/#/");
        }

        // Follows m_nXZ when a message whose obj text contains "播放结束回调" arrives: 1 moves to 2 and
        // the next such message to 0, so the time-reached state spans two playback ends. 3 plays
        // the success clip and may turn on keep-screen-on, and 4 plays a closing clip and turns
        // keep-screen-on off when the switch is 1; messages with a null obj are ignored.
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.obj != null) {
                    //调用完成
                    if (msg.obj.toString().contains("播放结束回调")) {
                        if(m_nXZ>0){
                            if(m_nXZ==1){
                                m_nXZ=2;
                            }else if (m_nXZ==2){//播放结束
                                m_nXZ=0;
                            }else if (m_nXZ==3){//上钟成功
                                m_nXZ=0;
                                m_app.m_mPszcg.start();
                                if (Const.TRUE_Bright == 1 && !m_bBright) {
                                    openBright();
                                }
                            }else if (m_nXZ==4){//下钟成功
                                m_nXZ=0;
                                m_app.m_mediaPlayergbnhfwwb.start();
                                if (Const.TRUE_Bright == 1 && m_bBright) {
                                    closeBright();
                                }
                            }
                        }

                    }
                    Log.e("识别",msg.toString());
                }
            }
        };
        m_app.m_mediaPlayeryjdz.setOnCompletionListener(onCompletionListener);
        m_app.m_mPszcg.setOnCompletionListener(onCompletionListener);
        m_app.m_mPxzcg.setOnCompletionListener(onCompletionListener);
        m_app.m_mPgbnh.setOnCompletionListener(onCompletionListener);

        // Acquired without a timeout, so it stays held until onDestroy releases it.
        wakeLock.acquire();
        startService();
    }
    MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if(mp!=m_app.m_mediaPlayeryjdz&&mp!=m_app.m_mPxzcg){
                MediaPlayer player = m_app.m_mPgbnh;
            }
        }
    };

    /**
     * Mirrors whether FLAG_KEEP_SCREEN_ON is currently set by openBright or closeBright.
     */
    private  boolean m_bBright=false;
    /**
     * Loads a URL into the page view; it must be called on the UI thread.
     */
    public void LoadView(String Url){
        webView.loadUrl(Url);
    }
    /*打开屏幕常亮*/
    private void openBright(){
        // Sets the keep-screen-on window flag, shows a toast and records the state in m_bBright.
        Toast.makeText(getApplicationContext(),"打开屏幕常亮",Toast.LENGTH_SHORT).show();
        m_bBright = true;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    /*关闭屏幕常亮*/
    private void closeBright(){
        // Clears the keep-screen-on flag and resets the m_bBright record.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Toast.makeText(getApplicationContext(),"关闭屏幕常亮",Toast.LENGTH_SHORT).show();

        m_bBright = false;

    }

    /**
     * Time of the last back press that showed the exit hint; 0 means there has been none yet.
     */
    private long clickTime = 0;

    /**
     * Back goes through the page history first and asks for a second press only when there is no
     * history left. Every key event is reported as handled, whatever super returns.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                exit();
                return true;
            }
        }
        super.onKeyDown(keyCode, event);
        return true;
    }

    /**
     * A second back press within 2000 ms of the hint finishes the activity and ends the process
     * with System.exit; a later press only shows the hint again and restarts the window.
     */
    private void exit() {
        if (System.currentTimeMillis() - clickTime > 2000) {
            Toast.makeText(getApplicationContext(), "再次点击退出", Toast.LENGTH_SHORT).show();
            clickTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }
    public String  GetWifiList(){
        String strWifi="";
        String wserviceName = Context.WIFI_SERVICE;
        WifiManager wm = (WifiManager) getSystemService(wserviceName);
        // Uses the last scan results without starting a new scan; an empty list gives an empty
        // string.
        List<ScanResult> wifiList = wm.getScanResults();
        for(int i = 0;i<wifiList.size();i++){
            ScanResult  result  = wifiList.get(i);
            strWifi+= result.SSID + "|" + result.BSSID+";";
            Log.d("dada", "bssid=" + result.BSSID + " ssid:" + result.SSID);
        }
        return  strWifi;
    }
    public String  GetCurWifi(){
        String strWifi="";
        String wserviceName = Context.WIFI_SERVICE;
        WifiManager mWifi = (WifiManager) getSystemService(wserviceName);
        // Returns "ssid:bssid" for the current connection, or an empty string when Wi-Fi is off;
        // the SSID is used as the platform returns it.
        if(mWifi.isWifiEnabled()){
            WifiInfo wifiInfo = mWifi.getConnectionInfo();
            String netName = wifiInfo.getSSID();
            netName.replace("","");
            String netMac = wifiInfo.getBSSID();
            strWifi =  netName+":"+netMac;
        }
        return  strWifi;
    }
    private static final String WIFISSID_UNKNOW = "<unknown ssid>";
    /**
     * On API 27 only, since the range check admits nothing else, the name comes from the active
     * network's extra info with quotes removed and has no BSSID part, and it stays "unknown id"
     * when not connected. Other versions return "ssid|bssid" from WifiManager, with quotes removed
     * from API 19 on.
     */
    public String getWifiSSID() {
        String ssid = "unknown id";
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                ConnectivityManager connManager = (ConnectivityManager) m_Context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    if (networkInfo.getExtraInfo() != null) {
                        ssid = networkInfo.getExtraInfo().replace("\"", "");
                    }
                }
            }
        } else {
             WifiManager mWifiManager = (WifiManager)  m_Context.getApplicationContext().getSystemService(WIFI_SERVICE);
             WifiInfo info = mWifiManager.getConnectionInfo();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                 String mac = info.getBSSID();
                 ssid = info.getSSID() + "|" + mac;
            }else {
                String mac = info.getBSSID() == null ? "" : info.getBSSID().replace("\"", "");
                ssid = info.getSSID().replace("\"", "") + "|" + mac;
            }
        }
        // Falls back to the configured-network lookup when the result is empty or its SSID part
        // equals "<unknown ssid>" in any letter case; for example "<unknown ssid>|x" triggers the
        // fallback, while "unknown id" does not.
        if (TextUtils.isEmpty(ssid) || WIFISSID_UNKNOW.equalsIgnoreCase(ssid.split("\\|")[0].trim())) {
            ssid = getSSIDByNetworkId( m_Context);
        }
        return ssid;
    }
    /**
     * Returns the active network, or null when the service is missing or the lookup throws.
     */
    public NetworkInfo getNetworkInfo(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                return connectivityManager.getActiveNetworkInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Finds the configured network whose id matches the current connection and returns
     * "SSID|BSSID" with the SSID as stored in that configuration; with no match it returns
     * "<unknown ssid>|". A null BSSID appears as the text "null".
     */
    private String getSSIDByNetworkId(Context context) {
        String ssid = WIFISSID_UNKNOW;
        String mac = "";
        WifiManager wifiManager = (WifiManager) context.getSystemService(WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int networkId = wifiInfo.getNetworkId();
            List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
            for (WifiConfiguration config : configuredNetworks) {
                if (config.networkId == networkId) {
                    ssid = config.SSID;
                    mac = config.BSSID;
                    break;
                }
            }
        }
        ssid = ssid + "|" + mac;
        return ssid;
    }
    /**
     * Returns -1 without speaking when the text is shorter than two characters; otherwise it
     * speaks the text nTypeCount times and returns the result of the last call, so nTypeCount 0
     * also yields -1. Success phrases set m_nXZ, and the start phrases also reset the countdown
     * counters, so mainHandler can react when playback ends.
     */
    public int  speakVoice(String strText,int nTypeCount){
        int result = -1;
        if(!strText.isEmpty()&&strText.length()>=2){
            int nPos = strText.indexOf("房");
            // Digits before the first "房" are rewritten as Chinese numerals; for example "12房..."
            // becomes "一二房...". Only 1 to 9 are replaced and 0 stays as it is, and a "房" at the
            // very start leaves the text unchanged.
            if(nPos>0){
                String strHous = strText.substring(0,nPos).replace("1","一").replace("2","二").replace("3","三").replace("4","四").replace("5","五").replace("6","六").replace("7","七").replace("8","八").replace("9","九");
                strText = strHous + strText.substring(nPos);
            }
            //播放语音
            if(strText.contains("下钟成功")){
                m_nXZ = 4;
            } else if (strText.contains("上钟成功") || strText.contains("起钟成功")) {
                m_nXTimes = 0;
                m_nDTimes = 0;
                m_nXZ = 3;
            }
            for (int i=0;i<nTypeCount;i++) {
                result = SpeechUtils.getInstance(this).speakText(strText);
            }

        }
        return  result;
    }
    /**
     * Reads one byte at a time until end of stream and decodes with the platform default charset;
     * a null stream throws, which runnable's catch turns into an empty reply. The stream is left
     * open for the caller to close.
     */
    public static String inputStream2String(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int i=-1;
        while((i=is.read())!=-1){
            baos.write(i);
        }
        return baos.toString();
    }
    /**
     * Binds with BIND_AUTO_CREATE, which brings the onServiceConnected listener hookup, and also
     * starts the service, so it is in the started state as well as bound.
     */
    public void  startService(){
        Intent intent = new Intent(this, AlarmService.class);
        //开启Service
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        startService(intent);
    }
    /**
     * Null-safe, so WebView callbacks can call it at any time.
     */
    public void showProgressBar() {
        if (mProgressBar != null)
            mProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        if (mProgressBar != null)
            mProgressBar.setVisibility(View.GONE);
    }
    public class PowerScreenReceiver extends BroadcastReceiver {
        private static final String TAG = "PowerScreenReceiver";

        /**
         * Only logs screen off and screen on; no state changes.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            //屏幕息屏、开屏处理
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {

                //锁屏
                Log.i(TAG, "receive screen off");

            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {

                //解锁
                Log.i(TAG, "receive screen on");

            }
        }
    }
    /**
     * Returns true when the text parses strictly with the given pattern, so out-of-range fields
     * such as a thirteenth month fail, and it returns false for null. parse(String) need not
     * consume the whole text, so trailing characters after a valid value are accepted, and an
     * invalid pattern throws IllegalArgumentException rather than returning false.
     */
    public boolean isThisDateValid(String dateToValidate, String dateFromat){
        if(dateToValidate == null){
            return false;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(dateFromat);
        sdf.setLenient(false);
        try {
            //如果不可以转换,肯定抛出异常
            Date date = sdf.parse(dateToValidate);
            System.out.println(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    /**
     * Uses the default lenient parsing, so out-of-range fields roll over instead of failing;
     * unparseable text throws ParseException.
     */
    public Date stringToDate(String strTime, String formatType) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat(formatType);
        Date date = null;
        date = formatter.parse(strTime);
        return date;
    }
    /**
     * 显示一条有确认按钮的alert
     */
    public void showDialog(String title,String strMsg) {

        // Uses the framework AlertDialog with the app icon; the confirm button has no listener and
        // only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.pic_m);
        builder.setTitle(title);
        builder.setMessage(strMsg);
        builder.setPositiveButton("确认", null);
        builder.create().show();
    }


    /**
     * Turns the screen on when it is off by taking a bright wake lock with ACQUIRE_CAUSES_WAKEUP
     * for at most 1000 ms and releasing it straight away; nothing here dismisses the keyguard.
     */
    public void wakeUpAndUnlock() {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        boolean isScreenOn;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            isScreenOn = powerManager.isInteractive();
        } else {
            isScreenOn = powerManager.isScreenOn();
        }
        if (!isScreenOn) {
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                    PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "wakeupScreen");
            if (wakeLock != null) {
                wakeLock.acquire(1000);
                wakeLock.release();
            }
        }
    }
}
