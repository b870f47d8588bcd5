/*
 * Holds a small and a large picture path, both null by default.
 */
package com.raltafen.xml.model;

public class Picture {
	/**
	 * 小图
	 */
	public String smallpic;

	/**
	 * 大图
	 */
	public String picpath;
}
