/*
 * Holds one app update record. Every field is a string except id, and only id and ignore lack
 * getters.
 */
package com.rentavan.meishikuaidian.model;

/**
 * 版本信息，字段与appupdate表一致
 */
public class VersionModel {

	private int id;
	private String versionName;
	/**
	 * The version code is kept as text, not as a number, so any numeric comparison has to parse it
	 * first.
	 */
	private String versionCode;
	private String description;
	private String updateTime;
	private String downloadUrl;
	private String replace;
	private String ignore;

	public void setId(int id) {
		this.id = id;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getReplace() {
		return replace;
	}

	public void setReplace(String replace) {
		this.replace = replace;
	}

	/**
	 * Like setId, this stores a value that this class offers no getter for.
	 */
	public void setIgnore(String ignore) {
		this.ignore = ignore;
	}
}
