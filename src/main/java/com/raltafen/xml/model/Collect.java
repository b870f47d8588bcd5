/*
 * Holds one collected member's nickname, id, area and logo.
 */
package com.raltafen.xml.model;

public class Collect {
	public String nickname = "";

	public String memberid;

	public String area = "";

	/**
	 * 图片
	 */
	public String logo;
}
