/*
 * Data root whose optional fansList element holds entries mapped to FansModel.
 */
package com.raltafen.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "data")
public class FansModelList extends BarModel {
	@ElementList(name = "fansList", required = false)
	public List<FansModel> fansModelList;
}
