/*
 * Carries member profile values as public strings on a feed. Unlike Member, every field starts as
 * null.
 */
package com.raltafen.xml.model;

public class MemberInfoFeed extends Feed {
	private static final long serialVersionUID = 6337287588561767068L;
	public String memberId;
	public String nickName;
	public String mobile;
	public String email;
	public String sex;
	public String balance;
	public String treasureCount;
	public String fansCount;
	public String provinceCode;
	public String cityCode;
	public String countyCode;
	public String interestBarCount;
	public String activityCount;
}
