/*
 * Holds one image source string for an advert, starting as empty.
 */
package com.raltafen.xml.model;

public class ADImage {
	public String imgsrc = "";
}
