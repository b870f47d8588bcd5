/*
 * Data root whose optional appinfoList element holds entries mapped to AppInfo.
 */
package com.raltafen.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="data")
public class MoreAppList extends BarModel{
	
	@ElementList(name="appinfoList",required=false)
	public List<AppInfo> appInfoList;

}
