/*
 * Maps a member element onto optional string fields for id, logo, sex, nickname, city and county,
 * plus code and error inherited from BarModel; absent elements leave fields null.
 */
package com.raltafen.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "member")
public class ActivityMember extends BarModel{
	
	@Element(name = "id",required = false)
	public String actId;
	@Element(name = "logo",required = false)
	public String actLogo;
	@Element(name = "sex",required = false)
	public String actSex;
	@Element(name = "cityname",required = false)
	public String actCityName;	
	@Element(name = "nickname",required = false)
	public String actNickName;
	@Element(name = "countyname",required = false)
	public String actCountyName;
}
