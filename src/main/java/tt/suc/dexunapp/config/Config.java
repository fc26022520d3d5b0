package tt.suc.dexunapp.config;

/**
 * 应用配置类，主要配置viewpager更新地址、版本号和天气城市
 */
public class Config {
	/** 保存viewpager图片的最新数据下载的地址 */
	public static final String VIEWPAGER_URL = "http://soft.example/app/update.xml";

	/** 保存最新软件版本号 */
	public static String newAPPVersion = "1.0";

	/** 天气城市 */
	public static String cityname = "北京";
}
