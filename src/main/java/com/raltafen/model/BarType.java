/*
 * Maps one barLabel element that holds an optional name.
 */
package com.raltafen.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "barLabel")
public class BarType extends BarModel{
	@Element(name = "name", required = false)
	public String name;
}
