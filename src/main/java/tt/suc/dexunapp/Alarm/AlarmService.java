/*
 * Service that, from onCreate until onDestroy, calls the registered listener's getData() once a
 * second on the main thread. A client binds, gets the instance through AlarmBinder.getService(),
 * then sets the listener. Until a listener is set, ticks do nothing but still reschedule.
 * onDestroy removes the pending tick so that no callback runs after the service is gone.
 */
package tt.suc.dexunapp.Alarm;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import tt.suc.dexunapp.Notification.OnTimerServiceListener;

/**
 * 定时服务：存活期间每秒在主线程回调一次监听器的 getData()
 */
public class AlarmService extends Service {
	/** 定时间隔（毫秒） */
	private static final long TICK_MILLIS = 1000;

	private final AlarmBinder binder = new AlarmBinder();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnTimerServiceListener onTimerServiceListener;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (onTimerServiceListener != null) {
				onTimerServiceListener.getData();
			}
			// Reposting itself from inside run keeps the one-second chain going, and onCreate
			// posts the first link.
			handler.postDelayed(this, TICK_MILLIS);
		}
	};

	public class AlarmBinder extends Binder {
		public AlarmService getService() {
			return AlarmService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler.postDelayed(tick, TICK_MILLIS);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public void setOnTimerServiceListener(OnTimerServiceListener listener) {
		onTimerServiceListener = listener;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(tick);
		super.onDestroy();
	}
}
