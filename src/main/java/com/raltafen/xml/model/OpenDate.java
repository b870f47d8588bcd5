/*
 * Wraps one open-date string, which starts empty.
 */
package com.raltafen.xml.model;

public class OpenDate {
	public String opendate = "";
	
	/**
	 * Returns the raw string, so printing an OpenDate shows just the date text.
	 */
	public String toString(){
		return opendate;
	}
}
