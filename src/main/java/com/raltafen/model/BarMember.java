/*
 * Maps a member element onto optional string fields; unlike most models here it does not extend
 * BarModel, so it has no code or error.
 */
package com.raltafen.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "member")
public class BarMember {
	@Element(name = "nickname", required = false)
	public String nickName;
	@Element(name = "logo", required = false)
	public String logo;
	@Element(name = "sex", required = false)
	public String sex;
	@Element(name = "id", required = false)
	public String id;
	@Element(name = "cityname", required = false)
	public String cityName;// 所在城市
	@Element(name = "countyname", required = false)
	public String countyName;// 所在区域
}
