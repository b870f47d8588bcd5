/*
 * Maps one comment element, including fields for a transferred comment, onto optional string
 * fields that are named after their elements. Most fields start as empty strings, so they stay
 * empty rather than null when the XML omits them. Only relateid, memberid, commentid, transferid,
 * transfermemberid, transfersmallpicture and relatedid have no default and stay null.
 */
package com.raltafen.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "comment")
public class Comment extends BarModel implements Serializable {

	private static final long serialVersionUID = 1L;
	@Element(required = false)
	public String relateid;
	@Element(required = false)
	public String memberid;
	@Element(required = false)
	public String nickname = "";
	@Element(required = false)
	public String logo = "";
	@Element(required = false)
	public String tag = "";
	@Element(required = false)
	public String picture = "";
	@Element(required = false)
	public String smallpicture = "";
	@Element(required = false)
	public String middlepicture = "";
	@Element(required = false)
	public String body = "";
	@Element(required = false)
	public String replycount = "";
	@Element(required = false)
	public String transfercount = "";
	@Element(required = false)
	public String addtime = "";
	@Element(required = false)
	public String address = "";
	@Element(required = false)
	public String isbuy = "";
	@Element(required = false)
	public String commentid;
	@Element(required = false)
	public String transferid;
	@Element(required = false)
	public String transfermemberid;
	@Element(required = false)
	public String transfernickname = "";
	@Element(required = false)
	public String transferbody = "";
	@Element(required = false)
	public String transferpicture = "";
	/**
	 * This field binds only transfersmallpicture; the tansfersmallpicture field below binds a
	 * differently spelled element and starts as an empty string.
	 */
	@Element(required = false)
	public String transfersmallpicture;

	@Element(required = false)
	public String transferlogo = "";
	/**
	 * relatedid and relateid are separate elements, and each binds only its exact spelling in the
	 * XML.
	 */
	@Element(required = false)
	public String relatedid;
	// 转播图片
	@Element(required = false)
	public String tansfersmallpicture = "";

	@Element(required = false)
	public String transfermiddlepicture = "";
	@Element(required = false)
	public String pointx = "";
	@Element(required = false)
	public String pointy = "";
}
