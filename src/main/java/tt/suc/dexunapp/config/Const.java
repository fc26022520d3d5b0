package tt.suc.dexunapp.config;

import android.graphics.Bitmap;

/** 应用全局变量存储类 */
public class Const {
	/** SOCKET心跳时间 */
	public static final int SOCKET_HEART_SECOND = 30;
	/** SOCKET连接超时时间 */
	public static final int SOCKET_TIMOUT = 60000;
	/** SOCKET读超时时间 */
	public static final int SOCKET_READ_TIMOUT = 15000;
	/** SOCKET连接超时重连间隔时间 */
	public static final int SOCKET_SLEEP_SECOND = 3;

	/** 图片地址 */
	public static String m_strPic = "";
	/** 头像图片 */
	public static Bitmap m_picUser = null;
	/** 默认图片 */
	public static Bitmap m_picDefault = null;

	/** 首次同步时标记,true 房间报文已处理 */
	public static boolean initPower = false;

	/** 绑定的商家编号 */
	public static String g_bind_shopID = "";
	/** 绑定的手机号 */
	public static String g_bind_numStr = "";
	/** 服务器IP */
	public static String g_ipServer = "";

	/** 应用地址 */
	public static String g_strAppUrl = "";

	/** 同步时间间隔 */
	public static int g_nSecondSep = 0;

	/**
	 * Mutable public static like the g_ fields above, so there is one copy for the whole process,
	 * written without synchronization and starting at 0.
	 */
	public static int g_bup = 0;

	/** 位定义 wb01 电量提示 */
	public static int POWER_BLP = 0x01;

	/** 亮度，-1未同步 1点动 2 关闭 3开明 */
	public static int TRUE_Bright = 1;
}
