/*
 * Declares one callback, getData, with no arguments and no result, for implementers to supply.
 */
package tt.suc.dexunapp.Notification;

public interface OnTimerServiceListener {
	/**
	 * 实现定时器接口回调获取数据
	 */
	public void getData();
}
