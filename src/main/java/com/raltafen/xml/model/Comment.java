/*
 * Holds one comment as public string fields, with a second set of fields for the reposted comment
 * it carries. A static map links lookup keys to field names. Strings that start empty are never
 * null unless assigned null. Fields with no default, such as commentid, memberid, relateid,
 * transferid and transfermemberid, start as null.
 */
package com.raltafen.xml.model;

import java.util.HashMap;

public class Comment {
	public String commentid;
	/**
	 * 点评内容
	 */
	public String body = "";
	/**
	 * 用户id
	 */
	public String memberid;
	/**
	 * 用户昵称
	 */
	public String nickname = "";
	/**
	 * 类别
	 */
	public String tag = "";

	/**
	 * 关联id
	 */
	public String relateid;

	/**
	 * 头像
	 */
	public String logo = "";

	public String picture = "";
	
	public String smallpicture = "";
	public String middlepicture = "";
	
	public String tansfersmallpicture = "";
	public String transfermiddlepicture = "";
	/**
	 * 评论数
	 */
	public String replycount = "";
	/**
	 * 转贴数
	 */
	public String transfercount = "";
	/**
	 * 时间
	 */
	public String addtime = "";
	/**
	 * 出处
	 */
	public String address = "";
	/**
	 * 是否可以购买
	 */
	public String isbuy = "";
	/**
	 * 转帖id
	 */
	public String transferid;

	/**
	 * 转贴用户昵称
	 */
	public String transfernickname = "";

	/**
	 * 转帖用户id
	 */
	public String transfermemberid;

	/**
	 * 转贴内容
	 */
	public String transferbody = "";

	/**
	 * 转贴图片
	 */
	public String transferpicture = "";

	/**
	 * 转贴用户头像
	 */
	public String transferlogo = "";

	/**
	 * Coordinates are kept as strings and start empty.
	 */
	public String pointx = "";

	public String pointy = "";

	/**
	 * Shared by every Comment, because the map is static and filled once when the class loads.
	 * Each key equals the field name it maps to. pointx, pointy and the smallpicture,
	 * middlepicture and transfer picture-size fields have no entry.
	 */
	private static HashMap<String, String> propertyMap = new HashMap<String, String>();

	static {
		propertyMap.put("commentid", "commentid");
		propertyMap.put("body", "body");
		propertyMap.put("memberid", "memberid");
		propertyMap.put("nickname", "nickname");
		propertyMap.put("tag", "tag");
		propertyMap.put("relateid", "relateid");
		propertyMap.put("logo", "logo");
		propertyMap.put("picture", "picture");
		propertyMap.put("replycount", "replycount");
		propertyMap.put("transfercount", "transfercount");
		propertyMap.put("addtime", "addtime");
		propertyMap.put("address", "address");
		propertyMap.put("isbuy", "isbuy");
		propertyMap.put("transferid", "transferid");
		propertyMap.put("transfernickname", "transfernickname");
		propertyMap.put("transfermemberid", "transfermemberid");
		propertyMap.put("transferbody", "transferbody");
		propertyMap.put("transferpicture", "transferpicture");
		propertyMap.put("transferlogo", "transferlogo");
	}

	/**
	 * Returns the shared instance itself, so any change a caller makes to it is seen by every
	 * later caller.
	 */
	public static HashMap<String, String> getParserPropertyMap() {
		return Comment.propertyMap;
	}
}
