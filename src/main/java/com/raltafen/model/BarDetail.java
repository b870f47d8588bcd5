/*
 * Data root with one bar element, which is required here.
 */
package com.raltafen.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "data")
public class BarDetail extends BarModel{

	@Element(name = "bar")
	public Bar bar;
}
