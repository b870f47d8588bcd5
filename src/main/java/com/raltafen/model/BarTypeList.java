/*
 * Data root whose optional barLableList element holds entries mapped to BarType.
 */
package com.raltafen.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "data")
public class BarTypeList extends BarModel{
	
	@ElementList(name = "barLableList", required = false)
	public List<BarType> barTypeList;

}
