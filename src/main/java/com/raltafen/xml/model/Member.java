/*
 * Holds a member profile as strings that start empty, except cityname, which starts with a fixed
 * city literal. A static map links lookup keys to the field names here, and some keys differ in
 * case or wording. isBoy is a stateless helper that reads only its argument.
 */
package com.raltafen.xml.model;

import java.util.HashMap;

public class Member {
	public String memberId = "";
	public String nickName = "";
	public String pointValue = "";
	public String mobile = "";
	public String email = "";
	public String sex = "";
	public String position = "";
	public String logo = "";
	public String banlance = "";
	public String isTreasure = "";
	/**
	 * Starts with a fixed literal rather than an empty string, so it has a value even when no city
	 * is set.
	 */
	public String cityname = "上海";
	public String treasurecount = "";
	public String fanscount = "";
	public String birthday = "";
	public String provincecode = "";
	public String citycode = "";		//城市代码；
	public String countycode = "";		//区县代码
	public String interestbarcount = "";
	public String activitycount = "";
    
    /**
     * Returns true only for an exact match with the literal "男". Any other value, including empty,
     * gives false, and a null argument throws NullPointerException.
     */
    public static boolean isBoy(String sex){
    	return sex.equals("男");
    }
	/**
	 * Keys are lowercase while values use the field spelling, for example "memberid" maps to
	 * memberId and "iscollect" maps to isTreasure. Callers must use the value side to find the
	 * field.
	 */
	private static HashMap<String, String> propertyMap = new HashMap<String, String>();

	static {
		propertyMap.put("memberid", "memberId");
		propertyMap.put("nickname", "nickName");
		propertyMap.put("pointvalue", "pointValue");
		propertyMap.put("mobile", "mobile");
		propertyMap.put("email", "email");
		propertyMap.put("sex", "sex");
		propertyMap.put("position", "position");
		propertyMap.put("logo", "logo");
		propertyMap.put("banlance", "banlance");
		propertyMap.put("iscollect", "isTreasure");
		propertyMap.put("cityname", "cityname");
		propertyMap.put("treasurecount", "treasurecount");
		propertyMap.put("fanscount", "fanscount");
		propertyMap.put("birthday", "birthday");
		propertyMap.put("provincecode", "provincecode");
		propertyMap.put("citycode", "citycode");
		propertyMap.put("countycode", "countycode");
		propertyMap.put("interestbarcount", "interestbarcount");
		propertyMap.put("activitycount", "activitycount");
	}

	/**
	 * Returns the one shared map rather than a copy.
	 */
	public static HashMap<String, String> getParserPropertyMap() {
		return Member.propertyMap;
	}
}
