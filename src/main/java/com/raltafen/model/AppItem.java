/*
 * Holds the icon, name, size and URL of one listed app as plain strings, with no checks in its
 * setters.
 */
package com.raltafen.model;

/**
 * One row of the recommended apps list.
 */
public class AppItem {

	/**
	 * Every field stays null until its setter is called.
	 */
	private String appIcon;
	private String appName;
	private String appSize;
	private String appURL;

	public String getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppSize() {
		return appSize;
	}

	public void setAppSize(String appSize) {
		this.appSize = appSize;
	}

	public String getAppURL() {
		return appURL;
	}

	public void setAppURL(String appURL) {
		this.appURL = appURL;
	}
}
