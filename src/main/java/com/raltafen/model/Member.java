/*
 * Maps a member profile element onto optional string fields, each starting as an empty string, so
 * omitted elements read as empty instead of null. The class does not extend BarModel; MemberInfo
 * wraps it and supplies code and error.
 */
package com.raltafen.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "member")
public class Member {

	/**
	 * Numeric-looking values such as counts, points and balance are kept as strings, so callers
	 * must parse them.
	 */
	@Element(name = "memberid", required = false)
	public String memberId = "";
	@Element(name = "nickname", required = false)
	public String nickName = "";
	@Element(name = "pointvalue", required = false)
	public String pointValue = "";
	@Element(name = "mobile", required = false)
	public String mobile = "";
	@Element(name = "email", required = false)
	public String email = "";
	@Element(name = "sex", required = false)
	public String sex = "";
	@Element(name = "position", required = false)
	public String position = "";
	@Element(name = "logo", required = false)
	public String logo = "";

	/**
	 * The element name banlance must match the XML spelling exactly.
	 */
	@Element(name = "banlance", required = false)
	public String banlance = "";
	/**
	 * isTreasure is the only camel-case element name here, and the match is case-sensitive.
	 */
	@Element(name = "isTreasure", required = false)
	public String isTreasure = "";
	@Element(name = "cityname", required = false)
	public String cityname = ""; // 所在城市
	@Element(name = "treasurecount", required = false)
	public String treasurecount = ""; // 收藏数
	@Element(name = "fanscount", required = false)
	public String fanscount = "";// 粉丝数
	@Element(name = "birthday", required = false)
	public String birthday = "";
	@Element(name = "provincecode", required = false)
	public String provincecode = "";
	@Element(name = "citycode", required = false)
	public String citycode = "";
	@Element(name = "countycode", required = false)
	public String countycode = "";
	@Element(name = "interestbarcount", required = false)
	public String interestbarcount = "";;// 兴趣酒吧数量
	@Element(name = "activitycount", required = false)
	public String activitycount = "";// 活动数量
	@Element(name = "countyname", required = false)
	public String countyname = "";// 所在区域
	@Element(name = "iscollect", required = false)
	public String iscollect = "";// 是否已经关注
	@Element(name = "provincename", required = false)
	public String provincename = "";

}
