/*
 * Holds one county's code and short name, both empty by default.
 */
package com.raltafen.xml.model;

public class County {
	public String countyCode = "";
	public String briefName = "";
}
