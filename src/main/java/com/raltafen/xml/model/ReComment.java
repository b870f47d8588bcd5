/*
 * Holds one reply to a comment: its author, time, origin and text.
 */
package com.raltafen.xml.model;

public class ReComment {
	public String body = "";

	/**
	 * 点评id
	 */
	public String commentid;

	/**
	 * 用户id
	 */
	public String memberid = "";
	
	/**
	 * 用户名
	 */
	public String nickname = "";
	
	/**
	 * 用户头像
	 */
	public String logo = "";
	
	/**
	 * 时间
	 */
	public String addtime = "";
	
	/**
	 * 出处
	 */
	public String comefrom = "";
	
	/**
	 * 回复id
	 */
	public String recommentid;
	
	/**
	 * 回复内容
	 */
	public String commentbody;
}
