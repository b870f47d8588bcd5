/*
 * Holds one map point's popup data; the overlays in this package read the title, message and id
 * directly.
 */
package com.raltafen.view;

public class MapItemStub {

	String logo;
	String title;
	String message;
	int flag;
	String id;

	public MapItemStub(String logo, String title, String message, String id, int flag) {
		this.logo = logo;
		this.title = title;
		this.message = message;
		this.flag = flag;
		this.id = id;
	}
}
