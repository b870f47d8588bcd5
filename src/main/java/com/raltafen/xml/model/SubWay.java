/*
 * Holds a subway line's id and name, both null by default.
 */
package com.raltafen.xml.model;

public class SubWay {

	public String subWayId;
	public String subWayName;
}
