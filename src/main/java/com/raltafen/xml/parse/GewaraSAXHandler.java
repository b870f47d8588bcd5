/*
 * Abstract SAX handler whose subclasses return their parsed result via getFeed.
 */
package com.raltafen.xml.parse;

import com.raltafen.xml.model.Feed;

import org.xml.sax.helpers.DefaultHandler;

public  abstract class GewaraSAXHandler  extends DefaultHandler {
	//data error
	public static final int DATA_CODE = -1;
	public static final int DATA_ERROR = -2;

	public abstract Feed getFeed();

}
