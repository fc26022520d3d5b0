/*
 * Serializable holder for one update record: an integer date, three image URLs, a version string,
 * a description and an apkurl string. Each field has a plain getter and setter with no checks, so
 * any value, including null, is accepted. UpdateInfoPullParser creates it with the no-argument
 * constructor and then fills it field by field through the setters, one setter per matching XML
 * tag. toString prints every field, which makes the whole record readable in a log line.
 */
package tt.suc.dexunapp.config;

import java.io.Serializable;

/**
 * 版本更新描述类
 */
public class UpdateInfo implements Serializable {
	/**
	 * Integer form of the record's date; the parser fills it with Integer.parseInt on the
	 * updatedata tag, and it stays 0 when that tag is absent.
	 */
	private int updateDate;
	private String pager1Url;
	private String pager2Url;
	private String pager3Url;
	private String version;
	private String description;
	private String apkurl;

	/**
	 * Leaves every String field null and updateDate 0; the parser returns an object in this state
	 * when the download yields no stream.
	 */
	public UpdateInfo() {
		super();
	}

	public UpdateInfo(int updateDate, String pager1Url, String pager2Url, String pager3Url, String version,
			String description, String apkurl) {
		super();
		this.updateDate = updateDate;
		this.pager1Url = pager1Url;
		this.pager2Url = pager2Url;
		this.pager3Url = pager3Url;
		this.version = version;
		this.description = description;
		this.apkurl = apkurl;
	}

	public int getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(int updateDate) {
		this.updateDate = updateDate;
	}

	public String getPager1Url() {
		return pager1Url;
	}

	public void setPager1Url(String pager1Url) {
		this.pager1Url = pager1Url;
	}

	public String getPager2Url() {
		return pager2Url;
	}

	public void setPager2Url(String pager2Url) {
		this.pager2Url = pager2Url;
	}

	public String getPager3Url() {
		return pager3Url;
	}

	public void setPager3Url(String pager3Url) {
		this.pager3Url = pager3Url;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getApkurl() {
		return apkurl;
	}

	public void setApkurl(String apkurl) {
		this.apkurl = apkurl;
	}

	@Override
	public String toString() {
		return "UpdateInfo [updateDate=" + updateDate + ", pager1Url=" + pager1Url + ", pager2Url=" + pager2Url
				+ ", pager3Url=" + pager3Url + ", version=" + version + ", description=" + description + ", apkurl="
				+ apkurl + "]";
	}

}
