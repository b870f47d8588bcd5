/*
 * Holds one statistic result string, empty by default.
 */
package com.raltafen.xml.model;

public class Statistic {
	public String result = "";
}
