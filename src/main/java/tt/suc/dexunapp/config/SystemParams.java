/*
 * Holds the display's pixel width, pixel height and density in static fields, which read as zero
 * until assigned. init fills them from the context's current display metrics.
 */
package tt.suc.dexunapp.config;

import android.content.Context;
import android.util.DisplayMetrics;

/** 屏幕参数 */
public class SystemParams {
	/** 屏幕宽度（像素） */
	public static int screenWidth;
	/** 屏幕高度（像素） */
	public static int screenHeight;
	/** 屏幕密度 */
	public static float density;

	public static void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		density = dm.density;
	}
}
