/*
 * Data root whose optional collectList element holds entries mapped to CareMemberModel.
 */
package com.raltafen.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="data")
public class CareMemberModelList extends BarModel {

	@ElementList(name="collectList",required=false)
	public List<CareMemberModel> careMemberModelList;
}
