/*
 * Fetches the XML at Config.VIEWPAGER_URL with a GET through HttpUtils and copies update fields
 * from it into an UpdateInfo. The parse walks every event until END_DOCUMENT, and for each start
 * tag whose name matches one of seven known tags it reads the tag's text into the matching setter.
 * Unknown tags are skipped, and a tag that appears twice overwrites the earlier value.
 */
package tt.suc.dexunapp.config;

import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 从URL中加载服务器中的PullParser XML文件，解析获得更新信息实体
 */
public class UpdateInfoPullParser implements Serializable {

	/**
	 * 下载并解析更新信息
	 * 
	 * @return 更新信息实体，下载失败时各字段为空
	 * @throws Exception
	 */
	public UpdateInfo loadViewpagerInfo() throws Exception {
		UpdateInfo updateInfo = new UpdateInfo();
		// 获取服务器上update.xml文件的输入流
		InputStream inputStream = HttpUtils.submitPostOrGetData(Config.VIEWPAGER_URL, null, null, "GET");
		// A null stream is not an error here: the empty UpdateInfo is returned instead of
		// throwing.
		if (inputStream != null) {
			XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = xmlPullParserFactory.newPullParser();
			parser.setInput(inputStream, "UTF-8");
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
					.next()) {
				if (XmlPullParser.START_TAG == eventType) {
					String name = parser.getName();
					if ("version".equals(name)) {
						updateInfo.setVersion(parser.nextText());
					}
					if ("description".equals(name)) {
						updateInfo.setDescription(parser.nextText());
					}
					if ("apkurl".equals(name)) {
						updateInfo.setApkurl(parser.nextText());
					}
					if ("updatedata".equals(name)) {
						// Text in updatedata that is not a whole number throws
						// NumberFormatException out of the method.
						updateInfo.setUpdateDate(Integer.parseInt(parser.nextText()));
					}
					if ("pagerone".equals(name)) {
						updateInfo.setPager1Url(parser.nextText());
					}
					if ("pagertwo".equals(name)) {
						updateInfo.setPager2Url(parser.nextText());
					}
					if ("pagerthree".equals(name)) {
						updateInfo.setPager3Url(parser.nextText());
					}
				}
			}
		}
		return updateInfo;
	}
}
