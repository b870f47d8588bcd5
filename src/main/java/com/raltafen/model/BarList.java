/*
 * Data root whose barList element is required, with entries mapped to Bar.
 */
package com.raltafen.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "data")
public class BarList extends BarModel{
	
	@ElementList(name = "barList")
    public List<Bar> barList;

}
