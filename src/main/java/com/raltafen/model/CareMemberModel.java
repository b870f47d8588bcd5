/*
 * Maps one collect element onto optional string fields; with no explicit names, each element is
 * named after its field, such as fanscount or countyname.
 */
package com.raltafen.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "collect")
public class CareMemberModel extends BarModel {

	@Element(required=false)
	public String fanscount;
	@Element(required=false)
	public String memberid;
	@Element(required=false)
	public String logo;
	@Element(required=false)
	public String nickname;
	@Element(required=false)
	public String sex;
	@Element(required=false)
	public String area;
	@Element(required=false)
	public String countyname;


	

}
