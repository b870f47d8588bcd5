/*
 * Data root carrying one optional result string alongside the inherited code and error.
 */
package com.raltafen.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "data")
public class SignAndCollection extends BarModel {
	@Element(required = false)
	public String result;
}
