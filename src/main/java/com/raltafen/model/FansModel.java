/*
 * Maps one fans element onto optional string fields named after their elements; it has the same
 * fields as CareMemberModel and differs only in its root name.
 */
package com.raltafen.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "fans")
public class FansModel extends BarModel {
	@Element(required = false)
	public String fanscount;
	@Element(required = false)
	public String memberid;
	@Element(required = false)
	public String logo;
	@Element(required = false)
	public String nickname;
	@Element(required = false)
	public String sex;
	@Element(required = false)
	public String area;
	@Element(required = false)
	public String countyname;
}
