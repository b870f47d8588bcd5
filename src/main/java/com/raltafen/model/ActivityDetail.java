/*
 * Data root holding one optional activity element, mapped to Act.
 */
package com.raltafen.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "data")
public class ActivityDetail extends BarModel {
	@Element(name = "activity", required = false)
    public Act act;
}
