/*
 * Holds one city record as four strings, each empty by default.
 */
package com.raltafen.xml.model;

public class City {
	public String citycode = "";
	public String cityname = "";
	public String shortname = "";
	public String provincename = "";
	
	/**
	 * Prints all four fields in a fixed bracketed form, with shortname printed last.
	 */
	public String toString() {
		return "City [citycode=" + citycode +
			   ", cityname=" + cityname +
			   ", provincename=" + provincename +
			   ", shortname=" + shortname + "]";
	}
}
